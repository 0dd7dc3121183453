/*
 * Decodes an executed-with-price record into the shared order fields. The record has the same
 * 51-byte prefix as the plain executed record, followed by a 4-byte tradePrice, one discarded byte
 * and a printable byte, 57 bytes in all. toString and copy cover the same fields deSerialize
 * fills, and copy gives the new instance its own participant id arrays.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ITCHOrderExecutedWithPriceMessage extends ITCHOrderBookMessage {
	
	public ITCHOrderExecutedWithPriceMessage() {
		
		msgType = ITCHMessageTypes.OrderExecutedWithPrice.getId();
	}

	@Override
	public void deSerialize(ByteBuffer content) { 	
		nanoseconds = content.getInt(); 
		orderId = content.getLong();
		orderBookId = content.getInt();
		side = (char) content.get();
		executedQuantity = content.getLong();
		matchId = content.getLong();
		comboGroupId = content.getInt();		
		for(int i = 0; i < participantIdOwner.length; i++) { participantIdOwner[i] = (char) content.get(); }
		for(int i = 0; i < participantIdCounterParty.length; i++) { participantIdCounterParty[i] = (char) content.get(); }
		// tradePrice is stored in its own field rather than in the inherited price, so the two
		// values stay distinct for readers of ITCHOrderBookMessage.
		tradePrice = content.getInt();		
		// The discarded byte is read only to step the position, so that printable comes from the
		// final byte. Dropping this read would make printable take this byte instead.
		content.get(); // displayed		
		printable = (char) content.get();
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("nanoseconds="); str.append(nanoseconds); str.append("|");
		str.append("orderId="); str.append(orderId); str.append("|");
		str.append("orderBookId="); str.append(orderBookId); str.append("|");
		str.append("side="); str.append(side); str.append("|");
		str.append("executedQuantity="); str.append(executedQuantity); str.append("|");
		str.append("matchId="); str.append(matchId); str.append("|");
		str.append("comboGroupId="); str.append(comboGroupId); str.append("|");
		str.append("participantIdOwner="); str.append(participantIdOwner); str.append("|");
		str.append("participantIdCounterParty="); str.append(participantIdCounterParty); str.append("|");
		str.append("tradePrice="); str.append(tradePrice); str.append("|");
		str.append("printable="); str.append(printable); str.append("|");
		return str.toString();
	}
	
	@Override
	public ITCHMessage copy() {
		ITCHOrderExecutedWithPriceMessage message = new ITCHOrderExecutedWithPriceMessage();
		super.copy(this, message);		
		message.orderId = orderId;
		message.orderBookId = orderBookId;
		message.side = side;
		message.executedQuantity = executedQuantity;
		message.matchId = matchId;
		message.comboGroupId = comboGroupId;		
		message.participantIdOwner = Arrays.copyOf(participantIdOwner, participantIdOwner.length);
		message.participantIdCounterParty = Arrays.copyOf(participantIdCounterParty, participantIdCounterParty.length); 
		message.tradePrice = tradePrice;
		message.printable = printable;
		return message;
	}
}
