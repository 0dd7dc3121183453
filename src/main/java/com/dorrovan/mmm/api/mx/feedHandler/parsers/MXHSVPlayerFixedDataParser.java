/*
 * Fixed-data parser for playback. It wraps the caller's listener so that, when fixed data is
 * collected, every tradable from the markets manager first receives a snapshot through its MXHSV
 * ext, and only then is the original listener notified. Product feeds are built as in the parent,
 * except that the snapshot descriptor always has an empty address and port 0.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.FixedDataCollectedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class MXHSVPlayerFixedDataParser extends MXHSVFixedDataParser{

    public MXHSVPlayerFixedDataParser(final MXHSVFeedHandler feedHandler, final FixedDataCollectedListener fixedDataCollectedListener) {
        // The anonymous listener captures both constructor arguments, and its order means
        // tradables receive their snapshot before the caller's listener sees the product feeds.
        super(feedHandler.getMarketsManager(), new FixedDataCollectedListener() {

            @Override
            public void fixDataCollected(Header<ProductFeeds> productFeeds) {
                MXHSVPlayerFixedDataParser.playerFixDataCollected(feedHandler);
                fixedDataCollectedListener.fixDataCollected(productFeeds);
            }
        });
    }

    @Override
    protected void subscribeProductFeeds(BaseAsset baseAsset, TradableType type) {
        ProductFeeds productFeeds = new ProductFeeds(baseAsset.getPegasusId(), baseAsset, type);
        FeedDesc snapshotDesc, deltaDesc;
        String feed=props.getFeed(type);
        int level = Character.getNumericValue(feed.charAt(1));
        int marketDepth = level == 1 ? 1 : 5;
        FeedService[] feedServices = FeedService.values();
        for (FeedService feedService : feedServices) {
            deltaDesc = new FeedDesc(FeedType.Delta, feedService, props.getAddress(type, level, feedService.name()), Integer.parseInt(props.getPort(type, level, feedService.name())), marketDepth);
            productFeeds.registerFeed(deltaDesc);
                // Unlike the parent, shouldConnectToSnapshotServer is not consulted.
                snapshotDesc = new FeedDesc(FeedType.Snapshot, feedService, "", 0, marketDepth);

            productFeeds.registerFeed(snapshotDesc);
        }
        addProductIfNotExists(productFeeds);

    }
    private static void playerFixDataCollected(MXHSVFeedHandler feedHandler) {
        // Each tradable's ext must be an MXHSVTradableExt, or the cast throws.
        for (Tradable tradable : feedHandler.getMarketsManager().getAllTradablesFromMasterOfTradables()) {
            ((MXHSVTradableExt) tradable.ext).receiveSnapshot(feedHandler);
        }
    }
}
