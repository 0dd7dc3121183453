/*
 * Applies feed instrument events to the platform's Tradable objects, which it looks up in
 * MarketsManager by instrument id; events for unknown ids are dropped. Index updates become
 * calculated samples on the matching Index, found through the symbol-to-base-asset map and
 * IndexesAndWeights. Snapshot best bid/ask values are copied, and tradableChanged fires only when
 * one of the four values moved. Depth and single-quote changes go through UkraineBidAskWrapper,
 * and trades become Tickers. Per-property data updates set single fields except for a fixed ignore
 * set. Session state is copied onto every tradable.
 */
package com.dorrovan.mmm.api.ukraine.feed;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.ukraine.listeners.UAInstrumentChangeListener;
import com.dorrovan.mmm.api.ukraine.model.TradeInfo;
import com.dorrovan.mmm.api.ukraine.model.UADataInfo;
import com.dorrovan.mmm.api.ukraine.model.UAInstrumentInfo;
import com.dorrovan.mmm.api.ukraine.model.UAQuoteInfo;
import com.dorrovan.mmm.api.ukraine.model.UASecurityStateInfo;
import com.dorrovan.mmm.api.ukraine.model.UASecurityTypeInfo;
import com.dorrovan.mmm.api.ukraine.model.UASessionState;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class UAInstrumentChangedParser implements UAInstrumentChangeListener {
	private static final Logger log = Logger.getLogger(UAInstrumentChangedParser.class);
	private final MarketsManager marketsManager;
	private final IDFeedHandlerListeners listeners;
	private final IndexesAndWeights indicesAndWeights;
	/**
	 * Keyed by the feed's index id, as used by handleIndex.
	 */
	private final Map<String, BaseAsset> indexSymbolsToBaseAssetMap;

	public UAInstrumentChangedParser(MarketsManager marketsManager, IDFeedHandlerListeners listeners, IndexesAndWeights indicesAndWeights, Map<String, BaseAsset> indexSymbolsToBaseAssetMap) {
		this.marketsManager = marketsManager;
		this.listeners = listeners;
		this.indicesAndWeights = indicesAndWeights;
		this.indexSymbolsToBaseAssetMap = indexSymbolsToBaseAssetMap;
	}

	@Override
	public void instrumentInfo(UAInstrumentInfo instrumentInfo, boolean isSnapshot) {
		// Indexes skip the tradable lookup entirely.
		if (instrumentInfo.type == UASecurityTypeInfo.Index) {
			handleIndex(instrumentInfo);
			return;
		}

		Tradable tradable = getTradable(instrumentInfo.getId());
		if (tradable == null) {
			return;
		}

		// These four flags feed BidAskChange.fromBooleans; they can only become true inside the
		// snapshot branch.
		boolean bidChanged = false;
		boolean askChanged = false;
		boolean bidAmountChange = false;
		boolean askAmountChanged = false;

		// Non-snapshot info leaves bid/ask untouched. In a snapshot, bestBid 10.5 against a stored
		// 10.4 sets the bid and bidChanged.
		if (isSnapshot) {
			float bestBid = instrumentInfo.getBestBid();
			if (bestBid != tradable.getBid()) {
				tradable.setBid(bestBid);
				bidChanged = true;
			}
			int bestBidVolume = instrumentInfo.getBestBidVolume();
			if (bestBidVolume != tradable.getBidAmount()) {
				tradable.setBidAmount(bestBidVolume);
				bidAmountChange = true;
			}
			float bestAsk = instrumentInfo.getBestAsk();
			if (bestAsk != tradable.getAsk()) {
				tradable.setAsk(bestAsk);
				askChanged = true;
			}
			int bestAskVolume = instrumentInfo.getBestAskVolume();
			if (bestAskVolume != tradable.getAskAmount()) {
				tradable.setAskAmount(bestAskVolume);
				askAmountChanged = true;
			}
		}

		// Replaces volume if none is stored yet or the incoming count is positive, so a stored 120
		// is not wiped by an incoming 0.
		if (tradable.getVolume() == 0 || instrumentInfo.contractCount > 0) {
			tradable.setVolume(instrumentInfo.contractCount);
		}
		// High and low are overwritten unconditionally, zero included.
		tradable.setHighDailyPrice(instrumentInfo.getHighPrice());
		tradable.setLowDailyPrice(instrumentInfo.getLowPrice());

		// A zero last trade price is treated as absent.
		if (instrumentInfo.getLastTradePrice() != 0) {
			tradable.setLastDealPrice(instrumentInfo.getLastTradePrice());
		}
		// The close price becomes the base price, and also the last deal price when none is
		// recorded: last 0 with close 25 gives last deal 25.
		if (instrumentInfo.getClosePrice() != 0) {
			tradable.setBasePrice(instrumentInfo.getClosePrice());
			if (tradable.getLastDealPrice() == 0) {
				tradable.setLastDealPrice(instrumentInfo.getClosePrice());
			}
		}
		if (tradable.isStock()) {
			Stock stock = ((Stock) tradable);
			stock.setOpeningPrice(instrumentInfo.getOpenPrice());
			stock.setClosingPrice(instrumentInfo.getClosePrice());
			stock.setVolumeValue(instrumentInfo.getDayVolumeValue());
			// Requires stock.ext to be a UkraineTradableExt, or the cast throws
			// ClassCastException.
			float curStepForStock = ((UkraineTradableExt) stock.ext).stepForStock;
			if (curStepForStock != instrumentInfo.minStepPrice) {
				((UkraineTradableExt) stock.ext).stepForStock = instrumentInfo.minStepPrice;
			}
		} else if (tradable.isOption()) {
			StockOption option = (StockOption) tradable;
			option.setFeedImpliedVol(instrumentInfo.volatility);
			option.setFeedBSValue(instrumentInfo.theorPrice);
		}

		// The volume, price and stock/option fields above fire no event on their own; only a moved
		// bid/ask value does.
		if (bidChanged || askChanged || bidAmountChange || askAmountChanged) {
			listeners.tradableChange.tradableChanged(
					tradable,
					BidAskChange.fromBooleans(
							bidChanged, askChanged, bidAmountChange, askAmountChanged
							),
							BarakTimestamp.now());
		}
	}

	/**
	 * If either lookup misses, the event is dropped; the sample is the index's last trade price.
	 */
	private void handleIndex(UAInstrumentInfo indexInfo) {
		BaseAsset baseAsset = this.indexSymbolsToBaseAssetMap.get(indexInfo.id);
		if (baseAsset == null) {
			return; // index not in our indicesAndWeights, but it is on feed
		}
		Index index = this.indicesAndWeights.getIndex(baseAsset);
		if (index == null) {
			return;
		}
		index.addIndexCalculatedSample(indexInfo.lastTradePrice);
	}

	@Override
	public void marketDepthInfo(String instrumentId, List<UAQuoteInfo> buyQuotes, List<UAQuoteInfo> sellQuotes, long time,  Map<String, String> extendedParams) {
		Tradable tradable = getTradable(instrumentId);
		if (tradable == null) {
			return;
		}

		// Each side is reflected separately through the raw bid/ask listener; then one
		// tradableChanged with both sides fires whether or not anything moved.
		UkraineBidAskWrapper.bidWrapper.reflectMarketDepthQuotesChange(buyQuotes, tradable, this.listeners.rawBidAskChange);
		UkraineBidAskWrapper.askWrapper.reflectMarketDepthQuotesChange(sellQuotes, tradable, this.listeners.rawBidAskChange);

		this.listeners.tradableChange.tradableChanged(tradable, BidAskChange.both, BarakTimestamp.now());
	}

	@Override
	public void quoteChanged(String instrumentId, UAQuoteInfo quote) {
		Tradable tradable = getTradable(instrumentId);
		if (tradable == null) {
			return;
		}

		// The quote's side picks the wrapper, which receives both listeners and decides what to
		// notify.
		UkraineBidAskWrapper bidAskWrapper = quote.isBuy() ? UkraineBidAskWrapper.bidWrapper : UkraineBidAskWrapper.askWrapper;
		bidAskWrapper.reflectQuotesChange(
				tradable, quote,
				this.listeners.rawBidAskChange, this.listeners.tradableChange);
	}

	@Override
	public void allTrades(TradeInfo tradeInfo) {
		Tradable tradable = getTradable(tradeInfo.instrumentId);
		if (tradable == null) {
			return;
		}

		// Last deal fields are updated before the Ticker is built. The ticker time is the
		// MarketTimeManager market time.
		tradable.setLastDealPrice(tradeInfo.price);
		tradable.setLastDealVolume(tradeInfo.volume);

		Ticker ticker = new Ticker(0, tradable, tradeInfo.price, tradeInfo.volume, MarketTimeManager.instance.getMarketTime());
		// Without direction info the aggressor side stays at the Ticker's default.
		if (tradeInfo.orderDirectionInfo != null) {
			ticker.aggSide = tradeInfo.orderDirectionInfo.isBuy() ? BuySell.buy : BuySell.sell;
		}
		this.listeners.tickerChange.tickerChanged(ticker);
	}

	// Data update properties that are skipped
	private static Set<String> propertiesToIgnore = new HashSet<String>();
	static {
		propertiesToIgnore.add("Delta");
		propertiesToIgnore.add("Gamma");
		propertiesToIgnore.add("Teta");
		propertiesToIgnore.add("Ro");
		propertiesToIgnore.add("Vega");
		propertiesToIgnore.add("BestAsk");
		propertiesToIgnore.add("BestAskVolume");
		propertiesToIgnore.add("BestBid");
		propertiesToIgnore.add("BestBidVolume");
		propertiesToIgnore.add("TheorPrice");
		propertiesToIgnore.add("Volatility");
		propertiesToIgnore.add("LastTradePrice");
		propertiesToIgnore.add("LastTradeDate");
	}

	@Override
	public void dataUpdateInstrument(UADataInfo dataInfo) {
		Tradable tradable = getTradable(dataInfo.id);
		if (tradable == null) {
			return;
		}

		if (!propertiesToIgnore.contains(dataInfo.propertyName)) {
			try {
				if (dataInfo.propertyName.equals("DealCount")) {
					// DealCount writes the same volume field that contractCount sets in
					// instrumentInfo.
					tradable.setVolume(Long.parseLong(dataInfo.value));
				} else if (dataInfo.propertyName.equals("DayVolume")) {
					if (tradable.isStock())
						((Stock) tradable).setVolumeValue(Math.round(Float.parseFloat(dataInfo.value)));
				} else if (dataInfo.propertyName.equals("MaxPrice")) {
					tradable.setHighDailyPrice(Float.parseFloat(dataInfo.value));
				} else if (dataInfo.propertyName.equals("MinPrice")) {
					tradable.setLowDailyPrice(Float.parseFloat(dataInfo.value));
				} else if (dataInfo.propertyName.equals("State")) {
					// valueOf needs an exact enum constant name; an unknown name throws
					// IllegalArgumentException, which is caught below.
					UASecurityStateInfo securityStateInfo = UASecurityStateInfo.valueOf(dataInfo.value);
					tradable.setTradingPhase(securityStateInfo.getTradingPhase());
					tradable.setTradingStatus(securityStateInfo.getTradingStatus());
				} else if (dataInfo.propertyName.equals("OpenPrice")) {
					if (tradable.isStock()) {
						((Stock) tradable).setOpeningPrice(Float.parseFloat(dataInfo.value));
					}
				} else if (dataInfo.propertyName.equals("ClosePrice")) {
					if (tradable.isStock()) {
						((Stock) tradable).setClosingPrice(Float.parseFloat(dataInfo.value));
					}
				} else {
					// Names that are neither ignored nor handled are reported as info, not errors.
					PlatformUIUtils.reportInfoMsg("Instrument data update not handled: " + dataInfo.id + ", " + dataInfo.propertyName + "=" + dataInfo.value);
				}
			} catch (Exception e) {
				PlatformUIUtils.reportErrorMsg("Could not handle instrument data update event : " + dataInfo.id + ", " + dataInfo.propertyName + "=" + dataInfo.value, e);
			}
		}
	}

	@Override
	public void agentMessage(String message) {
		// Agent messages are surfaced as errors.
		PlatformUIUtils.reportErrorMsg("Error from agent: " + message);
	}

	@Override
	public void faulted(String reason) {
		PlatformUIUtils.reportErrorMsg("Disconnected from agent, reason=" + reason);
	}

	@Override
	public void sessionStateChanged(UASessionState sessionState) {
		log.info("Session state changed to " + sessionState);
		// A null state is only logged. Otherwise every tradable from the master list gets the
		// session's phase and status, overriding per-instrument State updates.
		if (sessionState != null) {
			for (Tradable tradable : this.marketsManager.getAllTradablesFromMasterOfTradables()) {
				tradable.setTradingPhase(sessionState.tradingPhase);
				tradable.setTradingStatus(sessionState.tradingStatus);
			}
		}
	}

	/**
	 * Logs a miss at debug level and returns null; every caller returns early on null.
	 */
	private Tradable getTradable(String instrumentId) {
		Tradable tradable = this.marketsManager.getTradable(instrumentId);
		if (tradable == null) {
			log.debug("Should not reach here... instrumentId=" + instrumentId);
			return null;
		}
		return tradable;
	}
}
