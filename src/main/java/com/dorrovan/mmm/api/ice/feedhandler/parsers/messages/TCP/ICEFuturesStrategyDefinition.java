/*
 * Reads a futures strategy definition reply: a fixed header like the product reply but with a
 * 70-character symbol, then a one-byte leg count, then that many leg records, each parsed by
 * ICEFuturesStrategyLegDefinition and padded out to its own stated length. A two-byte sub type
 * follows, and then the parent's deSerialize runs on the same buffer. The legs are kept in
 * legDefinitions, and toString prints them in wire order.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ICEFuturesStrategyDefinition extends ICEResponse {

	public short requestMarketType;
	public short numOfMarkets;
	public int marketID;
	public char [] contractSymbol;
	public char tradingStatus;
	public char orderPriceDenominator;
	public int incrementPrice;
	public int incrementQty;
	public int minQty;
	/**
	 * Filled by deSerialize in wire order; a second deSerialize on the same object adds legs after
	 * the earlier ones because the list is not cleared.
	 */
	public List<ICEFuturesStrategyLegDefinition> legDefinitions;
	public short securitySubType;

	public ICEFuturesStrategyDefinition (short msgBodyLength) {
		
		super();
		
		this.legDefinitions = new ArrayList<ICEFuturesStrategyLegDefinition>();
		// Twice the product reply's symbol width, so deSerialize reads 70 bytes here before the
		// trading status.
		this.contractSymbol = new char [70];
		
		this.messageType = ICEMessageTypes.FuturesStrategyDefinitionResponse.getId();
		this.msgBodyLength = msgBodyLength;

	}
	
	//fills the object with the content of the buffer
	@Override
	public void deSerialize(ByteBuffer content) {
				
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
		
		//Min Qty
		this.minQty = content.getInt();
		
		//Num of Leg definitions
		byte numOfLegDefinitions = content.get();
		
		// The count is a signed byte, so a wire count of 0 or one above 127 reads as zero or
		// negative and no legs are parsed.
		if (numOfLegDefinitions > 0) {
			for (int i=0; i<numOfLegDefinitions; i++) {
				ICEFuturesStrategyLegDefinition legDef = new ICEFuturesStrategyLegDefinition();
				legDef.deSerialize(content);
				//skip whatever remains of the leg body beyond the first 8 bytes
				int extraBytes = legDef.legBodyLength - 8;
				this.legDefinitions.add(legDef);
				// For example, a legBodyLength of 12 discards 4 bytes so the next leg starts at
				// its own boundary; a length of 8 or less discards nothing.
				if (extraBytes > 0) {
					for (int j=0; j<extraBytes; j++) {
						content.get();
					}
				}
			}
		}
		
		//Security Sub Type
		this.securitySubType = content.getShort();
		
		super.deSerialize(content);
		
	}
	
	@Override
	public int getNumOfMarkets() {
		return numOfMarkets;
	}
	
	@Override
	public int getMarketType() {
		return requestMarketType;
	}
	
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
		str.append("minQty=");str.append(this.minQty);str.append("|");
		
		//Leg Definitions
		for (ICEFuturesStrategyLegDefinition legDefinition : this.legDefinitions) {
			str.append(legDefinition.toString());
		}
		
		// The sub type prints after the legs, matching its place on the wire.
		str.append("securitySubType=");str.append(this.securitySubType);str.append("|");

		return str.toString();
	}
	
}
