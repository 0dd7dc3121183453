/*
 * Connects MDP3 market data to the generic feed handler. Loading the class decorates the base
 * assets. The constructor passes the shared feed factory and a new parser factory to the base
 * class, then initializes both with this handler. Each tradable maps to a product number: the
 * channel id in its base asset's MDP3 extension, options channel for options and futures channel
 * otherwise. Each product gets one MDP3MarketFeeds built over snapshot and delta A/B feeds.
 * refreshFromSnapshotForAllTradables walks those feeds and replays snapshot state into every
 * tradable of each product.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEBaseAssetExt;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.MDP3FeedFactory;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.MDP3MarketFeeds;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.MDP3ParserFactory;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.baseassets.MDP3BaseAssetsDecorator;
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

public class MDP3FeedHandler extends AbstractFeedHandler<MDP3FeedHandler> {
    private static final Logger log = Logger.getLogger(MDP3FeedHandler.class);
   	
   	static {
		// Runs the base-asset decoration once, when the class is loaded, before any constructor
		// runs.
		initialize();
	}

	public static void initialize() {
		MDP3BaseAssetsDecorator.decorate();
	}
	
	public MDP3FeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData) {
		super(tradingConnection, moduleManager, tradableGroups, loginData, MDP3FeedFactory.feedFactory, new MDP3ParserFactory());
		// Both factories are initialized only after super returns, because they are handed this
		// handler; the base class holds the parser factory under a general type, hence the cast.
		feedFactory.init(this);
		((MDP3ParserFactory)parserFactory).init(this);
	}

	@Override
	protected MarketFeeds createMarketFeeds(ProductFeeds feeds) {
		return new MDP3MarketFeeds(this, feeds.productNum, feeds.snapshotA, feeds.deltaA, feeds.snapshotB, feeds.deltaB);
	}

	@Override
	protected Integer getProductNum(Tradable tradable) {
		final BaseAsset baseAsset = Tradable.getBaseAssetByTradable(tradable);
		// Any type that is not an option is looked up as a future, so only options use the options
		// channel.
		if (baseAsset != null)
			return getChannelId(baseAsset, (tradable.getType().isOption()? tradable.getType(): TradableType.future));
		log.error("Tradable without BaseAsset: " + tradable.getNameForDisplay());
		// A tradable with no base asset gets a null product number; the problem is logged, not
		// thrown.
		return null;
	}

	@Override
	public void resetTradable(Tradable t) {
		((CMETradableExt)t.ext).reset();
		// The cast requires the tradable's extension to be a CMETradableExt; the CME state is
		// cleared before bid/ask is reinitialized.
		t.initBidAsk();
	}

	@Override
	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.MDP3;
	}
	
	private static final String basePricesFileName = "mdp3BasePrices.txt";
	
	@Override
	protected String getBasePriceFileName() {
		return basePricesFileName;
	}

	/**
	 * Returns null when the base asset has no MDP3 extension, when the extension lacks the branch
	 * for the requested kind, or when the type is neither future nor option.
	 */
	public Integer getChannelId(BaseAsset baseAsset, TradableType type) {
		BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.MDP3);
		if (ext != null) {
			final CMEBaseAssetExt cmeBaseAssetExt = (CMEBaseAssetExt)ext;
			if (type.isFuture() && cmeBaseAssetExt.futuresExt != null)
				return cmeBaseAssetExt.futuresExt.channelId;
			else if (type.isOption() && cmeBaseAssetExt.optionsExt != null)
				return cmeBaseAssetExt.optionsExt.channelId;
		}
		return null;
	}

	@Override
	public DateTimeZone getDateTimeZone() {
		return DateTimeZone.forID("America/Chicago");
	}
	
	/**
	 * The walk starts at the node after the list head and stops at the first header node, so an
	 * empty feed list does nothing; every node must hold an MDP3MarketFeeds.
	 */
	public void refreshFromSnapshotForAllTradables() {
		MDP3MarketFeeds marketFeed;
		Node<MarketFeeds> node = marketFeeds.next();
		while(node.isNotHeader()) {
			marketFeed = (MDP3MarketFeeds)node.value;
			for (Integer productNum : marketFeed.getProducts()) {
				final List<Tradable> tradables = getTradablesByProductNum(productNum);
				for (Tradable tradable : tradables)
					marketFeed.refreshFromSnapshotForTradable(tradable);
			}
			node = node.next();
		}
		
	}
	
}
