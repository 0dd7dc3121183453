/*
 * Reacts to a tradable-changed notification for a category by picking one of two prebuilt parsers,
 * running the agent's category fetch loop with it, then telling the feed monitor a message came.
 * Both parsers share the same tradable, bid/ask and trading-phase listeners.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.sml;

import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.agent.sml.pushpublic.TradableChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.sml.parsers.SivronTradableChangedOptionParser;
import com.dorrovan.mmm.api.sivron.feedhandler.sml.parsers.SivronTradableChangedParser;
import com.dorrovan.mmm.api.sivron.feedhandler.sml.parsers.SivronTradableChangedStockParser;
import com.dorrovan.mmm.model.markets.MarketsManager;

public class FHTradableChangedMsgHandler implements TradableChangedMsgHandler {
	private final SivronAgent sivronAgent;
	private final FeedMonitor feedMonitor;
	private final SivronTradableChangedOptionParser optionParser;
	private final SivronTradableChangedStockParser stockParser;

	public FHTradableChangedMsgHandler(SivronAgent sivronAgent, MarketsManager marketsManager
			, TradableChangeListeners tcListeners
			, RawBidAskChangeListeners rawBidAskChangeListeners
			, TradingPhaseChangeListeners tpcListeners
			, FeedMonitor feedMonitor) {
		this.sivronAgent = sivronAgent;
		this.feedMonitor = feedMonitor;
		// The option parser gets the full markets manager, while the stock parser below is given
		// only the stock market.
		optionParser = new SivronTradableChangedOptionParser(marketsManager, tcListeners, rawBidAskChangeListeners, tpcListeners);
		stockParser = new SivronTradableChangedStockParser(marketsManager.getStockMarket(), tcListeners, rawBidAskChangeListeners, tpcListeners);
	}
	@Override
	public void handle(int category){
		// Only category 1 selects the option parser; any other value, such as 0, 2 or a negative
		// number, falls to the stock parser.
		SivronTradableChangedParser dataHandler = category == 1 ? optionParser : stockParser;
		sivronAgent.fetchCtgVarDataLoop(dataHandler, category);
		// Skipped when the fetch loop throws, since nothing catches here.
		feedMonitor.messageArrived();
	}
}
