/*
 * Decodes an options product definition reply from a buffer positioned just past the header,
 * filling the public fields in wire order and then passing the buffer to the ICEResponse chain.
 * getNumOfMarkets and getMarketType expose the requested market count and market type for the code
 * that collects one reply per market, and toString logs a chosen subset of the fields.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

/**
 * Parsed options product definition; fields are read in wire order up to the settlement price
 * denominator, the rest of the body is not used.
 */
public class ICEOptionsProductDefinition extends ICEResponse {

	public short requestMarketType;
	public short numOfMarkets;
	public int marketID;
	public int underlyingMarketID;
	public char[] contractSymbol;
	public char tradingStatus;
	public char orderPriceDenominator;
	public int incrementQty;
	public int lotSize;
	public char[] marketDesc;
	public char optionType;
	public long strikePrice;
	public char dealPriceDenominator;
	public int minQty;
	public char[] currency;
	public char numDecimalsStrikePrice;
	public long minOptionsPrice;
	public long maxOptionsPrice;
	public int incrementPremiumPrice;
	public short optionsExpirationYear;
	public short optionsExpirationMonth;
	public short optionsExpirationDay;
	public char optionsStyle;
	public char optionsExpirationType;
	public int hedgeMarketID;
	public char settlePriceDenominator;

	/**
	 * The body length comes from the caller, which has already read the header; the array sizes
	 * set how many bytes each text field takes: 70 for the symbol, 120 for the description, 20 for
	 * the currency.
	 */
	public ICEOptionsProductDefinition(short msgBodyLength) {
		super();
		this.contractSymbol = new char[70];
		this.marketDesc = new char[120];
		this.currency = new char[20];
		this.messageType = ICEMessageTypes.OptionsDefinitionResponse.getId();
		this.msgBodyLength = msgBodyLength;
	}

	@Override
	public void deSerialize(ByteBuffer content) {
		// Reads are strictly sequential in the buffer's byte order, so resizing or reordering any
		// one read shifts every later field.
		this.requestSeqID = content.getInt();
		this.requestMarketType = content.getShort();
		this.numOfMarkets = content.getShort();
		this.marketID = content.getInt();
		this.underlyingMarketID = content.getInt();
		// Text is copied byte by byte with no trimming, so any padding bytes stay in the array and
		// show up in toString.
		for (int i = 0; i < this.contractSymbol.length; i++) this.contractSymbol[i] = (char) content.get();
		this.tradingStatus = (char) content.get();
		// Denominators, flags and style codes are kept as the raw byte, cast to char and not
		// decoded here.
		this.orderPriceDenominator = (char) content.get();
		this.incrementQty = content.getInt();
		this.lotSize = content.getInt();
		for (int i = 0; i < this.marketDesc.length; i++) this.marketDesc[i] = (char) content.get();
		this.optionType = (char) content.get();
		// Kept as the raw 8-byte integer from the wire.
		this.strikePrice = content.getLong();
		this.dealPriceDenominator = (char) content.get();
		this.minQty = content.getInt();
		for (int i = 0; i < this.currency.length; i++) this.currency[i] = (char) content.get();
		this.numDecimalsStrikePrice = (char) content.get();
		this.minOptionsPrice = content.getLong();
		this.maxOptionsPrice = content.getLong();
		this.incrementPremiumPrice = content.getInt();
		this.optionsExpirationYear = content.getShort();
		this.optionsExpirationMonth = content.getShort();
		this.optionsExpirationDay = content.getShort();
		this.optionsStyle = (char) content.get();
		this.optionsExpirationType = (char) content.get();
		this.hedgeMarketID = content.getInt();
		this.settlePriceDenominator = (char) content.get();
		// The base receives the buffer positioned right after settlePriceDenominator.
		super.deSerialize(content);
	}

	@Override
	public int getNumOfMarkets() {
		return numOfMarkets;
	}

	@Override
	public int getMarketType() {
		// Widens the short market type to int.
		return requestMarketType;
	}

	@Override
	public String toString() {
		// ICEResponse.toString adds the header part and RequestSeqID first; only the fields below
		// follow it.
		StringBuilder str = new StringBuilder(super.toString());
		str.append("requestMarketType=").append(this.requestMarketType).append("|");
		str.append("NumOfMarkets=").append(this.numOfMarkets).append("|");
		str.append("marketID=").append(this.marketID).append("|");
		str.append("contractSymbol=").append(String.valueOf(this.contractSymbol)).append("|");
		str.append("optionType=").append(this.optionType).append("|");
		str.append("strikePrice=").append(this.strikePrice).append("|");
		// Printed without zero padding, so month 3 and day 7 appear as "3" and "7".
		str.append("optionsExpiration=").append(this.optionsExpirationYear).append('-').append(this.optionsExpirationMonth).append('-').append(this.optionsExpirationDay).append("|");
		return str.toString();
	}
}
