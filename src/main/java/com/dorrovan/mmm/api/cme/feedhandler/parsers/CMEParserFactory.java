/*
 * Builds the CME fixed-data, snapshot and delta parsers around one feed handler, which supplies
 * the markets manager and listeners each parser needs. init must run before any create method,
 * because each one dereferences the stored handler.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers;

import com.dorrovan.mmm.api.cme.feedhandler.CMEFeedHandler;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEMarketFeeds;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMEProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.ParserFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;

import java.util.Map;

public class CMEParserFactory implements ParserFactory {
    /**
     * Fixed when the factory is built. It is true when the configured feed source is Manager, and
     * is passed to the snapshot and delta parsers as their tolerant-parser flag.
     */
    private final boolean isPlayer = FeedSource.Manager.equals(CMEProperties.instance.getFeedSource());
    private CMEFeedHandler feedHandler;

    public void init(CMEFeedHandler feedHandler) {
        this.feedHandler = feedHandler;
    }

    @Override
    public AbstractFixedDataParser createFixedDataParser() {
        return new CMEFixedDataParser(feedHandler.getMarketsManager(), feedHandler, feedHandler);
    }

    @Override
    public Parser createSnapshotParser(MarketFeeds feeds, SnapshotProcessedListener listener, Map<Integer, Integer> snapshotDepths, Map<Integer, Integer> deltaDepths, boolean fromRefresh, int snapshotRequestId) {
        // The cast assumes the feeds are CMEMarketFeeds; any other MarketFeeds type fails with
        // ClassCastException.
        return new CMESnapshotParser((CMEMarketFeeds) feeds, feedHandler.getMarketsManager(), feedHandler.listeners, listener, isPlayer, snapshotRequestId);
    }

    @Override
    public DeltaParser createDeltaParser(MarketFeeds feeds, Map<Integer, Integer> products) {
        return new CMEDeltaParser((CMEMarketFeeds) feeds, feedHandler.getMarketsManager(), feedHandler.listeners, isPlayer);
    }
}
