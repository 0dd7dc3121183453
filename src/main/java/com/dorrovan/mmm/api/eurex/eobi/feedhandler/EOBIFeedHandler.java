/*
 * Feed handler for the EOBI feed that plugs EOBI-specific parts into AbstractFeedHandler: the
 * shared EOBIFeedFactory, a new EOBIParserFactory, a product number lookup on the base asset's
 * EOBI extension, and creation of EOBIMarketFeeds from a product's four feeds. Base asset
 * decoration by EMDIBaseAssetsDecorator runs when the class is initialized and again whenever
 * initialize is called. Both factories are bound to the handler only after the superclass
 * constructor has run.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIBaseAssetExt;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIBaseAssetsDecorator;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIFuturesExt;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIOptionsExt;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.EOBIFeedFactory;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.EOBIMarketFeeds;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.EOBIParserFactory;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBITradableExt;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;

import org.apache.log4j.Logger;

public class EOBIFeedHandler extends AbstractFeedHandler<EOBIFeedHandler> {
    private static final Logger log = Logger.getLogger(EOBIFeedHandler.class);

    static {
        EMDIBaseAssetsDecorator.decorate();
    }

    public static void initialize() {
        EMDIBaseAssetsDecorator.decorate();
    }

    public EOBIFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData) {
        super(tradingConnection, moduleManager, tradableGroups, loginData, EOBIFeedFactory.factory, new EOBIParserFactory());

        // The factories are initialized with this handler only after super returns, so they
        // receive a handler whose superclass part is already built.
        EOBIFeedFactory.factory.init(this);
        ((EOBIParserFactory) parserFactory).init(this);
    }

    /**
     * Retrieves the product num of the given tradable from its base asset's EOBI extension.
     * @param tradable
     * @return null if no matching extension is found, otherwise the matching product num.
     */
    @Override
    protected Integer getProductNum(Tradable tradable) {
        final BaseAsset ba = Tradable.getBaseAssetByTradable(tradable);
        // The EOBI extension is cast to EMDIBaseAssetExt to reach its options and futures parts; a
        // base asset with no EOBI extension yields null.
        final BaseAssetExt ext = ba.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.EurexEOBI);
        if (null != ext) {
           if (tradable.getType().isOption()) {
                final EMDIOptionsExt optExt = ((EMDIBaseAssetExt) ext).optionsExt;
                if (null != optExt) {
                    // For options the product number is looked up by the period type of the
                    // option's strike group; null if the options part is missing.
                    if (tradable != null) return optExt.getProductNumByPeriodType(((StockOption) tradable).getStrikeGroup().getPeriodType());
                    else return optExt.productNum;
                }
            }
            else {
                final EMDIFuturesExt futExt = ((EMDIBaseAssetExt) ext).futuresExt;
                // Any non-option tradable takes the futures product number; null if the futures
                // part is missing.
                if (null != futExt) return futExt.productNum;
            }
        }
        return null;
    }

    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.EurexEOBI;
    }

    @Override
    protected EOBIMarketFeeds createMarketFeeds(ProductFeeds feeds) {
        // Passes the product number, then the snapshot and delta feeds of service A and of service
        // B, in that order.
        return new EOBIMarketFeeds(this,feeds.productNum,feeds.snapshotA,feeds.deltaA,feeds.snapshotB,feeds.deltaB);
    }

    @Override
    public void resetTradable(Tradable t) {
        // Locking t.ext makes the extension reset and the bid/ask re-initialization a single step
        // for any other code that synchronizes on the same extension.
        synchronized (t.ext) {
            ((EOBITradableExt) t.ext).reset();
            t.initBidAsk();
        }
    }
}
