/*
 * Builds Liffe fixed-data, snapshot, delta and high/low parsers, wiring each one to the feed
 * handler's markets manager and listeners. init must run before any create method, since each of
 * them dereferences feedHandler.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.ParserFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.liffe.feedhandler.LiffeFeedHandler;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeMarketFeeds;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;

import java.util.Map;

public class LiffeParserFactory implements ParserFactory {

	private LiffeFeedHandler feedHandler;
	/**
	 * This is read once per factory from LiffeProperties and passed as the tolerant flag to
	 * snapshot and delta parsers. High/low parsers always get true from their own constructors.
	 */
	private final boolean isPlayer = FeedSource.Manager.equals(LiffeProperties.instance.getFeedSource());

	public LiffeParserFactory() {
		
	}
	
	public void init(LiffeFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
	}
	
	@Override
	public AbstractFixedDataParser createFixedDataParser() {
		return new LiffeFixedDataParser(feedHandler.getMarketsManager(), feedHandler);
	}

	@Override
	public Parser createSnapshotParser(MarketFeeds feeds, 
			SnapshotProcessedListener listener, Map<Integer, Integer> snapshotDepths, Map<Integer, Integer> deltaDepths,
			boolean fromRefresh, 
			int snapshotRequestId) {
	
		// The feeds argument is cast, so it must be a LiffeMarketFeeds. The request id is handed
		// back to the listener when the snapshot ends.
		return new LiffeSnapshotParser((LiffeMarketFeeds)feeds, 
				listener, feedHandler.getMarketsManager(), feedHandler.listeners,
				isPlayer, snapshotRequestId);
	}

	@Override
	public DeltaParser createDeltaParser(MarketFeeds feeds, Map<Integer, Integer> products) {
		
		return new LiffeDeltaParser((LiffeMarketFeeds)feeds, feedHandler.getMarketsManager(), feedHandler.listeners, isPlayer);
	}

	public Parser createHighLowSnapshotParser(LiffeMarketFeeds feeds, SnapshotProcessedListener listener) {

		// The listener receives the sequence number of the refresh_end packet. LiffeHighLowParser
		// implements that interface.
		return new LiffeHighLowSnapshotParser(feeds, 
				listener, feedHandler.getMarketsManager(), feedHandler.listeners); 
	}

	public Parser createHighLowParser(LiffeMarketFeeds feeds) {

		return new LiffeHighLowParser(feeds, feedHandler.getMarketsManager(), feedHandler.listeners); 
	}	
}
