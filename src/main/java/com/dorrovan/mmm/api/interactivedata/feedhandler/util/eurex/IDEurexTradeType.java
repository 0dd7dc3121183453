/*
 * Classifies Eurex trade-type codes and flags which ones to use as trades. tradeTypes is built
 * from every constant's id, so a feed code resolves through tradeTypes.get; only RegularTrade and
 * VolatilityTrade are flagged true.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDEurexTradeType implements IDTradeType {
	RegularTrade(0, true),
	VolatilityTrade(22, true),
	TradeFromLegOfStrategyTrade(24, false),
	BlockAuctionTrade(1, false),
	BasisTrade(2, false),
	EFPTrade(5, false),
	EFPIndexFuturesTrade(14, false),
	OTCBlockTrade(15, false),
	EFPFinTrade(16, false),
	EFSTrade(23, false);
	
	/**
	 * The ids are listed out of numeric order and have gaps, so unlisted codes such as 3 get null.
	 */
	public static Map<Integer, IDEurexTradeType> tradeTypes = new HashMap<Integer, IDEurexTradeType>();
	
	//Build a map from id to type
	static {
		for(IDEurexTradeType tradeType : values()){
			tradeTypes.put(tradeType.id,  tradeType);
		}
	}
	
	public final int id;
	public final boolean useTrade;

	@Override
	public boolean isUseTrade() {
		return useTrade;
	}
	
	private IDEurexTradeType(int id, boolean useTrade){
		this.id = id;
		this.useTrade = useTrade;
	}
}
