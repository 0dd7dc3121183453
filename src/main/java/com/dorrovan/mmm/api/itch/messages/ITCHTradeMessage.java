/*
 * Holds a trade message in two encodings. deSerialize(ByteBuffer) reads the binary layout and
 * deSerialize(String) reads four comma-separated values. toInternalMessageString writes those four
 * values, in the same order, after the parent's text. copy duplicates the fields the binary path
 * fills, allocating new participant arrays.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ITCHTradeMessage extends ITCHOrderBookMessage {

	public ITCHTradeMessage() {
		msgType = ITCHMessageTypes.Trade.getId();
	}

	public void deSerialize(ByteBuffer content) {		
		// Reads in wire order: 4-byte time, 8-byte match id, 4-byte combo group, 1-byte side,
		// 8-byte quantity, 4-byte book id and 4-byte price. Next come one byte per slot of each
		// inherited participant array, then the printable flag and one discarded byte.
		this.nanoseconds = content.getInt();				
		this.matchId = content.getLong();
		this.comboGroupId = content.getInt();
		this.side = (char)content.get();
		this.quantity = content.getLong();
		this.orderBookId = content.getInt();				
		this.tradePrice = content.getInt();
		// The number of bytes consumed here equals the length of the inherited array, so the
		// arrays must already be allocated at the wire width before this runs.
		for(int i=0; i<this.participantIdOwner.length;i++) {
			this.participantIdOwner[i] = (char)content.get();
		}
		for(int i=0; i<this.participantIdCounterParty.length;i++) {
			this.participantIdCounterParty[i] = (char)content.get();
		}				
		this.printable = (char)content.get();
		content.get(); // trailing byte is skipped
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("nanoseconds="); str.append(nanoseconds);str.append("|");
		str.append("matchId="); str.append(matchId);str.append("|");
		str.append("comboGroupId="); str.append(comboGroupId);str.append("|");
		str.append("side="); str.append(side);str.append("|");
		str.append("quantity="); str.append(quantity);str.append("|");
		str.append("orderBookId="); str.append(orderBookId);str.append("|");
		str.append("tradePrice="); str.append(tradePrice);str.append("|");
		str.append("participantIdOwner="); str.append(participantIdOwner);str.append("|");
		str.append("participantIdCounterParty="); str.append(participantIdCounterParty);str.append("|");
		str.append("printable="); str.append(printable);str.append("|");
		return str.toString();		
	}

	@Override
	public ITCHMessage copy() {
		ITCHTradeMessage message = new ITCHTradeMessage();
		// The participant arrays are copied with Arrays.copyOf, so the copy does not share them
		// with the source and later edits to either do not leak across.
		ITCHMessage.copy(this, message);
		message.orderBookId = this.orderBookId;
		message.side = this.side;
		message.quantity = this.quantity;
		message.tradePrice = this.tradePrice;
		message.matchId = this.matchId;
		message.comboGroupId = this.comboGroupId;
		/* Warning (!):: Copying this field may cause more allocations */		
		message.participantIdOwner = Arrays.copyOf(this.participantIdOwner,this.participantIdOwner.length);
		message.participantIdCounterParty = Arrays.copyOf(this.participantIdCounterParty, this.participantIdCounterParty.length);
		message.printable = this.printable;
		return message;
	}

	/**
	 * For example "7,100,2500,40" sets book 7, quantity 100, price 2500 and executed quantity 40.
	 * Fewer than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
	 * NumberFormatException.
	 */
	public void deSerialize(String line) {		
		String[] split = line.split(",");
		this.orderBookId = Integer.parseInt(split[0]);
		this.quantity = Long.parseLong(split[1]);
		this.tradePrice = Integer.parseInt(split[2]);
		this.executedQuantity = Long.parseLong(split[3]);
	}

	@Override	
	public String toInternalMessageString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toInternalMessageString());		
		str.append(orderBookId); str.append(",");
		str.append(quantity); str.append(",");
		str.append(tradePrice); str.append(",");
		str.append(executedQuantity);
		return str.toString();
	}
}
