/*
 * Lists MEFF trade types by feed id with a useTrade flag, read through isUseTrade, and indexes
 * them by id in tradeTypes when the class loads.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.meff;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDMEFFTradeType implements IDTradeType {
	Market(0, true),
	CrossTradeDuringTradingHours(2,true),
	Delta(3, true),
	Rollover(4, true),
	TradeAssociatedWithRollover(5, true),
	CrossTradeOutOfTradingHours(1,false),
	;

	public final int id;
	public final boolean useTrade;

	@Override
	public boolean isUseTrade() {
		return useTrade;
	}

	private IDMEFFTradeType(int id, boolean useTrade) {
		this.id=id;
		this.useTrade=useTrade;
	}

	/**
	 * Filled from values() in the static block; an unlisted id gets null, and two constants
	 * sharing an id would keep only the later one.
	 */
	public static Map<Integer, IDMEFFTradeType> tradeTypes = new HashMap<Integer, IDMEFFTradeType>();
	static {
		for (IDMEFFTradeType tradeType: values()) {
			tradeTypes.put(tradeType.id, tradeType);
		}
	}

}
