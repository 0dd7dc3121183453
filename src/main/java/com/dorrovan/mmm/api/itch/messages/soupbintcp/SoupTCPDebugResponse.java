/*
 * Holds a debug packet's free text. deSerialize copies every remaining byte of the body into text,
 * each byte cast to a char with no charset decoding, and toString appends it after the header
 * fields.
 */
package com.dorrovan.mmm.api.itch.messages.soupbintcp;

import java.nio.ByteBuffer;

public class SoupTCPDebugResponse extends SoupTCPResponse {

	public char[] text;

	public SoupTCPDebugResponse(short msgBodyLength) {
		this.packetLength = msgBodyLength;
		this.packetType = SoupTCPPacketTypes.Debug.getId();
	}
	
	@Override
	public void deSerialize(ByteBuffer content) {
		// An empty body leaves text null rather than an empty array.
		if(content.hasRemaining()) {
			this.text = new char[content.remaining()];
			for(int i=0; i<text.length; i++) {
				text[i] = (char)content.get();
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("text=");str.append(text);str.append(LOG_FLD_DELIMITER);
		return str.toString();
	}
}
