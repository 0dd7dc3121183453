/*
 * Builds the EMDI form of the replay feeds: the generic manager factory it extends does the
 * assembly and calls back here for the multi-address player feed, the recordings loader and the
 * EMDI properties. The settlement feed is an empty player feed. The first snapshot-feed request
 * also primes each tradable's extension state before the base factory builds the feed.
 * notifyConnected passes control to the changer, which starts the delta feeds.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.EMDIFeedHandler;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.EMDIFeedFactoryInterface;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIProperties;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITradableExt;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.EmptyPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.ManagerFeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class EMDIManagerFeedFactory extends ManagerFeedFactory<EMDIFeedHandler> implements EMDIFeedFactoryInterface {

    /**
     * Set by the first createSnapshotFeed call, so the tradable priming runs once per factory
     * instance.
     */
    protected boolean init = false;

    @Override
    public Feed createSettlementFeed(Parser parser) {
        // No settlement data is replayed; only the name tells this feed apart.
        return new EmptyPlayerFeed() {
            @Override
            public String getName() {
                return "EMDISettlement";
            }
        };
    }

    @Override
    public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
        // Each tradable from the master list gets snapshotReceived set and lastMsgReceived zeroed
        // under a lock on its ext object; the ext must be an EMDITradableExt or the cast throws
        // ClassCastException.
        if(!init) {
            init = true;
            // initialize sequence numbers to 0
            for (Tradable tradable : feedHandler.getMarketsManager().getAllTradablesFromMasterOfTradables()) {
                synchronized (tradable.ext) {
                    EMDITradableExt tradableExt = (EMDITradableExt)tradable.ext;
                    tradableExt.snapshotReceived = true;
                    tradableExt.lastMsgReceived = 0;
                }
            }
        }
        return super.createSnapshotFeed(parser, feedA, feedB);
    }

    @Override
    protected MultiPlayerFeed createMultiPlayerFeed(FeedType feedType) {
        return new EMDIMultiPlayerFeed(feedType);
    }

    @Override
    protected RecordingsLoader createRecordingsLoader() {
        return new EMDIRecordingsLoader();
    }

    @Override
    protected FeedProperties getProperties() {
        return EMDIProperties.instance;
    }

    @Override
    public void notifyConnected() {
        changer.startDeltaFeeds();
    }

}
