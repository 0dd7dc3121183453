/*
 * Turns Omnet deal and price snapshot messages into updates on the Tradable found through an id
 * generated from the message's series; a series with no tradable is ignored. Deals are queued
 * rather than applied: handleDealInMarket scales the price and adds a ticker to the public feed
 * events handler, whose thread later calls handleTickerChanged to update last price and volumes
 * and notify the ticker listener. The snapshot parse with a MarketsManager sets daily prices and
 * volume directly, while the one without it only logs.
 */
package com.dorrovan.mmm.api.omnet.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.api.omnet.common.OmnetCommonUtils;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtension;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetDealUser;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSgxPriceSnapshot;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.markets.MarketsManager;

import org.apache.log4j.Logger;

public class OmnetTickerChangedParser {

	private static final Logger log = Logger.getLogger(OmnetTickerChangedParser.class);
	
	public static void handleDealInMarket(MarketsManager mm, OmnetDealUser deal, OmnetPublicFeedEventsHandler publicFeedEventsHandler)
	{
		String id = OmnetCommonUtils.generateId(deal.series);

		Tradable tradable = mm.getTradable(id);
		
		if (tradable != null) {
			
			float dealPrice;
			
			// Prices are multiplied by the tradable's display factor; a tradable whose extension
			// is not an OmnetTradableExtension uses 1.
			float displayFactor = tradable.ext instanceof OmnetTradableExtension ? ((OmnetTradableExtension) tradable.ext).displayFactor : 1.0f;
			
			int dealQuantity;
			
			// last
			dealPrice = (int) deal.dealPrice.getValue() * displayFactor;
			dealQuantity = (int) deal.dealQuantity.getValue();

			// The market time is read here, when the deal is queued, and stored with the event.
			publicFeedEventsHandler.addTicker(tradable, dealQuantity, dealPrice, MarketTimeManager.instance.getMarketTime());

		}
	}
	
	public static void handleTickerChanged(IDFeedHandlerListeners listeners, Tradable tradable, float dealPrice, int dealQuantity)
	{
		// Runs on the events handler thread for each queued deal; with volume 500 and a deal of
		// 20, volume becomes 520 and last volume 20.
		tradable.setLastDealPrice(dealPrice);
		tradable.setLastDealVolume(dealQuantity);

		tradable.setVolume(tradable.getVolume() + dealQuantity);

		// The Ticker takes the market time read now on the handler thread, not the time stored
		// when the deal was queued.
		Ticker ticker = new Ticker(0, tradable, dealPrice, dealQuantity, MarketTimeManager.instance.getMarketTime());
		
		listeners.tickerChange.tickerChanged(ticker);
	}
	
	public static void parse (MarketsManager mm, OmnetSgxPriceSnapshot priceSnapshot)
	{
		String id = OmnetCommonUtils.generateId(priceSnapshot.series);

		Tradable tradable = mm.getTradable(id);

		if (tradable != null) {

			float highPrice, lowPrice, closePrice, lastDealPrice;
			int dealVolume, tradesCounter;

			float displayFactor = tradable.ext instanceof OmnetTradableExtension ? ((OmnetTradableExtension) tradable.ext).displayFactor : 1.0f;
			
			// Prices are scaled by the display factor; volume and deal count are cast to int
			// without scaling.
			highPrice = priceSnapshot.marketInfoBase.highPrice.getValue() * displayFactor;
			lowPrice = priceSnapshot.marketInfoBase.lowPrice.getValue() * displayFactor;
			lastDealPrice = priceSnapshot.marketInfoBase.lastPrice.getValue() * displayFactor;
			dealVolume = (int) priceSnapshot.marketInfoBase.volume.getValue();
			tradesCounter = (int) priceSnapshot.marketInfoBase.numberOfDeals.getValue();
			closePrice = priceSnapshot.levelsClosing.closingPrice.getValue() * displayFactor;

			
			// Fallback for the last price: the trade report price when the last price is zero,
			// then the closing price if positive; last 0, trade report 0 and closing 1250 with
			// factor 0.01 give 12.5.
			if (lastDealPrice == 0.0f) {
				lastDealPrice = priceSnapshot.marketInfoTrade.lastTradeReportPrice.getValue() * displayFactor;
			}
			if (lastDealPrice == 0.0f && closePrice > 0) {
				lastDealPrice = closePrice;
			}
			
			// The closing price becomes the base price even when it is zero.
			tradable.setBasePrice(closePrice);
			tradable.setHighDailyPrice(highPrice);
			tradable.setLowDailyPrice(lowPrice);
			tradable.setLastDealPrice(lastDealPrice);
			tradable.setLastDealVolume(dealVolume);
			// Volume is set from the volume field;
			// handleTickerChanged later adds deal quantities onto this value.
			tradable.setVolume(dealVolume);
		}
	}

	public static void parse(OmnetSgxPriceSnapshot priceSnapshot)
	{
		String id = OmnetCommonUtils.generateId(priceSnapshot.series);

		// Values are cast to int, not scaled by any display factor, and only logged; no tradable
		// is updated.
		float openPrice = (int) priceSnapshot.marketInfoBase.openingPrice.getValue();
		float highPrice = (int) priceSnapshot.marketInfoBase.highPrice.getValue();
		float lowPrice = (int) priceSnapshot.marketInfoBase.lowPrice.getValue();
		float lastPrice = (int) priceSnapshot.marketInfoBase.lastPrice.getValue();
		int volume = (int)priceSnapshot.marketInfoBase.volume.getValue();
		int numberOfDeals = (int) priceSnapshot.marketInfoBase.numberOfDeals.getValue();

		log.info("priceSnapshot: series=" + id + ", openPrice=" + openPrice +
				", highPrice=" + highPrice +
				", lowPrice=" + lowPrice +
				", lastPrice=" + lastPrice +
				", volume=" + volume +
				", numberOfDeals=" + numberOfDeals);
	}

}
