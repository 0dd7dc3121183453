/*
 * Builds the stock list after login. It collects the CustomStocksIdGroup tradable groups, fetches
 * fundamentals for each stock id through the feed handler's API client, and registers one NASDAQ
 * stock per response in the stock market. It then moves every tradable to the Normal trading
 * phase, initialises the markets with the feed handler and calls the listener's fixDataCollected,
 * which starts the market data subscription. This finishing sequence runs even when no stock
 * groups exist.
 */
package com.dorrovan.mmm.api.scorpion.feedhandler;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.TradableFactory;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataCollectedListener;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import ivory.Scorpion2API.shared.message.datafeed.SymbolFundamentalsResponseMessage;

import org.apache.log4j.Logger;

public class ScorpionFixedDataProcessor {

	 private static final Logger log = Logger.getLogger(ScorpionFixedDataProcessor.class);

	private final ScorpionFeedHandler feedHandler;
	private final MarketsManager marketsManager;
	private final FixDataCollectedListener listener;

	/**
	 * Set just before post-processing, which does nothing unless this flag is true.
	 */
	private boolean stocksInitialized = false;

	public ScorpionFixedDataProcessor(ScorpionFeedHandler feedHandler, MarketsManager marketsManager, FixDataCollectedListener listener){
		this.feedHandler = feedHandler;
		this.marketsManager = marketsManager;
		this.listener = listener;
	}

	 public void processFixedData(){
		 processStocksFixedData();
	  }

	private void processStocksFixedData() {

		Iterable<TradableGroup> tradableGroups = marketsManager.getTradableGroups();
		// Only groups of type CustomStocksIdGroup provide stocks; other tradable groups are
		// ignored here.
		Header<CustomStocksIdGroup> stocksGroups = new Header<>();
		for (TradableGroup tradableGroup: tradableGroups) {
			if ( tradableGroup instanceof CustomStocksIdGroup) {
					CustomStocksIdGroup stockGroup = (CustomStocksIdGroup)tradableGroup;
					stocksGroups.addLast(stockGroup);
			}
		}

		// With no stock groups, no fundamentals are fetched, but the markets are still initialised
		// and the listener is still notified.
		if ( stocksGroups.size() == 0 ) {
			stocksInitialized();
			return;
		}

		// The walk starts at the node after the header and stops at the first node that reports
		// itself as a header.
		for (Node<CustomStocksIdGroup> node=stocksGroups.next(); node.isNotHeader(); node=node.next() ){
			CustomStocksIdGroup stockGroup = node.value;
			for (String stockId : stockGroup.getStockIDs()) {
				// Fundamentals are fetched one stock at a time; a null response skips that stock
				// and the load continues with the rest.
				SymbolFundamentalsResponseMessage fundamentals = feedHandler.scorpionAPIClient.requestFundamentals(stockId);
				if (fundamentals == null) {
					log.warn("No fundamentals received for stock " + stockId + ", skipping");
					continue;
				}
				// The security id from the response fills both identifier fields, so the
				// registered id comes from the API, not from the requested stockId.
				Stock stock = TradableFactory.createTradable(new StockTradableIdentifier(fundamentals.getSecurityID(), fundamentals.getSecurityID(), TradableType.stock,Exchange.NASDAQ));
				stock.setMinimumAmount(1);
				marketsManager.getStockMarket().register(stock.getId() , stock);
			}
		}
		log.info("Stocks initialized");
		stocksInitialized();
	}

	private void stocksInitialized(){
		stocksInitialized = true;
		postFixDataProcessing();
	}

	private void postFixDataProcessing(){
		if(stocksInitialized){
			// Every tradable in the master list, not only the stocks just registered, moves to
			// Normal before the markets are initialised.
			for (Tradable tradable : marketsManager.getMasterOfTradables().getAllTradables()) {
				tradable.setTradingPhase(TradingPhase.Normal);
			}
			marketsManager.initializeMarkets(feedHandler);
			listener.fixDataCollected();
		}
	}


}
