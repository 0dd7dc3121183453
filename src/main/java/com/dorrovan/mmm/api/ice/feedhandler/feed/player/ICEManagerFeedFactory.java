/*
 * Supplies the ICE-specific parts of recording playback: ICE multi-player feeds, the ICE
 * recordings loader and the ICE properties. It also adds two steps to the base factory.
 * createSnapshotFeed, on its first call only, marks every ICE tradable as snapshot-processed and
 * calls snapshotProcessed(-1, -1) on each market-feeds entry, then delegates to the base.
 * createFixedDataFeeds builds the base fixed-data feeds, then registers one always-connected empty
 * feed with the parser for every player feed inside each multi-player feed.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.ManagerFeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.ice.feedhandler.ICEFeedHandler;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;

import java.util.HashMap;
import java.util.Map;

public class ICEManagerFeedFactory extends ManagerFeedFactory<ICEFeedHandler> {

    /**
     * Guards the one-time marking in createSnapshotFeed; it is set before the loops run, so every
     * later call goes straight to the base method.
     */
    private boolean init = false;

    @Override
    protected MultiPlayerFeed createMultiPlayerFeed(FeedType feedType) {
        return new ICEMultiPlayerFeed(feedType);
    }

    @Override
    protected RecordingsLoader createRecordingsLoader() {
        return new ICERecordingsLoader();
    }

    @Override
    protected FeedProperties getProperties() {
        return ICEProperties.instance;
    }

    @Override
    public void notifyConnected() {
        changer.startDeltaFeeds();
    }

    @Override
    public Feed createSnapshotFeed(Parser parser, FeedDesc feedDescriptionA, FeedDesc feedDescriptionB) {
        if (!init) {
            init = true;
            // Only tradables whose ext is an ICETradableExt are touched: each is flagged as
            // snapshot-processed and has lastMsgReceived reset to 0; all other tradables are left
            // as they are.
            for (Tradable tradable : feedHandler.getMarketsManager().getAllTradablesFromMasterOfTradables()) {
                if (tradable.ext instanceof ICETradableExt) {
                    ICETradableExt tradableExt = (ICETradableExt) tradable.ext;
                    tradableExt.snapshotProcessed = true;
                    tradableExt.lastMsgReceived = 0L;
                }
            }

            // Walks the header-based list from the header's successor until it comes back to the
            // header, so an empty list runs no iterations.
            Node<MarketFeeds> cur = feedHandler.marketFeeds.next();
            while (cur.isNotHeader()) {
                cur.value.snapshotProcessed(-1, -1);
                cur = cur.next();
            }
        }
        return super.createSnapshotFeed(parser, feedDescriptionA, feedDescriptionB);
    }

    @Override
    public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {

        // Each configured market type is parsed as an int and mapped to future, so a non-numeric
        // entry throws NumberFormatException and a duplicate collapses into one key; this single
        // map is shared by every empty feed built below.
        final Map<Integer, TradableType> baseAssetMarketIDs = new HashMap<>();

        for (String marketTypeStr : ICEProperties.instance.getMarketTypes()) {
            baseAssetMarketIDs.put(Integer.parseInt(marketTypeStr), TradableType.future);
        }

        Header<Feed> feeds = super.createFixedDataFeeds(parser);
        //register an empty feed with the parser for every player feed
        Node<Feed> cur = feeds.next();
        while (cur.isNotHeader()) {
            // The cast throws ClassCastException for any fixed-data feed that is not an
            // ICEMultiPlayerFeed.
            final ICEMultiPlayerFeed feed = (ICEMultiPlayerFeed) cur.value;
            Node<PlayerFeed> inner = feed.getFeeds().next();
            while (inner.isNotHeader()) {
                // One empty feed is registered per inner player feed, with a null description, so
                // a multi-player feed holding three players registers three feeds that all report
                // the outer feed's name.
                parser.registerFeed(new ICEEmptyPlayerFeed(FeedType.FixedData, null, baseAssetMarketIDs) {
                    @Override
                    public String getName() {
                        return feed.getName();
                    }
                });
                inner = inner.next();
            }
            cur = cur.next();
        }

        return feeds;
    }
}
