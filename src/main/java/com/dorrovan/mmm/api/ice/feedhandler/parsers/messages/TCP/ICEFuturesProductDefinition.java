/*
 * Reads one futures product definition reply from a buffer into public fields, one field per wire
 * item in a fixed order. The constructor sizes the seven character arrays, and those sizes set how
 * many bytes deSerialize reads for each text item, so deSerialize takes 558 bytes from the
 * buffer's position before calling the parent's deSerialize with the same buffer. Callers then use
 * the two market getters or toString, which prints each field as label=value followed by a pipe.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEFuturesProductDefinition extends ICEResponse {

	/**
	 * Character values the exchangeSilo field can be compared with; deSerialize stores the raw
	 * byte and does not check it against these.
	 */
	public static final char EXCHANGE_SILO_ICE = '0';
	public static final char EXCHANGE_SILO_ENDEX = '1';
	public static final char EXCHANGE_SILO_LIFFE = '2';
	
	/**
	 * requestMarketType and numOfMarkets are two-byte items read right after the four-byte
	 * sequence id, and they are what the two market getters return.
	 */
	public short requestMarketType;
	public short numOfMarkets;
	public int marketID;
	/**
	 * Fixed-width text read byte by byte, 35 characters; any unused positions keep whatever bytes
	 * the buffer carried there.
	 */
	public char [] contractSymbol;
	/**
	 * Single-byte items such as this one are kept as a char cast from a signed byte, so a byte of
	 * 0x80 or above becomes a char from 0xFF80 up rather than from 0x0080.
	 */
	public char tradingStatus;
	public char orderPriceDenominator;
	public int incrementPrice;
	public int incrementQty;
	public int lotSize;
	public char [] marketDesc;
	/**
	 * Maturity year, month and day are three separate two-byte items, six bytes in all.
	 */
	public short maturityYear;
	public short maturityMonth;
	public short maturityDay;
	public char isSpread;
	public char isCrackSpread;
	public int primaryMarketId;
	public int secondaryMarketId;
	public char isOptions;
	public char optionType;
	/**
	 * Strike values and the price limits below are read as eight-byte longs and stored as raw
	 * integers; nothing here scales them by a denominator or decimal count.
	 */
	public long strikePrice;
	public long secondStrike;
	public char dealPriceDenominator;
	public int minQty;
	public int unitQuantity;
	public char [] currency;
	public long minStrikePrice;
	public long maxStrikePrice;
	public int incrementStrikePrice;
	/**
	 * Like the other denominators and decimal counts this is a single raw byte held as char, not a
	 * parsed number, so a wire byte of 2 is the char with code 2, not the character '2'.
	 */
	public char numDecimalsStrikePrice;
	public long minOptionsPrice;
	public long maxOptionsPrice;
	public int incrementOptionsPrice;
	public char numDecimalsOptionsPrice;
	public long tickValue;
	public char allowOptions;
	public char [] clearedAlias;
	public char allowsImplied;
	public short optionsExpirationYear;
	public short optionsExpirationMonth;
	public short optionsExpirationDay;
	public long minPrice;
	public long maxPrice;
	/**
	 * oldProductId, oldHubId and oldStripId are two-byte items, each read just before its text
	 * field, while the four-byte productId, hubId and stripId come at the very end of the layout.
	 */
	public short oldProductId;
	public char [] productName;
	public short oldHubId;
	public char [] hubAlias;
	public short oldStripId;
	public char [] stripName;
	/**
	 * A one-byte slot that is read and kept like any other, so the fields after it stay aligned.
	 */
	public char reservedField1;
	public char isSerialOptionSupported;
	public char isTradable;
	public char settlePriceDenominator;
	/**
	 * Read as a four-byte int, not as characters.
	 */
	public int MICCode;
	public char unitQtyDenominator;
	public short securitySubType;
	public char hedgeOnly;
	public char exchangeSilo;
	public char offExchangeIncrementQtyDenominator;
	public int offExchangeIncrementQty;
	public int offExchangeIncrementPrice;
	public int offExchangeIncrementOptionPrice;
	public int productId;
	public int hubId;
	public int stripId;
	
	/**
	 * msgBodyLength is only stored here; deSerialize reads the fixed layout without consulting it.
	 */
	public ICEFuturesProductDefinition (short msgBodyLength) {
		
		super();
		
		
		// These lengths are the exact byte counts deSerialize reads for each text item, e.g. 35
		// for the contract symbol and 120 for the description; changing one shifts every later
		// field.
		this.contractSymbol = new char [35];
		this.marketDesc = new char [120];
		this.currency = new char [20];
		this.clearedAlias = new char [15];
		this.productName = new char [62];
		this.hubAlias = new char [80];
		this.stripName = new char [39];
		// The options expiration date starts at -1 and keeps that value until deSerialize
		// overwrites it from the buffer.
		this.optionsExpirationYear = -1;
		this.optionsExpirationMonth = -1;
		this.optionsExpirationDay = -1;
		
		// messageType is set from the enum id, so the object reports this reply kind whatever the
		// buffer holds.
		this.messageType = ICEMessageTypes.FutureDefinitionResponse.getId();
		this.msgBodyLength = msgBodyLength;

	}
	
	//fills the object with the content of the buffer
	@Override
	public void deSerialize(ByteBuffer content) {
				
		// Each read below advances the buffer's position, so the order of statements is the wire
		// layout; multi-byte values use the buffer's current byte order, and fewer than 558
		// remaining bytes make ByteBuffer throw BufferUnderflowException partway through, leaving
		// the earlier fields already set.
		this.requestSeqID = content.getInt();
		
		//Request Market Type
		this.requestMarketType = content.getShort();
		
		//No Of Markets
		this.numOfMarkets = content.getShort();
		
		//Market ID
		this.marketID = content.getInt();
		
		//Contract Symbol
		for (int i=0; i < this.contractSymbol.length; i++) this.contractSymbol[i] = (char)content.get();
		
		//Trading Status
		this.tradingStatus = (char)content.get();
		
		//Order Price Denominator
		this.orderPriceDenominator = (char)content.get();
		
		//Increment Price
		this.incrementPrice = content.getInt();
		
		//Increment Qty
		this.incrementQty = content.getInt();
		
		//Lot Size
		this.lotSize = content.getInt();
		
		//Market Description
		for (int i=0; i < this.marketDesc.length; i++) this.marketDesc[i] = (char)content.get();
		
		//Maturity Year
		this.maturityYear = content.getShort();
		
		//Maturity Month
		this.maturityMonth = content.getShort();
		
		//Maturity Day
		this.maturityDay = content.getShort();
		
		//Is Spread
		this.isSpread = (char)content.get();
		
		//Is Crack Spread
		this.isCrackSpread = (char)content.get();
		
		//Primary Market Id
		this.primaryMarketId = content.getInt();
		
		//Secondary Market Id
		this.secondaryMarketId = content.getInt();
		
		//Is Options
		this.isOptions = (char)content.get();
		
		//Option Type
		this.optionType = (char)content.get();
		
		//Strike Price
		this.strikePrice = content.getLong();
		
		//Second Strike
		this.secondStrike = content.getLong();
		
		//Deal Price Denominator
		this.dealPriceDenominator = (char)content.get();
		
		//Min Qty
		this.minQty = content.getInt();
		
		//Unit Qty
		this.unitQuantity = content.getInt();
		
		//Currency
		for (int i=0; i < this.currency.length; i++) this.currency[i] = (char)content.get();
		
		//Min Strike Price
		this.minStrikePrice = content.getLong();
		
		//Max Strike Price
		this.maxStrikePrice = content.getLong();
		
		//Increment Strike Price
		this.incrementStrikePrice = content.getInt();
		
		//Num Decimal Strike Price
		this.numDecimalsStrikePrice = (char)content.get();
		
		//Min Options Price
		this.minOptionsPrice = content.getLong();
		
		//Max Options Price
		this.maxOptionsPrice = content.getLong();
		
		//Increment Options Price
		this.incrementOptionsPrice = content.getInt();
		
		//Num Decimals Options Price
		this.numDecimalsOptionsPrice = (char)content.get();
		
		//Tick Value
		this.tickValue = content.getLong();
		
		//Allow Options
		this.allowOptions = (char)content.get();
		
		//Cleared Alias
		for (int i=0; i < this.clearedAlias.length; i++) this.clearedAlias[i] = (char)content.get();
		
		//Allows Implied
		this.allowsImplied = (char)content.get();
		
		//Options Expiration Year
		this.optionsExpirationYear = content.getShort();
		
		//Options Expiration Month
		this.optionsExpirationMonth = content.getShort();
		
		//Options Expiration Day
		this.optionsExpirationDay = content.getShort();
		
		//Min Price
		this.minPrice = content.getLong();
		
		//Max Price
		this.maxPrice = content.getLong();
		
		//Old Product Id
		this.oldProductId = content.getShort();
		
		//Product Name
		for (int i=0; i < this.productName.length; i++) this.productName[i] = (char)content.get();
		
		//Old Hub Id
		this.oldHubId = content.getShort();
		
		//Hub Alias
		for (int i=0; i < this.hubAlias.length; i++) this.hubAlias[i] = (char)content.get();
		
		//Old Strip Id
		this.oldStripId = content.getShort();
		
		//Strip Name
		for (int i=0; i < this.stripName.length; i++) this.stripName[i] = (char)content.get();
		
		//Reserved Field1
		this.reservedField1 = (char)content.get();
		
		//Is Serial Option Supported
		this.isSerialOptionSupported = (char)content.get();
		
		//Is Tradeable
		this.isTradable = (char)content.get();
		
		//Settlement price denominator
		this.settlePriceDenominator = (char)content.get();
		
		//MIC Code
		this.MICCode = content.getInt();
		
		//Unit quantity denominator
		this.unitQtyDenominator = (char)content.get();
		
		//Security Sub Type
		this.securitySubType = content.getShort();
		
		//Hedge only indicator
		this.hedgeOnly = (char)content.get();
		
		//Exchange silo
		this.exchangeSilo = (char)content.get();
		
		//Off exchange increment quantity denominator
		this.offExchangeIncrementQtyDenominator = (char)content.get();
		
		//Off Exchange Increment Quantity
		this.offExchangeIncrementQty = content.getInt();
		
		//Off Exchange Increment Price
		this.offExchangeIncrementPrice = content.getInt();
		
		//Off Exchange Increment Option Price
		this.offExchangeIncrementOptionPrice = content.getInt();
		
		//Product Id
		this.productId = content.getInt();
		
		//Hub Id
		this.hubId = content.getInt();
		
		//Strip Id
		this.stripId = content.getInt();
		
		// At this point exactly 558 bytes have been taken: 4 for the sequence id, 371 in the seven
		// character arrays (35+120+20+15+62+80+39) and 183 in the numeric and flag items.
		super.deSerialize(content);
		
	}
	
	/**
	 * Widens the signed short read from the buffer, so a wire value above 32767 comes back
	 * negative.
	 */
	@Override
	public int getNumOfMarkets() {
		return numOfMarkets;
	}
	
	/**
	 * Returns the two-byte value read right after the sequence id, widened to int.
	 */
	@Override
	public int getMarketType() {
		return requestMarketType;
	}
	
	/**
	 * Builds label=value| pairs in field order after the parent's text; character arrays are
	 * appended in full, so their trailing padding is not trimmed, unlike the error reply.
	 */
	@Override
	public String toString(){
		StringBuilder str = new StringBuilder();
		
		str.append(super.toString());
		
		str.append("requestMarketType=");str.append(this.requestMarketType);str.append("|");
		str.append("NumOfMarkets=");str.append(this.numOfMarkets);str.append("|");
		str.append("marketID=");str.append(this.marketID);str.append("|");
		str.append("contractSymbol=");str.append(String.valueOf(this.contractSymbol));str.append("|");
		str.append("tradingStatus=");str.append(this.tradingStatus);str.append("|");
		str.append("orderPriceDenominator=");str.append(this.orderPriceDenominator);str.append("|");
		str.append("incrementPrice=");str.append(this.incrementPrice);str.append("|");
		str.append("incrementQty=");str.append(this.incrementQty);str.append("|");
		str.append("lotSize=");str.append(this.lotSize);str.append("|");
		str.append("marketDesc=");str.append(String.valueOf(this.marketDesc));str.append("|");
		str.append("maturityYear=");str.append(this.maturityYear);str.append("|");
		str.append("maturityMonth=");str.append(this.maturityMonth);str.append("|");
		str.append("maturityDay=");str.append(this.maturityDay);str.append("|");
		str.append("isSpread=");str.append(this.isSpread);str.append("|");
		str.append("isCrackSpread=");str.append(this.isCrackSpread);str.append("|");
		str.append("primaryMarketId=");str.append(this.primaryMarketId);str.append("|");
		str.append("secondaryMarketId=");str.append(this.secondaryMarketId);str.append("|");
		str.append("isOptions=");str.append(this.isOptions);str.append("|");
		str.append("optionType=");str.append(this.optionType);str.append("|");
		str.append("strikePrice=");str.append(this.strikePrice);str.append("|");
		str.append("secondStrike=");str.append(this.secondStrike);str.append("|");
		str.append("dealPriceDenominator=");str.append(this.dealPriceDenominator);str.append("|");
		str.append("minQty=");str.append(this.minQty);str.append("|");
		str.append("unitQuantity=");str.append(this.unitQuantity);str.append("|");
		str.append("Currency=");str.append(String.valueOf(this.currency));str.append("|");
		str.append("minStrikePrice=");str.append(this.minStrikePrice);str.append("|");
		str.append("maxStrikePrice=");str.append(this.maxStrikePrice);str.append("|");
		str.append("incrementStrikePrice=");str.append(this.incrementStrikePrice);str.append("|");
		str.append("numDecimalsStrikePrice=");str.append(this.numDecimalsStrikePrice);str.append("|");
		str.append("minOptionsPrice=");str.append(this.minOptionsPrice);str.append("|");
		str.append("maxOptionsPrice=");str.append(this.maxOptionsPrice);str.append("|");
		str.append("incrementOptionsPrice=");str.append(this.incrementOptionsPrice);str.append("|");
		str.append("numDecimalsOptionsPrice=");str.append(this.numDecimalsOptionsPrice);str.append("|");
		str.append("optionsExpirationYear=");str.append(this.optionsExpirationYear);str.append("|");
		str.append("tickValue=");str.append(this.tickValue);str.append("|");
		str.append("allowOptions=");str.append(this.allowOptions);str.append("|");
		str.append("clearedAlias=");str.append(String.valueOf(this.clearedAlias));str.append("|");
		str.append("allowsImplied=");str.append(this.allowsImplied);str.append("|");
		str.append("optionsExpirationYear=");str.append(this.optionsExpirationYear);str.append("|");
		str.append("optionsExpirationMonth=");str.append(this.optionsExpirationMonth);str.append("|");
		str.append("optionsExpirationDay=");str.append(this.optionsExpirationDay);str.append("|");
		str.append("minPrice=");str.append(this.minPrice);str.append("|");
		str.append("maxPrice=");str.append(this.maxPrice);str.append("|");
		str.append("oldProductId=");str.append(this.oldProductId);str.append("|");
		str.append("productName=");str.append(this.productName);str.append("|");
		str.append("oldHubId=");str.append(this.oldHubId);str.append("|");
		str.append("hubAlias=");str.append(this.hubAlias);str.append("|");
		str.append("oldStripId=");str.append(this.oldStripId);str.append("|");
		str.append("stripName=");str.append(this.stripName);str.append("|");
		str.append("reservedField1=");str.append(this.reservedField1);str.append("|");
		str.append("isSerialOptionSupported=");str.append(this.isSerialOptionSupported);str.append("|");
		str.append("isTradable=");str.append(this.isTradable);str.append("|");
		str.append("settlePriceDenominator=");str.append(this.settlePriceDenominator);str.append("|");
		str.append("MICCode=");str.append(this.MICCode);str.append("|");
		str.append("unitQtyDenominator=");str.append(this.unitQtyDenominator);str.append("|");
		str.append("securitySubType=");str.append(this.securitySubType);str.append("|");
		str.append("hedgeOnly=");str.append(this.hedgeOnly);str.append("|");
		str.append("exchangeSilo=");str.append(this.exchangeSilo);str.append("|");
		str.append("offExchangeIncrementQtyDenominator=");str.append(this.offExchangeIncrementQtyDenominator);str.append("|");
		str.append("offExchangeIncrementQty=");str.append(this.offExchangeIncrementQty);str.append("|");
		str.append("offExchangeIncrementPrice=");str.append(this.offExchangeIncrementPrice);str.append("|");
		str.append("offExchangeIncrementOptionPrice=");str.append(this.offExchangeIncrementOptionPrice);str.append("|");
		str.append("productId=");str.append(this.productId);str.append("|");
		str.append("hubId=");str.append(this.hubId);str.append("|");
		str.append("stripId=");str.append(this.stripId);str.append("|");

		return str.toString();
	}
	
}
