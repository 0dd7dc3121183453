/*
 * Maps numeric trade type ids to constants whose isUseTrade is true for Normal (0) and false for
 * BlockTrade (2).
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.taiex;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDTaiexTradeType implements IDTradeType {
	Normal(0, true),
	BlockTrade(2, false);

	public final int id;
	public final boolean useTrade;

	private IDTaiexTradeType(int id, boolean useTrade) {
		this.id = id;
		this.useTrade = useTrade;
	}
	
	@Override
	public boolean isUseTrade() {
		return useTrade;
	}
	
	/**
	 * This map is declared before the static block, so it exists when the loop fills it. Calling
	 * get with an unlisted id such as 1 returns null.
	 */
	public static Map<Integer, IDTaiexTradeType> tradeTypes = new HashMap<Integer, IDTaiexTradeType>();
	static {
		for (IDTaiexTradeType state : IDTaiexTradeType.values()) {
			tradeTypes.put(state.id, state);
		}
	}
}
