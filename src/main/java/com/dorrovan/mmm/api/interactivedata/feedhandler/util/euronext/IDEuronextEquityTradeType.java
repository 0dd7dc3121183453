/*
 * Classifies Euronext equity trade-type codes, indexing each constant by id in tradeTypes so
 * callers resolve a code with tradeTypes.get and then check isUseTrade. Every type except
 * OfMarketTrade (code 8) is flagged for use.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.euronext;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDEuronextEquityTradeType implements IDTradeType{
	//Use trade
	Standard(0, true),
	CrossTrade(1, true),
	ValuationTrade(4, true),
	VWAPTrade(5, true),
	InvestmentFundTrade(6, true),
	SecondaryListingPlaceTrade(7, true),
	DeltaNeutralTrade(9, true),
	RetailMatchingFacilityTrade(10, true),
	OfMarketTrade(8, false);
	
	/**
	 * Codes 2 and 3 have no constant, so get returns null for them.
	 */
	public static Map<Integer, IDEuronextEquityTradeType> tradeTypes = new HashMap<Integer, IDEuronextEquityTradeType>();
	
	//Build a map from id to type
	static {
		for(IDEuronextEquityTradeType idlseTradeType : values()){
			tradeTypes.put(idlseTradeType.id,  idlseTradeType);
		}
	}
	
	public final int id;
	public final boolean useTrade;

	@Override
	public boolean isUseTrade() {
		return useTrade;
	}
	
	private IDEuronextEquityTradeType(int id, boolean useTrade){
		this.id = id;
		this.useTrade = useTrade;
	}
}
