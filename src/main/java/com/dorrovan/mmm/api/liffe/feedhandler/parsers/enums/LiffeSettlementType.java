/*
 * Maps numeric settlement price codes to named kinds. Each kind is provisional or official, for
 * daily, market close, expiry and intraday prices, plus official prices for the previous day.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums;

import java.util.HashMap;
import java.util.Map;

public enum LiffeSettlementType {
	provisional_daily(1),
	official_daily(2),
	provisional_market_close(3),
	official_market_close(4),
	provisional_expiry(5),
	official_expiry(6),
	provisional_intraday(7),
	official_intraday(8),
	/**
	 * Code 9 has no constant, so this one follows 8 with 10.
	 */
	official_yesterday_prices(10);
	
	private int id;
	private static Map<Integer, LiffeSettlementType> liffeSettlementMap = new HashMap<Integer, LiffeSettlementType>();
	
	static {
		for (LiffeSettlementType value : values()) {
			liffeSettlementMap.put(value.id, value);
		}
	}
	
	private LiffeSettlementType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Reads the static map and returns null for unlisted codes such as 0 or 9; valueOf(String)
	 * still matches by constant name.
	 */
	public static LiffeSettlementType valueOf(int id) {
		return liffeSettlementMap.get(id);
	}
}
