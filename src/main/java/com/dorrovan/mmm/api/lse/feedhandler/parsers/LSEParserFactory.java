/*
 * Creates the LSE fixed-data, snapshot and delta parsers, each bound to the feed handler given to
 * init. init must run before any create method, or dereferencing the handler throws
 * NullPointerException.
 */
package com.dorrovan.mmm.api.lse.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.ParserFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.lse.feedhandler.LSEFeedHandler;
import com.dorrovan.mmm.api.lse.feedhandler.util.LSEProperties;

import java.util.Map;

public class LSEParserFactory implements ParserFactory {

    protected LSEFeedHandler feedHandler;
    /**
     * Evaluated once at construction: true only when the configured feed source is Manager, and
     * passed unchanged to every snapshot parser.
     */
    private final boolean isPlayer = FeedSource.Manager.equals(LSEProperties.instance.getFeedSource());


    public void init(LSEFeedHandler feedHandler) {
        this.feedHandler = feedHandler;
    }

    @Override
    public AbstractFixedDataParser createFixedDataParser() {
        return new LSEFixedDataParser(feedHandler.getMarketsManager(), feedHandler);
    }

    @Override
    public Parser createSnapshotParser(MarketFeeds mf, SnapshotProcessedListener spl, Map<Integer, Integer> orderTickPrices, Map<Integer, Integer> stratTickPrices, boolean firstSnapshot, int id) {
        // A snapshot that is not the first is flagged as continuous by negating firstSnapshot; mf
        // is not passed on.
        return new LSESnapshotParser(feedHandler.getMarketsManager(), orderTickPrices, stratTickPrices, feedHandler.listeners, isPlayer, !firstSnapshot, id);
    }

    @Override
    public DeltaParser createDeltaParser(MarketFeeds mf, Map<Integer, Integer> tickPrices) {
        // Neither the market feeds nor the tick-price map reach the delta parser.
        return new LSEDeltaParser(feedHandler);
    }
}
