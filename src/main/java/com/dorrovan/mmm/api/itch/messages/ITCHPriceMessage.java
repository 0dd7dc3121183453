/*
 * Decodes a 13-byte price record into fields of its own, independent of ITCHOrderBookMessage:
 * nanoseconds, a one-byte price type, orderBookId and price. It also provides matching string and
 * copy forms.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;

public class ITCHPriceMessage extends ITCHMessage {
	public char priceType;
	public int orderBookId;
	public int price;
	
	public ITCHPriceMessage() {
		
		msgType = ITCHMessageTypes.PriceMessage.getId();
	}
	
	@Override
	public void deSerialize(ByteBuffer content) { 
		nanoseconds = content.getInt(); 
		// The type byte is widened to char, so toString prints it as a character rather than a
		// number.
		priceType = (char) content.get();
		orderBookId = content.getInt();
		price = content.getInt();
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("nanoseconds="); str.append(nanoseconds); str.append("|");
		str.append("priceType="); str.append(priceType); str.append("|");
		str.append("orderBookId="); str.append(orderBookId); str.append("|");
		str.append("price="); str.append(price); str.append("|");		
		return str.toString();
	}
	
	@Override
	public ITCHMessage copy() {
		ITCHPriceMessage message = new ITCHPriceMessage();
		super.copy(this, message);
		message.priceType = priceType;
		message.orderBookId = orderBookId;
		message.price = price;
		return message;				
	}
}
