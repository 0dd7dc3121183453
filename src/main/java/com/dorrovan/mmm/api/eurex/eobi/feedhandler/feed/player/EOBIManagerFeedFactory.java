/*
 * Supplies the replay side of the EOBI feed handler. It extends the generic manager factory with
 * EOBI multi-player feeds, an EOBI recordings loader and EOBIProperties. Settlement is replayed as
 * an empty feed, and delta feeds are started only when notifyConnected() is called.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.EOBIFeedHandler;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.EOBIFeedFactoryInterface;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBIProperties;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBITradableExt;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.EmptyPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.ManagerFeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class EOBIManagerFeedFactory extends ManagerFeedFactory<EOBIFeedHandler> implements EOBIFeedFactoryInterface {

	/**
	 * Set by the first createSnapshotFeed call, so the tradable reset below runs once per factory.
	 */
	protected boolean init = false;

	@Override
	public Feed createSettlementFeed(Parser parser) {
		return new EmptyPlayerFeed() {
			@Override
			public String getName() {
				return "EOBISettlement";
			}
		};
	}

	@Override
	public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
		if (!init) {
			init = true;
			// Every tradable in the master list is marked as already snapshotted and has
			// lastMsgReceived zeroed, each under its ext's lock. The cast throws
			// ClassCastException if an ext is not an EOBITradableExt.
			for(Tradable tradable:feedHandler.getMarketsManager().getAllTradablesFromMasterOfTradables()){
				synchronized (tradable.ext) {
					EOBITradableExt tradableExt = (EOBITradableExt) tradable.ext;
					tradableExt.snapshotReceived = true;
					tradableExt.lastMsgReceived = 0;
				}
			}
		}
		return super.createSnapshotFeed(parser, feedA, feedB);
	}

	@Override
	protected MultiPlayerFeed createMultiPlayerFeed(FeedType feedType) {
		return new EOBIMultiPlayerFeed(feedType);
	}

	@Override
	protected RecordingsLoader createRecordingsLoader() {
		return new EOBIRecordingsLoader();
	}

	@Override
	protected FeedProperties getProperties() {
		return EOBIProperties.instance;
	}

	@Override
	public void notifyConnected() {
		// Delta replay begins only once a connection is reported.
		changer.startDeltaFeeds();
	}

}
