/*
 * Connects the generic feed handler to CME data. The static block decorates base assets once, when
 * the class loads. The constructor passes the shared CME feed factory and a new parser factory to
 * the superclass, then binds both to this handler. A tradable's product number is the channel id
 * from its base asset's CME extension: the options channel for option types, and the futures
 * channel for every other type. refreshFromSnapshotForAllTradables walks the market-feed list and
 * has each feed refresh, from its snapshot, every tradable of every product it carries.
 */
package com.dorrovan.mmm.api.cme.feedhandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEFeedFactory;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEMarketFeeds;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.CMEParserFactory;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEBaseAssetExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEBaseAssetsDecorator;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;

import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeZone;

public class CMEFeedHandler extends AbstractFeedHandler<CMEFeedHandler> {
	private static final Logger log = Logger.getLogger(CMEFeedHandler.class);

	private static final String basePricesFileName = "cmeBasePrices.txt";

	static {
		// Runs once at class load, so the decoration is in place before any handler is
		// constructed.
		initialize();
	}

	public static void initialize() {
		CMEBaseAssetsDecorator.decorate();
	}

	public CMEFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData) {
		super(tradingConnection, moduleManager, tradableGroups, loginData, CMEFeedFactory.feedFactory, new CMEParserFactory());
		// feedFactory is the single static CMEFeedFactory instance, so every handler that is
		// constructed calls init on the same object. Both init calls need the fields the
		// superclass constructor has just set.
		feedFactory.init(this);
		((CMEParserFactory)parserFactory).init(this);
	}

	@Override
	protected MarketFeeds createMarketFeeds(ProductFeeds feeds) {
		return new CMEMarketFeeds(this, feeds.productNum, feeds.snapshotA, feeds.deltaA, feeds.snapshotB, feeds.deltaB);
	}

	@Override
	protected Integer getProductNum(Tradable tradable) {
		BaseAsset baseAsset = Tradable.getBaseAssetByTradable(tradable);
		// Any non-option type is looked up as a future. A tradable with no CME extension, or
		// without the matching sub-extension, gets null.
		if (baseAsset != null)
			return getChannelId(baseAsset, tradable.getType().isOption() ? tradable.getType() : TradableType.future);
		else {
			log.error("Tradable without BaseAsset: " + tradable.getNameForDisplay());
			return null;
		}
	}

	/**
	 * Assumes t.ext is a CMETradableExt; any other extension type throws ClassCastException. The
	 * CME state is cleared before bid and ask are reinitialised.
	 */
	@Override
	public void resetTradable(Tradable t) {
		((CMETradableExt)t.ext).reset();
		t.initBidAsk();
	}

	@Override
	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.CME;
	}

	@Override
	protected String getBasePriceFileName() {
		return basePricesFileName;
	}

	/**
	 * Returns null when there is no CME extension, when the type is neither future nor option, or
	 * when the matching sub-extension is missing. For example, an option type on an asset that has
	 * only futuresExt gets null.
	 */
	public Integer getChannelId(BaseAsset baseAsset, TradableType type) {
		BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.CME);
		if (ext != null) {
			CMEBaseAssetExt cmeBaseAssetExt = (CMEBaseAssetExt)ext;
			if (type.isFuture() && cmeBaseAssetExt.futuresExt != null)
				return cmeBaseAssetExt.futuresExt.channelId;
			if (type.isOption() && cmeBaseAssetExt.optionsExt != null)
				return cmeBaseAssetExt.optionsExt.channelId;
		}
		return null;
	}

	@Override
	public DateTimeZone getDateTimeZone() {
		return DateTimeZone.forID("America/Chicago");
	}

	public void refreshFromSnapshotForAllTradables() {
		// Iteration starts at the node after the list header and stops when it reaches a header
		// node again.
		for (Node<MarketFeeds> node = marketFeeds.next(); node.isNotHeader(); node = node.next()) {
			CMEMarketFeeds marketFeed = (CMEMarketFeeds)node.value;
			for (Integer productNum : marketFeed.getProducts()) {
				List<Tradable> tradables = getTradablesByProductNum(productNum);
				for (Tradable t : tradables) {
					marketFeed.refreshFromSnapshotForTradable(t);
				}
			}
		}
	}
}
