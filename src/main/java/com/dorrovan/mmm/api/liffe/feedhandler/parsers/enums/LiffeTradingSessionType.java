/*
 * Turns numeric trading session codes into session states and, where a mapping is given, into the
 * shared TradingPhase and TradingStatus model. Constants built with nulls carry no phase or
 * status, so any caller reading those fields must handle null. The reverse map from code to
 * constant is built in a static block after the constants and the map field exist.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;

import java.util.HashMap;
import java.util.Map;

public enum LiffeTradingSessionType {
	Closed(1, TradingPhase.Closed, TradingStatus.NotTraded),
	/**
	 * Null phase and status, here and on the other constants built with nulls, mean this state has
	 * no mapping to the model enums.
	 */
	ExPitExtendOpen(4, null, null),
	Halted(6, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
	Open(7, TradingPhase.Normal, TradingStatus.Traded),
	PreClosed(8, TradingPhase.Closing, TradingStatus.Traded),
	PreOpen(9, TradingPhase.PreTrade, TradingStatus.TradingBreakPreTrade),
	PriceLimitsEnabled(10, null, null),
	PriceLimitsDisabled(11, null, null),
	RestrictedOpen(12, null, null),
	Session1(13, null, null),
	Session2(14, null, null),
	Session3(15, null, null),
	QuoteWidthExemption1(23, null, null),
	QuoteWidthExemption2(24, null, null),
	QuoteWidthExemption3(25, null, null),
	/**
	 * DarkSeries maps like Closed and Expire. Halted and Terminate both map to a trading break,
	 * and TradingUnhalt and UnTerminate both map like Open.
	 */
	DarkSeries(28, TradingPhase.Closed, TradingStatus.NotTraded),
	LightSeries(29, null, null),
	TradingUnhalt(30, TradingPhase.Normal, TradingStatus.Traded),
	Terminate(31, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
	UnTerminate(32, TradingPhase.Normal, TradingStatus.Traded),
	Expire(39, TradingPhase.Closed, TradingStatus.NotTraded),
	PreExpiry(40, null, null),
	Hold(41, null, null),
	UnHold(42, null, null);
	
	private final int liffeId;
	
	/**
	 * Public and final, so callers read these directly instead of through a getter; both are null
	 * for unmapped states.
	 */
	public final TradingPhase phase;
	public final TradingStatus status;
	
	private LiffeTradingSessionType(int liffeId, TradingPhase phase, TradingStatus status) {
		this.liffeId = liffeId;
		this.phase = phase;
		this.status = status;
	}
	
	/**
	 * Although declared after the constructor, this initializer runs before the static block
	 * below. Java runs static initializers in source order after the enum constants, so the block
	 * sees a non-null map.
	 */
	private static Map<Integer, LiffeTradingSessionType> tradingSessionMap = new HashMap<Integer, LiffeTradingSessionType>();
	
	static {
		for (LiffeTradingSessionType value : LiffeTradingSessionType.values()) {
			tradingSessionMap.put(value.liffeId, value);
		}
	}
	
	/**
	 * Returns null for codes that are not listed, e.g. 2 or 26.
	 */
	public static LiffeTradingSessionType valueOf(int id) {
		return tradingSessionMap.get(id);
	}
}
