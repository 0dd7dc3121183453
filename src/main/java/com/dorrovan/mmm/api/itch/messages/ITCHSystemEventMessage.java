/*
 * Decodes a 5-byte system event record, a nanoseconds int followed by one event code byte widened
 * to char, and exposes it through toString and copy.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;

public class ITCHSystemEventMessage extends ITCHMessage {
	public char eventCode;

	public ITCHSystemEventMessage() {		
		msgType = ITCHMessageTypes.SystemEvent.getId();
	}

	@Override
	public void deSerialize(ByteBuffer content) { 
		nanoseconds = content.getInt(); 
		eventCode = (char) content.get();
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("nanoseconds="); str.append(nanoseconds); str.append("|");
		str.append("eventCode="); str.append(eventCode); str.append("|");		
		return str.toString();
	}
	
	@Override
	public ITCHMessage copy() {
		ITCHSystemEventMessage message = new ITCHSystemEventMessage();
		super.copy(this, message);
		message.eventCode = eventCode;
		return message;
	}
}
