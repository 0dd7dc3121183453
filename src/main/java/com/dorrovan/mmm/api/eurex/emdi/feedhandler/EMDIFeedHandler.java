/*
 * Feed handler for Eurex EMDI market data, built on AbstractFeedHandler with the EMDI feed and
 * parser factories. Besides the per-product market feeds the base class subscribes, it opens one
 * settlement feed covering every subscribed product number. disconnect closes that feed after the
 * base feeds. Before a connection is announced, it fills the position-server EMDI symbol map from
 * each tradable's symbol to its string ID.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.EMDIFeedFactory;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.EMDIMarketFeeds;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers.EMDIParserFactory;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers.EMDIParsersUtil;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITradableExt;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIBaseAssetsDecorator;
import com.dorrovan.mmm.api.fix.symbology.TTSymbolProvider;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.positions.symbols.PositionServerSymbolMappingUtil;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeZone;

public class EMDIFeedHandler extends AbstractFeedHandler<EMDIFeedHandler> {
	
	private static final Logger log = Logger.getLogger(EMDIFeedHandler.class);
	
	private static final String basePricesFileName = "emdiBasePrices.txt";
	static {
		EMDIBaseAssetsDecorator.decorate();
	}
	
	/**
	 * Null until subscribeMarketFeeds creates it, and still null if creating it throws; disconnect
	 * checks for this.
	 */
	private Feed settlementFeed;
	
	public static void initialize() {
		EMDIBaseAssetsDecorator.decorate();
	}
	
	public EMDIFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData) {
		super(tradingConnection, moduleManager, tradableGroups, loginData, EMDIFeedFactory.factory, new EMDIParserFactory());
		
		// Both factories are bound to this handler only after the super constructor has run.
		EMDIFeedFactory.factory.init(this);
		((EMDIParserFactory)parserFactory).init(this);
	}
	
	@Override
	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.EurexEMDI; 
	}

	@Override
	protected String getBasePriceFileName() {
		return basePricesFileName;
	}
	
	@Override
	protected EMDIMarketFeeds createMarketFeeds(ProductFeeds feeds) {
		// Each product brings an A and a B pair of snapshot and delta feeds, passed on with its
		// product number.
		return new EMDIMarketFeeds(this, feeds.productNum, feeds.snapshotA, feeds.deltaA, feeds.snapshotB, feeds.deltaB);
	}

	@Override
	protected Integer getProductNum(Tradable tradable) {
		return EMDIParsersUtil.getProductNum(tradable);
	}
	
	@Override
	public void resetTradable(Tradable t) {
		// Locking on the tradable's ext object keeps the EMDI state reset and the bid/ask reinit
		// together for any code that locks the same object.
		synchronized (t.ext) {
			((EMDITradableExt)t.ext).reset();
			t.initBidAsk();
		}
	}

	@Override
	public void disconnect() {
		super.disconnect();
		// An error closing the settlement feed is logged, not thrown, so it does not escape
		// disconnect.
		if (settlementFeed != null) {
			try {
				settlementFeed.disconnect();
			} catch (Exception ex) {
				log.error("Error trying to disconnect Eurex EMDI settlement stream.", ex);
			}
		}
	}
	
	@Override
	protected void beforeNotifyConnected() {
		for (Tradable tradable : marketsManager.getAllTradablesFromMasterOfTradables()) {
			// Keyed by the symbol from TTSymbolProvider; a repeated symbol keeps the last
			// tradable's ID.
			PositionServerSymbolMappingUtil.eurexEMDISymbols.put(TTSymbolProvider.provider.getSymbol(tradable), tradable.getStringID());
		}
	}
	
	@Override
	protected void subscribeMarketFeeds(Header<ProductFeeds> products) {
		super.subscribeMarketFeeds(products);
		try {
			// One parser gets the product numbers of all subscribed products. An IOException goes
			// to PlatformUIUtils.reportException rather than being thrown, so the market feeds
			// already subscribed stay up.
			Parser settlementParser = ((EMDIParserFactory)parserFactory).createSettlementParser(extractProductNums(products));
			settlementFeed = EMDIFeedFactory.factory.createSettlementFeed(settlementParser);
			// The feed is registered with its parser before connect is called.
			settlementParser.registerFeed(settlementFeed);
			settlementFeed.connect();
		} catch (IOException ex) {
			PlatformUIUtils.reportException(ex, "EMDISettlementFeed");
		}
	}
	
	private Set<Integer> extractProductNums(Header<ProductFeeds> products) {
		Set<Integer> productsSet = new HashSet<Integer>();
		// The walk starts at the node after the header and stops at the first node that is a
		// header. An empty list gives an empty set, and repeated product numbers collapse.
		for (Node<ProductFeeds> node = products.next(); node.isNotHeader(); node = node.next()) {
			productsSet.add(node.value.productNum);
		}
		return productsSet;
	}
	
	@Override
	public DateTimeZone getDateTimeZone() {
		// A fixed zone, independent of the machine's default time zone.
		return DateTimeZone.forID("Europe/London");
	}
}
