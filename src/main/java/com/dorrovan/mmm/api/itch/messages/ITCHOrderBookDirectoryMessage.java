/*
 * Decodes an order book directory record from a ByteBuffer into public fields, renders it as
 * key=value pairs separated by '|', and produces an independent copy. deSerialize consumes a fixed
 * 128 bytes from the buffer's current position, in the buffer's byte order, and leaves the
 * position just past the record. The buffer must therefore be positioned at the nanoseconds field
 * before the call. The constructor fixes msgType, and deSerialize never changes it.
 */
package com.dorrovan.mmm.api.itch.messages;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ITCHOrderBookDirectoryMessage extends ITCHMessage {
	public int orderBookId;
	/**
	 * The fixed-length text fields are char arrays whose lengths set how many bytes deSerialize
	 * reads, so changing a length shifts every later field.
	 */
	public char symbol[] = new char[32];
	public char longName[] = new char[32];
	public char isin[] = new char[12];
	public byte financialProduct;
	public char tradingCurrency[] = new char[3];
	public short numOfDecimalsInPrice;
	public short numOfDecimalsInNominalVal;
	public byte numOfLegs;
	public int underlyingOrderBookId;
	public int strikePrice;
	public int expirationDate;
	public short numOfDecimalsInStrikePrice;
	public byte putOrCall;

	public ITCHOrderBookDirectoryMessage() {
		
		msgType = ITCHMessageTypes.OrderBookDirectory.getId();
	}
	
	@Override
	public void deSerialize(ByteBuffer content) { 		
		nanoseconds = content.getInt();
		orderBookId = content.getInt();
		for(int i = 0; i < symbol.length; i++) { symbol[i] = (char) content.get(); }
		for(int i = 0; i < longName.length; i++) { longName[i] = (char) content.get(); }
		for(int i = 0; i < isin.length; i++) { isin[i] = (char) content.get(); }
		financialProduct = content.get();
		for(int i = 0; i < tradingCurrency.length; i++) { tradingCurrency[i] = (char) content.get(); }
		numOfDecimalsInPrice = content.getShort();
		numOfDecimalsInNominalVal = content.getShort();				
		// These four reads discard 20 bytes (three ints and a long) only to advance the position,
		// so numOfLegs is read from its proper offset. Removing any one of them misaligns every
		// later field.
		content.getInt(); // mmnbr
		content.getInt(); // minimumqtytrd
		content.getInt(); // maximumqtytrd
		content.getLong(); // minimumpxstep  		
		numOfLegs = content.get();
		underlyingOrderBookId = content.getInt();
		strikePrice = content.getInt();
		expirationDate = content.getInt();
		numOfDecimalsInStrikePrice = content.getShort();
		putOrCall = content.get();
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(super.toString());
		str.append("nanoseconds="); str.append(nanoseconds); str.append("|");
		str.append("orderBookId="); str.append(orderBookId); str.append("|");
		// StringBuilder.append(char[]) appends the array's characters, all 32 of them including
		// any trailing filler, rather than an object identity.
		str.append("symbol="); str.append(symbol); str.append("|");
		str.append("longName="); str.append(longName); str.append("|");
		str.append("isin="); str.append(isin); str.append("|");
		str.append("financialProduct="); str.append(financialProduct); str.append("|");
		str.append("tradingCurrency="); str.append(tradingCurrency); str.append("|");
		str.append("numOfDecimalsInPrice="); str.append(numOfDecimalsInPrice); str.append("|");
		str.append("numOfDecimalsInNominalVal="); str.append(numOfDecimalsInNominalVal); str.append("|");
		str.append("numOfLegs="); str.append(numOfLegs); str.append("|");
		str.append("underlyingOrderBookId="); str.append(underlyingOrderBookId); str.append("|");
		str.append("strikePrice="); str.append(strikePrice); str.append("|");
		str.append("expirationDate="); str.append(expirationDate); str.append("|");
		str.append("numOfDecimalsInStrikePrice="); str.append(numOfDecimalsInStrikePrice); str.append("|");
		str.append("putOrCall="); str.append(putOrCall); str.append("|");		
		return str.toString();
	}
	
	@Override
	public ITCHMessage copy() {
		ITCHOrderBookDirectoryMessage message = new ITCHOrderBookDirectoryMessage();
		super.copy(this, message);		
		message.orderBookId = orderBookId;
		// The arrays are duplicated so that the copy and the original can be changed
		// independently. deSerialize writes into the existing arrays element by element, so a
		// shared array would change in both.
		message.symbol = Arrays.copyOf(symbol, symbol.length);
		message.longName =  Arrays.copyOf(longName, longName.length);
		message.isin =  Arrays.copyOf(isin, isin.length);
		message.financialProduct = financialProduct;
		message.tradingCurrency =  Arrays.copyOf(tradingCurrency, tradingCurrency.length);
		message.numOfDecimalsInPrice = numOfDecimalsInPrice;
		message.numOfDecimalsInNominalVal = numOfDecimalsInNominalVal;
		message.numOfLegs = numOfLegs;
		message.underlyingOrderBookId = underlyingOrderBookId;
		message.strikePrice = strikePrice;
		message.expirationDate = expirationDate;
		message.numOfDecimalsInStrikePrice = numOfDecimalsInStrikePrice;
		message.putOrCall = putOrCall;
		return message;
	}
}
