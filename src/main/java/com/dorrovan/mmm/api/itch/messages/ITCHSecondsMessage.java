/*
 * Holds a whole-seconds value that deSerialize reads as a single int from a ByteBuffer, without
 * touching nanoseconds. toString and copy carry the seconds along with the superclass state.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;

public class ITCHSecondsMessage extends ITCHMessage {	
	public static final short MESSAGE_LENGTH = 5;
	public int seconds;
	
	public ITCHSecondsMessage() {
		
		msgType = ITCHMessageTypes.SecondsMessage.getId();
	}
	
	@Override
	public void deSerialize(ByteBuffer content) { seconds = content.getInt(); }
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("seconds="); str.append(seconds);str.append("|");	
		return str.toString();
	}
	
	@Override
	public ITCHMessage copy() {
		ITCHSecondsMessage message = new ITCHSecondsMessage();
		super.copy(this, message);		
		message.seconds = seconds;
		return message;
	}
}
