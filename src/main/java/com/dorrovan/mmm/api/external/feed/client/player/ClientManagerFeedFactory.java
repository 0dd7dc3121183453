/*
 * Builds the client feed handler's playback feeds by wiring a recordings manager, a FIX player
 * resource and a recordings changer that drives the delta feeds. The factory keeps the feed
 * handler given to init and the changer made in createFixedDataResource. createSnapshotFeed needs
 * the feed handler, and createDeltaFeed and notifyConnected need the changer, so those calls must
 * come after init and createFixedDataResource. Snapshot feeds are empty placeholders, while every
 * delta feed request registers an address with the one delta multi-player feed that the changer
 * owns.
 */
package com.dorrovan.mmm.api.external.feed.client.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.dictionary.SequentialPlayBack;
import com.dorrovan.mmm.api.external.feed.client.ClientFeedFactoryInterface;
import com.dorrovan.mmm.api.external.feed.client.ClientFeedHandler;
import com.dorrovan.mmm.api.external.feed.client.utils.ClientTradableExt;
import com.dorrovan.mmm.api.external.feed.server.FeedsServerProperties;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerResource;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.EmptyPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.ManagerFeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.GlobalProperties;

public class ClientManagerFeedFactory extends ManagerFeedFactory implements ClientFeedFactoryInterface {
    /**
     * Guards the one-time tradable reset in createSnapshotFeed, so later snapshot feed requests
     * skip it.
     */
    private boolean init = false;
    private ClientFeedHandler feedHandler;
    private ClientRecordingsChanger changer;

    @Override
    protected MultiPlayerFeed createMultiPlayerFeed(FeedType feedType) {
        return new ClientMultiPlayerFeed(feedType);
    }

    @Override
    protected RecordingsLoader createRecordingsLoader() {
        return new ClientRecordingsLoader();
    }

    @Override
    protected FeedProperties getProperties() {
        return FeedsServerProperties.instance;
    }

    @Override
    public void init(ClientFeedHandler feedHandler) {
        this.feedHandler = feedHandler;
    }

    @Override
    public AbstractFixResource createFixedDataResource(FeedHandlerListeners listeners, ClientFeedHandler feedHandler) {
        // The feed handler serves as login listener, FIX feed handler and FIX data listener at
        // once; both predicates accept everything, and the config and properties paths are
        // relative to the working directory.
        AbstractFixResource fixedDataResource = new ClientFixPlayerResource(listeners, feedHandler, feedHandler.getMarketsManager(), feedHandler, feedHandler.getIndicesAndWeights(), feedHandler, "./quickfix.feed.client.cfg", "./fix.feed.client.properties", Predicates.any(), Predicates.any());
        RecordingsManager recordingsManager = RecordingsManager.getInstance(feedHandler.getFeedHandlerType());
        recordingsManager.initialize(new ClientRecordingsLoader());
        // The changer gets its own Delta multi-player feed, and createDeltaFeed later registers
        // addresses on that same feed.
        changer = new ClientRecordingsChanger(feedHandler, (FixPlayerResource) fixedDataResource, createMultiPlayerFeed(FeedType.Delta));
        recordingsManager.player.init(changer, feedHandler.getModuleManager(), feedHandler.getMarketsManager());
        recordingsManager.player.initHistoryModel(feedHandler);
        // In simulation server mode recordings are chosen through the sequential playback hook;
        // otherwise a RecordingsUI is built around the manager.
        if (GlobalProperties.getInstance().isSimulationServerMode())
            SequentialPlayBack.instance().createRecordingUIHook(recordingsManager);
        else
            new RecordingsUI(recordingsManager);
        return fixedDataResource;
    }

    @Override
    public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
        if (!init) {
            init = true;
            // Playback supplies no real snapshot, so each client tradable is marked as already
            // snapshotted with its last message counter reset to 0. The market feed is then told
            // the snapshot is done, with -1 for both arguments.
            for (Tradable tradable : feedHandler.getMarketsManager().getAllTradablesFromMasterOfTradables()) {
                if (tradable.ext instanceof ClientTradableExt) {
                    ClientTradableExt tradableExt = (ClientTradableExt) tradable.ext;
                    tradableExt.snapshotReceived = true;
                    tradableExt.lastMsgReceived = 0;
                }
            }
            feedHandler.marketFeed.snapshotProcessed(-1, -1);
        }
        return new EmptyPlayerFeed() {
            @Override
            public String getName() {
                return feedHandler.getFeedHandlerType() + "Snapshot";
            }
        };
    }

    @Override
    public Feed createDeltaFeed(Parser deltaParser, FeedDesc feedA, FeedDesc feedB) {
        return changer.createDeltaInfoFeed(deltaParser, feedA.address, feedA.port);
    }

    @Override
    public void notifyConnected() {
        changer.startDeltaFeeds();
    }
}
