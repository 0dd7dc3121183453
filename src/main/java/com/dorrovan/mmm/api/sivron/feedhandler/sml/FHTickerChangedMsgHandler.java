/*
 * Reacts to a ticker-changed notification by running the agent's ticker fetch loop with one parser
 * built at construction, then telling the feed monitor that a message came.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.sml;

import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.agent.sml.pushpublic.TickerChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.sml.parsers.SivronTickerChangedParser;
import com.dorrovan.mmm.model.markets.MarketsManager;

public class FHTickerChangedMsgHandler implements TickerChangedMsgHandler {
	private final SivronAgent sivronAgent;
	private final FeedMonitor feedMonitor;
	private final SivronTickerChangedParser tickerParser;
	public FHTickerChangedMsgHandler(SivronAgent sivronAgent, MarketsManager marketsManager
			, TickerChangeListeners tickerListeners
			, FeedMonitor feedMonitor) {
		this.sivronAgent = sivronAgent;
		this.feedMonitor = feedMonitor;
		// Built once and reused by every handle call; the markets manager and listeners are only
		// passed through to it.
		tickerParser = new SivronTickerChangedParser(marketsManager, tickerListeners);
	}
	@Override
	public void handle() {
		sivronAgent.fetchTickerDataLoop(tickerParser);
		// Runs only after the fetch loop returns normally, so an exception from it skips this
		// call.
		feedMonitor.messageArrived();
	}

}
