/*
 * Turns FIX 5.0 market data into tradable fields and order book updates for the markets held by
 * the FIX resource's MarketsManager. subscribeForMarketData stores the resource, restores the
 * saved trade application sequence, loads base prices, requests the application streams and starts
 * two periodic file saves. Snapshot and incremental refreshes are wrapped in a GroupWrapper so
 * that one routine, handleEntries, applies every entry and then dispatches the changes once per
 * message. lastTradeApplicationSequence is shared between handleEntries and the save task on the
 * executor thread. Security status messages update a tradable's trading phase and status, and
 * subscription must come first because every parse method reads fixResource.
 */
package com.dorrovan.mmm.api.nlx.marketdata;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionMonitor;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractMarketDataProcessor;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

import quickfix.DoubleField;
import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.IntField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.MDEntryPx;
import quickfix.field.MDEntrySize;
import quickfix.field.MDEntryTime;
import quickfix.field.MDEntryType;
import quickfix.field.MDPriceLevel;
import quickfix.field.MDUpdateAction;
import quickfix.fix50.MarketDataIncrementalRefresh;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.SecurityStatus;

public class NLXMarketDataProcessor extends AbstractMarketDataProcessor
		implements ConnectionMonitorableFeed {

	private final static Logger log = Logger.getLogger(NLXMarketDataProcessor.class);
	
	/**
	 * The same file name is used to load base prices at subscription and to save them
	 * periodically.
	 */
	private static final String basePricesFileName = "nlxBasePrices.txt";

	/**
	 * Read from GlobalProperties once, when the class loads, and passed unchanged to every
	 * dispatchEventsAndReflectChanges call.
	 */
	private static final int layersForTC = GlobalProperties.getInstance().getNLXLayersForTradableChanged();
	private static final int layersForIC = GlobalProperties.getInstance().getNLXLayersForImpliedChanged();

	/**
	 * The executor is static, so all instances share it. Both periodic tasks run on its single
	 * thread and never overlap, and each call to subscribeForMarketData schedules another pair of
	 * tasks.
	 */
	private static final ScheduledExecutorService saveExecutor = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Set in subscribeForMarketData. The parse methods dereference it, so they fail if a message
	 * arrives before subscription.
	 */
	protected AbstractFixResource fixResource;

	/**
	 * Told of every snapshot and incremental message, including ones skipped for an unknown
	 * symbol. isValid reports its status.
	 */
	FeedMonitor feedMonitor = new FeedMonitor(this);
	
	/**
	 * Gives handleEntries one view of snapshot and incremental entry groups, so a single loop can
	 * serve both message kinds.
	 */
	protected interface GroupWrapper {

		Group getGroup();

		Tradable getTradable() throws FieldNotFound;
		
		MDEntryPx getMDEntryPx() throws FieldNotFound;
		
		MDEntrySize getMDEntrySize() throws FieldNotFound;
		
		MDPriceLevel getMDPriceLevel() throws FieldNotFound;

		MDEntryType getMDEntryType() throws FieldNotFound;
		
		MDEntryTime getMDEntryTime() throws FieldNotFound;
		
		boolean isSetField(int field);
		
		IntField getField(IntField field) throws FieldNotFound;

		DoubleField getField(DoubleField field) throws FieldNotFound;

		StringField getField(StringField field) throws FieldNotFound;

		boolean isSetMDEntrySize();

		MDUpdateAction getMDUpdateAction() throws FieldNotFound;
	}

	/**
	 * A snapshot carries one symbol for the whole message, so the tradable is resolved once by the
	 * caller and returned for every entry.
	 */
	private static class FullSnapshotGroupWrapper implements GroupWrapper {

		private final MarketDataSnapshotFullRefresh.NoMDEntries group;

		private final Tradable tradable;

		public FullSnapshotGroupWrapper(MarketDataSnapshotFullRefresh.NoMDEntries group, Tradable tradable) {
			this.group = group;
			this.tradable = tradable;
		}
		
		public Group getGroup() {
			return this.group;
		}

		public Tradable getTradable() throws FieldNotFound {
			return this.tradable;
		}

		public MDEntryPx getMDEntryPx() throws FieldNotFound {
			return this.group.getMDEntryPx();
		}

		public MDEntrySize getMDEntrySize() throws FieldNotFound {
			return this.group.getMDEntrySize();
		}

		public MDPriceLevel getMDPriceLevel() throws FieldNotFound {
			return this.group.getMDPriceLevel();
		}
		
		public boolean isSetMDEntrySize() {
			return this.group.isSetMDEntrySize();
		}

		public MDEntryType getMDEntryType() throws FieldNotFound {
			return  this.group.getMDEntryType();
		}
		
		public MDEntryTime getMDEntryTime() throws FieldNotFound {
			return this.group.getMDEntryTime();
		}
		
		public boolean isSetField(int field) {
			return this.group.isSetField(field);
		}

		/**
		 * Snapshot entries have no update action of their own, so each one is reported as NEW and
		 * is inserted rather than changed or deleted.
		 */
		public MDUpdateAction getMDUpdateAction() throws FieldNotFound {
			return new MDUpdateAction(MDUpdateAction.NEW);
		}

		public IntField getField(IntField field) throws FieldNotFound {
			return this.group.getField(field);
		}

		public DoubleField getField(DoubleField field) throws FieldNotFound {
			return this.group.getField(field);
		}

		public StringField getField(StringField field) throws FieldNotFound {
			return this.group.getField(field);
		}
	}
	
	/**
	 * Incremental entries each carry their own symbol, so the tradable is looked up from the
	 * group's current contents.
	 */
	private static class IncrementalGroupWrapper implements GroupWrapper {
	
		
		private final MarketDataIncrementalRefresh.NoMDEntries group;

		private final MarketsManager marketsManager;
		

		public IncrementalGroupWrapper(MarketDataIncrementalRefresh.NoMDEntries group, MarketsManager marketsManager) {
			this.group = group;
			this.marketsManager = marketsManager;
		}
		
		public Group getGroup() {
			return this.group;
		}

		/**
		 * Reads the symbol of whichever entry was last loaded into the group. handleEntries
		 * returns early when the lookup yields null.
		 */
		public Tradable getTradable() throws FieldNotFound {
			String symbol = this.group.getSymbol().getValue();
			return this.marketsManager.getTradable(symbol);
		}

		public MDEntryPx getMDEntryPx() throws FieldNotFound {
			return this.group.getMDEntryPx();
		}

		public MDEntrySize getMDEntrySize() throws FieldNotFound {
			return this.group.getMDEntrySize();
		}
		
		public boolean isSetMDEntrySize() {
			return this.group.isSetMDEntrySize();
		}

		public MDEntryType getMDEntryType() throws FieldNotFound {
			return  this.group.getMDEntryType();
		}

		public MDPriceLevel getMDPriceLevel() throws FieldNotFound {
			return this.group.getMDPriceLevel();
		}
		
		public MDEntryTime getMDEntryTime() throws FieldNotFound {
			return this.group.getMDEntryTime();
		}

		public MDUpdateAction getMDUpdateAction() throws FieldNotFound {
			return this.group.getMDUpdateAction();
		}

		public boolean isSetField(int field) {
			return this.group.isSetField(field);
		}
		
		public IntField getField(IntField field) throws FieldNotFound {
			return this.group.getField(field);
		}
		
		public DoubleField getField(DoubleField field) throws FieldNotFound {
			return this.group.getField(field);
		}
		
		public StringField getField(StringField field) throws FieldNotFound {
			return this.group.getField(field);
		}
		
	}

	public NLXMarketDataProcessor() {
		// Register this feed with the connection monitor.
		ConnectionMonitor.getInstance().addFeed(this);
	}
	
	@Override
	public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {

		// Stored first because the parse methods and the save tasks below depend on it.
		this.fixResource = fixResource;

		// Must run before sendApplicationMessageRequest, because the "T" stream resumes from this
		// value.
		lastTradeApplicationSequence = decideOnTradeApplicationSequence();
		
		MarketsManager marketsManager = fixResource.getMarketsManager();

		// Load base prices as a start point.
		FeedHandler.loadBasePrices(marketsManager, basePricesFileName);
		// Calculate base prices for multileg instruments.
		FeedHandler.setMultiLegBasePrices(fixResource.getMarketsManager());
		
		// The request goes out only after base prices are loaded and the multileg prices derived
		// from them.
		sendApplicationMessageRequest(fixResource);
		
		// Start save to file tasks.
		saveExecutor.scheduleAtFixedRate(new Runnable() {
			// Persists the trade sequence after one second and then every second.
			public void run() { saveLastTradeApplicationSequence(); }
		}, 1, 1, TimeUnit.SECONDS);
		// Base prices are first saved after 120 seconds and then every 60 seconds, using the
		// marketsManager captured from this call.
		saveExecutor.scheduleAtFixedRate(new Runnable() {
			public void run() { FeedHandler.saveBasePricesForTomorrow(marketsManager, basePricesFileName); }
		}, 120, 60, TimeUnit.SECONDS);
	}

	protected void sendApplicationMessageRequest(AbstractFixResource fixResource) {
		// Request all application streams; trades resume from the last saved sequence.
		Map<String, Long> streams = new HashMap<String, Long>();
		// Each stream ID maps to its starting sequence. Every stream except "T" starts at 1.
		streams.put("P", 1L);
		streams.put("T", lastTradeApplicationSequence);
		streams.put("I", 1L);
		streams.put("N", 1L);
		streams.put("S", 1L);
		streams.put("A", 1L);
		// The active protocol may return null, in which case no request is sent.
		Message marketDataApplicationMessageRequest = fixResource.getActiveProtocol().applicationMessageRequest(streams);
		if (marketDataApplicationMessageRequest != null) {
			fixResource.sendMessage(marketDataApplicationMessageRequest);
		}
	}

	@Override
	public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound {

		String symbol = message.getSymbol().getValue();
		Tradable tradable = this.fixResource.getMarketsManager().getTradable(symbol);
		// Check if have this symbol. If not, no need to even parse the rest..
		if (null != tradable && message.isSetNoMDEntries()) {
			// Received a full snapshot message. Create a timestamp for it.
			BarakTimestamp timestamp = BarakTimestamp.now(message.getHeader().getInt(34));
			// Header tag 52 (SendingTime) is parsed as UTC, and the milliseconds are multiplied by
			// 1,000,000 to give nanoseconds; for example, 1,500 ms becomes 1,500,000,000. Tag 34
			// (MsgSeqNum) on the line above supplies the sequence.
			String fixMessageSendingTime = message.getHeader().getString(52);
			timestamp.setSendingTime(DateUtils.stringToDate(
					"yyyyMMdd-HH:mm:ss.SSS", fixMessageSendingTime, TimeZone
							.getTimeZone("UTC")).getTime() * 1000000l);

			// Starts as one empty group object, which handleEntries refills for each entry index.
			MarketDataSnapshotFullRefresh.NoMDEntries group = new MarketDataSnapshotFullRefresh.NoMDEntries();
			int groupsNum = message.getNoMDEntries().getValue();
			// The tradable found from the message symbol is fixed for all entries.
			FullSnapshotGroupWrapper groupWrapper = new FullSnapshotGroupWrapper(group, tradable);
			
			handleEntries(message, groupsNum, groupWrapper, timestamp);
		} 
		// Reached even when the symbol is unknown or the message has no entries, so the monitor
		// still sees traffic.
		feedMonitor.messageArrived();
	}

	@Override
	public void parseMarketData(MarketDataIncrementalRefresh message) throws FieldNotFound {
		
		// Unlike the snapshot path, there is no symbol check here. The tradable is resolved from
		// the first entry inside handleEntries.
		if (message.isSetNoMDEntries()) {
			// Received an incremental message. Create a timestamp for it.
			BarakTimestamp timestamp = BarakTimestamp.now();
			// The sequence is header tag 34, and the sending time below is converted to
			// nanoseconds as in the snapshot path.
			timestamp.setSequence(message.getHeader().getInt(34));
			String fixMessageSendingTime = message.getHeader().getString(52);
			timestamp.setSendingTime(DateUtils.stringToDate("yyyyMMdd-HH:mm:ss.SSS", fixMessageSendingTime, TimeZone.getTimeZone("UTC")).getTime() * 1000000l);

			MarketDataIncrementalRefresh.NoMDEntries group = new MarketDataIncrementalRefresh.NoMDEntries();
			int groupsNum = message.getNoMDEntries().getValue();
			IncrementalGroupWrapper groupWrapper = new IncrementalGroupWrapper(group, this.fixResource.getMarketsManager());
			
			handleEntries(message, groupsNum, groupWrapper, timestamp);
		} 
		feedMonitor.messageArrived();
	}

	@Override
	public void parseApplicationMessageRequestAcq(quickfix.fix50.Message message) throws FieldNotFound {

		// Defaults to 2 so that an acknowledgement without tag 1351 is treated as a multi-ID one.
		// An explicit count of 1 skips the status check entirely.
		int numApplIDs = 2;
		if (message.isSetField(1351)) {
			numApplIDs = message.getField(new IntField(1351)).getValue();
		}
		if (numApplIDs > 1) {
			// Acknowledgement for a request with multiple applIDs.
			int status = message.getInt(1348); 
			// Tag 1348 is the response status read above; 0 is logged as success and any other
			// value as an error code.
			if (status == 0) {
				log.info("Market Data application message request successful");
			} else {
				log.error("Market Data application message request returned error code " + status);
			}
		}
	}

	
	@Override
	public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound {

		String symbol = message.getSymbol().getValue();
		Tradable tradable = this.fixResource.getMarketsManager().getTradable(symbol);
		// Check if have this symbol. If not, no need to even parse the rest..
		if (null != tradable) {
			String tradingSessionId = message.getTradingSessionID().getValue();
			try {
				// parseInt throws on a non-numeric ID. The catch below logs it and leaves the
				// tradable unchanged.
				NLXTradingSession tradingSession = NLXTradingSession.getByNLXId(Integer.parseInt(tradingSessionId));
				if (null != tradingSession) {
					log.info("Received tradingSessionId=" + tradingSessionId + " for symbol " + symbol + ", name=" + tradingSession.name());

					// Update the tradable's phase and status.
					tradable.setTradingPhase(tradingSession.phase);
					tradable.setTradingStatus(tradingSession.status);
				} else {
					log.warn("Received unknown tradingSessionId=" + tradingSessionId + " for symbol " + symbol);
				}
			} catch (Exception e) {
				log.error("Error handling tradingSessionId=" + tradingSessionId + " for symbol " + symbol, e);
			}
		}
	}

	/**
	 * Reusable field keys for FIX tags 1180, 1181, 387 and 276, read through getField in
	 * handleEntries.
	 */
	final StringField isTradeField = new StringField(1180);
	final IntField lastTradeAppField = new IntField(1181);
	final DoubleField totalVolumeTradedField = new DoubleField(387);
	final StringField QuoteConditionField = new StringField(276);

	/**
	 * Applies entries 1 to groupsNum to one tradable, updating prices, volume, settlement data and
	 * the quote book, and then dispatches events once. FieldNotFound from any required tag aborts
	 * the rest of the message without dispatching.
	 */
	private void handleEntries(Message message, int groupsNum, GroupWrapper groupWrapper,
			BarakTimestamp timestamp) throws FieldNotFound {

		// The early return also skips the dispatch at the end.
		if (groupsNum == 0) { 
			// If there are no MD entries, nothing to do.
			return; 
		}

		// The first entry is loaded only to resolve the tradable. For incremental messages its
		// symbol decides the tradable for every entry in the message.
		message.getGroup(1, groupWrapper.getGroup());

		Tradable tradable = groupWrapper.getTradable();
		if (tradable == null)
			return;
		// Tag 1180 must be present. When its value is "T", tag 1181 becomes the trade sequence
		// that the save task writes to file.
		boolean isTrade = message.getField(this.isTradeField).getValue().equals("T");
		if (isTrade)
			this.lastTradeApplicationSequence = message.getField(this.lastTradeAppField).getValue();

		for (int index=1; index <= groupsNum; index++) {

			// Refills the same group object, so the wrapper's getters read the current entry.
			message.getGroup(index, groupWrapper.getGroup());

			char typeChar = groupWrapper.getMDEntryType().getValue();

			// Price, size and price level are optional in an entry; price levels are 1-based.
			Float price = groupWrapper.isSetField(270)? (float)groupWrapper.getMDEntryPx().getValue() : null;
			// A missing size counts as 0, which later selects a Clear or a Delete.
			int amount = groupWrapper.isSetMDEntrySize()? (int) groupWrapper.getMDEntrySize().getValue() : 0;
			// FIX price levels are 1-based and layers are 0-based, so level 1 becomes layer 0.
			// When no level is given, layer stays null.
			Integer layer = groupWrapper.isSetField(1023)? groupWrapper.getMDPriceLevel().getValue() - 1 : null;

			// Tag 387 updates volume on any entry type that carries it.
			if (groupWrapper.isSetField(387)) {
				double totalVolumeTraded = groupWrapper.getField(this.totalVolumeTradedField).getValue();
				tradable.setVolume((long)totalVolumeTraded);
			}

			switch (typeChar) {
			case MDEntryType.BID: case MDEntryType.OFFER:
				BidAsk bidAsk = (MDEntryType.BID == typeChar) ? BidAsk.bid : BidAsk.ask;
				// Without a price level, the book is not touched. The entry is only compared with
				// the current best price, and a mismatch is reported.
				if (layer == null) {
					Float bestPrice = tradable.getBestPrice(bidAsk);
					if (price != null && bestPrice != null && !bestPrice.equals(price))
					{
						PlatformUIUtils.reportErrorMsg("Equilibrium Price! " + tradable.getExchange() + " " + tradable.getName() +
								" assimilate " + bidAsk + " order: price " + bestPrice + " is different than expected " + price);
					}
				} else 
				{
					UpdateAction action;
					// Quote condition "K" routes the entry to the implied book. Only layer 0 is
					// handled there, and implied entries at deeper layers are ignored.
					if (groupWrapper.isSetField(276) && groupWrapper.getField(QuoteConditionField).getValue().equals("K"))
					{
						if (layer == 0)
						{
							// A missing price falls back to the dirty best price for that side.
							if (price == null) {
								price = tradable.getDirtyBestPrice(bidAsk);
							}
							// Example: price 101.5 with amount 0 gives Clear, and price 101.5 with
							// amount 3 gives Overlay.
							action = (null != price && (0 != amount)) ? UpdateAction.Overlay : UpdateAction.Clear;
							BidAskChange change = QuotesManager.getWrapper(bidAsk).updateImpliedQuotes(qmd,tradable, action, layer, price, amount, 0);
							
							// A null change is logged with the full message and marked as needing
							// a snapshot. Processing continues with the next entry.
							if (null == change) {
								log.error(message);
								log.error("Request Snapshot for " + tradable.getNameForDisplay() + "." +
										" Bad " + action + " Update nr " + timestamp.exchangeTimestamp.getSequence() + ": " +
										amount + " @ " + price);
							}
						}
					} else
					{
						// With both a price and a size, the action comes from the entry (always
						// NEW for snapshots). Otherwise the level is deleted.
						action = (null != price && (0 != amount)) ?
								UpdateAction.getAction(groupWrapper.getMDUpdateAction()) :
									UpdateAction.Delete;

						// Change actions are applied as Overlay, replacing the level in place.
						action = action.isChange() ? UpdateAction.Overlay : action;
						
						BidAskChange change = QuotesManager.getWrapper(bidAsk).updateQuotes(qmd,tradable, action, layer, price, amount, 0);

						if (null == change) {
							log.error(message);
							log.error("Request Snapshot for " + tradable.getNameForDisplay() + "." +
									" Bad " + action + " Update nr " + timestamp.exchangeTimestamp.getSequence() + ": " +
									amount + " @ " + price);
						}
					}
				}
				break;
			case MDEntryType.TRADE:
				if (null != price) {
					// Entries carrying tag 279 (MDUpdateAction) do not update the last deal.
					if (!groupWrapper.isSetField(279))
					{
						tradable.setLastDealPrice(price);
						tradable.setLastDealVolume(amount);
						// Only entries from a message whose tag 1180 is "T" are published as
						// trades. Others update the last deal fields only.
						if (isTrade) {
							// The entry time is added to the market date's midnight in
							// milliseconds and then converted to nanoseconds. Example: midnight M
							// plus 36,000,000 ms gives (M + 36,000,000) × 1,000,000.
							long matchingTime = (MarketTimeManager.instance.getMarketDateTime().toDateMidnight().getMillis() + groupWrapper.getMDEntryTime().getValue().getTime()) * 1000000l;
							timestamp.setMatchingTime(matchingTime);
							QuotesManager.handleTrade(this.fixResource.getListeners().tickerChange, tradable, price,
									amount, timestamp.exchangeTimestamp.getSequence(), timestamp, null);
						}	
					}
				}
				break;
			// Opening prices are accepted and ignored.
			case MDEntryType.OPENING_PRICE:
				break;
			case MDEntryType.SETTLEMENT_PRICE:
				if (null != price) {
					PlatformUIUtils.reportInfoMsg("New settlement for tradable " + tradable.getName() +
							": " + price);
					tradable.setLastSettlement(price);
					// A settlement sets the base price only when none is set yet (0), and sets the
					// last deal price only when that is also 0.
					if (0 == tradable.getBasePrice())
					{
						tradable.setBasePrice(price);
					
						if (0 == tradable.getLastDealPrice())
						{
							tradable.setLastDealPrice(price);
						}
						
						// If it's the settlement neutral future update settlement model.
						Tradable t = tradable;
						// For futures used as synthetics, only the month whose index matches
						// getFutureForMarket updates the settlement market model.
						if (t.isFuture()) {
							Future future = (Future)t;
							if (Future.useFutureAsSynthetic(future.getBaseAsset())) {
								BaseAsset baseAsset = future.getBaseAsset();
								int futureForMarketInd = Future.getFutureForMarket(baseAsset);
								if (future.getMonthSettings().getIndex() == futureForMarketInd) {
									SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance().getSettlementMarketModel(baseAsset);
					    			// The model is created and registered on first use for the
					    			// base asset.
					    			if (settlementMarketModel == null) {
					    				settlementMarketModel = new SettlementMarketModel(baseAsset);
					    				SettlementProperties.getInstance().setSettlementMarketModel(baseAsset, settlementMarketModel);
					    			}
					    			settlementMarketModel.setSettlementMarket(price);
								}
							}
						}
					}
				}
				break;
			// Entry type '7' carries the daily high price.
			case '7':
				if (null != price) {
					tradable.setHighDailyPrice(price);
				}
				break;
			// Entry type '8' carries the daily low price.
			case '8':
				if (null != price) {
					tradable.setLowDailyPrice(price);
				}
				break;
			case MDEntryType.TRADE_VOLUME:
				// Overwrites any volume set from tag 387 earlier in the same entry.
				tradable.setVolume(amount);
				break;
			case MDEntryType.OPEN_INTEREST:
				PlatformUIUtils.reportInfoMsg("************ From Exchange: Open Interest for "+tradable.getName()+" = " + amount);
				break;
			case 'J':
				// Empty book: clear it.
				QuotesManager.clearBook(tradable);
				break;
			case 'H':
				System.out.println("here");
				break;
			// Unhandled entry types are only logged.
			default:
				log.info("Received entry type " + typeChar + " for tradable " + tradable.getStringID());
				break;
			}

		}
		// Runs once after all entries, so listeners see the combined result of the whole message.
		QuotesManager.dispatchEventsAndReflectChanges(this.fixResource.getListeners(), tradable, timestamp, layersForTC, layersForIC);
	}

	@Override
	public String getID() {
		return "NLX";
	}

	@Override
	public ConnectionStatus isValid() {
		return feedMonitor.isValid();
	}

	@Override
	public FeedHandlerType getFeedHandlerType() {
		return new FeedHandlerType.FeedHandlerTypeWithSuffix("fixNLX");
	}

	/**
	 * Starts at 1, is replaced during subscription and by tag 1181 of trade messages, and is read
	 * by the save task on the executor thread.
	 */
	protected long lastTradeApplicationSequence = 1;

	/**
	 * StringTokenizer treats each '$' as a separate delimiter and skips empty tokens, so "$$"
	 * splits the two values.
	 */
	private static final String DELIM = "$$";

	private static final String TradeApplicationSequenceFileName = "TradeApplicationSequence.txt";

	/**
	 * Overwrites the file with "marketTime$$sequence". Failures are logged only, so the next run
	 * still retries.
	 */
	protected void saveLastTradeApplicationSequence() {
		try
		{
			StringBuffer sb = new StringBuffer(String.valueOf(MarketTimeManager.instance.getMarketTime()))
					.append(DELIM).append(lastTradeApplicationSequence);
			FileUtils.writeStringToFile(new File(TradeApplicationSequenceFileName), sb.toString());
		}
		catch (Exception e)
		{
			log.error("Could not save base prices to file", e);
		}
	}

	/**
	 * Returns the saved sequence only when the file was written after the current market day's
	 * midnight. Otherwise it returns 0.
	 */
	protected long decideOnTradeApplicationSequence() {
		try {
			File file = new File(TradeApplicationSequenceFileName);
			if (!file.exists())
				return 0;

			// File exists. Check timestamp.
			String snapshot = FileUtils.readFileToString(file);
			// Example: "5000$$42" yields the tokens "5000" and "42".
			StringTokenizer stGen = new StringTokenizer(snapshot, DELIM);
			if (!stGen.hasMoreTokens()) {
				return 0;
			}
			
			boolean fromToday = false;
			long fileTime = Long.parseLong(stGen.nextToken());
			// Check if the timestamp is from today.
			fromToday = ((new DateMidnight(MarketTimeManager.instance.getMarketTime())).isBefore(fileTime));
			if (!fromToday) {
				return 0;
			} else {
				// A missing second token throws. The catch below turns that, and any parse
				// failure, into 0.
				return Long.parseLong(stGen.nextToken());
			}
		} catch (Exception e) {
			log.error("Could not load base prices from file", e);
			return 0;
		}
		
	}

}
