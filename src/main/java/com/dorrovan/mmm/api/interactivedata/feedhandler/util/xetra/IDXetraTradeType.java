/*
 * Maps numeric Xetra trade type ids to constants. isUseTrade is true only for Opening (1), Closing
 * (4) and ExchangeTrade (7), and false for ids 2, 3, 5, 6, 8 and 9.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.xetra;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDXetraTradeType implements IDTradeType {
	Opening(1, true),
	Closing(4, true),
	ExchangeTrade(7, true),
	Variable(2, false),
	Fixing(3, false),
	BestValuationPrice(5, false),
	XetraBestTrade(6, false),
	LastMidPointsOrderPrice(8, false),
	PriceFromSubscriptionPeriod(9, false);

	public final int id;
	public final boolean useTrade;

	private IDXetraTradeType(int id, boolean useTrade) {
		this.id = id;
		this.useTrade = useTrade;
	}
	
	@Override
	public boolean isUseTrade() {
		return useTrade;
	}
	
	/**
	 * Keyed by id at class load. Calling get with an unlisted id such as 0 returns null.
	 */
	public static Map<Integer, IDXetraTradeType> tradeTypes = new HashMap<Integer, IDXetraTradeType>();
	static {
		for (IDXetraTradeType state : IDXetraTradeType.values()) {
			tradeTypes.put(state.id, state);
		}
	}
}
