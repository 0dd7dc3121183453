/*
 * Builds the NLX feeds for one feed handler, which must be stored through init before
 * createSnapshotFeed runs because that method dereferences it. Delta and AMD feeds are the same
 * NLXLiveFeed class and differ only in FeedType. The kind of snapshot feed depends on the
 * NLXProperties snapshot-server flag. The fixed-data resource is a FixResource that uses the
 * handler in several roles.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.feed.live;

import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.FixResource;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.mx.feedHandler.feed.live.MXHSVDummySnapshotFeed;
import com.dorrovan.mmm.api.nlx.feedhandler.NLXFeedHandler;
import com.dorrovan.mmm.api.nlx.feedhandler.feed.NLXFeedFactoryInterface;
import com.dorrovan.mmm.api.nlx.feedhandler.util.NLXProperties;

public class NLXLiveFeedFactory implements NLXFeedFactoryInterface{

	private NLXFeedHandler feedHandler;

	@Override
	public void init(NLXFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
	}

	@Override
	public AbstractFixResource createFixedDataResource(FeedHandlerListeners listeners, NLXFeedHandler feedHandler) {
		// Uses the handler passed as an argument, not the one stored by init. Both
		// Predicates.any() filters accept every value, and the two config paths resolve against
		// the working directory.
		return new FixResource(listeners, feedHandler, feedHandler.getMarketsManager(), feedHandler, feedHandler.getFeedHandlerType(), feedHandler.getIndicesAndWeights(), feedHandler, "./quickfix.feed.nlx.cfg", "./fix.feed.nlx.properties", Predicates.any(), Predicates.any());
	}

	@Override
	public void notifyConnected() {}

	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedDescA, FeedDesc feedDescB) {
		// With the snapshot-server flag off, snapshots come from an NLXSnapshotFeed whose client
		// connects to feed A's address and port; feedDescB is ignored on both branches.
		if(!NLXProperties.instance.isSnapshotServer()){
			return new NLXSnapshotFeed(feedHandler, feedDescA, parser);
		} else {
			// With the flag on, the market feed is told that a snapshot was processed, with -1 for
			// both arguments, and is connected to the AMD stream at once. An
			// MXHSVDummySnapshotFeed is then returned as the feed.
			feedHandler.marketFeed.snapshotProcessed(-1,-1);
			feedHandler.marketFeed.connectToAMDStream();
			return new MXHSVDummySnapshotFeed(parser);
		}
	}

	@Override
	public Feed createDeltaFeed(Parser deltaParser, FeedDesc feedDescA, FeedDesc feedDescB) {
		return new NLXLiveFeed(FeedType.Delta, deltaParser, feedDescA, feedDescB);
	}

	public Feed createAMDFeed(Parser amdParser, FeedDesc feedDescA, FeedDesc feedDescB) {
		return new NLXLiveFeed(FeedType.AMD, amdParser, feedDescA, feedDescB);
	}
}
