/*
 * Plugs NLX pieces into the generic player factory: multi-player feeds become NLXMultiPlayerFeed,
 * recordings come from NLXRecordingsLoader and settings from the shared NLXProperties instance. No
 * snapshot feed is ever built; the first snapshot request instead marks every market feed's
 * snapshot as processed. Fixed data comes from a client player resource, created together with a
 * RecordingsManager set up for the handler's type, and delta feeds start once notifyConnected is
 * called.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Node;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.external.feed.client.player.ClientFixPlayerResource;
import com.dorrovan.mmm.api.external.feed.client.player.ClientRecordingsLoader;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.ManagerFeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.nlx.feedhandler.NLXFeedHandler;
import com.dorrovan.mmm.api.nlx.feedhandler.feed.NLXFeedFactoryInterface;
import com.dorrovan.mmm.api.nlx.feedhandler.util.NLXProperties;

@SuppressWarnings("javadoc")
public class NLXManagerFeedFactory extends ManagerFeedFactory implements
		NLXFeedFactoryInterface {

	/**
	 * Set by the first createSnapshotFeed call so later calls skip the market-feed walk; it is
	 * never reset.
	 */
	private boolean init = false;

	protected MultiPlayerFeed createMultiPlayerFeed(FeedType feedType) {
		return new NLXMultiPlayerFeed(feedType);
	}

	protected RecordingsLoader createRecordingsLoader() {
		return new NLXRecordingsLoader();
	}

	protected FeedProperties getProperties() {
		return NLXProperties.instance;
	}

	@Override
	public void notifyConnected() {
		changer.startDeltaFeeds();
	}

	@Override
	public void init(NLXFeedHandler feedHandler) {
	}

	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedA,
			FeedDesc feedB) {
		// Walks the inherited handler's market-feed list from the element after the header until
		// it wraps back to the header, passing -1 for both snapshot values; callers get null back
		// every time.
		if (!init) {
			init = true;
			for (Node<MarketFeeds> node = feedHandler.marketFeeds.next(); node
					.isNotHeader(); node = node.next()) {
				node.value.snapshotProcessed(-1, -1);
			}
		}
		return null;
	}

	@Override
	public AbstractFixResource createFixedDataResource(
			FeedHandlerListeners listeners, NLXFeedHandler feedHandler) {
		AbstractFixResource rc = new ClientFixPlayerResource(listeners, feedHandler,
				feedHandler.getMarketsManager(), feedHandler,
				feedHandler.getIndicesAndWeights(), feedHandler,
				"./quickfix.feed.nlx.cfg", "./fix.feed.nlx.properties",
				Predicates.any(), Predicates.any());
		// The recordings manager is looked up by handler type and given a new client recordings
		// loader each time a fixed-data resource is created.
		RecordingsManager recordingsManager = RecordingsManager
		.getInstance(feedHandler.getFeedHandlerType());
		recordingsManager.initialize(new ClientRecordingsLoader());
		return rc;
	}

}
