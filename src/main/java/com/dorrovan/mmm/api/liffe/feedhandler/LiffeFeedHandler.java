/*
 * Plugs one exchange's market data into the generic feed-handler framework. When the class loads,
 * it decorates base assets. The constructor picks a live or manager feed factory from the
 * properties and hands this handler to both that factory and the parser factory. A tradable maps
 * to a product number through its base asset's Liffe extension, which picks the futures or options
 * stream by tradable type. Each product's market feeds combine A/B snapshot and delta feeds with
 * high/low feeds, and refreshFromSnapshotForAllTradables replays snapshot state into every
 * tradable of every product.
 */
package com.dorrovan.mmm.api.liffe.feedhandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeFeedFactory;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeMarketFeeds;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeProductFeeds;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.live.LiffeLiveFeedFactory;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.player.LiffeManagerFeedFactory;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.LiffeParserFactory;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTradableExt;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeBaseAssetExt;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeBaseAssetsDecorator;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeStreamId;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;

import java.util.List;

import org.joda.time.DateTimeZone;

public class LiffeFeedHandler extends AbstractFeedHandler<LiffeFeedHandler> {

    /**
     * Should be called once at application start in order to add extra parsing/handling capabilities on various entities
     */
    static {
        // Because initialize is also public, calling it directly runs the decoration again on top
        // of this class-load call.
        initialize();
    }

    public static void initialize() {
        LiffeBaseAssetsDecorator.decorate();
    }

    @SuppressWarnings("unused")
    public LiffeFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData) {
        // createFeedFactory is static, so it can be evaluated as a super argument before this
        // exists.
        super(tradingConnection, moduleManager, tradableGroups, loginData, createFeedFactory(), new LiffeParserFactory());
        // feedFactory and parserFactory are set by the superclass, so these init calls must come
        // after super, once both hold the objects passed above.
        feedFactory.init(this);
        ((LiffeParserFactory) parserFactory).init(this);
    }

    @Override
    public void registerLast(FeedHandlerListener... fhls) {
        // The RegisterLogic value decides where the listeners go in the existing order: after the
        // current ones here, before them in registerFirst.
        listeners.register(RegisterLogic.last, fhls);
    }

    @Override
    public void registerFirst(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.first, fhls);
    }

    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.Liffe;
    }

    @Override
    protected MarketFeeds createMarketFeeds(ProductFeeds feeds) {
        // Only product feeds built by the Liffe feed factory carry the high/low fields; any other
        // ProductFeeds fails this cast.
        LiffeProductFeeds liffeFeeds = (LiffeProductFeeds) feeds;
        // The generic A/B snapshot and delta feeds come first, then the Liffe high/low snapshot
        // and high/low feeds, also in A/B pairs.
        return new LiffeMarketFeeds(this, feeds.productNum, feeds.snapshotA, feeds.deltaA, feeds.snapshotB, feeds.deltaB,
                liffeFeeds.highLowSnapshotA, liffeFeeds.highLowA, liffeFeeds.highLowSnapshotB, liffeFeeds.highLowB);
    }

    @Override
    protected Integer getProductNum(Tradable tradable) {
        BaseAsset baseAsset = Tradable.getBaseAssetByTradable(tradable);
        if(baseAsset != null) {
            // A base asset lacking a Liffe extension for this type yields no product number.
            LiffeStreamId streamId = getStreamId(baseAsset, tradable.getType());
            // The product number is the snapshot stream id; for example, a future whose base
            // asset's futures extension has snapshotStreamId 12 maps to product 12.
            return streamId != null ? streamId.snapshotStreamId : null;
        } else {
            log.error("Tradable without base asset: " + tradable.getNameForDisplay());
            // Callers receive null, not an exception, so a tradable with no base asset is logged
            // and left without a product.
            return null;
        }
    }

    /**
     * Futures and multi-leg tradables share the futures extension's stream id, and options use the
     * options extension. A missing Liffe extension, a missing sub-extension or any other type
     * yields null.
     */
    public LiffeStreamId getStreamId(BaseAsset baseAsset, TradableType type) {
        BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Liffe);
        if(ext != null) {
            LiffeBaseAssetExt liffeBaseAssetExt = (LiffeBaseAssetExt) ext;
            if ((type.isFuture() || type.isMultiLeg()) && liffeBaseAssetExt.futuresExt != null) {
                return liffeBaseAssetExt.futuresExt.streamId;
            } else if (type.isOption() && liffeBaseAssetExt.optionsExt != null) {
                return liffeBaseAssetExt.optionsExt.streamId;
            }
        }

        return null;
    }

    @Override
    public void resetTradable(Tradable t) {
        ((LiffeTradableExt) t.ext).reset();
    }

    @Override
    protected String getBasePriceFileName() {
        return basePricesFileName;
    }

    private static final String basePricesFileName = "liffeBasePrices.txt";

    /**
     * Any feed source other than Live or Manager falls back to the live factory.
     */
    private static LiffeFeedFactory createFeedFactory() {
        FeedSource feedSource = LiffeProperties.instance.getFeedSource();
        switch (feedSource) {
            case Live:
                return new LiffeLiveFeedFactory();
            case Manager:
                return new LiffeManagerFeedFactory();
            default:
                return new LiffeLiveFeedFactory();
        }
    }

    public void refreshFromSnapshotForAllTradables() {
        // marketFeeds starts at a header node; the walk begins at its next node and stops at the
        // first node that is a header.
        for (Node<MarketFeeds> node = marketFeeds.next(); node.isNotHeader(); node = node.next()) {
            LiffeMarketFeeds marketFeed = (LiffeMarketFeeds) node.value;
            for (Integer productNum : marketFeed.getProducts()) {
                // Several tradables can share a product number; for example, a future and a
                // multi-leg on the same base asset both map to the futures snapshot stream id.
                List<Tradable> tradables = getTradablesByProductNum(productNum);
                for (Tradable tradable : tradables) {
                    marketFeed.refreshFromSnapshotForTradable(tradable);
                }
            }
        }
    }

    @Override
    public DateTimeZone getDateTimeZone() {
        // All exchange times handled through this handler are interpreted in the London zone,
        // looked up on each call.
        return DateTimeZone.forID("Europe/London");
    }

}
