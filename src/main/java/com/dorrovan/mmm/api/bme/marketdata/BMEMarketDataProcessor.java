/*
 * Turns FIX 5.0 messages from the BME feed into updates on the tradables held by the markets
 * manager. Full-refresh snapshots go from parseMarketData to handleEntries. There, bid and offer
 * entries update the quote wrappers, trades go to the trade handler, and price and volume
 * statistics are written onto the tradable; events are then dispatched once per message and
 * auction indicative prices are recomputed. TradingSessionStatus sets a phase on every stock for
 * the continuous session and stores per-stock flags in BMETradableExt, which parseSecurityStatus
 * reads later to decide whether a per-security phase applies. subscribeForMarketData must store
 * the resource before messages arrive, because the handlers read markets and listeners through it.
 */
package com.dorrovan.mmm.api.bme.marketdata;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.bme.BMETradableExt;
import com.dorrovan.mmm.api.bme.tradingphase.BMETradingEvent;
import com.dorrovan.mmm.api.bme.tradingphase.BMETradingPhaseIfc;
import com.dorrovan.mmm.api.bme.tradingphase.BMETradingStatus;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionMonitor;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractMarketDataProcessor;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.guards.value.ValueGuardManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.MDEntryType;
import quickfix.field.MsgSeqNum;
import quickfix.field.SendingTime;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.SecurityStatus;
import quickfix.fix50.TradingSessionStatus;

public class BMEMarketDataProcessor extends AbstractMarketDataProcessor implements ConnectionMonitorableFeed {
	private static final Logger log = Logger.getLogger(BMEMarketDataProcessor.class);

	protected AbstractFixResource fixResource;

	/**
	 * Read once when the class loads and passed to every dispatchEventsAndReflectChanges call.
	 */
	private static final int layersForTC = GlobalProperties.getInstance().getBMELayersForTradableChanged();

	/**
	 * parseMarketData reports every snapshot here, including those for unknown symbols, so isValid
	 * reflects message arrival rather than known tradables.
	 */
	FeedMonitor feedMonitor = new FeedMonitor(this);

	/**
	 * Milliseconds subtracted from the header SendingTime; while null, handleEntries leaves the
	 * timestamp's sending time unset.
	 */
	protected Integer spainOffset;

	public BMEMarketDataProcessor() {
		// Each instance registers itself with the connection monitor, which later polls isValid.
		ConnectionMonitor.getInstance().addFeed(this);
	}

	@Override
	public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
		// Only the resource is kept; every handler reads the markets manager and listeners through
		// it.
		this.fixResource = fixResource;
	}

	// Handle market data messages
	@Override
	public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound {
		String securityId = message.getSymbol().getValue();
		// An unknown symbol skips all processing, but the arrival is still counted below.
		Tradable tradable = fixResource.getMarketsManager().getTradable(securityId);
		if (tradable != null) {

			Integer sequenceNumber = message.getHeader().getField(new MsgSeqNum()).getValue();
			// The message sequence number becomes the timestamp's sequence, which handleEntries
			// passes on with each trade.
			BarakTimestamp timestamp = BarakTimestamp.now(sequenceNumber);
			int eventsGroupsNum = message.isSetNoEvents() ? message.getNoEvents().getValue() : 0;
			MarketDataSnapshotFullRefresh.NoEvents eventGroup = new MarketDataSnapshotFullRefresh.NoEvents();
			Float eventPrice = null;
			// FIX repeating groups are 1-based; if several type-205 events appear, the last one's
			// price is kept.
			for (int i = 1; i <= eventsGroupsNum; i++) {
				message.getGroup(i, eventGroup);

				// A type-205 event price is kept as the fallback price for TRADE entries that
				// carry no MDEntryPx.
				if (eventGroup.getEventType().getValue() == 205) {
					eventPrice = (float) eventGroup.getEventPx().getValue();
				}
			}

			// NoMDEntries is read unconditionally, so a snapshot without it throws FieldNotFound
			// before handleEntries' zero check.
			int groupsNum = message.getNoMDEntries().getValue();
			handleEntries(message, groupsNum, tradable, eventPrice, timestamp);
		}
		feedMonitor.messageArrived();
	}

	@Override
	public void parseTradingSessionStatus(TradingSessionStatus message) throws FieldNotFound {
		String sessionId = message.getTradingSessionID().getValue();
		String sessionIdDesc = sessionId;
		boolean isContinuous = false;
		try {
			// A non-numeric id lands in the catch, keeping the raw id as its description; only
			// "100" marks the continuous session.
			switch (Integer.parseInt(sessionId)) {
			case 100:
				sessionIdDesc = "Continuous";
				isContinuous = true;
				break;
			case 101:
				sessionIdDesc = "Fixing";
				break;
			case 102:
				sessionIdDesc = "Block trades";
				break;
			case 103:
				sessionIdDesc = "Special operations";
				break;
			case 104:
				sessionIdDesc = "Positions at Net Asset Value";
				break;
			default:

			}
		} catch (Exception e) {
			// ignore
		}

		String sessionSubId = message.getTradingSessionSubID().getValue();
		String sessionSubIdDesc = sessionSubId;
		TradingPhase tradingPhase = null;
		boolean isClosedAfterAuction = false;
		boolean isSessionContinuous = false;
		try {
			// Sub ids 100, 102 and 201, and unknown or non-numeric ids, leave tradingPhase null,
			// so no phase is broadcast for them.
			switch (Integer.parseInt(sessionSubId)) {
			case 1:
				sessionSubIdDesc = "Pre Trading";
				tradingPhase = TradingPhase.PreTrade;
				break;
			case 2:
				sessionSubIdDesc = "Opening Auction";
				tradingPhase = TradingPhase.Open;
				break;
			case 3:
				sessionSubIdDesc = "Trading";
				tradingPhase = TradingPhase.Normal;
				isSessionContinuous = true;
				break;
			case 4:
				sessionSubIdDesc = "Closing Auction";
				tradingPhase = TradingPhase.Closing;
				break;
			case 5:
				sessionSubIdDesc = "Post Trading";
				tradingPhase = TradingPhase.Closed;
				break;

			case 6:
				sessionSubIdDesc = "Intraday Auction";
				tradingPhase = TradingPhase.Auction;
				break;
			case 100:
				sessionSubIdDesc = "Trading period at closing price";
				break;
			case 101:
				sessionSubIdDesc = "End of closing auction";
				tradingPhase = TradingPhase.Closed;
				isClosedAfterAuction = true;
				break;
			case 102:
				sessionSubIdDesc = "Calculation of closing prices";
				break;
			case 201:
				sessionSubIdDesc = "Publication of previous day special operations";
				break;
			case 202:
				sessionSubIdDesc = "Not started";
				tradingPhase = TradingPhase.Closed;
				break;
			case 203:
				sessionSubIdDesc = "Open";
				tradingPhase = TradingPhase.Normal;
				break;
			case 204:
				sessionSubIdDesc = "Closed";
				tradingPhase = TradingPhase.Closed;
				break;
			default:
			}
		} catch (Exception e) {
			// ignore
		}

		// Phases are broadcast only for the continuous session and only when the sub id maps to a
		// phase.
		if (isContinuous && tradingPhase != null) {

			log.info("BME trading phase changed , new trading phase: " + tradingPhase);
			log.info("TradingSessionStatus message: " + message);
			// A normal phase is skipped for stocks that are closed, on break, in the opening
			// auction or in a volatility interruption, while any non-normal phase is always
			// applied; e.g. a stock in TradingBreak receiving Normal keeps its phase, but one
			// receiving Closing is switched. Both ext flags are set for every stock either way, so
			// a later session message clears them again.
			for (Stock stock : this.fixResource.getMarketsManager().getStockMarket().getAllTradables()) {
				// set trading phase for continuous stocks
				if ((!stock.getTradingPhase().isClosed() && !stock.getTradingPhase().equals(TradingPhase.TradingBreak)
						&& !stock.getTradingPhase().equals(TradingPhase.Open)
						&& !stock.getTradingPhase().equals(TradingPhase.VolatilityInteruption))
						|| (!tradingPhase.isNormal())) {
					stock.setTradingPhase(tradingPhase);
					this.fixResource.getListeners().tradingPhaseChange.tradingPhaseChanged(stock);
				} else
					log.warn("Received normal trading phase for all continuous stocks, but stock " + stock.getStringID()
							+ " is closed or on break so ignoring for this one");

				((BMETradableExt) stock.ext).isClosedAfterAuction = isClosedAfterAuction;
				((BMETradableExt) stock.ext).isSessionContinuous = isSessionContinuous;
			}
		}

		// The status only feeds the description reported below; code 6 reads Text, which throws
		// FieldNotFound if absent, and unknown codes report an empty string.
		int status = message.getTradSesStatus().getValue();
		String statusStr = "";
		switch (status) {
		case 1:
			statusStr = "Halted";
			break;
		case 2:
			statusStr = "Open";
			break;
		case 3:
			statusStr = "Closed";
			break;
		case 4:
			statusStr = "PreOpen";
			break;
		case 5:
			statusStr = "PreClose";
			break;
		case 6:
			statusStr = "Request rejected, error=" + message.getText().getValue();
			break;
		default:
			break;
		}

		PlatformUIUtils.reportInfoMsg("TradingSessionStatus: status=" + statusStr + ", sessionId=" + sessionIdDesc + ", sessionSubId=" + sessionSubIdDesc);
	}

	@Override
	public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound {
		// Security status can arrive before subscription; without a resource the message is
		// dropped.
		if (fixResource == null || fixResource.getMarketsManager() == null)
			return;

		final String symbol;
		final Tradable tradable;
		// symbol is assigned inside the condition; a missing or unknown symbol ignores the whole
		// message.
		if (message.isSetSymbol() && (tradable = fixResource.getMarketsManager().getTradable(symbol = message.getSymbol().getValue())) != null) {

			if (tradable.isStock()) {
				Stock stock = (Stock) tradable;
				// NoEvents is optional; without it no event groups are read.
				int groupsNum = message.isSetNoEvents() ? message.getNoEvents().getValue() : 0;
				SecurityStatus.NoEvents group = new SecurityStatus.NoEvents();
				for (int i = 1; i <= groupsNum; i++) {
					message.getGroup(i, group);
					int eventType = group.getEventType().getValue();
					// The event text holds the percentage as a float string; a malformed value
					// throws NumberFormatException out of the handler. With info logging on, every
					// receipt is logged; otherwise only changed values are logged, at error level.
					if (eventType == 101 /* Static range */) {
						float staticRangePercent = Float.parseFloat(group.getEventText().getValue());
						float oldRange = stock.getStaticRangePercent();
						stock.setStaticRangePercent(staticRangePercent);
						if (log.isInfoEnabled()) {
							Date now = new Date(MarketTimeManager.instance.getMarketTime());
							log.info("Stock " + stock.getId() + " staticRangePercent=" + staticRangePercent + ", time=" + DateUtils.dateToString(now, "HH:mm:ss"));
						} else if (staticRangePercent != oldRange)
							log.error("Stock " + stock.getId() + " staticRangePercent=" + staticRangePercent);
					}
				}
				// LastPx carries the static price; it is set and logged only when it differs from
				// the stored value.
				if (message.isSetLastPx()) {
					double staticPrice = message.getLastPx().getValue();
					double oldStaticPrice = stock.getStaticPrice();
					if (staticPrice != oldStaticPrice) {
						stock.setStaticPrice(staticPrice);
						log.error("Stock " + stock.getId() + " staticPrice=" + staticPrice);
					}
				}
			}

			BMETradingStatus tradingStatus = BMETradingStatus.getPhase(message.getSecurityTradingStatus().getValue());
			log.info("Received trading status for " + symbol + ": " + tradingStatus);
			BMETradingEvent phase = null;
			// tag 1174: trading event
			if (message.isSetField(1174)) {
				String tradingEvent = message.getField(new StringField(1174)).getValue();
				phase = BMETradingEvent.getPhase(tradingEvent);
				log.info("Received trading event for " + symbol + ": " + tradingEvent + ", phase: " + phase);
			}

			// don't set trading phase once the closing auction has ended
			if (((BMETradableExt) tradable.ext).isClosedAfterAuction)
				return;

			// don't set 'ready to trade' for non-continuous stocks
			if (tradingStatus == BMETradingStatus.ReadyToTrade && !((BMETradableExt) tradable.ext).isSessionContinuous)
				return;

			// When both are present, the trading event wins over the security trading status.
			BMETradingPhaseIfc phaseToUse = (phase != null ? phase : tradingStatus);
			if (phaseToUse != null && phaseToUse.getTradingPhase() != null) {
				log.info("BME trading phase changed for tradable : " + tradable.getId() + ", new trading phase: " + phaseToUse.getTradingPhase());
				log.info("SecurityStatus message: " + message);
				TradingPhase tradingPhase = phaseToUse.getTradingPhase();
				// Unavailable-for-trade together with a halt reason is treated as an auction
				// instead of the mapped phase.
				if (tradingStatus.equals(BMETradingStatus.UnavailableForTrade) && message.isSetHaltReason()) {
					tradingPhase = TradingPhase.Auction;
					log.error("BME : Changed trading phase for tradable : " + tradable.getId() + ", new trading phase: " + tradingPhase);
				}
				tradable.setTradingPhase(tradingPhase);
				// Listeners are notified only after the new phase is stored on the tradable.
				this.fixResource.getListeners().tradingPhaseChange.tradingPhaseChanged(tradable);
			}
		}
	}

	/**
	 * One group instance is shared by all calls; each getGroup overwrites its fields.
	 */
	final MarketDataSnapshotFullRefresh.NoMDEntries group = new MarketDataSnapshotFullRefresh.NoMDEntries();

	private void handleEntries(Message message, int groupsNum, Tradable tradable, Float eventPrice, BarakTimestamp timestamp) throws FieldNotFound {
		// An empty snapshot returns before dispatch and before the auction indicative update.
		if (groupsNum == 0)
			return;

		if (spainOffset != null) {
			Date exchangeDate = message.getHeader().getField(new SendingTime()).getValue();
			Long sendingTime = exchangeDate.getTime() - spainOffset;
			// Milliseconds are scaled to nanoseconds; e.g. a SendingTime of 5000 ms with an offset
			// of 1000 gives 4,000,000,000.
			timestamp.setSendingTime(sendingTime * 1000000l);
		}

		for (int i = 1; i <= groupsNum; i++) {
			message.getGroup(i, group);
			char entryType = group.getMDEntryType().getValue();
			// A missing price stays null, while missing size and order count become 0.
			Float price = (group.isSetMDEntryPx() ? (float) group.getMDEntryPx().getValue() : null);
			int amount = (group.isSetMDEntrySize() ? (int) group.getMDEntrySize().getValue() : 0);
			int orders = (group.isSetNumberOfOrders() ? group.getNumberOfOrders().getValue() : 0);

			switch (entryType) {
			case MDEntryType.BID:
			case MDEntryType.OFFER:
				// MDPriceLevel is 1-based and the quote wrapper receives 0-based levels, so level
				// 1 becomes 0; an absent level passes null.
				Integer level = (group.isSetMDPriceLevel() ? group.getMDPriceLevel().getValue() - 1 : null);
				// A zero size deletes the level; any other size overwrites it.
				UpdateAction action = (amount == 0 ? UpdateAction.Delete : UpdateAction.Overlay);

				QuotesManager.getWrapper((MDEntryType.BID == entryType ? BidAsk.bid : BidAsk.ask)).updateQuotes(qmd, tradable, action, level, price, amount, orders);
				break;
			case MDEntryType.TRADE:
				if (price == null) {
					// A trade without its own price takes the type-205 event price from
					// parseMarketData, which may also be null.
					price = eventPrice;
				}
				// Trades need a price and a positive size; a trade without a session id is also
				// treated as continuous.
				if (price != null && amount > 0) {

					// only accept trades of the continuous session
					if (!group.isSetTradingSessionID() || group.getTradingSessionID().getValue().equals("100"))
						QuotesManager.handleTrade(fixResource.getListeners().tickerChange, tradable, price, amount, timestamp.exchangeTimestamp.getSequence(), timestamp, null);
				}
				break;

			// The opened flag stops later opening-auction indicative updates below; base and last
			// deal prices are only filled when still zero.
			case MDEntryType.OPENING_PRICE:
				if (price != null) {
					log.info("Received opening price for " + tradable.getStringID() + " = " + price);
					if (tradable.isStock()) {
						((Stock) tradable).setOpeningPrice(price);
						((BMETradableExt) tradable.ext).opened = true;
					}
					if (tradable.getBasePrice() == 0F) {
						tradable.setBasePrice(price);
						if (tradable.getLastDealPrice() == 0F)
							tradable.setLastDealPrice(price);
					}
					// distribution handled below
				}
				break;
			// The closed flag stops later closing-auction indicative updates; a missing price is
			// stored as 0 and is always kept as last settlement.
			case MDEntryType.SETTLEMENT_PRICE:
				log.info("Received settlement price for " + tradable.getStringID() + " = " + price);
				((BMETradableExt) tradable.ext).closed = true;

				if (price == null)
					price = 0F;

				if (tradable.getBasePrice() == 0F) {
					tradable.setBasePrice(price);
					if (tradable.getLastDealPrice() == 0F)
						tradable.setLastDealPrice(price);
				}
				// a settlement arriving after the base price is set is only reported
				else {
					PlatformUIUtils.reportInfoMsg("New settlement for tradable " + tradable.getName() + ": " + price + ", ignoring");
				}
				tradable.setLastSettlement(price);
				// distribution handled below
				break;
			case MDEntryType.TRADING_SESSION_HIGH_PRICE:
				if (price != null) {
					tradable.setHighDailyPrice(price);
					// distribution handled below
				}
				break;
			case MDEntryType.TRADING_SESSION_LOW_PRICE:
				if (price != null) {
					tradable.setLowDailyPrice(price);
					// distribution handled below
				}
				break;
			case MDEntryType.TRADE_VOLUME:
				// distribution handled below
				tradable.setVolume(amount);
				// Volume value is the size times the phase-dependent last price, rounded; e.g.
				// 1000 at 12.5 gives 12500.
				if (tradable.isStock())
					((Stock) tradable).setVolumeValue(Math.round(amount * tradable.getLastPriceByPhase()));
				break;

			// Unlike opening and settlement prices, this always overwrites the base price and
			// counts toward the all-base-prices check.
			case 'M': // prior settlement price
				if (price != null) {
					log.info("Received prior settlement price (base price) for " + tradable.getStringID() + " = " + price);
					tradable.setBasePrice(price);
					basePriceReceived(tradable);
					// distribution handled below
				}
				break;
			}
		}
		// Events are dispatched once per snapshot, after every entry has been applied.
		QuotesManager.dispatchEventsAndReflectChanges(this.fixResource.getListeners(), tradable, timestamp, layersForTC);

		if (tradable.isStock()) {
			// update auction indicative data on auction phase
			Stock stock = (Stock) tradable;

			TradingPhase tradingPhase = stock.getTradingPhase();
			// Closing, opening and mid-day auction phases decide which indicative price to keep; a
			// null phase matches none.
			boolean isForClosing = tradingPhase != null && tradingPhase.isClosing();
			boolean isForOpening = tradingPhase != null && (tradingPhase == TradingPhase.PreTrade || tradingPhase == TradingPhase.Open);
			boolean isForOpeningMidDay = tradingPhase != null && (tradingPhase == TradingPhase.Auction || tradingPhase == TradingPhase.VolatilityInteruption);

			// Opening data is recomputed only until an opening price arrives and closing data only
			// until a settlement arrives, while mid-day auctions always recompute.
			if (((isForOpening && !((BMETradableExt) tradable.ext).opened) || (isForClosing && !((BMETradableExt) tradable.ext).closed)
					|| isForOpeningMidDay)) {
				float spread = tradable.getAsk() - tradable.getBid();
				float indicativePrice;
				int volume;
				// Equal bid and ask give a matching price; an open spread has no match,
				// so a reference price is used with zero volume. E.g. bid 10.5, ask 10.5, 300 bid
				// and 200 ask gives price 10.5 and volume 200. A crossed book gives zero price and volume.
				if (spread > 0) {
					// With an open spread, closing and mid-day auctions fall back to the last deal
					// price and the opening auction falls back to the base price.
					indicativePrice = (isForClosing || isForOpeningMidDay ? tradable.getLastDealPrice() : tradable.getBasePrice());
					volume = 0;
				} else if (spread == 0) {
					indicativePrice = tradable.getBid();
					volume = Math.min(tradable.getBidAmount(), tradable.getAskAmount());
				} else {
					indicativePrice = 0;
					volume = 0;
				}

				// Closing results go to the closing fields; opening and mid-day results share the
				// opening fields.
				if (isForClosing) {
					stock.setClosingPrice(indicativePrice);
					stock.setClosingVolume(volume);
				} else {
					// opening/intra auction
					stock.setOpeningPrice(indicativePrice);
					stock.setOpeningVolume(volume);
				}
			}
		}
	}

	@Override
	public String getID() {
		// Identifies this feed to the connection monitor.
		return "BME";
	}

	@Override
	public ConnectionStatus isValid() {
		return feedMonitor.isValid();
	}

	@Override
	public FeedHandlerType getFeedHandlerType() {
		// Type reported for this feed handler, tagged with the "fixBME" suffix.
		return new FeedHandlerType.FeedHandlerTypeWithSuffix("fixBME");
	}

	/**
	 * Stocks that have received a prior settlement price; the set ignores duplicates and is never
	 * cleared here.
	 */
	private Set<Tradable> stocksWithBasePrice = new HashSet<>();

	/**
	 * Records a received base price; once all stocks have one, notifies listeners and resets value guards.
	 */
	private void basePriceReceived(Tradable tradable) {
		if (tradable.isStock()) {
			stocksWithBasePrice.add(tradable);
			// Fires when the distinct count reaches the stock market's tradable count; after that,
			// each further base price for an already counted stock keeps the sizes equal and fires
			// again.
			if (stocksWithBasePrice.size() == fixResource.getMarketsManager().getStockMarket().getTradableCount()) {
				log.info("Received all base prices");
				recalculateIndexBasePrice();
				resetValueGuardsIfNeeded();
			}
		}
	}

	/**
	 * Notifies listeners that stock base prices changed.
	 */
	private void recalculateIndexBasePrice() {
		// Listeners are told that stock base prices changed.
		fixResource.getListeners().fixDataListener.stockBasePricesChanged();
	}

	/**
	 * Read once when the class loads; when false, guards are never reset here.
	 */
	private static final boolean useValueGuards = GlobalProperties.getInstance().shouldCreateValueGuards();

	private void resetValueGuardsIfNeeded() {
		// clear value guards
		if (useValueGuards)
			ValueGuardManager.getInstance().resetAll();
	}

}
