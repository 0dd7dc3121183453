/*
 * Turns each subscribed feed message into updates on a tradable held by the markets manager, and
 * into events for the ticker, trading phase, indicator, raw bid/ask and tradable-changed listener
 * groups. parse decodes the message and sends heartbeats to counter checks. Otherwise it resolves
 * the tradable and applies, in a fixed order, the trade, indicative price, volume, trading phase,
 * daily high/low/VWAP, book changes and stock-specific extras. Book changes take one of three
 * paths: per-order level 2, NYSE ARCA, or layer-based raw bid/ask, with external quotes merged
 * into the book when the united book is active and the phase is Normal. For the Osaka level 1
 * sources, crossed or uncrossed quotes and deals are used to infer auction start and end, and
 * auction end times per base asset are kept in instance maps.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.IndicatorChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFixedDataProcessor;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDSubscribedDataParser;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDSpecificExchangeFieldsProvider;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradableExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeTime;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.orderbased.IDOrderBasedLevel2BidAskWrapper;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.osaka.IDOsakaTradeType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class IDTickerAndTCChangedProcessor implements IDSubscribedDataParser {
	protected static final Logger log = Logger.getLogger(IDTickerAndTCChangedProcessor.class);
	
	/**
	 * True when either global united-book property is set. It lets messages for unknown tradables
	 * be read as external quote sources, and it enables the one-shot clearing of external layers.
	 */
	private static final boolean batsChiXUnitedBook = GlobalProperties.getInstance().batsChiXUnitedBook() || GlobalProperties.getInstance().interactiveDataUnitedBook();
	/**
	 * An order-based book change raises a tradable-changed event only when the first changed layer
	 * index is below this count.
	 */
	private static final int layersForTradableChanged = GlobalProperties.getInstance().getIDLayersForTradableChanged();
	/**
	 * Exchanges that are keys of this map use the raw message symbol as the tradable id; all
	 * others get an id built from source id and symbol.
	 */
	private static final Map<IDExchange, List<IDExchange>> correlatingExchangesForUnitedBook = GlobalProperties.getInstance().getCorrelatingExchangesForUnitedBook(); 
	/**
	 * Maps an external source code to its exchange; the code is also the index into
	 * Quotes.externalQuotesBySource. The map is static, so it is shared by every instance.
	 */
	private static Map<Integer,IDExchange> externalSourcesCodes = new HashMap<Integer, IDExchange>();
	static {
		externalSourcesCodes.put(0, IDExchange.BATSUS_L1);
	}

	private final MarketsManager marketsManager;
	/**
	 * For each external exchange, maps a symbol on that exchange to the id of the original stock
	 * in the stock market.
	 */
	private final Map<IDExchange, Map<String, String>> externalExchangesStockIdToOrigStockIdMap;
	private final TradableChangeListeners tcListeners;
	private final TickerChangeListeners tickerListeners;
	private final TradingPhaseChangeListeners tradingPhaseListeners;
	private final RawBidAskChangeListeners rawBidAskChangeListeners;
	private final IndicatorChangeListeners indicatorChangeListeners;

	/**
	 * Heartbeat state kept between calls: the last message and lost-block counters, plus flags
	 * that make each alert fire once until its condition clears.
	 */
	private long msgCounter = 0;
	private long lostBlocksCounter = 0;
	private boolean msgCounterAlerted = false;
	private boolean lostBlocksAlerted = false;
	private boolean outbufUsageAlerted = false;
	/**
	 * Static cache, keyed by stock id and shared by every instance, of whether the original
	 * stock's book is order based. It decides which auxiliary book is merged with external quotes.
	 */
	private static final Map<String, Boolean> orderBasedLevel2ForOriginalStockMap = new HashMap<String, Boolean>();
	
	public IDTickerAndTCChangedProcessor(MarketsManager marketsManager, 
			Map<IDExchange, Map<String, String>> externalExchangesStockIdToOrigStockIdMap,
			TradableChangeListeners tcListeners, TickerChangeListeners tickerListeners, 
			RawBidAskChangeListeners rawBidAskChangeListeners, 
			TradingPhaseChangeListeners tradingPhaseListeners,
			IndicatorChangeListeners indicatorChangeListeners) {
		super();
		this.marketsManager = marketsManager;
		this.externalExchangesStockIdToOrigStockIdMap = externalExchangesStockIdToOrigStockIdMap;
		this.tcListeners = tcListeners;
		this.tickerListeners = tickerListeners;
		this.rawBidAskChangeListeners = rawBidAskChangeListeners;
		this.tradingPhaseListeners = tradingPhaseListeners;
		this.indicatorChangeListeners = indicatorChangeListeners;
	}
	
	@Override
	public void parse(IDMessage message) {
		// A null parse result drops the message without any update.
		IDSubscribedDataMsg sDataMsg = IDMsgParser.parse(message.keyvals);
		if (sDataMsg == null) {
			return;
		}
		if (IDExchange.Heartbeat.srcID.equals(sDataMsg.srcID)) {
			this.handleHeartbeat(sDataMsg);
			return;
		}
		IDExchange exchange = IDExchange.exchangesBySrcId.get(sDataMsg.srcID);
		// Example: for an exchange not in the correlating map, the id is built by
		// IDFixedDataProcessor from srcID and symbol; for a correlating exchange the symbol is
		// looked up as it stands.
		String tradableId = !correlatingExchangesForUnitedBook.containsKey(exchange) ? IDFixedDataProcessor.createTradableIdFromSymbol(sDataMsg.srcID, sDataMsg.symbol) : sDataMsg.symbol;
		Tradable tradable = this.marketsManager.getTradable(tradableId);
		// A message for an unknown tradable is only used when the united book is enabled and its
		// srcID matches an external source; then it updates a different, original stock. Otherwise
		// it is dropped.
		if (tradable == null) {
			if (batsChiXUnitedBook) {
				//this tradable is from external quotes source
				for (Integer code : externalSourcesCodes.keySet()) {
					IDExchange externalExchange = externalSourcesCodes.get(code);
					if (sDataMsg.srcID.equals(externalExchange.srcID)) {
						this.handleExternalMarketSource(sDataMsg, externalExchange, code);
						// Only the first matching source code handles the message.
						break;
					}
				}
			}
			return;
		}
		
		// *** 1. handles trade; ***
		if (sDataMsg.tradePrice != -1) {
			// A trade is dropped only when its type or time code maps to an entry whose isUseTrade
			// is false. Absent codes count as usable.
			if (this.isTradeValid(tradable, sDataMsg.tradeTypeCode, sDataMsg.tradeTimeCode)) {
				float tradePrice = sDataMsg.tradePrice;
				// The ticker is stamped with market time, not a time from the message. The
				// tradable's last deal price and volume are set only after the listeners have been
				// called.
				Ticker ticker = new Ticker(0, tradable, tradePrice, sDataMsg.tradeSize, MarketTimeManager.instance.getMarketTime());
				ticker.aggSide = sDataMsg.aggressorSide;
				this.tickerListeners.tickerChanged(ticker);
				tradable.setLastDealPrice(tradePrice);
				tradable.setLastDealVolume(sDataMsg.tradeSize);
			} else if (log.isDebugEnabled()) {
				log.debug("Trade not reported to system since trade type or time are illegal" + message.keyvals.useManualString());
			}
		}

		// *** 3. handles indicative (equilibrium) price and amount; ***
		if (sDataMsg.indicativePrice != -1 && sDataMsg.indicativeVolume != -1 && tradable.isStock()) {
			Stock stock = (Stock)tradable;
			float indicativePrice = sDataMsg.indicativePrice;
			TradingPhase ts = stock.getTradingPhase();
			// A closing or closed phase writes the closing auction fields. Any other phase,
			// including null, writes the opening fields.
			if (ts != null && (ts.isClosing() || ts.isClosed())) {
				stock.setClosingPrice(indicativePrice);
				stock.setClosingVolume(sDataMsg.indicativeVolume);
			} else {
				//not closing - treated as the opening auction period
				stock.setOpeningPrice(indicativePrice);
				stock.setOpeningVolume(sDataMsg.indicativeVolume);
			}
			this.indicatorChangeListeners.indicatorChanged(tradable);
		}
		if (sDataMsg.totalVolume != -1) {
			tradable.setVolume(sDataMsg.totalVolume);
			// Volume value is the total volume times the phase-dependent last price, rounded. For
			// example, 1000 × 12.5 gives 12500.
			if (tradable.isStock()) {
				((Stock)tradable).setVolumeValue(Math.round(sDataMsg.totalVolume*tradable.getLastPriceByPhase()));
			}
		}
		// *** 2. handles trading phase; ***
		if (sDataMsg.instrumentStatusCode != -1) {
			IDInstrumentStatus instStatus = IDSpecificExchangeFieldsProvider.getInstrumentStatus(tradable, sDataMsg.instrumentStatusCode);
			if (instStatus != null) {
				// Since && binds tighter than ||, the last line reads as (phase not Auction and
				// not TradingBreak). So the status is skipped only when it is a Normal status from
				// a refresh, for an Osaka L1 source, while the tradable is in Auction or
				// TradingBreak. A snapshot therefore does not undo a phase that was inferred from
				// quotes.
				if (!sDataMsg.isRefresh ||
						!this.shouldProcessL1ForAuction(sDataMsg.srcID) ||
						instStatus.getTradingPhase() != TradingPhase.Normal ||
						tradable.getTradingPhase() != TradingPhase.Auction && tradable.getTradingPhase() != TradingPhase.TradingBreak) {
					// Listeners and the log are touched only when the phase actually differs.
					if (tradable.getTradingPhase() != instStatus.getTradingPhase()) {
						tradable.setTradingPhase(instStatus.getTradingPhase());
						this.tradingPhaseListeners.tradingPhaseChanged(tradable);
						if(log.isInfoEnabled()){
							Date now = new Date(MarketTimeManager.instance.getMarketTime());
							log.info("Instrument status from tradable " + tradable.getNameForDisplay() + " = " + instStatus.getName() + ", " + DateUtils.dateToString(now, "HH:mm:ss"));
						}
					}
				}
			} else {
				// An unmapped status code leaves the phase unchanged and is only logged.
				log.warn("Unhandled Instrument status for tradable " + tradable.getNameForDisplay() + " (" + tradable.getStringID() + ") , instrument status code=" + sDataMsg.instrumentStatusCode);
			}
		}
		
		// *** 3. handles tradable daily hi/low; ***
		if (sDataMsg.tradeHigh != -1) {
			tradable.setHighDailyPrice(sDataMsg.tradeHigh);
		}
		if (sDataMsg.tradeLow != -1) {
			tradable.setLowDailyPrice(sDataMsg.tradeLow);
		}
		if (sDataMsg.tradeAutoVWAP != -1 && tradable.isStock()) {
			((Stock)tradable).setVwap(sDataMsg.tradeAutoVWAP);
		}
		
		// *** 5. handles bid ask change; ***
		BidAskChange tradableChange = BidAskChange.none;
		// Order-based and NYSE ARCA sources ignore refresh messages; only incremental per-order
		// updates change their books.
		if (this.isOrderBasedLevel2(sDataMsg.srcID)) {
			if (!sDataMsg.isRefresh) {
				tradableChange = handleOrderBasedLevel2BidAskChange(tradable, sDataMsg);
			}
		} else if (IDExchange.NYSE_ARCA_ECN_Equities_L2.srcID.equals(sDataMsg.srcID)) {
			if (!sDataMsg.isRefresh) {
				tradableChange = this.handleNYSELevel2BidAskChange(tradable, sDataMsg);
			}
		} else {
			// orderPos -1 marks a level 1 message; otherwise it is a 1-based level 2 layer.
			int layer = sDataMsg.orderPos;
			IDTradableExt tradableExt = (IDTradableExt) tradable.ext;
			if (layer != -1) {
				// A level 2 layer is applied only if the tradable has a level 2 exchange and 1 ≤
				// layer ≤ market depth, and it is then made 0-based. For example, orderPos 1
				// becomes layer 0, and an orderPos beyond the depth is dropped.
				if (tradableExt.level2Exchange != null && layer >= 1 && layer <= tradable.getMarketDepth()) {
					layer--;
					tradableChange = processRawBidAsk(tradable, layer, sDataMsg.askAmL2, sDataMsg.askL2, null, sDataMsg.bidL2, sDataMsg.bidAmL2, null);
				}
			} else {
				// L1 subscriptions.
				if (tradableExt.level2Exchange == null) {
					// Level 1 data fills layer 0 only for tradables without a level 2 exchange.
					// With a level 2 exchange, L1 is used only by the Osaka auction detection path
					// below.
					tradableChange = processRawBidAsk(tradable, 0, sDataMsg.askAmL1, sDataMsg.askL1, sDataMsg.askCount, sDataMsg.bidL1,
							sDataMsg.bidAmL1, sDataMsg.bidCount);
				} else {
					if (this.shouldProcessL1ForAuction(sDataMsg.srcID) && !sDataMsg.isRefresh) {
						tradableChange = this.parseL1ForAuctionIdentification(tradable, sDataMsg.askAmL1, sDataMsg.askL1, sDataMsg.bidL1, sDataMsg.bidAmL1,
								sDataMsg.tradePrice, sDataMsg.tradeTypeCode);
					}
				}
			}
		}
		// One tradable-changed event per message carries every bid/ask field that changed.
		if(tradableChange != BidAskChange.none){
			this.tcListeners.tradableChanged(tradable, tradableChange, BarakTimestamp.now());
		}
		
		// *** 6. Handles extra data for specific exchanges. ***
		if (tradable.isStock() && sDataMsg.exMarkerCode != null && sDataMsg.exMarkerStartDate != null && sDataMsg.exMarkerEndDate != null) {
			// The ex-marker fields are set together, and only when the code and both dates are
			// present.
			Stock stock = (Stock) tradable;
			stock.setExMarkerCode(sDataMsg.exMarkerCode.name());
			stock.setExMarkerStartDate(sDataMsg.exMarkerStartDate);
			stock.setExMarkerEndDate(sDataMsg.exMarkerEndDate);
		}
		
		// For SociedadDeBolsas level 1 stocks, the indicative opening or closing price is derived
		// from the stock's own top of book.
		if (tradable.isStock() && sDataMsg.srcID.equals(IDExchange.SociedadDeBolsas_Level1.srcID)) {
			Stock stock = (Stock) tradable;
			TradingPhase market = stock.getTradingPhase();
			boolean forClosing = market != null && market.isClosing();
			boolean forOpening = market != null && (market == TradingPhase.PreTrade || market == TradingPhase.Open);
			boolean forOpeningMidDay = market != null && (market == TradingPhase.Auction || market == TradingPhase.VolatilityInteruption);  //update the opening price again when continuous trading resumes
			// The opening value is derived only until an official open price sets opened, and the
			// closing value only until a settlement price sets closed. Mid-day auction and
			// volatility phases recompute it on every message.
			if ((forOpening && !((IDTradableExt)tradable.ext).opened) || (forClosing && !((IDTradableExt)tradable.ext).closed) || forOpeningMidDay) {
				float indPrice;
				int indVL;
				// Example: bid 10.0, ask 10.2 gives spread 0.2 and no match, so the price is the
				// last deal (closing or mid-day) or the base price (opening), with volume 0. Bid =
				// ask = 10.0 with amounts 500/300 gives price 10.0 and volume 300. A crossed book
				// gives 0 and 0.
				float spread = tradable.getAsk() - tradable.getBid();
				if (spread > 0) {
					// no matching, take the price from the last deal (base price for the opening)
					indPrice = (forClosing||forOpeningMidDay) ? tradable.getLastDealPrice() : tradable.getBasePrice();
					indVL = 0;
				}
				else if (spread == 0) {
					// assume matching at the specified price with the specified volume
					indPrice = tradable.getBid();
					indVL = Math.min(tradable.getBidAmount(), tradable.getAskAmount());
				}
				else { //spread < 0
					// order book at unexpected condition, report zero price and volume
					indPrice = 0;
					indVL = 0;
				}
				// Closing takes precedence; both the opening and mid-day cases write the opening
				// fields.
				if (forClosing) {
					stock.setClosingPrice(indPrice);
					stock.setClosingVolume(indVL);
				}
				else {
					stock.setOpeningPrice(indPrice);
					stock.setOpeningVolume(indVL);
				}
				this.indicatorChangeListeners.indicatorChanged(tradable);
			}
		}
		
		// *** Handles opening or closing price. ***
		if (sDataMsg.openPrice != -1 && tradable.isStock()) {
			((IDTradableExt)tradable.ext).opened = true;
			((Stock) tradable).setOpeningPrice(sDataMsg.openPrice);
		}
		// The official open price above sets opened and this settlement price sets closed, so the
		// SociedadDeBolsas derivation no longer overwrites them in the matching phase.
		if (sDataMsg.settlementPrice != -1 && tradable.isStock()) {
			((IDTradableExt)tradable.ext).closed = true;
			((Stock) tradable).setClosingPrice(sDataMsg.settlementPrice);
		}
	}
	
	/**
	 * These sources send level 2 per order, so their books are kept by order id rather than by
	 * layer.
	 */
	private boolean isOrderBasedLevel2(String srcId) {
		return IDExchange.LondonStockExchangeInternational_L2.srcID.equals(srcId) ||
				IDExchange.OsloStockExchange_Level2.srcID.equals(srcId) ||
				IDExchange.OsakaFutures_L2.srcID.equals(srcId) ||
				IDExchange.OsakaOption_L2.srcID.equals(srcId);
	}
	
	/**
	 * True only when neither the OMS-server flag nor the feed-server flag is set, and the source
	 * is Osaka futures or options level 1.
	 */
	private boolean shouldProcessL1ForAuction(String srcID) {
		return !SettingsLoader.isOMSServer && 
				!SettingsLoader.isFeedServer && 
				(IDExchange.OsakaFutures_L1.srcID.equals(srcID) || IDExchange.OsakaOptions_L1.srcID.equals(srcID));
	}
	
	/**
	 * Under the same server conditions, Osaka level 2 orders are still recorded during Auction or
	 * TradingBreak, but they are not reflected into nQuotes and raise no event.
	 */
	private boolean shouldIgnoreL2DuringAuction(String srcID) {
		return !SettingsLoader.isOMSServer && 
				!SettingsLoader.isFeedServer && 
				(IDExchange.OsakaFutures_L2.srcID.equals(srcID) || IDExchange.OsakaOption_L2.srcID.equals(srcID));
	}
	
	/**
	 * A code of -1 or a null lookup result counts as usable; the trade is rejected only by an
	 * entry that refuses it.
	 */
	private boolean isTradeValid(Tradable tradable, int tradeTypeCode, int tradeTimeCode) {
		IDTradeType tradeType = tradeTypeCode != -1 ? IDSpecificExchangeFieldsProvider.getTradeType(tradable, tradeTypeCode) : null;
		IDTradeTime tradeTime = tradeTimeCode != -1 ? IDSpecificExchangeFieldsProvider.getTradeTime(tradable, tradeTimeCode) : null;
		return (tradeType == null || tradeType.isUseTrade()) && (tradeTime == null || tradeTime.isUseTrade());
	}
	
	/**
	 * A null argument means the field was absent. A count of 0 or less suppresses that whole side,
	 * while a null count allows it. Raw listeners receive a full price/amount pair per side. The
	 * book is then updated through the united-book copies or the direct setters, and the result is
	 * built from the setters' change flags.
	 */
	private BidAskChange processRawBidAsk(Tradable tradable, int layer, Integer askAm, Float ask, Integer askCount, Float bid, Integer bidAm, Integer bidCount) {
		boolean anyBidChange = bidCount == null || bidCount > 0;
		boolean rawBidAmChanged = anyBidChange && bidAm != null;
		boolean rawBidChanged = anyBidChange && bid != null;

		boolean anyOfferChange = askCount == null || askCount > 0;
		boolean rawAskAmChanged = anyOfferChange && askAm != null;
		boolean rawAskChanged = anyOfferChange && ask != null;

		if (rawBidAmChanged || rawBidChanged) {
			// The half missing from the message is taken from the current layer, so raw listeners
			// never see a partial pair.
			bid = rawBidChanged ? bid : tradable.getBid(layer);
			bidAm = rawBidAmChanged ? bidAm : tradable.getBidAmount(layer);
			IDRawBidAskChangeDispatcher.dispatchBid(this.rawBidAskChangeListeners, tradable, layer, bidAm, bid);
		}
		if (rawAskAmChanged || rawAskChanged) {
			ask = rawAskChanged ? ask : tradable.getAsk(layer);
			askAm = rawAskAmChanged ? askAm : tradable.getAskAmount(layer);
			IDRawBidAskChangeDispatcher.dispatchAsk(this.rawBidAskChangeListeners, tradable, layer, askAm, ask);
		}

		boolean askAmChanged = false;
		boolean bidAmChanged = false;
		boolean askChanged = false; 
		boolean bidChanged = false;
		// United book: the layer-based copy is updated, then merged with the external quotes into
		// nQuotes, but only for stocks in the Normal phase.
		if (Tradable.unitedBookActive && tradable.isStock() && tradable.getTradingPhase() == TradingPhase.Normal) {
			if (rawAskAmChanged) {
				askAmChanged = tradable.getAsks().setAmountCopyForExternalQuotes(layer, askAm);
			}
			if (rawBidAmChanged) {
				bidAmChanged = tradable.getBids().setAmountCopyForExternalQuotes(layer, bidAm);
			}
			if (rawAskChanged) {
				askChanged = tradable.getAsks().setPriceCopyForExternalQuotes(layer, ask);
			}
			if (rawBidChanged) {
				bidChanged = tradable.getBids().setPriceCopyForExternalQuotes(layer, bid);
			}
			// The merge runs once per side, after both that side's price and amount have been
			// written to the copy.
			if (rawAskChanged || rawAskAmChanged) {
				Quotes asks = tradable.getAsks();
				CHeader<NativeQuote> askMgdAuxQuotes = asks.merge(asks.auxQuotesCopyForExternalQuotes, asks.externalQuotesBySource);
				asks.reflectFullBookToNQuotes(asks.nQuotes, askMgdAuxQuotes);
			}
			if (rawBidChanged || rawBidAmChanged) {
				Quotes bids = tradable.getBids();
				CHeader<NativeQuote> bidMgdAuxQuotes = bids.merge(bids.auxQuotesCopyForExternalQuotes, bids.externalQuotesBySource);
				bids.reflectFullBookToNQuotes(bids.nQuotes, bidMgdAuxQuotes);
			}
		} else {
			// clearUnitedQuotes is one-shot: the first update outside the united path removes the
			// external layers from both sides and resets the flag.
			if (batsChiXUnitedBook && tradable.isStock() && ((IDStockExt)tradable.ext).clearUnitedQuotes) {
				tradable.getAsks().clearExternalLayers();
				tradable.getBids().clearExternalLayers();
				((IDStockExt)tradable.ext).clearUnitedQuotes = false;
			}
			if (rawAskAmChanged) {
				askAmChanged = tradable.setAskAmount(layer, askAm);
			}
			if (rawBidAmChanged) {
				bidAmChanged = tradable.setBidAmount(layer, bidAm);
			}
			if (rawAskChanged) {
				askChanged = tradable.setAsk(layer, ask);
			}
			if (rawBidChanged) {
				bidChanged = tradable.setBid(layer, bid);
			}
			// A locked top of book (bid equals ask and is nonzero, for example 10.0/10.0) sets the
			// last deal price to that price.
			if (layer == 0 && tradable.getBid() == tradable.getAsk() && tradable.getBid() != 0) {
				tradable.setLastDealPrice(tradable.getBid());
			}
		}
		return BidAskChange.fromBooleans(bidChanged, askChanged, bidAmChanged, askAmChanged);
	}
	
	/** Applies an order based level 2 update to the ask and bid sides of the book. */
	private BidAskChange handleOrderBasedLevel2BidAskChange(Tradable tradable, IDSubscribedDataMsg sDataMsg) {
		// reflectChanges is false only for Osaka level 2 sources under the server conditions while
		// the tradable is in Auction or TradingBreak.
		boolean reflectChanges = !this.shouldIgnoreL2DuringAuction(sDataMsg.srcID) || tradable.getTradingPhase() != TradingPhase.Auction && tradable.getTradingPhase() != TradingPhase.TradingBreak;
		BidAskChange tradableChange = BidAskChange.none;
		// A depth condition flagged ignore skips that side entirely; a missing condition processes
		// it.
		if (sDataMsg.askDepthCond == null || !sDataMsg.askDepthCond.ignore) {
			Quotes quotes = tradable.getAsks();
			IDOrderBasedLevel2BidAskWrapper wrapper = IDOrderBasedLevel2BidAskWrapper.askWrapper;
			tradableChange = tradableChange.add(handleSideChange(tradable, sDataMsg, wrapper, quotes, sDataMsg.askAmL2, sDataMsg.askL2, BidAskChange.ask, reflectChanges));
		}
		if (sDataMsg.bidDepthCond == null || !sDataMsg.bidDepthCond.ignore) {
			Quotes quotes = tradable.getBids();
			IDOrderBasedLevel2BidAskWrapper wrapper = IDOrderBasedLevel2BidAskWrapper.bidWrapper;
			tradableChange = tradableChange.add(handleSideChange(tradable, sDataMsg, wrapper, quotes, sDataMsg.bidAmL2, sDataMsg.bidL2, BidAskChange.bid, reflectChanges));
		}
		return tradableChange;
	}
	
	/**
	 * NYSE ARCA uses the level 1 price and amount fields with the same per-order handling, always
	 * reflected and without depth conditions.
	 */
	private BidAskChange handleNYSELevel2BidAskChange(Tradable tradable, IDSubscribedDataMsg sDataMsg) {
		BidAskChange tradableChange = BidAskChange.none;
		Quotes quotes = tradable.getAsks();
		IDOrderBasedLevel2BidAskWrapper wrapper = IDOrderBasedLevel2BidAskWrapper.askWrapper;
		tradableChange = tradableChange.add(handleSideChange(tradable, sDataMsg, wrapper, quotes, sDataMsg.askAmL1, sDataMsg.askL1, BidAskChange.ask, true));
		quotes = tradable.getBids();
		wrapper = IDOrderBasedLevel2BidAskWrapper.bidWrapper;
		tradableChange = tradableChange.add(handleSideChange(tradable, sDataMsg, wrapper, quotes, sDataMsg.bidAmL1, sDataMsg.bidL1, BidAskChange.bid, true));
		return tradableChange;
	}
	
	/**
	 * A reset clears the side's book. An order id ≥ 0 is added or updated unless the message is a
	 * delete or both amount and price are null or 0, in which case it is removed and the removal
	 * result decides changed. A negative order id without a reset does nothing. Example: with
	 * layersForTradableChanged 5, a first change at layer 7 returns none.
	 */
	private BidAskChange handleSideChange(Tradable tradable, IDSubscribedDataMsg sDataMsg, IDOrderBasedLevel2BidAskWrapper wrapper, Quotes quotes, 
			Integer amount, Float price, BidAskChange ifBidAskChange, boolean reflectChanges) {
		BidAskChange tradableChange = BidAskChange.none;
		boolean changed = false;
		if (sDataMsg.isReset) {
			wrapper.clearBook(quotes.auxFullOrderBook, quotes.allOrders);
			changed = true;
		} else if (sDataMsg.orderId >= 0) {
			if (!sDataMsg.isDelete && ((amount != null && amount != 0) || (price != null && price != 0))) {
				wrapper.addOrUpdateQuote(sDataMsg.orderId, amount, price, quotes.auxFullOrderBook, quotes.allOrders, sDataMsg.isTopOfBook);
				changed = true;
			} else {
				changed = wrapper.removeQuote(sDataMsg.orderId, quotes.auxFullOrderBook, quotes.allOrders);
			}
		}
		if (changed && reflectChanges) {
			int firstLayerWhereChangeOccurred = dispatchRawEventAndReflectChanges(tradable, quotes, wrapper, false);
			if (firstLayerWhereChangeOccurred >= 0 && firstLayerWhereChangeOccurred < layersForTradableChanged) {
				tradableChange = ifBidAskChange;
			}
		}
		return tradableChange;
	}

	/**
	 * Returns the first layer that changed when nQuotes was refreshed; callers treat a negative
	 * value as no visible change.
	 */
	private int dispatchRawEventAndReflectChanges(Tradable tradable, Quotes quotes, IDOrderBasedLevel2BidAskWrapper bidAskWrapper, boolean tickerDriven) {
		// nQuotes still holds the previous view here, because it is refreshed only below. Raw
		// listeners are therefore given both the previous layers and a fresh snapshot in
		// auxQuotesCopy.
		if (!this.rawBidAskChangeListeners.isEmpty()) {
			quotes.reflectFullOrderBookToNQuotes(quotes.auxQuotesCopy);
			bidAskWrapper.dispatchRawChange(this.rawBidAskChangeListeners, tradable, quotes.nQuotes, quotes.auxQuotesCopy, tickerDriven, false);
		}
		// In the united book during Normal phase, the full order book is merged with the external
		// quotes per source before nQuotes is rebuilt.
		if (Tradable.unitedBookActive && tradable.getTradingPhase() == TradingPhase.Normal) {
			CHeader<NativeQuote> mgdAuxQuotes = quotes.merge(quotes.auxFullOrderBook, quotes.externalQuotesBySource);
			return quotes.reflectFullBookToNQuotes(quotes.nQuotes, mgdAuxQuotes);
		} else {
			if (batsChiXUnitedBook && tradable.isStock() && ((IDStockExt)tradable.ext).clearUnitedQuotes) {
				tradable.getAsks().clearExternalLayersFromFullBook();
				tradable.getBids().clearExternalLayersFromFullBook();
				((IDStockExt)tradable.ext).clearUnitedQuotes = false;
			} 
			return quotes.reflectFullOrderBookToNQuotes(quotes.nQuotes);
		}
	}
	
	/**
	 * The external symbol is mapped to the original stock's id; if no such stock exists, the
	 * message is dropped.
	 */
	private void handleExternalMarketSource(IDSubscribedDataMsg sDataMsg, IDExchange exchange, Integer exchangeCode) {
		String origStockSymbol = this.externalExchangesStockIdToOrigStockIdMap.get(exchange).get(sDataMsg.symbol);
		Stock stock = this.marketsManager.getStockMarket().getById(origStockSymbol);
		if (stock == null) {
			return;
		}
		// Computed once per stock id: order based if the stock's level 2 exchange is order based,
		// or its level 1 exchange is NYSE ARCA.
		Boolean orderBasedLevel2 = orderBasedLevel2ForOriginalStockMap.get(stock.getId());
		if (orderBasedLevel2 == null) {
			boolean isNyseExchange = IDExchange.NYSE_ARCA_ECN_Equities_L2.srcID.equals(((IDTradableExt)stock.ext).level1Exchange.srcID);
			IDExchange idExchange = ((IDTradableExt)stock.ext).level2Exchange;
			orderBasedLevel2 = idExchange != null && isOrderBasedLevel2(idExchange.srcID) || isNyseExchange;
			orderBasedLevel2ForOriginalStockMap.put(stock.getId(), orderBasedLevel2);
		}
		// Ask then bid; both results combine into one tradable-changed event for the original
		// stock.
		BidAskChange tradableChange = handleExternalMarketSourceSide(stock, sDataMsg.askAmL1, sDataMsg.askL1, 
				exchangeCode, stock.getAsks(), BidAskChange.ask, orderBasedLevel2);
		tradableChange = tradableChange.add(handleExternalMarketSourceSide(stock, sDataMsg.bidAmL1, sDataMsg.bidL1, 
				exchangeCode, stock.getBids(), BidAskChange.bid, orderBasedLevel2));
		if(tradableChange != BidAskChange.none){
			this.tcListeners.tradableChanged(stock, tradableChange, BarakTimestamp.now());
		}
		
		// External trades are reported as tickers on the original stock, using the same validity
		// rule as direct trades.
		if (sDataMsg.tradePrice != -1 && this.isTradeValid(stock, sDataMsg.tradeTypeCode, sDataMsg.tradeTimeCode)) {
			float tradePrice = sDataMsg.tradePrice;
			Ticker ticker = new Ticker(0, stock, tradePrice, sDataMsg.tradeSize, MarketTimeManager.instance.getMarketTime());
			ticker.aggSide = sDataMsg.aggressorSide;
			this.tickerListeners.tickerChanged(ticker);
			stock.setLastDealPrice(tradePrice);
			stock.setLastDealVolume(sDataMsg.tradeSize);
		} 
	}
	
	private BidAskChange handleExternalMarketSourceSide(Stock stock, Integer amount, Float price, 
			int exchangeCode, Quotes quotes, BidAskChange byValue, Boolean orderBasedLevel2) {
		// Each external source has one slot per side, indexed by its code, and a missing field
		// keeps the slot's stored value. Example: stored 10.0/200 with message price 10.1 and no
		// amount gives 10.1/200, a change. A zero price or amount leaves the slot unchanged.
		NativeQuote quote = quotes.externalQuotesBySource[exchangeCode];
		float quotePrice = price != null ? price : quote.price;
		int quoteAmount = amount != null ? amount : quote.amount;
		if (quotePrice > 0 && quoteAmount > 0 && (quote.price != quotePrice || quote.amount != quoteAmount)) {
			quote.price = quotePrice;
			quote.amount = quoteAmount;
			// The merge source is the full order book for order-based stocks and the layer copy
			// otherwise. The change is reported even when no merge runs.
			if (Tradable.unitedBookActive && stock.getTradingPhase() == TradingPhase.Normal) {
				if (orderBasedLevel2) {
					CHeader<NativeQuote> mgdAuxQuotes = quotes.merge(quotes.auxFullOrderBook, quotes.externalQuotesBySource);
					quotes.reflectFullBookToNQuotes(quotes.nQuotes, mgdAuxQuotes);
				} else {
					CHeader<NativeQuote> mgdAuxQuotes = quotes.merge(quotes.auxQuotesCopyForExternalQuotes, quotes.externalQuotesBySource);
					quotes.reflectFullBookToNQuotes(quotes.nQuotes, mgdAuxQuotes);
				}
			}
			return byValue;
		}
		return BidAskChange.none;
	}
	
	private BidAskChange parseL1ForAuctionIdentification(Tradable tradable, Integer askAmL1, Float askL1, Float bidL1, Integer bidAmL1, float tradePrice, int tradeTypeCode) {
		BidAskChange tradableChange = BidAskChange.none;
		// Crossed means both sides are nonzero and bid ≥ ask, for example bid 100 and ask 99.5.
		if (askL1 != null && bidL1 != null && bidL1 != 0 && askL1 != 0 && bidL1 >= askL1) {
			// A crossed quote in Normal phase within the time windows switches to Auction and
			// clears both books. In TradingBreak with depth > 1, the books are cleared only if the
			// second bid layer still holds an amount. In every case the L1 is then applied to
			// layer 0.
			if (tradable.getTradingPhase().isNormal() && this.isMatchingJapanAuctionTime()) {
				//Guess that the tradable is in opening closing auction, since bid ask is crossing during regular trading hours.
				tradable.setTradingPhase(TradingPhase.Auction);
				this.tradingPhaseListeners.tradingPhaseChanged(tradable);
				if (log.isInfoEnabled()) {
					Date now = new Date(MarketTimeManager.instance.getMarketTime());
					log.info("Identify bid ask crossing in tradable " + tradable.getNameForDisplay() + ", change state to auction, " + DateUtils.dateToString(now, "HH:mm:ss"));
				}
				//Clear the quotes of both sides.
				tradable.getBids().resetNQuotes(tradable.getBids().nQuotes);
				tradable.getAsks().resetNQuotes(tradable.getAsks().nQuotes);
			} else if (tradable.getTradingPhase() == TradingPhase.TradingBreak && tradable.getMarketDepth() > 1) {
				if (tradable.getBids().nQuotes[1].amount > 0) {
					//Clear the quotes of both sides.
					tradable.getBids().resetNQuotes(tradable.getBids().nQuotes);
					tradable.getAsks().resetNQuotes(tradable.getAsks().nQuotes);
				}
			}
			
			tradableChange = processRawBidAsk(tradable, 0, askAmL1, askL1, null, bidL1, bidAmL1, null);
		} else if (tradable.getTradingPhase() == TradingPhase.Auction) {
			tradableChange = processRawBidAsk(tradable, 0, askAmL1, askL1, null, bidL1, bidAmL1, null);
			if (askL1 != null && bidL1 != null && bidL1 != 0 && askL1 != 0 && bidL1 < askL1) {
				boolean auctionEnd = false;
				if (tradable.isOption()) {
					StockOption opt = (StockOption)tradable;
					auctionEnd = auctionEndedForAsset(opt.getBaseAsset(), this.optionsAuctionEndMap);
				}
				else if (tradable.isFuture()) {
					Future future = (Future)tradable;
					auctionEnd = auctionEndedForAsset(future.getBaseAsset(), futuresAuctionEndMap);
				}
				if (auctionEnd) {
					//A non crossing L1 shortly after the auction end of the options or futures market of the same asset
					//means the auction has ended for this tradable too
					tradable.setTradingPhase(TradingPhase.Normal);
					this.tradingPhaseListeners.tradingPhaseChanged(tradable);
					if (log.isInfoEnabled()) {
						Date now = new Date(MarketTimeManager.instance.getMarketTime());
						log.info("Identify bid ask not crossing immediately after auction end in tradable " + tradable.getNameForDisplay() + ", change state to normal, " + DateUtils.dateToString(now, "HH:mm:ss"));
					}
				}
			}
		} else if (tradable.getTradingPhase() == TradingPhase.TradingBreak) {
			tradableChange = processRawBidAsk(tradable, 0, askAmL1, askL1, null, bidL1, bidAmL1, null);
		}
		// A deal seen during Auction ends it: an opening/closing auction trade type ends it for
		// the whole market, and any other deal only for this tradable.
		if (tradable.getTradingPhase() == TradingPhase.Auction && tradePrice != -1) {
			//Identify tradable as Normal according to any deals during auction.
			//Opening and closing auction deal
			if (tradeTypeCode == IDOsakaTradeType.DealInOpeningClosingAuction.id) {
				this.changeTradingPhaseToNormalForAllTradablesInMarket(tradable);
			} else {
				//normal auction deals
				tradable.setTradingPhase(TradingPhase.Normal);
				this.tradingPhaseListeners.tradingPhaseChanged(tradable);
				if (log.isInfoEnabled()) {
					Date now = new Date(MarketTimeManager.instance.getMarketTime());
					log.info("Identify deal in tradable " + tradable.getNameForDisplay() + ", change state to normal, " + DateUtils.dateToString(now, "HH:mm:ss"));
				}
			}
		}	
		
		return tradableChange;
	}
	
	/** Japan exchange */
	private boolean isMatchingJapanAuctionTime() {
		// The hour is taken in the JVM default time zone. Windows: 02:55–02:59, 03:00–08:59 and
		// 15:10–16:29, with starts inclusive and ends exclusive; for example, 15:09 gives false,
		// 15:10 true and 16:30 false.
		DateTime now = new DateTime(MarketTimeManager.instance.getMarketTime());
		int hourOfDay = now.getHourOfDay();
		int minuteOfHour = now.getMinuteOfHour();
		
		if (hourOfDay >= 3 && hourOfDay < 9) {
			return true;
		} else if (hourOfDay == 15 && minuteOfHour >= 10 || hourOfDay == 16 && minuteOfHour < 30) {
			return true;
		} else if (hourOfDay == 2 && minuteOfHour >= 55) {
			return true;
		}
		
		return false;
	}

	/**
	 * Market time of the last opening/closing auction deal per base asset. Written by
	 * changeTradingPhaseToNormalForAllTradablesInMarket and read by auctionEndedForAsset.
	 */
	private Map<BaseAsset, Long> optionsAuctionEndMap = new HashMap<BaseAsset, Long>();
	private Map<BaseAsset, Long> futuresAuctionEndMap = new HashMap<BaseAsset, Long>();
	
	private void markAuctionEndForAsset(BaseAsset baseAsset, Map<BaseAsset, Long> auctionEndMap) {
		auctionEndMap.put(baseAsset, MarketTimeManager.instance.getMarketTime());
	}
	
	private boolean auctionEndedForAsset(BaseAsset baseAsset, Map<BaseAsset, Long> auctionEndMap) {
		Long auctionEndTime = auctionEndMap.get(baseAsset);
		// L1 and L2 messages arrive with different delays; the auction end is accepted up to 1.5 seconds later.
		return auctionEndTime != null && MarketTimeManager.instance.getMarketTime() - auctionEndTime <= 1500;
	}

	/**
	 * Futures affect every future in the future market plus the multi-legs of its base asset;
	 * options affect every option in the options market; anything else affects only itself. Only
	 * tradables in Auction are switched and notified, and the end time is recorded for futures and
	 * options.
	 */
	private void changeTradingPhaseToNormalForAllTradablesInMarket(Tradable tradable) {
		if (tradable.isFuture()) {
			Future future = (Future) tradable;
			FutureMarket futuresMarket = future.getFutureMarket();
			Iterable<Future> tradables = futuresMarket.getAllTradables();
			for (Future currState : tradables) {
				if (currState.getTradingPhase() == TradingPhase.Auction) {
					currState.setTradingPhase(TradingPhase.Normal);
					this.tradingPhaseListeners.tradingPhaseChanged(currState);
				}
			}
			MultiLegMarket mLegMar = futuresMarket.getMarketsManager().getMultiLegMarket(future.getBaseAsset());
			if (mLegMar != null) {
				for (MultiLeg leg : mLegMar.getMultiLegs()) {
					if (leg.getTradingPhase() == TradingPhase.Auction) {
						leg.setTradingPhase(TradingPhase.Normal);
						this.tradingPhaseListeners.tradingPhaseChanged(leg);
					}
				}
			}
			this.markAuctionEndForAsset(future.getBaseAsset(), this.futuresAuctionEndMap);
		} else if (tradable.isOption()) {
			StockOption option = (StockOption) tradable;
			Iterable<StockOption> tradables = option.getStrikeGroup().getOptionsMarket().getAllTradables();
			for (StockOption currState : tradables) {
				if (currState.getTradingPhase() == TradingPhase.Auction) {
					currState.setTradingPhase(TradingPhase.Normal);
					this.tradingPhaseListeners.tradingPhaseChanged(currState);
				}
			}
			this.markAuctionEndForAsset(option.getBaseAsset(), this.optionsAuctionEndMap);
		} else {
			tradable.setTradingPhase(TradingPhase.Normal);
			this.tradingPhaseListeners.tradingPhaseChanged(tradable);
		}
		if (log.isInfoEnabled()) {
			Date now = new Date(MarketTimeManager.instance.getMarketTime());
			log.info("Identify opening closing deal in tradable " + tradable.getNameForDisplay() + ", change state to normal for ALL TRADABLES, " + DateUtils.dateToString(now, "HH:mm:ss"));
		}
	}
	
	private void handleHeartbeat(IDSubscribedDataMsg sDataMsg) {
		// The idle alert has no flag, so it repeats on every heartbeat whose idle count exceeds 1.
		if (sDataMsg.idleCount > 1) {
			PlatformUIUtils.reportErrorMsg("ID is idle for " + sDataMsg.idleCount + " seconds");
			SoundUtil.play(SoundUtil.TRADE_STOP);
		}
		
		if (sDataMsg.msgCount != -1) {
			// The message count must rise strictly between heartbeats. A repeat or a drop alerts
			// once, and the flag is cleared by the next increase.
			if (sDataMsg.msgCount <= msgCounter) {
				if (!msgCounterAlerted) {
					PlatformUIUtils.reportErrorMsg("ID message counter should increase but it is not, last counter=" + msgCounter + ", current counter=" + sDataMsg.msgCount);
					SoundUtil.play(SoundUtil.TRADE_STOP);
					msgCounterAlerted = true;
				}
			} else {
				msgCounterAlerted = false;
			}
			// The stored counter follows the latest value even after an alert, so the next
			// heartbeat is compared against it.
			msgCounter = sDataMsg.msgCount;
		}
		if (sDataMsg.lostBlockCount != -1) {
			// A rise in the lost-block count alerts once, and the flag clears when the count stops
			// rising; for example, 0, 3, 5 alerts only at 3.
			if (sDataMsg.lostBlockCount > lostBlocksCounter) {
				if (!lostBlocksAlerted) {
					PlatformUIUtils.reportErrorMsg("ID lostBlockCount=" + sDataMsg.lostBlockCount);
					lostBlocksAlerted = true;
				}
			} else {
				lostBlocksAlerted = false;
			}
			lostBlocksCounter = sDataMsg.lostBlockCount;
		}
		if (sDataMsg.outbufUsagePercent != -1) {
			// Any nonzero usage alerts once, and the flag clears when usage reports 0.
			if (sDataMsg.outbufUsagePercent > 0) {
				if (!outbufUsageAlerted) {
					PlatformUIUtils.reportErrorMsg("ID outbuf Usage Percent=" + sDataMsg.outbufUsagePercent);
					outbufUsageAlerted = true;
				}
			} else {
				outbufUsageAlerted = false;
			}
		}
	}
}
