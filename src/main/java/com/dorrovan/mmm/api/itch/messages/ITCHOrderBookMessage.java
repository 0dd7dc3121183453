/*
 * Abstract base holding the union of order-related fields. Each subclass's deSerialize fills only
 * the subset its record carries and leaves the rest at their defaults or previous values.
 */
package com.dorrovan.mmm.api.itch.messages;

public abstract class ITCHOrderBookMessage extends ITCHMessage {
	public long orderId;
	public int orderBookId;
	public char side;
	
	public int  orderBookPosition;
	public long quantity = 0;
	public int  price = 0;
	public short orderAttributes;
	public char participantId[] = new char[7];		
	
	public long executedQuantity;
	public long matchId;
	public int comboGroupId;
	public char participantIdOwner[] = new char[7];
	public char participantIdCounterParty[] = new char[7];
	public int tradePrice;
	public char printable;	
}
