/*
 * Book sides, each tied to its order action and to a worst-price bound: negative infinity for bid
 * and positive infinity for ask. A side can be obtained from a BuySell action or from a FIX-style
 * side character.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.barak.BarakModel;

import java.util.HashMap;
import java.util.Map;

public enum BidAsk implements BarakModel {
	bid(true, Float.NEGATIVE_INFINITY, BuySell.buy), 
	ask(false, Float.POSITIVE_INFINITY, BuySell.sell);

	private final float worst;
	private final boolean isBid;
	private final BuySell action;

	BidAsk(boolean isBid, float worst, BuySell action) {
		this.worst = worst;
		this.isBid = isBid;
		this.action = action;
	}

	public static BidAsk getBidAsk(BuySell action) {
		return action.isBuy() ? bid : ask;
	}

	public boolean isBid() {
		return isBid;
	}

	public boolean isAsk() {
		return !isBid;
	}

	public float getWorst() {
		return worst;
	}

	public BuySell getAction() {
		return action;
	}

	public BidAsk getOpposite() {
		return isBid ? ask : bid;
	}

	/**
	 * Delegates to the action's multiplier, so bid takes buy's value and ask takes sell's.
	 */
	public float getMult() {
		return getAction().getMult();
	}

	/**
	 * Only '0' and '1' are mapped, so getBidAsk(char) returns null for any other character.
	 */
	private static Map<Character, BidAsk> fixMapping = new HashMap<Character, BidAsk>(2);

	static {
		fixMapping.put('0', bid);
		fixMapping.put('1', ask);
	}

	public static BidAsk getBidAsk(char fixCode) {
		return fixMapping.get(fixCode);
	}
}
