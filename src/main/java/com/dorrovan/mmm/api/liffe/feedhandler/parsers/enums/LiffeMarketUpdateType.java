/*
 * Translates numeric market update codes into named update kinds, from best bid and ask levels
 * through the various trade kinds to requests for quote. The static block indexes every constant
 * by its id, so valueOf(int) is a single map lookup.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums;

import java.util.HashMap;
import java.util.Map;

public enum LiffeMarketUpdateType {
	best_bid(1),
	best_ask(2),
	bid(3),
	ask(4),
	volume(5),
	trade(6),
	block_trade(7),
	basis_trade(8),
	prof_trade(9),
	guaranteed_cross_trade(10),
	against_actual_trade(11),
	asset_allocation_trade(12),
	external_match_trade(13),
	exchange_for_swap_trade(14),
	exchange_for_physical_trade(15),
	implied_bid(17),
	implied_ask(18),
	indicative_open_price(19),
	
	/**
	 * Ids jump from 19 to 29 and skip 16 and 32, so codes in those gaps have no constant.
	 */
	strategy_leg_conventional_trade(29),
	strategy_leg_block_trade(30),
	strategy_leg_basis_trade(31),
	strategy_leg_guaranteed_cross_trade(33),
	strategy_leg_against_actual_trade(34),
	strategy_leg_asset_allocation_trade(35),
	strategy_leg_external_match_trade(36),
	strategy_leg_exchange_for_swap_trade(37),
	strategy_leg_exchange_for_physical_trade(38),
	bclear_trade(39),
	request_for_quote(40);
	
	private int id;
	private static Map<Integer, LiffeMarketUpdateType> marketUpdateMap = new HashMap<Integer, LiffeMarketUpdateType>();
	
	static {
		for (LiffeMarketUpdateType value : values()) {
			marketUpdateMap.put(value.id, value);
		}
	}
	
	private LiffeMarketUpdateType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Overloads the built-in valueOf(String), which still looks up by constant name; this version
	 * takes the numeric code and returns null when it is not listed, e.g. 16 or 32.
	 */
	public static LiffeMarketUpdateType valueOf(int id) {
		return marketUpdateMap.get(id);
	}
}
