/*
 * Decodes the one-byte bundle marker body, formats it and clones it. Unlike the other bodies,
 * deSerialize reads no market id, so marketId is left untouched here.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEMessageBundleMarker extends ICEMulticastMessage {

	public char startOrEnd;
	
	public ICEMessageBundleMarker(short bodyLength) {
		this.messageType = ICEMessageTypes.MessageBundleMarker.getId();
		this.msgBodyLength = bodyLength;
	}

	@Override
	public void deSerialize(ByteBuffer content) {
		// The byte is widened straight to a char with no character-set decoding, so the field
		// holds the raw byte value as a character.
		this.startOrEnd = (char) content.get();
		super.deSerialize(content);
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("startOrEnd=");
		str.append(this.startOrEnd);
		str.append("|");
        return str.toString();
	}

	@Override
	public ICEMulticastMessage copy() {
		ICEMessageBundleMarker message = new ICEMessageBundleMarker(this.msgBodyLength);
		copy(this, message);
		message.startOrEnd = this.startOrEnd;
		return message;
	}

}
