/*
 * Turns MEFF FIX messages into updates on the markets held by the subscribed fix resource.
 * subscribeForMarketData must run first: it stores fixResource and fixDataProcessor, loads saved
 * base prices, requests market data for one tradable per market, and starts a five-minute
 * base-price save. Snapshot messages then go through parseMarketData into handleEntries, which
 * updates quotes, trades and daily prices and dispatches the changes through QuotesManager.
 * Session and security status messages set trading phases on futures, options and multi-legs. IOI
 * messages are passed to RFQ listeners on a single worker thread, and sending times can be pushed
 * to the K300 MarketTimeManager. The FIX group and header field objects are reused buffers that
 * each read overwrites, so parsing calls that share them must not overlap.
 */
package com.dorrovan.mmm.api.meff.marketdata;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.header.Node;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionMonitor;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.fix.feedhandler.FixFeedHandler;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractMarketDataProcessor;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.meff.MEFFBaseAssetExtension;
import com.dorrovan.mmm.api.meff.RequestForQuoteListener;
import com.dorrovan.mmm.api.meff.fixdata.MEFFFixDataProcessor;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.SimpleSuspender;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MsgSeqNum;
import quickfix.field.SendingTime;
import quickfix.fix50.IOI;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.NetworkCounterpartySystemStatusResponse;
import quickfix.fix50.SecurityStatus;
import quickfix.fix50.TradingSessionStatus;

/**
 * Handles MEFF MarketData.
 *
 * Also notifies the K300 MarketTimeManager about the time.
 */
public class MEFFMarketDataProcessor extends AbstractMarketDataProcessor implements ConnectionMonitorableFeed {
	private static final Logger log = Logger.getLogger(MEFFMarketDataProcessor.class);

	/**
	 * A single-thread executor that handles RFQ (Request for Quote) requests
	 * off the message processing thread.
	 */
	private final ExecutorService rfqExecutor = Executors.newFixedThreadPool(1);

    /**
     * Both layer counts are read once, at class load, from GlobalProperties and are passed
     * unchanged to QuotesManager.dispatchEventsAndReflectChanges after every snapshot.
     */
    private static final int layersForTC = GlobalProperties.getInstance().getMEFFLayersForTradableChanged();
    private static final int layersForIC = GlobalProperties.getInstance().getMEFFLayersForImpliedChanged();
	/**
	 * Null until subscribeForMarketData runs; parseTradingSessionStatus and parseSecurityStatus
	 * check for null, but parseMarketData and parseIOIMessage dereference it directly.
	 */
	protected AbstractFixResource fixResource;
    /**
     * Told of every snapshot through messageArrived in parseMarketData; isValid reports its state
     * as this feed's connection status.
     */
    FeedMonitor feedMonitor = new FeedMonitor(this);

	/**
	 * The same file name is used for the load in preSubscription and the periodic save in
	 * postSubscription, so prices saved on one day are loaded on the next subscription.
	 */
	private static final String basePricesFileName = "MEFFBasePrices.txt";

	protected MEFFFixDataProcessor fixDataProcessor;

	/**
	 * Registration happens at construction, before any subscription, so isValid may be queried
	 * while fixResource is still null; it only touches feedMonitor.
	 */
	public MEFFMarketDataProcessor() {
		ConnectionMonitor.getInstance().addFeed(this);
	}

	/**
	 * The order matters: base prices are loaded before any market-data request goes out, so
	 * snapshot handling sees the loaded base prices. The session and network status requests
	 * follow, and the save timer starts last. The cast throws ClassCastException unless the
	 * resource's data processor is a MEFFFixDataProcessor.
	 */
	@Override
	public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
		this.fixResource = fixResource;
		this.fixDataProcessor = (MEFFFixDataProcessor) fixResource.getFixDataProcessor();
		preSubscription();
		subscribeForTradables(fixResource);

		// A null message from the active protocol means nothing is sent or logged for that
		// request; the same holds for the network status request below.
		Message message = fixResource.getActiveProtocol().tradingSessionStatusRequest();
		if (message != null) {
			fixResource.sendMessage(message);
			log.info(message);
		}

		message = fixResource.getActiveProtocol().networkSystemStatusRequest();
		if (message != null) {
			fixResource.sendMessage(message);
			log.info(message);
		}

		postSubscription();
	}
	
	/**
	 * Only one tradable per market is requested. getFirstStrikeGroup is dereferenced without a
	 * check, so every options market must have a first strike group. An empty strike group is
	 * skipped here, while empty future and multi-leg markets pass null on and are filtered in
	 * sendMarketDataRequest.
	 */
	protected void subscribeForTradables(AbstractFixResource fixResource) {
		// market data for 1st option of each set:
		for (OptionsMarket optionsMarket : fixResource.getMarketsManager().getOptionsMarkets()) {
			StrikeGroup strikeGroup = optionsMarket.getFirstStrikeGroup();
			StockOption option = strikeGroup.getOptions().size() > 0 ? strikeGroup.getOptions().iterator().next() : null;
			if (option != null) {
				sendMarketDataRequest(fixResource, option);
			}
		}

		// market data for 1st future of each set:
		for (FutureMarket futureMarket : fixResource.getMarketsManager().getFutureMarkets()) {
			// Null when the market has no futures; sendMarketDataRequest does nothing for a null
			// tradable.
			Future future = futureMarket.getFutures().size() > 0 ? futureMarket.getFutures().iterator().next() : null;
			sendMarketDataRequest(fixResource, future);
		}

		// market data for 1st MultiLegs of each set:
		for (MultiLegMarket legMarket : fixResource.getMarketsManager().getMultiLegMarkets()) {
			MultiLeg multiLeg = legMarket.getMultiLegs().size() > 0 ? legMarket.getMultiLegs().iterator().next() : null;
			sendMarketDataRequest(fixResource, multiLeg);
		}
	}

	/**
	 * Loaded prices take priority over the exchange: handleEntries only sets a base price from
	 * opening or settlement entries while getBasePrice() is still 0.
	 */
	protected void preSubscription() {
		FeedHandler.loadBasePrices(fixResource.getMarketsManager(), basePricesFileName);
	}

	protected void postSubscription() {
		// Every five minutes, save the base prices of futures and multi-legs
		// for the next trading day.
		int fiveMinutes = 5 * 60 * 1000;
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				// The predicate limits the save to futures and multi-legs, so option and stock
				// base prices are never written by this timer.
				FeedHandler.saveBasePricesForTomorrow(fixResource.getMarketsManager(), basePricesFileName, new Predicate<Tradable>() {
					@Override
					public boolean evaluate(Tradable t) {
						return t.isFuture() || t.isMultiLeg();
					}
				}, true);
			}
		}, fiveMinutes, fiveMinutes);
	}


	/**
	 * marketDataRequest takes a list, so the single tradable is wrapped in a one-element list. A
	 * null tradable, or a null message from the protocol, sends nothing.
	 */
	protected void sendMarketDataRequest(AbstractFixResource fixResource, Tradable tradable) {
		if (tradable != null) {
			ArrayList<Tradable> tradables = new ArrayList<Tradable>();
			tradables.add(tradable);

			Message message = fixResource.getActiveProtocol().marketDataRequest(tradables);
			if (message != null) {
				fixResource.sendMessage(message);
			}
		}
	}


	/**
	 * Fixed at class load from whether the K300 feed source is live. It gates the applyMEFFTime
	 * call in parseMarketData and is checked again inside applyMEFFTime.
	 */
	private static final boolean applyMarketTime = GlobalProperties.getInstance().getK300FeedSource().isLive();
	/**
	 * Reused for every event group read in parseMarketData; each getGroup call overwrites its
	 * contents.
	 */
	private  MarketDataSnapshotFullRefresh.NoEvents eventGroup = new MarketDataSnapshotFullRefresh.NoEvents();

	/**
	 * A symbol not found in the markets manager skips all entry handling, but the time update, the
	 * feed monitor notification and the sequence bookkeeping below still run for that message.
	 */
	@Override
	public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound {
		String securityId = message.getSymbol().getValue();
		Tradable tradable = fixResource.getMarketsManager().getTradable(securityId);
		if (tradable != null) {
			Integer sequenceNumber = message.getHeader().getField(msgSeqNum).getValue();
			Long exchangeTime = message.getHeader().getField(sendingTime).getValue().getTime();

			// The sending time comes in milliseconds and is multiplied by 1,000,000. For example,
			// 1,500 ms becomes 1,500,000,000, which is the same instant in nanoseconds.
			BarakTimestamp timestamp = BarakTimestamp.now(sequenceNumber, null, null, null, exchangeTime * 1000000L);

			// If several event groups carry type 205, the last one wins; with none, eventPrice
			// stays null and trades without a price are later dropped.
			int eventsGroupsNum = message.isSetNoEvents() ? message.getNoEvents().getValue() : 0;
			final Float eventPrice;
			Float _eventPrice1 = null;
			for (int i = 1; i <= eventsGroupsNum; i++) {
				message.getGroup(i, eventGroup);
				// event type 205: settlement price event
				if (eventGroup.getEventType().getValue() == 205) {
					_eventPrice1 = (float) eventGroup.getEventPx().getValue();
				}
			}
			eventPrice = _eventPrice1;

			// NoMDEntries is read without an isSet check, so a snapshot without it throws
			// FieldNotFound before handleEntries runs.
			int groupsNum = message.getNoMDEntries().getValue();
			handleEntries(message, groupsNum, tradable, eventPrice, timestamp);

		}

		if (applyMarketTime) {
			applyMEFFTime(message);
		}

		// Called for every snapshot, including ones whose symbol is unknown, so feed liveness does
		// not depend on the instrument being loaded.
		feedMonitor.messageArrived();

        // Fields 1180 and 1181 are forwarded to the data processor only when both are present, the
        // first read as a string and the second as an int.
        if (message.isSetField(1180) && message.isSetField(1181)) {
            fixDataProcessor.setLastApplIDAndSeq(message.getString(1180), message.getInt(1181));
        }
	}

	/**
	 * Applies session-level trading phases to the IBEX35 futures and reports
	 * the trading session status.
	 */
	@Override
	@SuppressWarnings("unused")
	public void parseTradingSessionStatus(final TradingSessionStatus message) throws FieldNotFound {
		// The session ID, sub ID and status are all read without isSet checks, so a message
		// missing any of them throws FieldNotFound before anything is applied or reported.
		String tradingSessionId = message.getTradingSessionID().getValue();
		String tradingSessionSubId = message.getTradingSessionSubID().getValue();
		// Stays empty for status values other than 1 to 6, and the message is still reported with
		// an empty status.
		String statusString = "";

		switch (message.getTradSesStatus().getValue()) {
			case 1:
				statusString = "Halted";
				break;
			case 2:
				statusString = "Open";
				break;
			case 3:
				statusString = "Closed";
				break;
			case 4:
				statusString = "PreOpen";
				break;
			case 5:
				statusString = "PreClose";
				break;
			case 6:
				statusString = "Request rejected, error=" + (message.getText().getValue());
				break;
		}

		// On trading session "100", map the session sub ID to a trading phase
		// and apply it to all IBEX35 futures.
		if (fixResource != null && fixResource.getMarketsManager() != null && tradingSessionId.equals("100")) {
			// Only IBEX35 futures are touched; a missing IBEX35 future market leaves all phases
			// unchanged, but the status is still reported.
			FutureMarket futureMarket = fixResource.getMarketsManager().getFutureMarket(TABaseAsset.IBEX35);
			if (futureMarket != null) {
				TradingPhase newTradingPhase = null;
				// Sub IDs other than 1, 2, 3 and 6 leave newTradingPhase null, so no future
				// changes phase.
				if (tradingSessionSubId.equals("1")) newTradingPhase = TradingPhase.PreTrade;
				else if (tradingSessionSubId.equals("2")) newTradingPhase = TradingPhase.Open;
				else if (tradingSessionSubId.equals("3")) newTradingPhase = TradingPhase.Normal;
				else if (tradingSessionSubId.equals("6")) newTradingPhase = TradingPhase.Auction;
				if (newTradingPhase != null) {
					for (Future future : futureMarket.getFutures()) {
						// For example, with the Manager feed source and a future currently in
						// Open, sub ID "3" moves it to Auction rather than Normal; a later "3"
						// then finds it in Auction and sets Normal.
						if (K300FeedSource.Manager.equals(GlobalProperties.getInstance().getK300FeedSource())
								&& future.getTradingPhase().equals(TradingPhase.Open) && newTradingPhase.equals(TradingPhase.Normal)) {
							// with the K300 Manager feed, go from Open to
							// Auction instead of directly from Open to Normal
							future.setTradingPhase(TradingPhase.Auction);
						} else {
							future.setTradingPhase(newTradingPhase);
						}
						// The listener fires for every IBEX35 future, even when its phase did not
						// actually change.
						fixResource.getListeners().tradingPhaseChange.tradingPhaseChanged(future);
					}
				}
			}
		}

		PlatformUIUtils.reportInfoMsg("Trading status changes, status=" + statusString + ", sessionId=" + tradingSessionId + ", sessionSubId=" + tradingSessionSubId);
	}

	@Override
	public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound {
		if (fixResource != null && fixResource.getMarketsManager() != null) {
			try {
				Tradable tradable = null;
				Map<TradableType, BaseAsset> tradables = null;
				TradableType tradableType = null;
				String expiryMonth = null;
				int expiryYear = -1;

				// A "[N/A]" symbol is treated as absent, so the message falls back to the
				// base-asset lookups.
				if (message.isSetSymbol() && !message.getSymbol().getValue().equals("[N/A]")) {
					tradable = fixResource.getMarketsManager().getTradable(message.getSymbol().getValue());
				}
				if (message.isSetSecurityID()) {
					tradables = MEFFBaseAssetExtension.symbolToBaseAsset.get(message.getSecurityID().getValue());
				}
				// When both the security ID and field 1151 are set, the 1151 lookup replaces the
				// security ID result.
				if (message.isSetField(1151)) {
					String key = message.getString(1151);
					tradables = MEFFBaseAssetExtension.productToBaseAsset.get(key);
				}
				// The CFI code is preferred over SecurityType. "FF" is tested before "O" and "FM",
				// so each prefix maps to exactly one type, and an unmatched code leaves
				// tradableType null.
				if (message.isSetCFICode()) {
					String cfiCode = message.getCFICode().getValue();
					if (cfiCode.startsWith("FF")) tradableType = TradableType.future;
					else if (cfiCode.startsWith("O")) tradableType = TradableType.option;
					else if (cfiCode.startsWith("FM")) tradableType = TradableType.multiLeg;
				} else if (message.isSetSecurityType()) {
					String type = message.getSecurityType().getValue();
					if (type.equals("F")) tradableType = TradableType.future;
					else if (type.equals("O")) tradableType = TradableType.option;
					else if (type.equals("R")) tradableType = TradableType.multiLeg;
				}
				// MaturityMonthYear is split by position: the first four characters give the year,
				// and the remainder is a month number turned into a Month enum name. That name is
				// later compared against the tradables' month strings.
				if (message.isSetMaturityMonthYear()) {
					String date = message.getMaturityMonthYear().getValue();
					int month = Integer.parseInt(date.substring(4));
					Month m = Month.fromId(month);
					expiryMonth = m.name();
					expiryYear = Integer.parseInt(date.substring(0, 4));
				}

				// Nothing is applied unless at least one of the symbol, the base-asset map or the
				// tradable type was found.
				if (tradable != null || tradables != null || tradableType != null) {
					MEFFMarketPhase newMarketPhase = MEFFMarketPhase.getPhase(message.getSecurityTradingStatus().getValue());
					// desc is used only in messages: the tradable ID if a symbol matched, else the
					// base asset for the type (or the map's first entry), else the type name.
					String desc = tradable != null ? tradable.getStringID() : tradables != null ? tradableType != null ? tradables.get(
							tradableType).getName() : tradables.values().iterator().next().getName() : tradableType.name();
					// Two ignore cases: a status code unknown to MEFFMarketPhase, and a known
					// phase that maps to no TradingPhase.
					if (newMarketPhase == null) {
						PlatformUIUtils.reportInfoMsg("Received unknown trading phase for tradable " + desc + ", ignoring");
					} else if (newMarketPhase.getTradingPhase() == null) {
						PlatformUIUtils.reportInfoMsg("Received " + newMarketPhase.name() + " trading phase for tradable " + desc + ", ignoring");
					} else {
						if (newMarketPhase == MEFFMarketPhase.FastMarket) {
							PlatformUIUtils.reportErrorMsg("************ From MEFF Exchange: Fast Market");
						}
						// A matched symbol takes precedence, and only that one tradable changes.
						// Otherwise every base asset in the map is handled, or just the one for
						// the given type.
						if (tradable != null) { // we got symbol
							tradable.setTradingPhase(newMarketPhase.getTradingPhase());
							fixResource.getListeners().tradingPhaseChange.tradingPhaseChanged(tradable);
						} else if (tradables != null) { // we got base assets
							if (tradableType != null) {
								BaseAsset baseAsset = tradables.get(tradableType);
								if (baseAsset != null) {
									handleTradingPhaseChangedForBaseAssetAndType(tradableType, newMarketPhase, baseAsset, expiryMonth, expiryYear);
								}
							} else {
								for (TradableType type : tradables.keySet()) {
									handleTradingPhaseChangedForBaseAssetAndType(type, newMarketPhase, tradables.get(type), expiryMonth, expiryYear);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including number parsing failures from the maturity field, is
				// reported with the whole message and not rethrown.
				PlatformUIUtils.reportErrorMsg("MEFF: Could not handle SecurityStatus message, report to a programmer: " + message, e);
			}
		}
	}

	/**
	 * With expiryMonth null, every tradable of the type under the base asset changes phase.
	 * Otherwise only those matching both month name and year do; a multi-leg matches if any of its
	 * month settings does.
	 */
	private void handleTradingPhaseChangedForBaseAssetAndType(TradableType tradableType, MEFFMarketPhase newMarketPhase, BaseAsset baseAsset,
			String expiryMonth, int expiryYear) {

		switch (tradableType) {
			case option:
				OptionsMarket optionsMarket = fixResource.getMarketsManager().getOptionsMarket(baseAsset);
				if (optionsMarket != null) {
					for (StockOption option : optionsMarket.getAllTradables()) {
						if (expiryMonth == null || option.getMonth().equals(expiryMonth) && option.getStrikeGroup().getYear() == expiryYear) {
							option.setTradingPhase(newMarketPhase.getTradingPhase());
							fixResource.getListeners().tradingPhaseChange.tradingPhaseChanged(option);
						}
					}
				}
				break;
			case future:
				FutureMarket futureMarket = fixResource.getMarketsManager().getFutureMarket(baseAsset);
				if (futureMarket != null) {
					for (Future future : futureMarket.getAllTradables()) {
						if (expiryMonth == null || future.getMonthSettings().getMonth().equals(expiryMonth) && future.getYear() == expiryYear) {
							future.setTradingPhase(newMarketPhase.getTradingPhase());
							fixResource.getListeners().tradingPhaseChange.tradingPhaseChanged(future);
						}
					}
				}
				break;
			case multiLeg:
				MultiLegMarket multiLegMarket = fixResource.getMarketsManager().getMultiLegMarket(baseAsset);
				if (multiLegMarket != null) {
					for (MultiLeg multiLeg : multiLegMarket.getAllTradables()) {
						if (expiryMonth == null) {
							multiLeg.setTradingPhase(newMarketPhase.getTradingPhase());
							fixResource.getListeners().tradingPhaseChange.tradingPhaseChanged(multiLeg);
						} else {
							boolean found = false;
							for (MonthSettingsImpl monthSettings : multiLeg.getMonthSettings()) {
								// Month settings hold the year as a string, so it is parsed before
								// comparing it with the int expiryYear.
								if (monthSettings.getMonth().equals(expiryMonth) && Integer.parseInt(monthSettings.getYear()) == expiryYear) {
									found = true;
								}
							}
							if (found) {
								multiLeg.setTradingPhase(newMarketPhase.getTradingPhase());
								fixResource.getListeners().tradingPhaseChange.tradingPhaseChanged(multiLeg);
							}
						}
					}
				}
		}
	}

    /**
     * Shared by all instances, as are the two header field objects below; each read fills them in
     * place.
     */
    static final MarketDataSnapshotFullRefresh.NoMDEntries group = new MarketDataSnapshotFullRefresh.NoMDEntries();
    static final MsgSeqNum msgSeqNum = new MsgSeqNum();
    static final SendingTime sendingTime = new SendingTime();

    /**
     * Applies each entry to the tradable by entry type, then dispatches all accumulated changes
     * once, so listeners see a single update per snapshot.
     */
    private void handleEntries(Message message, int groupsNum, Tradable tradable, Float eventPrice, BarakTimestamp timestamp)
            throws FieldNotFound {
        // An empty snapshot returns before dispatch, so no change events are emitted for it.
        if (groupsNum == 0) return;

        for (int i = 1; i <= groupsNum; i++) {
            message.getGroup(i, group);
            Float price = group.isSetMDEntryPx() ? (float) group.getMDEntryPx().getValue() : null;
            int amount = group.isSetMDEntrySize() ? (int) group.getMDEntrySize().getValue() : 0; // todo: amount comes as a floating point value from fix - we should make sure we have correct precision here
            int orders = group.isSetNumberOfOrders() ? group.getNumberOfOrders().getValue() : 0;
            char entryType = group.getMDEntryType().getValue();
            switch (entryType) {
                case '0': // bid
                case '1': // offer
                    final Integer level;
                    // FIX price levels count from 1, while the quote update takes 0-based levels,
                    // so level 1 becomes 0. An absent level passes null.
                    level = group.isSetMDPriceLevel() ? group.getMDPriceLevel().getValue() - 1 : null;
                    // A zero or missing size deletes the level and passes a null price; any other
                    // size overlays it.
                    final UpdateAction action = amount != 0 ? UpdateAction.Overlay : UpdateAction.Delete;
                    QuotesManager.getWrapper(BidAsk.getBidAsk(entryType)).updateQuotes(qmd, tradable, action, level,
                            amount == 0 ? null : price, amount, orders, null);
                    break;
                case '2': // trade
                    if (price == null) price = eventPrice; // fall back to the settlement event price
                    // A trade is dropped when it still has no price after the fallback, or when
                    // its size is zero or negative.
                    if (!(price == null || amount <= 0)) {
                        QuotesManager.handleTrade(fixResource.getListeners().tickerChange, tradable, price, amount,
                                timestamp.exchangeTimestamp.getSequence(), timestamp, null);
                    }
                    break;
                case '4': // opening price
                    if (price != null) {
                        if (tradable.isStock()) {
                            ((Stock) tradable).setOpeningPrice(price);
                        }
                        // A base price of 0 counts as unset: the opening price fills it, and also
                        // the last deal price if that is 0 too. An existing base price is left
                        // alone.
                        if (tradable.getBasePrice() == 0) {
                            tradable.setBasePrice(price);
                            if (tradable.getLastDealPrice() == 0) {
                                tradable.setLastDealPrice(price);
                            }
                        }
                    }
                    break;
                case '7': // trading session high price
                    if (price != null) {
                        tradable.setHighDailyPrice(price);
                    }
                    break;
                case '8': // trading session low price
                    if (price != null) {
                        tradable.setLowDailyPrice(price);
                    }
                    break;
                case '6': // settlement price
                    // A settlement entry without a price is recorded as 0.
                    if (price == null) price = 0f;
                    if (tradable.getBasePrice() == 0) {
                        tradable.setBasePrice(price);
                        if (tradable.getLastDealPrice() == 0) {
                            tradable.setLastDealPrice(price);
                        }
                        if (tradable.isFuture()) {
                            Future future = (Future) tradable;
                            if (Future.useFutureAsSynthetic(future.getBaseAsset())) {
                                BaseAsset baseAsset = future.getBaseAsset();
                                int futureForMarketInd = Future.getFutureForMarket(baseAsset);
                                // Only the future whose month index equals
                                // Future.getFutureForMarket for its base asset feeds the
                                // settlement market model, which is created and registered on
                                // first use.
                                if (future.getMonthSettings().getIndex() == futureForMarketInd) {
                                    SettlementMarketModel model =
                                            SettlementProperties.getInstance().getSettlementMarketModel(baseAsset);
                                    if (model == null) {
                                        model = new SettlementMarketModel(baseAsset);
                                        SettlementProperties.getInstance().setSettlementMarketModel(baseAsset, model);
                                    }
                                    model.setSettlementMarket(price);
                                }
                            }
                        }
                    } else {
                        // When a base price already exists, the new settlement does not change it,
                        // but it is still stored as the last settlement below.
                        PlatformUIUtils.reportInfoMsg("New settlement for tradable " + tradable.getName() + ": " + price + ", ignoring");
                    }
                    tradable.setLastSettlement(price);
                    break;
                case 'B': // trade volume
                    tradable.setVolume(amount);
                    break;
            }
        }
        // A false return is logged as a cross, together with the full FIX message.
        if (!QuotesManager.dispatchEventsAndReflectChanges(fixResource.getListeners(),
                tradable, timestamp, layersForTC, layersForIC)) {
            log.error(tradable.getNameForDisplay() + " cross: " + message);
        }
        // When bid and ask are equal and not null, that price becomes the last deal price.
        if (tradable.getNullableBid() != null && tradable.getNullableBid().equals(tradable.getNullableAsk())) {
            tradable.setLastDealPrice(tradable.getNullableBid());
        }
    }

    @Override
    public String getID() {
        // The same string identifies this feed in the ConnectionMonitor, where the constructor
        // registers it.
        return "MEFF";
    }

    @Override
    public ConnectionStatus isValid() {
        return feedMonitor.isValid();
    }

	/**
	 * One shared instance, returned for every MEFF processor.
	 */
	private static FeedHandlerType feedType = new FeedHandlerType.FeedHandlerTypeWithSuffix("fixMEFF");

	@Override
	public FeedHandlerType getFeedHandlerType() {
		return feedType;
	}

	/**
	 * RFQ (Request For Quote) messages signal the bank to provide a quote to
	 * the exchange. They are passed to the registered RFQ listeners on the
	 * RFQ executor.
	 */
	@Override
	@SuppressWarnings("unused")
	public void parseIOIMessage(final IOI message) throws FieldNotFound {
		log.info("Received IOI (indication of interest): " + message);
		// The single-thread executor runs RFQ tasks one at a time, in the order they were
		// submitted. An unknown symbol ends the task without notifying anyone.
		rfqExecutor.submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				String securityId = message.getSymbol().getValue();
				Tradable tradable = fixResource.getMarketsManager().getTradable(securityId);
				if (tradable != null) {
					// IOIQty is a string field and is parsed as an int; a non-numeric value throws
					// inside the task.
					int quantity = Integer.parseInt(message.getIOIQty().getValue());
					FixFeedHandler feedHandler = (FixFeedHandler) fixResource.getFeedHandler();
					// rfqListeners is a circular list with a header node: iteration starts at the
					// node after the header and stops on returning to it.
					for (Node<RequestForQuoteListener> node = feedHandler.rfqListeners.next(); node.isNotHeader(); node = node.next()) {
						node.value.handleRequestForQuote(tradable, quantity);
					}
				}
				return true;
			}
		});
	}

    /**
     * Reused buffer for the first CompID group of each network status response.
     */
    private final NetworkCounterpartySystemStatusResponse.NoCompIDs networkCounterpartyGroup = new NetworkCounterpartySystemStatusResponse.NoCompIDs();

	@Override
	public void parseNetworkCounterpartySystemStatusResponse(NetworkCounterpartySystemStatusResponse message) throws FieldNotFound {
		try {
			// Only the first CompID group is read, and any failure is logged rather than thrown.
			message.getGroup(1, networkCounterpartyGroup);
			int status = networkCounterpartyGroup.getStatusValue().getValue();
			// Statuses 2 and 3 play the trade-stop sound before reporting an error; values outside
			// 1 to 4 are ignored.
			switch (status) {
				case 1:
					PlatformUIUtils.reportInfoMsg("Network connected!");
					break;
				case 2:
					SoundUtil.play(SoundUtil.TRADE_STOP);
					PlatformUIUtils.reportErrorMsg("Network Down! Expected up");
					break;
				case 3:
					SoundUtil.play(SoundUtil.TRADE_STOP);
					PlatformUIUtils.reportErrorMsg("Network Down! Expected Down");
					break;
				case 4:
					PlatformUIUtils.reportInfoMsg("Network In Process");
			}
		} catch (Exception e) {
			log.error("Could not parse NetworkCounterpartySystemStatusResponse message: " + message, e);
		}
    }


    /**
     * Static, so the suspension applies across all processor instances.
     */
    private static final SimpleSuspender timeSetSuspender = new SimpleSuspender();

	/**
	 * Callers in this class only reach this method when applyMarketTime is true, so in practice
	 * the else branch covers the case where the market time already equals the sending time.
	 */
	public static void applyMEFFTime(Message message) throws FieldNotFound {
		// isFreeze is given 60 * 60 = 3600; while it returns true, the message time is not
		// compared or applied at all.
		if (timeSetSuspender.isFreeze(60 * 60)) return; // skip while suspended after a recent time update

		Date meffTime = message.getHeader().getField(sendingTime).getValue();
		if (applyMarketTime && MarketTimeManager.instance.getMarketTime() != meffTime.getTime()) {
			MarketTimeManager.instance.marketTimeChanged(meffTime.getTime());

			// The suspender is started only after the time was actually changed, so equal-time
			// messages keep being checked and reported.
			timeSetSuspender.suspend();
			PlatformUIUtils.reportInfoMsg("Time from MEFF was set: " + meffTime);
		} else {
			PlatformUIUtils.reportInfoMsg("MEFF time was equal to marketTime. Not applying");
		}
	}
}
