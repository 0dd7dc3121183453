/*
 * Maps the single trade type id 3001 to OEKBInvestmentFunds, whose isUseTrade is true. tradeTypes
 * holds the id-to-constant entries and is filled at class load.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.vienna;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDViennaTradeType implements IDTradeType {
	OEKBInvestmentFunds(3001, true);

	public final int id;
	public final boolean useTrade;

	private IDViennaTradeType(int id, boolean useTrade) {
		this.id = id;
		this.useTrade = useTrade;
	}
	
	@Override
	public boolean isUseTrade() {
		return useTrade;
	}
	
	/**
	 * Calling get with any other id returns null.
	 */
	public static Map<Integer, IDViennaTradeType> tradeTypes = new HashMap<Integer, IDViennaTradeType>();
	static {
		for (IDViennaTradeType state : IDViennaTradeType.values()) {
			tradeTypes.put(state.id, state);
		}
	}
}
