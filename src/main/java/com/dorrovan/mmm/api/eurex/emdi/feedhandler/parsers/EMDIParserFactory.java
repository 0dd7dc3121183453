/*
 * Creates the EMDI fixed-data, snapshot, delta and settlement parsers that the generic feed
 * handler asks for. Each parser is wired to the markets manager of the EMDIFeedHandler given to
 * init, and the snapshot and delta parsers also get its listeners and the shared isPlayer flag.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers;

import com.dorrovan.mmm.api.eurex.emdi.feedhandler.EMDIFeedHandler;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.EMDIMarketFeeds;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.ParserFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;

import java.util.Map;
import java.util.Set;

public class EMDIParserFactory implements ParserFactory {
    // true when the feed source is the Manager
    private final boolean isPlayer = FeedSource.Manager.equals(EMDIProperties.instance.getFeedSource());
    
    /**
     * Set by init; every create method dereferences it, so init must run before any of them.
     */
    private EMDIFeedHandler feedHandler;

    public void init(EMDIFeedHandler feedHandler) {
        this.feedHandler = feedHandler;
    }

    @Override
    public AbstractFixedDataParser createFixedDataParser() {
        // The feed handler serves as the FixedDataCollectedListener for the new parser.
        return new EMDIFixedDataParser(feedHandler.getMarketsManager(), feedHandler);
    }

    @Override
    public Parser createSnapshotParser(MarketFeeds feeds, SnapshotProcessedListener listener, Map<Integer, Integer> snapshotDepths,
                                       Map<Integer, Integer> deltaDepths, boolean fromRefresh, int snapshotRequestId) {
        // The negated fromRefresh flag is passed on, so a refresh request gives the snapshot
        // parser false.
        return new EMDISnapshotParser(feedHandler.getMarketsManager(), snapshotDepths, deltaDepths, feedHandler.listeners, listener,
                isPlayer, !fromRefresh, snapshotRequestId);
    }

    @Override
    public DeltaParser createDeltaParser(MarketFeeds feeds, Map<Integer, Integer> products) {
        // The feeds argument must be an EMDIMarketFeeds, or the cast fails with a
        // ClassCastException.
        return new EMDIDeltaParser((EMDIMarketFeeds) feeds, feedHandler.getMarketsManager(), products, feedHandler.listeners, isPlayer, true);
    }

    public Parser createSettlementParser(Set<Integer> products) {
        // Only the markets manager and the product set are passed, with no listeners.
        return new EMDISettlementParser(feedHandler.getMarketsManager(), products);
    }
}
