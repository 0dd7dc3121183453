/*
 * Turns dxFeed Trade events into last-deal updates and ticks. A trade with a numeric price sets
 * last deal price and size. It builds a Ticker stamped with the market time and passes it to the
 * shared ticker handling with the raw bid/ask listeners. Ticker listeners are then notified.
 */
package com.dorrovan.mmm.api.dx.processors;

import com.dalrolio.capital.model.entity.Tradable;
import com.dxfeed.api.event.Trade;
import com.dorrovan.mmm.api.dx.DXTradableAndTickerHandlers;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.markets.MarketsManager;

public class DXTradeEventProcessor extends DXEventProcessor<Trade> {

	private final TickerChangeListeners tickerChangeListeners;
	private final RawBidAskChangeListeners rawBidAskChangeListeners;
	
	public DXTradeEventProcessor(MarketsManager marketsManager, TickerChangeListeners tickerChangeListeners, RawBidAskChangeListeners rawBidAskChangeListeners) {
		super(marketsManager);
		this.tickerChangeListeners = tickerChangeListeners;
		this.rawBidAskChangeListeners = rawBidAskChangeListeners;
	}

	@Override
	protected void processEventInner(Trade event, Tradable tradable) {
		float price = (float)event.getPrice();
		int amount = (int)event.getSize();
		long dayVolume = event.getDayVolume();
		// Day volume is set before the price check, so it updates even when the price is NaN.
		tradable.setVolume(dayVolume);
		if (validateNumber(price)) {
			tradable.setLastDealPrice(price);
			tradable.setLastDealVolume(amount);
			Ticker ticker = new Ticker(0, tradable, price, amount, MarketTimeManager.instance.getMarketTime());
			DXTradableAndTickerHandlers.handleTicker(tradable, ticker, rawBidAskChangeListeners);
			tickerChangeListeners.tickerChanged(ticker);
		}
	}

}
