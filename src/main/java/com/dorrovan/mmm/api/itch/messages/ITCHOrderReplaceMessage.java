/*
 * Decodes an order replace record of 35 bytes into orderId, orderBookId, side, orderBookPosition,
 * quantity, price and orderAttributes, and renders or copies exactly those fields. All of these
 * values are primitives, so copy needs no array duplication.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;

public class ITCHOrderReplaceMessage extends ITCHOrderBookMessage {
	
	public ITCHOrderReplaceMessage() {		
		msgType = ITCHMessageTypes.OrderReplace.getId();
	}

	@Override
	public void deSerialize(ByteBuffer content) {		
		nanoseconds = content.getInt(); 
		orderId = content.getLong();
		orderBookId = content.getInt();
		side = (char) content.get();
		// The fields after side are read at widths that match their declared types: an int
		// position, a long quantity, an int price and a short for attributes. No narrowing occurs.
		orderBookPosition = content.getInt();
		quantity = content.getLong(); 
		price = content.getInt();		
 		// orderAttributes is kept as a raw signed short, so bit patterns above 0x7FFF appear as
 		// negative numbers in toString.
 		orderAttributes = content.getShort();
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("nanoseconds="); str.append(nanoseconds); str.append("|");
		str.append("orderId="); str.append(orderId); str.append("|");
		str.append("orderBookId="); str.append(orderBookId); str.append("|");
		str.append("side="); str.append(side); str.append("|");
		str.append("orderBookPosition="); str.append(orderBookPosition); str.append("|");
		str.append("quantity="); str.append(quantity); str.append("|");
		str.append("price="); str.append(price); str.append("|");
		str.append("orderAttributes="); str.append(orderAttributes); str.append("|");
		return str.toString();
	}
	
	@Override
	public ITCHMessage copy() {
		ITCHOrderReplaceMessage message = new ITCHOrderReplaceMessage();
		super.copy(this, message);
		message.orderId = orderId;
		message.orderBookId = orderBookId;
		message.side = side;
		message.orderBookPosition = orderBookPosition;		
		message.quantity = quantity; 
		message.price = price;
		message.orderAttributes = orderAttributes;
		return message;
	}
}
