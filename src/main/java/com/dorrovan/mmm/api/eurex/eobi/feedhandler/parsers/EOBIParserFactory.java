/*
 * Creates the parsers the EOBI feed handler asks for. Fixed-data and settlement parsing use the
 * EMDI parser classes, while snapshot and delta parsing use the EOBI ones. init must be called
 * before any create method, because each one reads the markets manager from feedHandler and would
 * hit a null field otherwise.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers;

import com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers.EMDIFixedDataParser;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers.EMDISettlementParser;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.EOBIFeedHandler;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.EOBIMarketFeeds;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBIProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.ParserFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;

import java.util.Map;
import java.util.Set;

public class EOBIParserFactory implements ParserFactory 
{
	/**
	 * Evaluated once, when the factory is built. It is true only when the configured feed source
	 * is Manager.
	 */
	private final boolean isPlayer = FeedSource.Manager.equals(EOBIProperties.instance.getFeedSource());  
	private EOBIFeedHandler feedHandler;

	public EOBIParserFactory() {}

	public void init(EOBIFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
	}

	public AbstractFixedDataParser createFixedDataParser() {
		return new EMDIFixedDataParser(feedHandler.getMarketsManager(), feedHandler);
	}

	public Parser createSnapshotParser(MarketFeeds feeds, SnapshotProcessedListener listener, Map<Integer, Integer> snapshotDepths, Map<Integer, Integer> deltaDepths, boolean fromRefresh, int snapshotRequestId) {
		// isPlayer fills the snapshot parser's tolerantParsing slot. updateDepths is the negation
		// of fromRefresh, so an initial snapshot updates depths and a refresh snapshot does not.
		return new EOBISnapshotParser(feedHandler.getMarketsManager(), snapshotDepths, deltaDepths, feedHandler.listeners, listener, isPlayer, !fromRefresh, snapshotRequestId);
	}

	public DeltaParser createDeltaParser(MarketFeeds feeds, Map<Integer, Integer> products) {
		// feeds must be EOBIMarketFeeds or the cast throws. The final true is passed as
		// tolerantParsing.
		return new EOBIDeltaParser((EOBIMarketFeeds)feeds, feedHandler.getMarketsManager(), products, feedHandler.listeners, isPlayer, true);
	}

	public Parser createSettlementParser(Set<Integer> products) {
		return new EMDISettlementParser(feedHandler.getMarketsManager(), products);
	}
}
