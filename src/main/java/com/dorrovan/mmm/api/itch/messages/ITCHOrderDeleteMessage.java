/*
 * Decodes an order delete record of 17 bytes, holding nanoseconds, orderId, orderBookId and side,
 * into the shared order fields. It renders or copies only those four fields plus the superclass
 * state. Other inherited fields are left untouched by deSerialize and are not carried over by
 * copy.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;

public class ITCHOrderDeleteMessage extends ITCHOrderBookMessage {
	
	public ITCHOrderDeleteMessage() {
		
		msgType = ITCHMessageTypes.OrderDelete.getId();
	}

	@Override
	public void deSerialize(ByteBuffer content) { 
		nanoseconds = content.getInt(); 
		orderId = content.getLong();
		orderBookId = content.getInt();
		side = (char) content.get();
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("nanoseconds="); str.append(nanoseconds); str.append("|");
		str.append("orderId="); str.append(orderId); str.append("|");
		str.append("orderBookId="); str.append(orderBookId); str.append("|");
		str.append("side="); str.append(side); str.append("|");		
		return str.toString();
	}
	
	@Override
	public ITCHMessage copy() {
		ITCHOrderDeleteMessage message = new ITCHOrderDeleteMessage();
		super.copy(this, message);
		message.orderId = orderId;
		message.orderBookId = orderBookId;
		message.side = side; 
		return message;
	}
}
