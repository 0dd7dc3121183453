/*
 * Pairs a Ticker with a market-time stamp taken from MarketTimeManager when the event is
 * constructed, not from the ticker itself; amountUsed starts at zero and is left for callers to
 * update.
 */
package com.dorrovan.mmm.utils.liquidity.analysis.model;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;

/**
 * Holds the ticker and the timestamp when the ticker occurred.
 */

public class TickerEvent {
	public final Ticker ticker;
	public final long timestamp = MarketTimeManager.instance.getMarketTime();
	public int amountUsed = 0;
	
	public TickerEvent(Ticker ticker) {		
		this.ticker = ticker; 
	}
	
	public String toString() { 
		return this.ticker.getAmount() + " @ " + this.ticker.getPrice(); 
	}
}
