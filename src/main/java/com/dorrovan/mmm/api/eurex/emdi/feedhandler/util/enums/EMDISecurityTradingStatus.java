/*
 * Translates numeric security trading-status codes into named statuses, each carrying the platform
 * TradingPhase it is reported as, so a caller can go from a wire code straight to a phase.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums;

import com.dalrolio.capital.model.enums.TradingPhase;

import java.util.HashMap;
import java.util.Map;

public enum EMDISecurityTradingStatus {

	/**
	 * Several statuses share one phase: codes 0 to 2 all give Closed, 5 alone gives TradingBreak,
	 * 6 to 9 give Auction and 10 to 11 give Closing.
	 */
	Closed(0, TradingPhase.Closed),
	Restricted(1, TradingPhase.Closed),
	Book(2, TradingPhase.Closed),
	Continuous(3, TradingPhase.Normal),
	OpeningAuction(4, TradingPhase.Auction),
	OpeningAuctionFreeze(5, TradingPhase.TradingBreak),
	IntradayAuction(6, TradingPhase.Auction),
	IntradayAuctionFreeze(7, TradingPhase.Auction),
	CircuitBreakerAuction(8, TradingPhase.Auction),
	CircuitBreakerAuctionFreeze(9, TradingPhase.Auction),
	ClosingAuction(10, TradingPhase.Closing),
	ClosingAuctionFreeze(11, TradingPhase.Closing),;
	
	private static final Map<Integer, EMDISecurityTradingStatus> mappings = new HashMap<Integer, EMDISecurityTradingStatus>();

	static {
		for (EMDISecurityTradingStatus month : values())
			mappings.put(month.key, month);
	}

	public final int key;
	public final TradingPhase phase;
	
	/**
	 * A key with no constant yields null, so check the result before reading phase.
	 */
	public static EMDISecurityTradingStatus translate(int key) {
		try {
			return mappings.get(key);
		} catch (Exception ex) {
			return null;
		}
	}

	EMDISecurityTradingStatus(final int key, TradingPhase phase) {
		this.key = key;
		this.phase = phase;
	}
}
