/*
 * Creates the MXHSV fixed data, snapshot and delta parsers, each bound to the feed handler stored
 * by init. Before init every create method throws a NullPointerException, because each one
 * dereferences or passes the null handler. Whether the snapshot parser runs in player mode is
 * decided once, from the configured feed source, when the factory is built.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.factories;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.ParserFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MXHSVDeltaParser;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MXHSVFixedDataParser;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MXHSVSnapshotParser;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVProperties;

import java.util.Map;

/**
 * Builds MXHSV parsers; init must be called before any create method.
 */
public class MXHSVParserFactory implements ParserFactory {

    protected MXHSVFeedHandler feedHandler;
    /**
     * Evaluated at construction only; true when the configured feed source is Manager, and a later
     * change in MXHSVProperties does not reach it.
     */
    private final boolean isPlayer = FeedSource.Manager.equals(MXHSVProperties.instance.getFeedSource());

    public void init(MXHSVFeedHandler feedHandler) {
        this.feedHandler = feedHandler;
    }

    @Override
    public AbstractFixedDataParser createFixedDataParser() {
        // The handler is passed once for its markets manager and once as itself.
        return new MXHSVFixedDataParser(feedHandler.getMarketsManager(), feedHandler);
    }

    @Override
    public Parser createSnapshotParser(MarketFeeds marketFeeds, SnapshotProcessedListener listener, Map<Integer, Integer> depthsPerGlobex,
                                       Map<Integer, Integer> depthsPerOrd, boolean useGlobexMap, int depth) {
        // The snapshot parser receives the inverse of useGlobexMap together with the player flag
        // fixed at construction.
        return new MXHSVSnapshotParser(feedHandler.getMarketsManager(), depthsPerGlobex, depthsPerOrd, feedHandler.listeners, isPlayer, !useGlobexMap, depth);
    }

    @Override
    public DeltaParser createDeltaParser(MarketFeeds marketFeeds, Map<Integer, Integer> idToMG) {
        // The delta parser is built from the feed handler alone.
        return new MXHSVDeltaParser(feedHandler);
    }
}
