/*
 * Maps numeric Warsaw trade type ids to constants, and isUseTrade flags which ones count. Ids 0,
 * 5, 9 and 20 are true; ids 1, 4, 6, 15, 18 and 19 are false.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.warsaw;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDWarsawTradeType implements IDTradeType {
	StandardTrade(0, true),
	InternalisedTrade(5, true),
	IPOTrade(9, true),
	TenderOfferTrade(20, true),
	CrossTrade(1, false),
	ValuationTrade(4, false),
	InternalisedCrossTrade(6, false),
	BlockTrade(15, false),
	ReportedTrade(18, false),
	BISOTrade(19, false);

	public final int id;
	public final boolean useTrade;

	private IDWarsawTradeType(int id, boolean useTrade) {
		this.id = id;
		this.useTrade = useTrade;
	}
	
	@Override
	public boolean isUseTrade() {
		return useTrade;
	}
	
	/**
	 * Filled at class load from every constant's id. Calling get with an unlisted id returns null.
	 */
	public static Map<Integer, IDWarsawTradeType> tradeTypes = new HashMap<Integer, IDWarsawTradeType>();
	static {
		for (IDWarsawTradeType state : IDWarsawTradeType.values()) {
			tradeTypes.put(state.id, state);
		}
	}
}
