/*
 * Decodes a 72-byte reported trade record into the shared order fields, keeping orderBookId,
 * executedQuantity, matchId, comboGroupId, price and both participant ids. Three longs and a short
 * in the record are read only to move the position past them. orderId and side are not read from
 * this record, so they keep whatever values the instance already had.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ITCHReportedTradeMessage extends ITCHOrderBookMessage {
	
	public ITCHReportedTradeMessage() {
		
		msgType = ITCHMessageTypes.ReportedTrade.getId();
	}

	@Override
	public void deSerialize(ByteBuffer content) {		
		nanoseconds = content.getInt(); 
		// Unlike the order-level records, no orderId or side comes before orderBookId here, so the
		// offsets differ from those in ITCHOrderExecutedMessage.
		orderBookId = content.getInt();		
		executedQuantity = content.getLong(); 
		matchId = content.getLong(); 
		comboGroupId = content.getInt();		
		// These three skipped longs are 24 bytes that must still be consumed so that price is read
		// from its proper offset.
		content.getLong(); // remainingOrders		
		content.getLong(); // buyReference
		content.getLong(); // sellReference	
		// The trade price is stored in the inherited price field, not in tradePrice.
		price = content.getInt();
		// Skipping this short keeps the two participant id reads aligned with the last 14 bytes of
		// the record.
		content.getShort(); // tradeAttributes		
		for(int i = 0; i < participantIdOwner.length; i++) { participantIdOwner[i] = (char) content.get(); }
		for(int i = 0; i < participantIdCounterParty.length; i++) { participantIdCounterParty[i] = (char) content.get(); }
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("nanoseconds="); str.append(nanoseconds); str.append("|");
		str.append("orderBookId="); str.append(orderBookId); str.append("|");
		str.append("executedQuantity="); str.append(executedQuantity); str.append("|");
		str.append("matchId="); str.append(matchId); str.append("|");
		str.append("comboGroupId="); str.append(comboGroupId); str.append("|");
		str.append("price="); str.append(price); str.append("|");
		str.append("participantIdOwner="); str.append(participantIdOwner); str.append("|");
		str.append("participantIdCounterParty="); str.append(participantIdCounterParty); str.append("|");		
		return str.toString();
	}
	
	@Override
	public ITCHMessage copy() {
		ITCHReportedTradeMessage message = new ITCHReportedTradeMessage();
		super.copy(this, message);
		message.orderBookId = orderBookId;
		message.executedQuantity = executedQuantity;
		message.matchId = matchId;
		message.comboGroupId = comboGroupId;		
		message.price = price;
		message.participantIdOwner = Arrays.copyOf(participantIdOwner, participantIdOwner.length);
		message.participantIdCounterParty = Arrays.copyOf(participantIdCounterParty, participantIdCounterParty.length);		
		return message;		
	}
}
