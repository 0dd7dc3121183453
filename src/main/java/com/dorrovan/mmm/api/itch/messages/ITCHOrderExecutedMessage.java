/*
 * Decodes an order-executed record from a ByteBuffer into fields inherited from
 * ITCHOrderBookMessage, renders them as key=value pairs separated by '|', and makes an independent
 * copy. deSerialize reads 51 bytes in a fixed order: nanoseconds, orderId, orderBookId, side,
 * executedQuantity, matchId, comboGroupId, then two 7-byte participant ids. No price field is
 * read.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ITCHOrderExecutedMessage extends ITCHOrderBookMessage {

	public ITCHOrderExecutedMessage() {
		
		msgType = ITCHMessageTypes.OrderExecuted.getId();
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
		// The loop counts come from the 7-element arrays declared in the base class. Resizing them
		// there changes how many bytes are consumed here and in the other subclasses that read
		// them.
		for(int i = 0; i < participantIdOwner.length; i++) { participantIdOwner[i] = (char) content.get(); }
		for(int i = 0; i < participantIdCounterParty.length; i++) { participantIdCounterParty[i] = (char) content.get(); }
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
		return str.toString();
	}

	@Override
	public ITCHMessage copy() {
		ITCHOrderExecutedMessage message = new ITCHOrderExecutedMessage();
		super.copy(this, message);		
		message.orderId = orderId;
		message.orderBookId = orderBookId;
		message.side = side;
		message.executedQuantity = executedQuantity;
		message.matchId = matchId;
		message.comboGroupId = comboGroupId;		
		// Fresh arrays keep the copy's participant ids from aliasing the original's. This matters
		// because deSerialize overwrites array elements in place when an instance is reused.
		message.participantIdOwner = Arrays.copyOf(participantIdOwner, participantIdOwner.length);
		message.participantIdCounterParty = Arrays.copyOf(participantIdCounterParty, participantIdCounterParty.length);
		return message;
	}
}
