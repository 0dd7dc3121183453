/*
 * Decodes a heartbeat message. deSerialize reads an eight-byte date-time first and then lets the
 * superclass read the rest, so the date-time must come first in the buffer. The market count and
 * type are overridden to -1.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICETCPHeartbeat extends ICEResponse {
	
	public long dateTime;

	public ICETCPHeartbeat(short msgBodyLength) {
		super();
		messageType = ICEMessageTypes.Heartbeat.getId();
		this.msgBodyLength = msgBodyLength;
	}
	
	@Override
	public void deSerialize(ByteBuffer content) {
		// The long is read before calling super, because reading it after the superclass fields
		// would take the wrong bytes.
		dateTime = content.getLong();
		super.deSerialize(content);
	}
	
	/////////////////////////////////////
	//  Remove relevance of super class
	@Override
	public int getNumOfMarkets() {
		// -1 takes the place of a market count, since a heartbeat carries no market data.
		return -1;
	}
	
	@Override
	public int getMarketType() {
		return -1;
	}
	///////////////////////////////
	
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		
		str.append(super.toString());
		
		str.append("DateTime=");
		str.append(dateTime);
		str.append("|");
		
		return str.toString();
	}
}
