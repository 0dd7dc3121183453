/*
 * Copies the best bid and ask from each dxFeed Quote onto the tradable. It then notifies the
 * tradable change listeners that both sides changed, with the current timestamp.
 */
package com.dorrovan.mmm.api.dx.processors;

import com.dalrolio.capital.model.entity.Tradable;
import com.dxfeed.api.event.Quote;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class DXQuoteEventProcessor extends DXEventProcessor<Quote> {

	private final TradableChangeListeners tradableChangeListeners;

	public DXQuoteEventProcessor(MarketsManager marketsManager, TradableChangeListeners tradableChangeListeners) {
		super(marketsManager);
		this.tradableChangeListeners = tradableChangeListeners;
	}

	@Override
	protected void processEventInner(Quote event, Tradable tradable) {
		// The casts narrow prices to float and sizes to int; unlike the summary and trade
		// handlers, no validateNumber check is made before setting.
		tradable.setBid((float)event.getBidPrice());
		tradable.setBidAmount((int)event.getBidSize());
		tradable.setAsk((float)event.getAskPrice());
		tradable.setAskAmount((int)event.getAskSize());
		tradableChangeListeners.tradableChanged(tradable, BidAskChange.both, BarakTimestamp.now());
	}

}
