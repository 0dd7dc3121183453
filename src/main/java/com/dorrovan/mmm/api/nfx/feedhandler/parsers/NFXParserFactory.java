/*
 * Creates the NFX parsers that share one feed handler: a fixed-data parser, Glimpse snapshot
 * parsers, and ITCH delta parsers for the Delta and AMD feed types. init must run before any
 * create method, because each one reads the markets manager, and most also read the listeners,
 * from the stored handler. Player mode is decided once, when the factory is constructed, from the
 * feed source property.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.ParserFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.parsers.GlimpseSnapshotParser;
import com.dorrovan.mmm.api.itch.parsers.ITCHDeltaParser;
import com.dorrovan.mmm.api.nfx.feedhandler.NFXFeedHandler;
import com.dorrovan.mmm.api.nfx.feedhandler.feed.NFXMarketFeeds;
import com.dorrovan.mmm.api.nfx.feedhandler.util.NFXProperties;

import java.util.Map;

public class NFXParserFactory implements ParserFactory{

	/**
	 * True only when the configured feed source equals Manager. The value is read once per
	 * factory, so a later change to the property is not seen.
	 */
	private final boolean isPlayer = FeedSource.Manager.equals(NFXProperties.instance.getFeedSource());
	private NFXFeedHandler feedHandler;
	
	public void init(NFXFeedHandler feedHandler){
		this.feedHandler = feedHandler;
	}
	
	@Override
	public AbstractFixedDataParser createFixedDataParser() {
		// The feed handler is passed as the fixed-data listener.
		return new NFXFixedDataParser(feedHandler.getMarketsManager(), feedHandler, NFXProperties.instance);
	}

	@Override
	public Parser createSnapshotParser(MarketFeeds feeds,
			SnapshotProcessedListener listener, Map<Integer, Integer> snapshotDepths,
			Map<Integer, Integer> deltaDepths, boolean fromRefresh, int snapshotRequestId) {
		// The feeds must be NFXMarketFeeds or the cast throws. Only the listener and
		// snapshotRequestId are passed on from the arguments besides the feeds.
		return new GlimpseSnapshotParser((NFXMarketFeeds) feeds, feedHandler.getMarketsManager(), 
				feedHandler.listeners, listener, isPlayer, snapshotRequestId);
	}

	@Override
	public DeltaParser createDeltaParser(MarketFeeds feeds,
			Map<Integer, Integer> products) {
		return new ITCHDeltaParser((NFXMarketFeeds) feeds, feedHandler.getMarketsManager(), 
				feedHandler.listeners, isPlayer, FeedType.Delta);
	}

	/**
	 * Builds the same parser as createDeltaParser except that the feed type is AMD instead of
	 * Delta.
	 */
	public DeltaParser createAMDParser(MarketFeeds feeds,
			Map<Integer, Integer> products) {
		return new ITCHDeltaParser((NFXMarketFeeds) feeds, feedHandler.getMarketsManager(), 
				feedHandler.listeners, isPlayer, FeedType.AMD);
	}

}
