/*
 * Builds the MDP3 parsers for the generic feed handler. init must be called with the handler
 * before any create method, because each one reads its markets manager or listeners from it.
 * isPlayer is true when the configured feed source is Manager, and it is passed to the snapshot
 * and delta parsers as their tolerant-parsing flag.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers;

import com.dorrovan.mmm.api.cme.mdp3.feedhandler.MDP3FeedHandler;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.MDP3MarketFeeds;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3Properties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.ParserFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;

import java.util.Map;

public class MDP3ParserFactory implements ParserFactory{
    private final boolean isPlayer = FeedSource.Manager.equals(MDP3Properties.instance.getFeedSource());
    private MDP3FeedHandler feedHandler;

    public void init(MDP3FeedHandler feedHandler){
        this.feedHandler = feedHandler;
    }

    @Override
    public AbstractFixedDataParser createFixedDataParser() {
        // The feed handler is passed twice, filling two constructor roles, in addition to
        // supplying the markets manager.
        return new MDP3FixedDataParser(feedHandler.getMarketsManager(), feedHandler, feedHandler);
    }

    @Override
    public Parser createSnapshotParser(final MarketFeeds feeds,
            final SnapshotProcessedListener listener,
            final Map<Integer, Integer> snapshotDepths,
            final Map<Integer, Integer> deltaDepths, final boolean fromRefresh, final int snapshotRequestId) {
    	// feeds must be an MDP3MarketFeeds or the cast throws ClassCastException; listener is told
    	// when the snapshot completes.
    	return new MDP3SnapshotParser((MDP3MarketFeeds)feeds, feedHandler.getMarketsManager(), feedHandler.listeners, listener, isPlayer, snapshotRequestId);
    }

    @Override
    public DeltaParser createDeltaParser(MarketFeeds feeds, Map<Integer, Integer> products) {
        // The same cast rule applies here; the products map is not passed on.
        return new MDP3DeltaParser((MDP3MarketFeeds) feeds,feedHandler.getMarketsManager(), feedHandler.listeners, isPlayer);
    }

}
