/*
 * Turns MEFF market data received through an Onix FIX connection into updates on the platform's
 * tradables and listener calls. subscribeForMarketData must run first: it stores fixResource and
 * fixDataProcessor, loads saved base prices, sends one market-data request per market, asks for
 * session and network status, and schedules a save of base prices every five minutes. Snapshot
 * messages then update bid/ask depth, last deal, opening, settlement, high/low and volume through
 * handleEntries, while session and security status messages set trading phases on single tradables
 * or on whole markets. IOI messages go to a one-thread executor that calls the request-for-quote
 * listeners, and market time is taken from snapshot headers, throttled by a static suspender.
 */
package com.dorrovan.mmm.api.meff.marketdata;

import biz.onixs.fix.parser.Group;
import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Node;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionMonitor;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.fix.feedhandler.FixFeedHandler;
import com.dorrovan.mmm.api.fixonix.feedhandler.marketdata.AbstractOnixMarketDataProcessor;
import com.dorrovan.mmm.api.fixonix.feedhandler.onixresource.AbstractOnixResource;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.RawBidAskChangeDispatcher;
import com.dorrovan.mmm.api.meff.MEFFBaseAssetExtension;
import com.dorrovan.mmm.api.meff.RequestForQuoteListener;
import com.dorrovan.mmm.api.meff.fixdata.MEFFOnixFixDataProcessor;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.tt.marketData.TTTradableAndTickerHandlers;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.BarakTimestamp;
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

/**
 * Registered with ConnectionMonitor at construction, and its connection status is whatever
 * feedMonitor reports, which snapshot arrivals keep fed.
 */
public class MEFFOnixMarketDataProcessor extends AbstractOnixMarketDataProcessor implements
		ConnectionMonitorableFeed {

	private static final Logger log = org.apache.log4j.Logger
			.getLogger(MEFFOnixMarketDataProcessor.class);

	/**
	 * One thread, so IOI handling leaves the FIX message thread and request-for-quote callbacks
	 * run one at a time in the order they were submitted.
	 */
	private final ExecutorService rfqExecutor = Executors.newFixedThreadPool(1);

	/**
	 * Set only in subscribeForMarketData; parseSecurityStatus and parseTradingSessionStatus allow
	 * it to be null, while the snapshot and IOI paths expect it to be set already.
	 */
	protected AbstractOnixResource fixResource;

	FeedMonitor feedMonitor = new FeedMonitor(this); // for data staleness

	private static final String basePricesFileName = "MEFFBasePrices.txt";

	/**
	 * Static, so every instance shares the throttle that applyMEFFTime uses.
	 */
	private static final SimpleSuspender timeSetSuspender = new SimpleSuspender();

	/**
	 * Receives the last ApplID and ApplSeqNum seen in snapshots.
	 */
	protected MEFFOnixFixDataProcessor fixDataProcessor;

	public MEFFOnixMarketDataProcessor() {
		// Registration happens here rather than on subscription, so the feed is monitored from
		// construction on.
		ConnectionMonitor.getInstance().addFeed(this);
	}

	@Override
	public void subscribeForMarketData(AbstractOnixResource fixResource,
			Predicate<Tradable> tradablePredicate) {

		// Both fields must be assigned before preSubscription, which reads fixResource; the cast
		// throws ClassCastException if the resource holds another kind of data processor.
		this.fixResource = fixResource;
		fixDataProcessor = (MEFFOnixFixDataProcessor) fixResource.getFixDataProcessor();

		// Base prices are loaded before any request goes out, so handleEntries finds them non-zero
		// and does not overwrite them from OPENING or SETTLEMENT entries.
		preSubscription();

		subscribeForTradables(fixResource);

		// The active protocol may return null for a request; nothing is sent or logged then.
		Message m = fixResource.getActiveProtocol().tradingSessionStatusRequest();
		if (m != null) {
			fixResource.sendMessage(m);
			log.info(m);
		}

		m = fixResource.getActiveProtocol().networkSystemStatusRequest();
		if (m != null) {
			fixResource.sendMessage(m);
			log.info(m);
		}

		postSubscription();
	}

	/**
	 * Sends one request per market, naming only the market's first tradable; sendMarketDataRequest
	 * skips the request when a market has none.
	 */
	protected void subscribeForTradables(AbstractOnixResource fixResource) {

		for (OptionsMarket optionsMarket : fixResource.getMarketsManager().getOptionsMarkets()) {
			// Only the first strike group is looked at, so an options market whose first strike
			// group has no options gets no request.
			StrikeGroup strikeGroup = optionsMarket.getFirstStrikeGroup();
			StockOption first = strikeGroup.getOptions().size() > 0 ? strikeGroup
					.getOptions().iterator().next() : null;
			if (first != null) {
				sendMarketDataRequest(fixResource, first);
			}
		}

		for (FutureMarket futureMarket : fixResource.getMarketsManager().getFutureMarkets()) {
			Future first = futureMarket.getFutures().size() > 0 ? futureMarket
					.getFutures().iterator().next() : null;
			sendMarketDataRequest(fixResource, first);
		}

		for (MultiLegMarket multiLegMarket : fixResource.getMarketsManager().getMultiLegMarkets()) {
			MultiLeg firstML = multiLegMarket.getMultiLegs().size() > 0 ? multiLegMarket
					.getMultiLegs().iterator().next() : null;
			sendMarketDataRequest(fixResource, firstML);
		}

	}

	protected void preSubscription() {
		FeedHandler.loadBasePrices(fixResource.getMarketsManager(), basePricesFileName);
	}

	protected void postSubscription() {
		// 5 * 60 * 1000 = 300000 milliseconds, passed as both timing arguments of scheduleTask.
		int fiveMinutes = 5 * 60 * 1000;
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {

			@Override
			public void onTimer() {
				// Saves to the same file preSubscription loads, keeping only futures and
				// multi-legs.
				FeedHandler.saveBasePricesForTomorrow(fixResource.getMarketsManager(),
						basePricesFileName, new Predicate<Tradable>() {
							@Override
							public boolean evaluate(Tradable t) {
								// options are left out
								return t.isFuture() || t.isMultiLeg();
							}
						}, true);
			}
		}, fiveMinutes, fiveMinutes);
	}

	protected void sendMarketDataRequest(AbstractOnixResource fixResource, Tradable tradable) {
		if (tradable != null) { // null when the market is empty
			ArrayList<Tradable> tradables = new ArrayList<Tradable>();
			tradables.add(tradable);
			Message m = fixResource.getActiveProtocol().marketDataRequest(tradables);
			if (m != null) {
				fixResource.sendMessage(m);
			}
		}
	}

	@Override
	public void parseMarketDataSnapshotFullRefresh(Message message) {
		// An unknown symbol skips the price handling, but the time, staleness and sequence steps
		// below still run.
		String symbol = message.get(55/* symbol */);
		Tradable t = fixResource.getMarketsManager().getTradable(symbol);
		if (t != null) {
			// -1 marks that no event price was found; if several instances have EventType 205, the
			// last one wins.
			float eventPrice = -1;
			Group group = message.getGroup(864/* NoEvents */);
			if (group != null) {
				int noEvents = group.getNumberOfInstances();
				for (int i = 0; i < noEvents; i++) {
					if (group.get(865/* EventType */, i).equals("205")) {
						eventPrice = Float.parseFloat(group.get(867/* EventPx */, i));
					}
				}
			}
			// eventPrice is handed down so LAST entries that carry no price of their own can use
			// it.
			group = message.getGroup(268/* NoMDEntries */);
			handleEntries(group.getNumberOfInstances(), t, group, eventPrice);
		}

		applyMEFFTime(message);

		feedMonitor.messageArrived(); // for data staleness

		// Tracked only when both tags are present; a non-numeric ApplSeqNum throws
		// NumberFormatException out of this method.
		if (message.contains(1180/* ApplID */) && message.contains(1181/* ApplSeqNum */)) {
			fixDataProcessor.setLastApplIDAndSeq(message.get(1180),
					Integer.parseInt(message.get(1181)));
		}
	}

	@Override
	public void parseTradingSessionStatus(Message message) {
		String tradingSessionId = message.get(336/* TradingSessionID */);

		String subId = message.get(625/* TradingSessionSubID */);
		String statusStr = message.get(340/* TradSesStatus */);
		String statusStrVerbose = "";

		// Status values not listed leave statusStrVerbose empty, and the report at the end is
		// still shown.
		if (statusStr.equals("1")) {
			statusStrVerbose = "Halted";
		} else if (statusStr.equals("2")) {
			statusStrVerbose = "Open";
		} else if (statusStr.equals("3")) {
			statusStrVerbose = "Closed";
		} else if (statusStr.equals("4")) {
			statusStrVerbose = "PreOpen";
		} else if (statusStr.equals("5")) {
			statusStrVerbose = "PreClose";
		} else if (statusStr.equals("6")) {
			statusStrVerbose = "Request rejected, error=" + message.get(58/* Text */);
		}

		// Phases change only for session "100", and only on the futures of the IBEX35 future
		// market.
		if (fixResource != null && fixResource.getMarketsManager() != null
				&& tradingSessionId.equals("100")) {
			FutureMarket fm = fixResource.getMarketsManager().getFutureMarket(TABaseAsset.IBEX35);
			if (fm != null) {
				TradingPhase tradingPhase = null;
				// Sub-IDs other than 1, 2, 3 and 6 leave tradingPhase null, so no future changes.
				// For example, "6" sets Auction on every future of that market and calls the
				// listener once per future.
				if (subId.equals("1")) {
					tradingPhase = TradingPhase.PreTrade;
				} else if (subId.equals("2")) {
					tradingPhase = TradingPhase.Open;
				} else if (subId.equals("3")) {
					tradingPhase = TradingPhase.Normal;
				} else if (subId.equals("6")) {
					tradingPhase = TradingPhase.Auction;
				}
				if (tradingPhase != null) {
					for (Future f : fm.getFutures()) {
						f.setTradingPhase(tradingPhase);
						fixResource.getListeners().tradingPhaseListener.tradingPhaseChanged(f);
					}
				}
			}
		}

		PlatformUIUtils.reportInfoMsg("Trading status changes, status=" + statusStrVerbose
				+ ", sessionId=" + tradingSessionId + ", sessionSubId=" + subId);
	}

	@Override
	public void parseSecurityStatus(Message message) {
		// Before subscription there is no markets manager to update, so the message is dropped.
		if (fixResource == null || fixResource.getMarketsManager() == null) {
			return;
		}

		try {
			Tradable tradable = null;
			Map<TradableType, BaseAsset> bases = null;
			TradableType tradableType = null;
			String month = null;
			int year = -1;

			// "[N/A]" is treated as if no symbol were present.
			if (message.contains(55/* symbol */) && !message.get(55).equals("[N/A]")) {
				tradable = fixResource.getMarketsManager().getTradable(message.get(55/* symbol */));
			}

			if (message.contains(48/* secid */)) {
				bases = MEFFBaseAssetExtension.symbolToBaseAsset.get(message.get(48));
			}

			// When both tags are present, the security-group lookup overwrites the one made by
			// security ID.
			if (message.contains(1151/* securityGroup */)) {
				String product = message.get(1151);
				bases = MEFFBaseAssetExtension.productToBaseAsset.get(product);
			}

			// CFI takes precedence over tag 167. The "FF" prefix is tested before "FM", and any
			// prefix other than FF, O or FM leaves tradableType null.
			if (message.contains(461/* cfi */)) {
				String cfi = message.get(461/* cfi */);
				if (cfi.startsWith("FF")) {
					tradableType = TradableType.future;
				} else if (cfi.startsWith("O")) {
					tradableType = TradableType.option;
				} else if (cfi.startsWith("FM")) {
					tradableType = TradableType.multiLeg;
				}
			} else if (message.contains(167/* tradable type */)) {
				String mdTradableType = message.get(167);
				if (mdTradableType.equals("F")) {
					tradableType = TradableType.future;
				} else if (mdTradableType.equals("O")) {
					tradableType = TradableType.option;
				} else if (mdTradableType.equals("R")) {
					tradableType = TradableType.multiLeg;
				}
			}

			// The first four characters are read as the year and the rest as a Month id, so month
			// holds the enum name that Future and MonthSettings are compared against.
			if (message.contains(200)) {
				String part = message.get(200/* month year */);
				month = Month.fromId(Integer.parseInt(part.substring(4))).name(); // month
				year = Integer.parseInt(part.substring(0, 4)); // year
			}

			// The message is ignored only when none of tradable, base assets or type is known; a
			// month alone is not enough.
			if (tradable == null && bases == null && tradableType == null) {
				return;
			}

			// A missing or non-numeric tag 326 throws and ends up in the catch below.
			MEFFMarketPhase marketPhase = MEFFMarketPhase.getPhase(Integer.parseInt(message
					.get(326/* security status */)));

			// The label is the tradable's ID, otherwise the name of the base asset for the type
			// (or of the map's first base asset when the type is unknown), otherwise the type's
			// name.
			String desc = tradable != null ? tradable.getStringID()
					: (bases != null ? (tradableType != null ? bases.get(tradableType).getName()
							: bases.values().iterator().next().getName())
							: tradableType.name());

			// Phase codes that getPhase does not know, and known phases that have no TradingPhase,
			// are reported and change nothing.
			if (marketPhase == null) {
				PlatformUIUtils.reportInfoMsg("Received unknown trading phase for tradable "
						+ desc + ", ignoring");
			} else if (marketPhase.getTradingPhase() == null) {
				PlatformUIUtils.reportInfoMsg("Received " + marketPhase.name()
						+ " trading phase for tradable " + desc + ", ignoring");
			} else {
				if (marketPhase == MEFFMarketPhase.FastMarket) {
					PlatformUIUtils.reportErrorMsg("************ From MEFF Exchange: Fast Market");
				}

				// A matched tradable takes precedence over a base-asset match, so only that
				// tradable changes.
				if (tradable != null) {
					tradable.setTradingPhase(marketPhase.getTradingPhase());
					fixResource.getListeners().tradingPhaseListener.tradingPhaseChanged(tradable);
				} else if (bases != null) {
					if (tradableType != null) {
						BaseAsset baseAsset = bases.get(tradableType);
						if (baseAsset != null) {
							handleTradingPhaseChangedForBaseAssetAndType(tradableType, marketPhase,
									baseAsset, month, year);
						}
					} else {
						// With no type known, the phase is applied to the market of every type
						// mapped for this base asset.
						for (TradableType t : bases.keySet()) {
							BaseAsset baseAsset = bases.get(t);
							handleTradingPhaseChangedForBaseAssetAndType(t, marketPhase, baseAsset,
									month, year);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure in parsing or applying the phase is reported together with the whole
			// message instead of being thrown.
			PlatformUIUtils.reportErrorMsg(
					"MEFF: Could not handle SecurityStatus message, report to a programmer: "
							+ message, e);
		}
	}

	/**
	 * Sets the phase on the tradables of the base asset's market of one type and calls the
	 * listener for each one; a null month matches all of them, otherwise only those whose month
	 * and year match. A missing market does nothing.
	 */
	private void handleTradingPhaseChangedForBaseAssetAndType(TradableType tradableType,
			MEFFMarketPhase marketPhase, BaseAsset baseAsset, String month, int year) {
		switch (tradableType) {
		case option:
			OptionsMarket optionsMarket = fixResource.getMarketsManager().getOptionsMarket(
					baseAsset);
			if (optionsMarket != null)
				for (StockOption option : optionsMarket.getAllTradables()) {
					// Options are matched on their own month and their strike group's year.
					if (month != null
							&& !(option.getMonth().equals(month) && (option.getStrikeGroup()
									.getYear() == year))) {
						continue;
					}
					option.setTradingPhase(marketPhase.getTradingPhase());
					fixResource.getListeners().tradingPhaseListener.tradingPhaseChanged(option);
				}
			break;
		case future:
			FutureMarket futureMarket = fixResource.getMarketsManager().getFutureMarket(baseAsset);
			if (futureMarket != null)
				for (Future future : futureMarket.getAllTradables()) {
					// Futures are matched on the month from their month settings and on their own
					// year.
					if (month != null
							&& !(future.getMonthSettings().getMonth().equals(month) && future
									.getYear() == year)) {
						continue;
					}
					future.setTradingPhase(marketPhase.getTradingPhase());
					fixResource.getListeners().tradingPhaseListener.tradingPhaseChanged(future);
				}
			break;
		case multiLeg:
			MultiLegMarket multiLegMarket = fixResource.getMarketsManager().getMultiLegMarket(
					baseAsset);
			if (multiLegMarket != null)
				for (MultiLeg multiLeg : multiLegMarket.getAllTradables()) {
					// A multi-leg matches if any of its month settings has the month and year;
					// each year string is parsed, so a non-numeric one throws back into the
					// caller's catch.
					if (month == null) {
						multiLeg.setTradingPhase(marketPhase.getTradingPhase());
						fixResource.getListeners().tradingPhaseListener
								.tradingPhaseChanged(multiLeg);
						continue;
					}
					boolean matches = false;
					for (MonthSettingsImpl monthSettings : multiLeg.getMonthSettings()) {
						if (monthSettings.getMonth().equals(month)
								&& Integer.parseInt(monthSettings.getYear()) == year) {
							matches = true;
						}
					}
					if (matches) {
						multiLeg.setTradingPhase(marketPhase.getTradingPhase());
						fixResource.getListeners().tradingPhaseListener
								.tradingPhaseChanged(multiLeg);
					}
				}
			break;
		}
	}

	/**
	 * Applies one snapshot's MD entries to t. Bid and ask levels use MDPriceLevel, which starts at
	 * 1, as a position starting at 0. After the loop, every level above the highest one reported
	 * is cleared. For example, with depth 5 and bids at levels 1 and 2, maxBidLevel is 1 and
	 * positions 2 to 4 are zeroed. If a side was reported only beyond the depth, its max level
	 * stays -1 and the whole side is cleared.
	 */
	private void handleEntries(int numberOfInstances, Tradable t, Group group, float eventPrice) {

		// With no entries the tradable-change listener is not called.
		if (numberOfInstances == 0) {
			return;
		}

		boolean bidChanged = false;
		boolean askChanged = false;

		int maxBidLevel = -1;
		int maxAskLevel = -1;
		boolean bidEmpty = false;
		boolean askEmpty = false;

		for (int i = 0; i < numberOfInstances; i++) {
			String entryType = group.get(269/* MDEntryType */, i);
			// -1 stands for an absent price and 0 for an absent size; the entry branches check for
			// these values.
			float px = -1;
			if (group.contains(270/* MDEntryPx */, i)) {
				px = Float.parseFloat(group.get(270, i));
			}
			int qty = 0;
			if (group.contains(271/* MDEntrySize */, i)) {
				qty = Integer.parseInt(group.get(271, i));
			}
			if (entryType != null) {
				if (entryType.equals("0")) { // BID
					int pos = Integer.parseInt(group.get(1023/* MDPriceLevel */, i)) - 1;
					if (px == 0 && qty == 0 && pos == 0) { // order gone
						// bidEmpty stops the clearing after the loop from zeroing the side a
						// second time.
						bidEmpty = true;
						for (int j = 0; j < t.getMarketDepth(); j++) {
							RawBidAskChangeDispatcher.dispatchBid(
									fixResource.getListeners().rawBidAskChange, t, j, 0,
									0.0F, false);
							t.setBid(j, 0.0F);
							t.setBidAmount(j, 0);
						}
					} else {
						// Levels at or beyond the market depth are dropped, but the side still
						// counts as changed.
						if (pos < t.getMarketDepth()) {
							RawBidAskChangeDispatcher.dispatchBid(
									fixResource.getListeners().rawBidAskChange, t, pos, qty, px,
									false);
							t.setBid(pos, px);
							t.setBidAmount(pos, qty);

							if (pos > maxBidLevel) {
								maxBidLevel = pos;
							}
						}
					}
					bidChanged = true;
				} else if (entryType.equals("1")) { // ASK
					int pos = Integer.parseInt(group.get(1023/* MDPriceLevel */, i)) - 1;
					if (px == 0 && qty == 0 && pos == 0) { // order gone
						askEmpty = true;
						for (int j = 0; j < t.getMarketDepth(); j++) {
							RawBidAskChangeDispatcher.dispatchAsk(
									fixResource.getListeners().rawBidAskChange, t, j, 0,
									0.0F, false);
							t.setAsk(j, 0.0F);
							t.setAskAmount(j, 0);
						}
					} else {
						if (pos < t.getMarketDepth()) {
							RawBidAskChangeDispatcher.dispatchAsk(
									fixResource.getListeners().rawBidAskChange, t, pos, qty, px,
									false);
							t.setAsk(pos, px);
							t.setAskAmount(pos, qty);

							if (pos > maxAskLevel) {
								maxAskLevel = pos;
							}
						}
					}
					askChanged = true;
				} else if (entryType.equals("2")) { // LAST
					// A LAST entry without a price falls back to the event price; the deal is
					// recorded only when there is a price and the quantity is positive, and the
					// ticker is stamped with market time.
					if (px == -1) {
						px = eventPrice;
					}
					if (px != -1 && qty > 0) {
						t.setLastDealPrice(px);
						t.setLastDealVolume(qty);
						Ticker ticker = new Ticker(0, t, px, qty,
								MarketTimeManager.instance.getMarketTime());
						TTTradableAndTickerHandlers.handleTicker(t, ticker,
								fixResource.getListeners().rawBidAskChange);
						fixResource.getListeners().tickerChange.tickerChanged(ticker);
					}
				} else if (entryType.equals("4")) { // OPENING
					// Opening price is stored only on stocks. Base and last deal prices are seeded
					// only while still zero, so loaded base prices are kept.
					if (px != -1) {
						if (t.isStock()) {
							((Stock) t).setOpeningPrice(px);
						}
						if (t.getBasePrice() == 0.0F) {
							t.setBasePrice(px);
							if (t.getLastDealPrice() == 0.0F) {
								t.setLastDealPrice(px);
							}
						}
					}
				} else if (entryType.equals("K")) { // SETTLEMENT
					// A missing settlement price becomes 0. The base price is seeded only while it
					// is zero; for a synthetic future whose month index equals the market future
					// index, the price also becomes the base asset's settlement market, creating
					// the model on first use.
					if (px == -1) {
						px = 0.0F;
					}
					if (t.getBasePrice() == 0.0F) {
						t.setBasePrice(px);
						if (t.getLastDealPrice() == 0.0F) {
							t.setLastDealPrice(px);
						}
						if (t.isFuture()) {
							Future future = (Future) t;
							if (Future.useFutureAsSynthetic(future.getBaseAsset())) {
								BaseAsset baseAsset = future.getBaseAsset();
								int futureForMarketIndex = Future.getFutureForMarket(baseAsset);
								if (future.getMonthSettings().getIndex() == futureForMarketIndex) {
									SettlementMarketModel settlementMarketModel = SettlementProperties
											.getInstance().getSettlementMarketModel(baseAsset);
									if (settlementMarketModel == null) {
										settlementMarketModel = new SettlementMarketModel(baseAsset);
										SettlementProperties.getInstance()
												.setSettlementMarketModel(baseAsset,
														settlementMarketModel);
									}
									settlementMarketModel.setSettlementMarket(px);
								}
							}
						}
					} else {
						PlatformUIUtils.reportInfoMsg("New settlement for tradable "
								+ t.getName() + ": " + px + ", ignoring");
					}
					// The last settlement is updated whether or not the base price was seeded.
					t.setLastSettlement(px);
				} else if (entryType.equals("7")) { // HIGH
					if (px != -1) {
						t.setHighDailyPrice(px);
					}
				} else if (entryType.equals("8")) { // LOW
					if (px != -1) {
						t.setLowDailyPrice(px);
					}
				} else if (entryType.equals("B")) { // TRADE_VOLUME
					// An entry without a size sets the volume to 0.
					t.setVolume(qty);
				}
			}
		}

		if (bidChanged || askChanged) {
			if (bidChanged && !bidEmpty) {
				for (int i = maxBidLevel + 1; i < t.getMarketDepth(); i++) {
					// clear the levels that were not reported
					RawBidAskChangeDispatcher.dispatchBid(
							fixResource.getListeners().rawBidAskChange, t, i, 0, 0.0F,
							false);
					t.setBid(i, 0.0F);
					t.setBidAmount(i, 0);
				}
			}
			if (askChanged && !askEmpty) {
				for (int i = maxAskLevel + 1; i < t.getMarketDepth(); i++) {
					// clear the levels that were not reported
					RawBidAskChangeDispatcher.dispatchAsk(
							fixResource.getListeners().rawBidAskChange, t, i, 0, 0.0F,
							false);
					t.setAsk(i, 0.0F);
					t.setAskAmount(i, 0);
				}
			}

			// When bid and ask are equal and non-zero, the last deal price is set to that price.
			if (t.getBid() == t.getAsk() && t.getBid() != 0.0F) {
				t.setLastDealPrice(t.getBid());
			}
			// The listener is called once per snapshot, and only if a bid or ask entry arrived;
			// entries of other kinds alone do not call it.
			fixResource.getListeners().tradableChange.tradableChanged(t,
					BidAskChange.fromBooleans(bidChanged, askChanged, bidChanged, askChanged),
					BarakTimestamp.now());
		}
	}

	@Override
	public String getID() {
		// Feed identifier returned by getID.
		return "MEFF";
	}

	@Override
	public ConnectionStatus isValid() {
		return feedMonitor.isValid();
	}

	@Override
	public FeedHandlerType getFeedHandlerType() {
		return new FeedHandlerType.FeedHandlerTypeWithSuffix("fixMEFF");
	}

	@Override
	public void parseIOIMessage(final Message message) {
		log.info("Received IOI (indication of interest): " + message);
		// Exceptions thrown inside call() are caught by the executor's Future rather than passed
		// to this method's caller.
		rfqExecutor.submit(new Callable<Object>() { // independent
					// thread
						@Override
						public Object call() throws Exception {
							String symbol = message.get(55/* symbol */);
							Tradable t = fixResource.getMarketsManager().getTradable(symbol);

							if (t != null) {
								// Tag 27 is read as the number of contracts passed to each
								// listener.
								int numContracts = Integer.parseInt(message.get(27));

								@SuppressWarnings("unchecked")
								FixFeedHandler fixFeedHandler = (FixFeedHandler) fixResource
										.getFeedHandler();
								// Walks the listener list from the node after the header until it
								// comes back to a header node.
								for (Node<RequestForQuoteListener> node = fixFeedHandler.rfqListeners
										.next(); node.isNotHeader(); node = node.next()) {
									node.value.handleRequestForQuote(t, numContracts);
								}
							}
							return true;
						}
					});
	}

	@Override
	public void parseNetworkCounterpartySystemStatusResponse(Message message) {
		try {
			// Only the first instance of group 936 is read. Statuses 2 to 4 play the trade-stop
			// sound, other values are ignored, and parse failures are only logged.
			Group noCompIDGroup = message.getGroup(936);

			String statusStr = noCompIDGroup.get(928, 0);
			if (statusStr.equals("1")) {
				PlatformUIUtils.reportInfoMsg("Network connected!");
			} else if (statusStr.equals("2")) {
				SoundUtil.play(SoundUtil.TRADE_STOP);
				PlatformUIUtils.reportErrorMsg("Network Down! Expected up");
			} else if (statusStr.equals("3")) {
				SoundUtil.play(SoundUtil.TRADE_STOP);
				PlatformUIUtils.reportErrorMsg("Network Down! Expected Down");
			} else if (statusStr.equals("4")) {
				SoundUtil.play(SoundUtil.TRADE_STOP);
				PlatformUIUtils.reportInfoMsg("Network In Process");
			}
		} catch (Exception e) {
			log.error("Could not parse NetworkCounterpartySystemStatusResponse message: " + message);
		}
	}

	/**
	 * Static and shared by all instances. While the suspender is not frozen it parses field 52
	 * with the pattern yyyyMMdd-HH:mm:ss, pushes the result to MarketTimeManager and suspends
	 * again, so later calls do nothing until isFreeze(3600) returns false.
	 */
	public static void applyMEFFTime(Message message) {
		if (!timeSetSuspender.isFreeze(3600)) {
			Date date = DateUtils.stringToDate("yyyyMMdd-HH:mm:ss", message.get(52));
			MarketTimeManager.instance.marketTimeChanged(date.getTime());
			timeSetSuspender.suspend();
			PlatformUIUtils.reportInfoMsg("Time from MEFF was set: " + date);
		}
	}
}
