/*
 * Specialises the generic feed handler for ICE. Its base-asset extensions supply each product's
 * market type, which serves as the product number. Once fixed data has been collected, it can link
 * each future market to the multi-leg market on the same base asset through a shared implied-price
 * calculator. It supplies ICE-specific market feeds, tradable reset, the London time zone and the
 * TCP connect callback. On disconnect, it stops each connected fixed-data feed, letting TCP feeds
 * finish before closing.
 */
package com.dorrovan.mmm.api.ice.feedhandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.util.feed.ImpliedCalculator;
import com.dorrovan.mmm.api.ice.feedhandler.feed.ICEFeedFactory;
import com.dorrovan.mmm.api.ice.feedhandler.feed.ICEMarketFeeds;
import com.dorrovan.mmm.api.ice.feedhandler.feed.live.ICETCPFeed;
import com.dorrovan.mmm.api.ice.feedhandler.listeners.ICETCPConnectionListener;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.ICEParserFactory;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;
import com.dorrovan.mmm.api.ice.feedhandler.util.baseassets.ICEBaseAssetExt;
import com.dorrovan.mmm.api.ice.feedhandler.util.baseassets.ICEBaseAssetsDecorator;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;

import org.joda.time.DateTimeZone;

public class ICEFeedHandler extends AbstractFeedHandler<ICEFeedHandler> implements ICETCPConnectionListener {

    static {
        // Runs once when the class loads, so base assets are decorated with their ICE extensions
        // before any handler exists. initialize stays public so the decoration can also be
        // triggered directly.
        initialize();
    }

    public static void initialize() {
        ICEBaseAssetsDecorator.decorate();
    }

    public ICEFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData) {
        // The superclass stores the shared ICE feed factory and a new parser factory. Both are
        // then given this handler, which they can only receive once the superclass constructor has
        // run.
        super(tradingConnection, moduleManager, tradableGroups, loginData, ICEFeedFactory.feedFactory, new ICEParserFactory());
        feedFactory.init(this);
        ((ICEParserFactory)parserFactory).init(this);
    }

    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.ICE;
    }

    @Override
    protected MarketFeeds createMarketFeeds(ProductFeeds feeds) {
        return new ICEMarketFeeds(this, feeds.productNum, feeds.snapshotA, feeds.deltaA, feeds.snapshotB, feeds.deltaB);
    }

    @Override
    protected Integer getProductNum(Tradable tradable) {
        // The product number is the market type from the base asset's ICE extension. A tradable
        // with no base asset is logged and yields null.
        BaseAsset baseAsset = Tradable.getBaseAssetByTradable(tradable);
        if (baseAsset != null) {
            return ((ICEBaseAssetExt)baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE)).marketType;
        } else {
            log.error("Tradable without base asset: " + tradable.getNameForDisplay());
            return null;
        }
    }

	@Override
	public void resetTradable(Tradable t) {
		((ICETradableExt)t.ext).reset();
		// The ICE-specific extension state is cleared first, then the generic bid and ask are
		// re-initialised.
		t.initBidAsk();
	}

    @Override
    public void fixDataCollected (Header<ProductFeeds> products) {
        // The generic collection runs first, so the markets manager already holds the future and
        // multi-leg markets that the loop below pairs up.
        super.fixDataCollected(products);
        if (ICEProperties.instance.shouldCalculateImplied()) {
            for (FutureMarket futureMarket : marketsManager.getFutureMarkets()) {
                MultiLegMarket multiLegMarket = marketsManager.getMultiLegMarket(futureMarket.getBaseAsset());
                // Only futures whose base asset also has a multi-leg market get a calculator. One
                // instance is shared by both markets and registered last among this handler's
                // listeners.
                if (multiLegMarket != null) {
                    ImpliedCalculator impliedCalculator = new ImpliedCalculator(futureMarket, multiLegMarket, this.listeners);
                    this.registerLast(impliedCalculator);
                    futureMarket.impliedCalculator = impliedCalculator;
                    multiLegMarket.impliedCalculator = impliedCalculator;
                }
            }
        }
    }

    @Override
    public DateTimeZone getDateTimeZone() {
        // ICE times are interpreted in the Europe/London zone, which includes the shift between
        // winter and summer time.
        return DateTimeZone.forID("Europe/London");
    }

    @Override
    public void TCPFeedConnected() {
        ((ICETCPFeed)fixedDataFeeds.next().value).TCPFeedConnected();
    }

    /**
     * Returns null when the base asset carries no ICE extension, rather than failing on the cast.
     */
    public Integer getMarketType(BaseAsset baseAsset) {
        BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE);
        if (ext != null) {
            ICEBaseAssetExt iceBaseAssetExt = (ICEBaseAssetExt)ext;
            return iceBaseAssetExt.marketType;
        } else {
            return null;
        }
    }

    /**
     * Like getMarketType, but reads the price feed number and also returns null without an ICE
     * extension.
     */
    public Integer getPriceFeed(BaseAsset baseAsset) {
        BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE);
        if (ext != null) {
            ICEBaseAssetExt iceBaseAssetExt = (ICEBaseAssetExt) ext;
            return iceBaseAssetExt.priceFeed;
        } else {
            return null;
        }
    }
	@Override
	protected void disconnectFixedDataFeeds() {
        // Walks the nodes after the fixed-data header until a header node is reached again. Only
        // feeds that report being connected are stopped and unlinked, and feeds already
        // disconnected are left in the list.
        Node<Feed> node;
        if (null != fixedDataFeeds) {
            node = this.fixedDataFeeds.next();

            while (node.isNotHeader()) {
                try {
                    // A TCP feed is told to disconnect once it is done, while any other feed
                    // disconnects at once.
                    if (node.value.isConnected()) {
                        if (node.value instanceof ICETCPFeed) {
                            ((ICETCPFeed)node.value).disconnectAfterDone();
                        } else
                        	node.value.disconnect();
                        node.remove();
                    }
                } catch (Exception ex)    {
                    this.log.error("Error trying to disconnect " + node.value.getName(), ex);
                }
                node = node.next();
            }
        }
	}
}
