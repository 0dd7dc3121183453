/*
 * Decodes a 30-byte quote request into orderBookId, side, quantity and three reserved fields. The
 * reserved bytes are stored rather than skipped, so toString and copy reproduce them. copy
 * duplicates both reserved arrays, so the new message has independent storage.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ITCHQuoteRequestMessage extends ITCHMessage {
	public int orderBookId;
	/**
	 * The array lengths 7 and 5 set the byte counts read in deSerialize, and the trailing comments
	 * give the wire widths.
	 */
	public char reserved1[] = new char[7]; //Alpha(7)	
	public char reserved2[] = new char[5]; //Alpha(5)	
	public byte reserved3; //Byte
	public char side; //Alpha(1)
	public long quantity; //Long
	
	public ITCHQuoteRequestMessage() {		
		msgType = ITCHMessageTypes.QuoteRequest.getId();
	}

	@Override
	public void deSerialize(ByteBuffer content) { 
		nanoseconds = content.getInt(); 
		orderBookId = content.getInt();
		for(int i = 0; i < reserved1.length; i++) { reserved1[i] = (char) content.get(); }
		for(int i = 0; i < reserved2.length; i++) { reserved2[i] = (char) content.get(); }
		// reserved3 stays a byte, so toString prints it as a signed number. side is widened to
		// char and prints as a character.
		reserved3 = content.get();
		side = (char) content.get();
		quantity = content.getLong();
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("nanoseconds="); str.append(nanoseconds); str.append("|");
		str.append("orderBookId="); str.append(orderBookId); str.append("|");
		str.append("reserved1="); str.append(reserved1); str.append("|");
		str.append("reserved2="); str.append(reserved2); str.append("|");
		str.append("reserved3="); str.append(reserved3); str.append("|");
		str.append("side="); str.append(side); str.append("|");
		str.append("quantity="); str.append(quantity); str.append("|");
		return str.toString();
	}
	
	@Override
	public ITCHMessage copy() {
		ITCHQuoteRequestMessage message = new ITCHQuoteRequestMessage();
		super.copy(this, message);	
		message.orderBookId = orderBookId;
		message.reserved1 = Arrays.copyOf(reserved1, reserved1.length);	
		message.reserved2 = Arrays.copyOf(reserved2, reserved2.length);
		message.reserved3 = reserved3;
		message.side = side;
		message.quantity = quantity;		
		return message;
	}	
}
