/*
 * Carries an order book's state name, decoded from 28 bytes of a ByteBuffer or parsed from a
 * comma-separated line, and rendered back as either text form. toInternalMessageString appends
 * orderBookId,stateName after the superclass output, and deSerialize(String) parses that same pair
 * from its argument.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ITCHOrderBookStateMessage extends ITCHMessage {
	public int orderBookId;	
	public char stateName[] = new char[20];

	public ITCHOrderBookStateMessage() {
		
		msgType = ITCHMessageTypes.OrderBookState.getId();
	}
	
	@Override
	public void deSerialize(ByteBuffer content) { 
		nanoseconds = content.getInt();
		orderBookId = content.getInt();
		for(int i = 0; i < stateName.length; i++) { stateName[i] = (char) content.get(); }
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("nanoseconds="); str.append(nanoseconds); str.append("|");
		str.append("orderBookId="); str.append(orderBookId); str.append("|");
		str.append("stateName="); str.append(stateName); str.append("|");		
		return str.toString();
	}
	
	@Override
	public ITCHMessage copy() {
		ITCHOrderBookStateMessage message = new ITCHOrderBookStateMessage();
		super.copy(this, message);		
		message.orderBookId = orderBookId;
		message.stateName =  Arrays.copyOf(stateName, stateName.length);		
		return message;
	}
	
	// Internal message string format: "orderBookId,stateName"
	
	@Override
	public void deSerialize(String line) {		
		// A line with no comma makes split[1] throw ArrayIndexOutOfBoundsException, and a
		// non-numeric first part makes parseInt throw NumberFormatException. A comma inside the
		// state name cuts the name off at the second field.
		String split[] = line.split(",");		
		orderBookId = Integer.parseInt(split[0]);
		// This replaces the 20-char array with one sized to the parsed text, so "OPEN" gives
		// length 4. Any later binary deSerialize on this instance then reads only that many bytes
		// for the name.
		stateName = split[1].toCharArray();
	}

	@Override
	public String toInternalMessageString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toInternalMessageString()); 
		str.append(orderBookId); str.append(",");
		str.append(stateName);		
		return str.toString();
	}
}
