/*
 * Maps numeric value-add parameter codes to statistics through a map built when the enum loads.
 * The statistics are daily, yearly and lifetime highs and lows, open price, trade count,
 * percentage change and last trade price.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums;

import java.util.HashMap;
import java.util.Map;

public enum LiffeValueAddParamType {
	daily_high(1),
	daily_low(2),
	yearly_high(3),
	yearly_low(4),
	lifetime_high(5),
	lifetime_low(6),
	/**
	 * Codes 7 to 9 have no constant, so 6 is followed by 10.
	 */
	open_price(10),
	trade_count(11),
	percentage_change(12),
	last_trade_price(13);
	
	private int id;
	private static Map<Integer, LiffeValueAddParamType> addParamMap = new HashMap<Integer, LiffeValueAddParamType>();
	
	static {
		for (LiffeValueAddParamType value : values()) {
			addParamMap.put(value.id, value);
		}
	}
	
	private LiffeValueAddParamType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Returns null for unlisted codes such as 8.
	 */
	public static LiffeValueAddParamType valueOf(int id) {
		return addParamMap.get(id);
	}
}
