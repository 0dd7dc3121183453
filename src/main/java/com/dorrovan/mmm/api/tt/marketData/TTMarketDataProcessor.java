/*
 * Subscribes to market data and trading status for the tradables of a markets manager over a FIX
 * session, then applies the snapshot, incremental, status and reject replies to those tradables.
 * subscribeForMarketData stores the FIX resource that every later parse method depends on, sends
 * market data requests in chunks and sends one security status request per option, future and
 * multi-leg. Request ids are kept in two maps so that status replies without a security id, and
 * request rejects, can be matched back to what was sent. Snapshot and incremental messages both go
 * through handleEntries, which updates prices, volumes, tickers and implied quotes and notifies
 * listeners.
 */
package com.dorrovan.mmm.api.tt.marketData;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionMonitor;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractGroupWrapper;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractMarketDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.GroupWrapper;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.tt.TTMarketPhase;
import com.dorrovan.mmm.api.tt.TTTradableExtension;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.TickerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MDEntryPx;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.fix42.MarketDataIncrementalRefresh;
import quickfix.fix42.MarketDataRequestReject;
import quickfix.fix42.MarketDataSnapshotFullRefresh;
import quickfix.fix42.SecurityStatus;

public class TTMarketDataProcessor extends AbstractMarketDataProcessor implements ConnectionMonitorableFeed {

    private static final Logger log = Logger.getLogger(TTMarketDataProcessor.class);

	/**
	 * Workbook name passed to FeedHandler.loadBasePricesFromExcel when basePricesFromExcel is set.
	 */
	private static final String basePricesFileName = "ttBasePrices.xls";

	/**
	 * Count of tradables matched by the predicate in the last subscription; parseMarketData
	 * compares the snapshot counter against it.
	 */
	protected int tradablesNumber;
    /**
     * Incremented once per snapshot message, whether or not its tradable is found, so the "all
     * received" log fires when the count first equals tradablesNumber.
     */
    protected AtomicInteger tradablesSnapshotsCounter = new AtomicInteger();;
    protected AbstractFixResource fixResource;

    /**
     * Told of each incremental message; isValid reports the connection status from it.
     */
    FeedMonitor feedMonitor = new FeedMonitor(this);
    /**
     * Read once at construction. When true, base prices come from the workbook before subscribing,
     * and settlement entries are only compared against the loaded value, not stored.
     */
    private boolean basePricesFromExcel = GlobalProperties.getInstance().isBTSForInterest() && GlobalProperties.getInstance().loadBasePricesFromExcel();
	/**
	 * Filled by sendSecurityStatusMessage and read by parseSecurityStatus when a status reply
	 * carries no security id.
	 */
	private Map<String, Tradable> securityStatusRequestIdMap = new HashMap<String, Tradable>();
	/**
	 * MDReqID to the request message sent under it, so a reject can log the original request.
	 */
	private final Map<String,Message> marketDataRequestsById = new HashMap<String, Message>();

	public TTMarketDataProcessor() {
		// Registers this feed with the shared ConnectionMonitor so its getID and isValid are
		// polled.
		ConnectionMonitor.getInstance().addFeed(this);
	}


	@Override
    public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
		// Base prices are loaded before any request goes out; a parse failure is reported and
		// subscription still proceeds.
		if(basePricesFromExcel) {
			try {
				FeedHandler.loadBasePricesFromExcel(basePricesFileName, fixResource.getMarketsManager());
			}
			catch (Exception e) {
				PlatformUIUtils.reportErrorMsg("Failed parsing tt base prices from file", e);
			}
		}
		// Stored before any request is sent, because the parse methods resolve tradables and
		// listeners through this field.
		this.fixResource = fixResource;

        Collection<Tradable> allTradables = Predicates.from(fixResource.getMarketsManager().getMasterOfTradables().getAllTradables()).where(tradablePredicate).asList();
        tradablesNumber = allTradables.size();

        List<Tradable> currentTradables = new ArrayList<Tradable>(); //should not be global
        int counter = 0;

        // A chunk is flushed once counter passes 50, so chunks hold 51 tradables. For example, 120
        // tradables give requests of 51, 51 and 18.
        for (Tradable tradable : allTradables) {
            counter++;
            currentTradables.add(tradable);

            if(counter>50) {
                sendMessage(fixResource, currentTradables);
                counter = 0;
                currentTradables.clear();
            }
        }

        if(currentTradables.size()>0) {
        	sendMessage(fixResource, currentTradables); //don't delete, sends the remaining chunk of tradables
        }

        // get security status requests for all options
		for (OptionsMarket optionsMarket : fixResource.getMarketsManager().getOptionsMarkets()) {
			for (StrikeGroup sg : optionsMarket.getStrikeGroups()) {
				for (StockOption option : sg.getOptions()) {
					sendSecurityStatusMessage(fixResource, option);
				}
			}
		}
		
		for (FutureMarket futureMarket : fixResource.getMarketsManager().getFutureMarkets()) {
			for (Future future : futureMarket.getFutures()) {
				sendSecurityStatusMessage(fixResource, future);
			}
		}
		
		for (MultiLegMarket multiLegMarket : fixResource.getMarketsManager().getMultiLegMarkets()) {
			for (MultiLeg multiLeg : multiLegMarket.getMultiLegs()) {
				sendSecurityStatusMessage(fixResource, multiLeg);
			}
		}

    }


	/**
	 * Maps the request id to the tradable before sending, so a reply that lacks a security id can
	 * still be resolved. Any error reading the id is swallowed and the request is still sent; a
	 * null message from the protocol sends nothing.
	 */
	protected void sendSecurityStatusMessage(AbstractFixResource fixResource, Tradable tradable) {
		Message message = fixResource.getActiveProtocol().securityStatusRequest(tradable);
		if(message != null) {
			try {
				if(message.isSetField(quickfix.field.SecurityStatusReqID.FIELD)) {
					securityStatusRequestIdMap.put(message.getString(quickfix.field.SecurityStatusReqID.FIELD), tradable);
				}
			}
			catch(Exception e) {
			}
			fixResource.sendMessage(message);
		}
	}

	/**
	 * Sends one market data request for the chunk and records it under its MDReqID. A request
	 * without that field is sent but not recorded, so a reject for it is not logged with the
	 * request.
	 */
	protected void sendMessage(AbstractFixResource fixResource, List<Tradable> currentTradables) {
        Message message = fixResource.getActiveProtocol().marketDataRequest(currentTradables);
        if(message != null) {
			fixResource.sendMessage(message);
			try {
				String requestId = message.getField(new MDReqID()).getValue();
				marketDataRequestsById.put(requestId, message);
			}
			catch (FieldNotFound found) {
			}
		}
    }

    @Override
    public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound {

    	// Entries are applied before the counter is incremented.
    	parseMarketDataInner(message);

		int numTradablesSnapshotsReceived = tradablesSnapshotsCounter.incrementAndGet();
		if (numTradablesSnapshotsReceived == tradablesNumber) {
			log.info("All snapshots have been received");
		}
	}

	/**
	 * Resolves the tradable by the message's SecurityID, applies TotalVolumeTraded if present, and
	 * hands all entries to handleEntries through a wrapper that always reports update action '0'.
	 */
	protected void parseMarketDataInner(MarketDataSnapshotFullRefresh message) throws FieldNotFound {
		BarakTimestamp now = BarakTimestamp.now();

		String securityId = message.getSecurityID().getValue();
		// try to find tradable to add quote to
		Tradable tradable = fixResource.getMarketsManager().getTradable(securityId);
		if (validateTradable(tradable)) {
			if(message.isSetTotalVolumeTraded()) {
				tradable.setVolume((long)message.getTotalVolumeTraded().getValue());
			}
			MarketDataSnapshotFullRefresh.NoMDEntries group = new MarketDataSnapshotFullRefresh.NoMDEntries();
			final int groupsNum = message.getNoMDEntries().getValue();
			FullSnapshotGroupWrapper groupWrapper = new FullSnapshotGroupWrapper(group, tradable);

			if (validateGroup(groupWrapper, message)) {
				handleEntries(message, groupsNum, groupWrapper, now);
			}
		}
	}

    @Override
    public void parseMarketData(MarketDataIncrementalRefresh message) throws FieldNotFound {
		BarakTimestamp now = BarakTimestamp.now();

		MarketDataIncrementalRefresh.NoMDEntries group = new MarketDataIncrementalRefresh.NoMDEntries();
		final int groupsNum = message.getNoMDEntries().getValue();
		IncrementalGroupWrapper groupWrapper = new IncrementalGroupWrapper(group, fixResource.getMarketsManager());

		if (validateGroup(groupWrapper, message)) {
			handleEntries(message, groupsNum, groupWrapper, now);
		}


		feedMonitor.messageArrived();

	}

	@Override
	public void parseMarketDataRequestReject(MarketDataRequestReject message) throws FieldNotFound {
		try {
			String requestId = message.getMDReqID().getValue();
			Message requestMessage = marketDataRequestsById.get(requestId);
			if (requestMessage != null) {
				log.error("Received market data request reject for message: " + requestMessage);
			}
		} catch (FieldNotFound e) {
			log.error("Error in handleMarketDataRequestReject", e);
		}
	}

	/**
	 * Protected hook that accepts every group; a subclass can override it to drop messages before
	 * handleEntries runs.
	 */
	protected boolean validateGroup(GroupWrapper group, Message message) {
		return true;
	}

    /**
     * Protected hook that accepts every tradable, including a null one from a failed lookup.
     */
    protected boolean validateTradable(Tradable tradable) {
        return true;
    }

    @Override
	public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound {
		if(fixResource == null || fixResource.getMarketsManager() == null) {
			return;
		}

		String securityId;
		Tradable tradable;
		if(message.isSetSecurityID()) {
			securityId = message.getSecurityID().getValue();
			tradable = fixResource.getMarketsManager().getTradable(securityId);
		}
		else { //no security id, look the tradable up by the status request id
			securityId = message.getSecurityStatusReqID().getValue();
			tradable = securityStatusRequestIdMap.get(securityId);
		}
		
		if (tradable == null) {
			// securityId here may hold either the security id or the status request id, depending
			// on which branch found it.
			if(alertOnUnknownTradable()) {
				PlatformUIUtils.reportErrorMsg("SecurityStatus message for unknown tradable: " + securityId);
				log.info("SecurityStatus message: " + message);
			}
			return;
		}

		// A status code TTMarketPhase does not know, or one mapped to no trading phase, is
		// reported and leaves the tradable's phase unchanged.
		TTMarketPhase ttPhase = TTMarketPhase.getTTPhase(message.getSecurityTradingStatus().getValue());

		if(ttPhase == null) {
			PlatformUIUtils.reportInfoMsg("Received unknown trading phase for tradable " + tradable.getId() + ", ignoring");
		}
		else if(ttPhase.getTradingPhase() == null) {
			PlatformUIUtils.reportInfoMsg("Received " + ttPhase.name() + " trading phase for tradable " + tradable.getId() + ", ignoring");
		}
		else {
			if(ttPhase == TTMarketPhase.FastMarket) {
				PlatformUIUtils.reportErrorMsg("************ From Exchange: Fast Market");
			}
			log.info("Received trading phase " + ttPhase.name() + " for tradable " + tradable.getNameForDisplay());
			// Phase is set on the tradable before listeners are notified, so they read the new
			// value.
			tradable.setTradingPhase(ttPhase.getTradingPhase());
			fixResource.getListeners().tradingPhaseChange.tradingPhaseChanged(tradable);
		}
	}

	/**
	 * Protected hook; when it returns false, status messages for unknown tradables are dropped
	 * without a report.
	 */
	protected boolean alertOnUnknownTradable() {
		return true;
	}
    /**
     * Mutable static set shared by all instances. Bid and offer prices above 10 for these
     * tradables are divided by 10 and moved to the closest valid price.
     */
    public static Set<Tradable> eurusdTradables = new HashSet<Tradable>();
	/**
	 * Applies every entry of one message to a single tradable, taken from the first entry. Flags
	 * track whether bid or ask changed, so listeners get one tradableChange call per message, and
	 * whether an implied bid or ask delete was seen earlier in this message.
	 */
	private void handleEntries(Message message, int groupsNum, GroupWrapper groupWrapper, BarakTimestamp timestamp) throws FieldNotFound {
		if (groupsNum == 0) {
			return;
		}

		boolean bidChanged = false;
		boolean askChanged = false;
		boolean impBidMarkForDelete = false;
		boolean impAskMarkForDelete = false;

		// Loads the first entry so getTradable can read its SecurityID; incremental wrappers need
		// a loaded group to resolve the tradable.
		message.getGroup(1, groupWrapper.getGroup());
		Tradable tradable = groupWrapper.getTradable();

		for (int i = 1; i <= groupsNum; i++) {
			message.getGroup(i, groupWrapper.getGroup());

			char entryType = groupWrapper.getMDEntryType();
			// A price of -1 marks an entry with no MDEntryPx; the price-based cases below test for
			// it.
			float price = -1f;
			if (groupWrapper.isSetField(MDEntryPx.FIELD)) {
				TTTradableExtension ext = (TTTradableExtension)tradable.ext;
				// Wire price is scaled by the tradable's TT extension. With base32 set, the
				// fraction is read as digits of 32nds: 101.16 becomes 101 + 0.16 × 32 / 100 =
				// 101.0512.
				price =  (float)groupWrapper.getMDEntryPx() / ext.moneyMultiplierDiff;
				if(ext.base32) {
					// fractional part is in 32nds
					int round = (int) Math.floor(price);
					price = round + ( (price-round) * 32 / 100);
				}

			}
			int amount = 0;
			if (groupWrapper.isSetMDEntrySize()) {
				amount = (int)groupWrapper.getMDEntrySize();
			}
			// Tag 387 is TotalVolumeTraded; a per-entry value overrides the volume for the whole
			// tradable.
			if(groupWrapper.isSetField(387)) {
				double totalVolumeTraded = groupWrapper.getDoubleField(387);
				tradable.setVolume((long)totalVolumeTraded);
			}
			int layer = 0; // 0 means there is no such info in the message.
			// Tag 290 is MDEntryPositionNo; 1 is the top of the book and is what the implied cases
			// look for.
			if(groupWrapper.isSetField(290)) {
				layer =groupWrapper.getIntField(290);
			}
			switch (entryType) {
				case MDEntryType.BID:
					if(eurusdTradables.contains(tradable) && price > 10) {
						price = tradable.getClosestPriceNew(price / 10, BuySell.buy);
					}
					// Bid and offer deltas, with their update action, go to
					// TTTradableAndTickerHandlers rather than being applied here.
					TTTradableAndTickerHandlers.handleOrderBookDeltaInformationBid(tradable, timestamp, groupWrapper.getMDUpdateAction(), amount, price, fixResource.getListeners().rawBidAskChange);
					bidChanged = true;
				break;

				case MDEntryType.OFFER:
					if(eurusdTradables.contains(tradable) && price > 10) {
						price = tradable.getClosestPriceNew(price / 10, BuySell.sell);
					}
					TTTradableAndTickerHandlers.handleOrderBookDeltaInformationAsk(tradable, timestamp, groupWrapper.getMDUpdateAction(), amount, price, fixResource.getListeners().rawBidAskChange);
					askChanged = true;
					break;

				case MDEntryType.TRADE:
					if (price != -1f) {
						// Previous deal price is read before it is overwritten so the ticker can
						// be classed Up, Down or Unchanged against it.
						float previousDealPrice = tradable.getLastDealPrice();

						tradable.setLastDealPrice(price);
						tradable.setLastDealVolume(amount);
						Ticker ticker = new Ticker(0, tradable, price, amount, timestamp.millis);
						if (groupWrapper.isSetField(16488)) {
							// Value 1 maps to buy and any other value to sell.
							int aggressorSide = groupWrapper.getIntField(16488);
							ticker.aggSide = aggressorSide == 1 ? BuySell.buy : BuySell.sell;
						}
						ticker.type = price>previousDealPrice ? TickerType.Up :
								price<previousDealPrice ? TickerType.Down : TickerType.Unchanged;

						TTTradableAndTickerHandlers.handleTicker(tradable, ticker, fixResource.getListeners().rawBidAskChange);

						fixResource.getListeners().tickerChange.tickerChanged(ticker);
					}
					break;

				case '4': // opening price
					if (price != -1 && tradable.isStock()) {
						((Stock)tradable).setOpeningPrice(price);
					}
					break;

				case '5': // closing price
					if (price != -1 && tradable.isStock()) {
						((Stock)tradable).setClosingPrice(price);
					}
					break;

				case '6': // settlement price
					if (price != -1) {
						// Without workbook prices, the settlement is stored and, when no base
						// price exists yet, also becomes the base price and, if unset, the last
						// deal price.
						if(!basePricesFromExcel) {
							PlatformUIUtils.reportInfoMsg("New settlement for tradable " + tradable.getName() + ": " + price);
							tradable.setLastSettlement(price);
							if(tradable.getBasePrice() == 0) {
								tradable.setBasePrice(price);
								if(tradable.getLastDealPrice() == 0) {
									tradable.setLastDealPrice(price);
								}
	
								if(tradable.isFuture()) {
									Future future = (Future) tradable;
									// The settlement also feeds the shared SettlementMarketModel
									// of the base asset, created on first use, but only for the
									// future whose month index equals Future.getFutureForMarket
									// for that asset.
									if(Future.useFutureAsSynthetic(future.getBaseAsset())) {
										BaseAsset baseAsset = future.getBaseAsset();
										int futureForMarketInd = Future.getFutureForMarket(baseAsset);
										if(future.getMonthSettings().getIndex() == futureForMarketInd) {
											SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance().getSettlementMarketModel(baseAsset);
											if(settlementMarketModel == null) {
												settlementMarketModel = new SettlementMarketModel(baseAsset);
												SettlementProperties.getInstance().setSettlementMarketModel(baseAsset, settlementMarketModel);
											}
											settlementMarketModel.setSettlementMarket(price);
										}
									}
								}
							}
						}
						else {
								// With workbook prices, the received settlement is only checked: a
								// gap of more than one price step from the stored settlement is
								// reported as an error, anything closer is ignored.
								if(Math.abs(tradable.getLastSettlement() - price) > tradable.getStep()) {
									PlatformUIUtils.reportErrorMsg("New settlement for tradable " + tradable.getName() + ": " + price + ", different from settlement loaded from file: " + tradable.getBasePrice());
								}
								else {
									PlatformUIUtils.reportInfoMsg("Received settlement for tradable " + tradable.getName() + ": " + price + ", ignoring");
								}
						}
					}
					break;

				case '7': // high daily price
					if (price != -1f) {
						tradable.setHighDailyPrice(price);
					}
					break;

				case '8': // low daily price
					if (price != -1f) {
						tradable.setLowDailyPrice(price);
					}
					break;

					//implied bid
			case 'Y':
				// Action '2' marks a delete for the rest of this message. A later entry then
				// replaces the implied bid if it is layer 1, layer 2 after a delete, or a new
				// entry at or above the current implied bid. For example, delete then a layer-2
				// entry at 99.5 sets the implied bid to 99.5.
				if (groupWrapper.getMDUpdateAction() == '2') {
					impBidMarkForDelete = true;
				} else if (((layer == 1 || (impBidMarkForDelete && layer == 2))) || (groupWrapper.getMDUpdateAction() == '0' && price >= tradable.getImpliedBid())) {
					BidAskChange impliedChange = BidAskChange.fromBooleans(tradable.setImpliedBid(price), false,
							tradable.setImpliedBidAmount(amount), false);
					// Listeners are called only when the price or amount setter reports a change.
					if (!BidAskChange.none.equals(impliedChange)) {
						fixResource.getListeners().impliedChange.impliedChanged(tradable, impliedChange, timestamp);
					}
				}
				break;

				//implied ask
			case 'Z':
				// Mirrors the implied bid rule, but a new entry qualifies when its price is at or
				// below the current implied ask.
				if (groupWrapper.getMDUpdateAction() == '2') {
					impAskMarkForDelete = true;
				} else if (((layer == 1 || (impAskMarkForDelete && layer == 2))) || (groupWrapper.getMDUpdateAction() == '0' && price <= tradable.getImpliedAsk())) {
					BidAskChange impliedChange = BidAskChange.fromBooleans(false, tradable.setImpliedAsk(price), false,
							tradable.setImpliedAskAmount(amount));
					if (!BidAskChange.none.equals(impliedChange)) {
						fixResource.getListeners().impliedChange.impliedChanged(tradable, impliedChange, timestamp);
					}
				}
				break;
				// An indicative open price is treated like a deal: it sets the last deal price and
				// sends a ticker, though without tick direction or handler call.
				case 'p':
					log.info("Indicative open, price=" + price + ", amount=" + amount + ", tradable=" + tradable.getNameForDisplay());
					if (price != -1f) {
						tradable.setLastDealPrice(price);
						Ticker ticker = new Ticker(0, tradable, price, amount, timestamp.millis);
						fixResource.getListeners().tickerChange.tickerChanged(ticker, timestamp);
					}
					break;
				// Indicative close, bid and ask entries are only logged.
				case 'q':
					log.info("Indicative close, price=" + price + ", tradable=" + tradable.getNameForDisplay());
					break;
				case 'r':
					log.info("Indicative bid, price=" + price + ", tradable=" + tradable.getNameForDisplay());
					break;
				case 's':
					log.info("Indicative ask, price=" + price + ", tradable=" + tradable.getNameForDisplay());
					break;


			}
		}

		if (bidChanged || askChanged) {
			// Both price and amount are flagged as changed for each touched side, because the
			// deltas above do not report which one moved.
			fixResource.getListeners().tradableChange.tradableChanged(tradable, BidAskChange.fromBooleans(bidChanged, askChanged, bidChanged, askChanged), timestamp);
			// A locked book with a non-zero bid equal to the ask sets the last deal price to that
			// level.
			if(tradable.getBid() == tradable.getAsk() && tradable.getBid() != 0) {
				tradable.setLastDealPrice(tradable.getBid());
			}
		}


	}

	@Override
	public String getID() {
		return "TT";
	}

	@Override
	public ConnectionStatus isValid() {
		return feedMonitor.isValid();
	}

	//////////////////////////////////////////////////////
	// Inner classes
	//////////////////////////////////////////////////////
	private static class FullSnapshotGroupWrapper extends AbstractGroupWrapper {

		private final Tradable tradable;

		public FullSnapshotGroupWrapper(MarketDataSnapshotFullRefresh.NoMDEntries group, Tradable tradable) {
			this.group = group;
			this.tradable = tradable;
		}

		@Override
		public Tradable getTradable() throws FieldNotFound {
			return tradable;
		}

		@Override
		public char getMDUpdateAction() throws FieldNotFound {
			return '0';
		}
	}


	//////////////////////////////////////////////////////
	private static class IncrementalGroupWrapper extends AbstractGroupWrapper {

		private final MarketsManager marketsManager;

		public IncrementalGroupWrapper(MarketDataIncrementalRefresh.NoMDEntries group, MarketsManager marketsManager) {
			this.group = group;
			this.marketsManager = marketsManager;
		}

		@Override
		public Tradable getTradable() throws FieldNotFound {
			String securityId = getStringField(48);
			return marketsManager.getTradable(securityId);
		}
	}

	@Override
	public FeedHandlerType getFeedHandlerType() {
		// Reports this handler as a FIX feed.
		return FeedHandlerType.FeedHandlerTypeEnum.fix;
	}
}
