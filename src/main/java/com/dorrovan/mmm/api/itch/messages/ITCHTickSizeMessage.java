/*
 * Holds a tick-size message for one order book. The constructor stamps the TickSize type id and
 * deSerialize fills the fields from a binary buffer. toString appends pipe-separated name=value
 * pairs after the parent's text, and copy builds a fresh instance whose parent fields come from
 * ITCHMessage.copy.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;

public class ITCHTickSizeMessage extends ITCHMessage {

	public int orderBookId;
	public long tickSize;
	public int priceFrom;
	public int priceTo;

	public ITCHTickSizeMessage() {
		msgType = ITCHMessageTypes.TickSize.getId();
	}

	public void deSerialize(ByteBuffer content) {
		// Reads 24 bytes in fixed order: four-byte nanoseconds, four-byte book id, eight-byte tick
		// size, then the four-byte lower and upper prices; swapping any two reads shifts every
		// later field.
		this.nanoseconds = content.getInt();
		this.orderBookId = content.getInt();
		this.tickSize = content.getLong();
		this.priceFrom = content.getInt();
		this.priceTo = content.getInt();
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("nanoseconds="); str.append(nanoseconds);str.append("|");
		str.append("orderBookId="); str.append(orderBookId);str.append("|");
		str.append("tickSize="); str.append(tickSize);str.append("|");
		str.append("priceFrom="); str.append(priceFrom);str.append("|");
		str.append("priceTo="); str.append(priceTo);str.append("|");
		return str.toString();	
	}

	@Override
	public ITCHMessage copy() {
		ITCHTickSizeMessage message = new ITCHTickSizeMessage();
		ITCHMessage.copy(this, message);
		message.orderBookId = this.orderBookId;
		message.tickSize = this.tickSize;
		message.priceFrom = this.priceFrom;
		message.priceTo = this.priceTo;
		return message;
	}
}
