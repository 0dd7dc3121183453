/*
 * Option expiry kinds, four weekly and one monthly, each with an index used for lookup and an
 * expiry order; Monthly has index 0 but sorts last with order 5.
 */
package com.dorrovan.mmm.model.markets.options;

import java.util.HashMap;
import java.util.Map;

public enum OptionPeriodType {
	
	W1(1,1), W2(2,2), W3(3,3), W4(4,4), Monthly(0,5);
	
	public final int index;
	public final int expOrder;
	
	private static Map<Integer, OptionPeriodType> byIndex = new HashMap<Integer, OptionPeriodType>();
	
	OptionPeriodType(int index, int expOrder) {
		this.index = index;
		this.expOrder = expOrder;
	}

	public boolean isWeekly() {
		return this != Monthly;
	}

	static {
		// Fills the map once at class init; the five indexes are distinct, so no entry replaces
		// another.
		for (OptionPeriodType periodType : OptionPeriodType.values()) {
			byIndex.put(periodType.index, periodType);
		}
	}

	/**
	 * Returns null for any index other than 0 to 4.
	 */
	public static OptionPeriodType getByIndex(int index) {
		return byIndex.get(index);
	}

}
