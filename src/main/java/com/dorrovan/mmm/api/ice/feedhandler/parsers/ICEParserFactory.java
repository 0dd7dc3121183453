/*
 * Creates the ICE fixed-data, snapshot and delta parsers, wiring each to the feed handler given to
 * init, which must be called before any create method. The tolerance flag that both ICE market
 * parsers receive is fixed at construction: it is true when the configured feed source is
 * FeedSource.Manager. Feeds are cast to ICEMarketFeeds. The depth maps, fromRefresh and products
 * arguments are not used.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.ParserFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.ice.feedhandler.ICEFeedHandler;
import com.dorrovan.mmm.api.ice.feedhandler.feed.ICEMarketFeeds;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;

import java.util.Map;

public class ICEParserFactory implements ParserFactory {
	
	
	private final boolean isPlayer;
	private ICEFeedHandler feedHandler;
	
	
	public ICEParserFactory () {
		isPlayer = FeedSource.Manager.equals(ICEProperties.instance.getFeedSource());
	}
	
	public void init(ICEFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
	}
	

    @Override
    public AbstractFixedDataParser createFixedDataParser() {
        // The feed handler fills two constructor roles as well as supplying the markets manager.
        return new ICEFixedDataParser(feedHandler.getMarketsManager(), feedHandler, feedHandler);
    }

    @Override
    public Parser createSnapshotParser(final MarketFeeds feeds, final SnapshotProcessedListener listener, final Map<Integer, Integer> snapshotDepths, final Map<Integer, Integer> deltaDepths, final boolean fromRefresh, final int snapshotRequestId) {
    	// The listener given here is told when the snapshot finishes, along with
    	// snapshotRequestId.
    	return new ICESnapshotParser((ICEMarketFeeds)feeds, feedHandler.getMarketsManager(), feedHandler.listeners, listener, isPlayer, snapshotRequestId);
    }

    @Override
    public DeltaParser createDeltaParser(final MarketFeeds feeds, final Map<Integer, Integer> products) {
    	return new ICEDeltaParser((ICEMarketFeeds)feeds, feedHandler.getMarketsManager(), feedHandler.listeners, isPlayer);
    }


}
