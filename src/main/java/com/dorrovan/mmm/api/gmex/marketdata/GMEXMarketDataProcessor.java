/*
 * Handles the GMEX FIX 4.4 market data feed: full snapshots, incremental refreshes, News messages
 * carrying trading phase changes, and request and reject messages. Each public handler calls
 * feedMonitor.messageArrived after parsing, which drives the connection status reported to
 * ConnectionMonitor. subscribeForMarketData must run before any message, because it stores
 * fixResource and fills relevantBaseAssets. A snapshot records its tradable in fullyRefreshed, and
 * incremental entries for tradables not yet in that set are dropped. handleEntries sends each
 * message either to a base asset factor update or to per-entry order, trade and price handling,
 * followed by one event dispatch.
 */
package com.dorrovan.mmm.api.gmex.marketdata;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionMonitor;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractGroupWrapper;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractMarketDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.GroupWrapper;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.gmex.GMEXMarketPhase;
import com.dorrovan.mmm.api.gmex.feedhandler.util.GMEXTradableExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.fix44.MarketDataIncrementalRefresh;
import quickfix.fix44.MarketDataRequest;
import quickfix.fix44.MarketDataRequestReject;
import quickfix.fix44.MarketDataSnapshotFullRefresh;
import quickfix.fix44.News;

public class GMEXMarketDataProcessor extends AbstractMarketDataProcessor implements ConnectionMonitorableFeed
{
    private static final Logger log = Logger.getLogger(GMEXMarketDataProcessor.class);
    private static final String MARKET_STATE_CHANGE = "Market State Change";
    private static final String SECURITY_CHANGE = "Security Change";
    
    /**
     * Used only to number snapshot log lines.
     */
    protected AtomicInteger tradablesSnapshotsCounter = new AtomicInteger();
    
    /**
     * Records message arrivals; isValid() delegates to it.
     */
    FeedMonitor feedMonitor = new FeedMonitor(this);
    
    private AbstractFixResource fixResource;
    /**
     * Tradables that have received at least one snapshot; nothing in this class removes entries.
     */
    private Set<Tradable> fullyRefreshed;
    /**
     * Holds tag 22000 from the latest snapshot, or -1 before the first one.
     */
    protected int lastFullRefreshId = -1;
    /**
     * Keyed by getHebName(); a symbol equal to a key is treated as a base asset update rather than
     * a tradable.
     */
    private Map<String, BaseAsset> relevantBaseAssets;
    
    public GMEXMarketDataProcessor() {
	// Each constructed instance registers itself, so every instance appears in the monitor.
	ConnectionMonitor.getInstance().addFeed(this);
	fullyRefreshed = new HashSet<Tradable>();
	relevantBaseAssets = new HashMap<String, BaseAsset>();
    }
    
    //==========================================================================
    // implementation for ConnectionMonitorableFeed
    //==========================================================================
    @Override
    public ConnectionStatus isValid()
    {
	return feedMonitor.isValid();
    }
    
    @Override
    public String getID()
    {
	return "GMEX";
    }

    @Override
    public FeedHandlerType getFeedHandlerType()
    {
	return new FeedHandlerType.FeedHandlerTypeWithSuffix("fixGMEX");
    }
    
    private static class LinesOfTextGroupWrapper extends AbstractGroupWrapper
    {
	public LinesOfTextGroupWrapper()
	{
	    group = new News.LinesOfText();
	}
	
	public Tradable getTradable() throws FieldNotFound 
	{
	    // Text lines carry no symbol, so this wrapper only serves field reads.
	    return null;
	}
    }
    
    private static class RelatedSymbolsGroupWrapper extends AbstractGroupWrapper
    {
	private final MarketsManager marketsManager;
	
	public RelatedSymbolsGroupWrapper(MarketsManager marketsManager)
	{
	    group = new News.NoRelatedSym();
	    this.marketsManager = marketsManager;
	}
	
	public Tradable getTradable() throws FieldNotFound 
	{
	    // Reads the Symbol of whichever group message.getGroup last loaded into this wrapper.
	    return marketsManager.getTradable(this.getStringField(quickfix.field.Symbol.FIELD));
	}
    }
    
    private static class FullSnapshotGroupWrapper extends AbstractGroupWrapper
    {
	private final Tradable tradable;
	
	public FullSnapshotGroupWrapper(Tradable tradable)
	{
	    group = new MarketDataSnapshotFullRefresh.NoMDEntries();
	    this.tradable = tradable;
	}
	
	public Tradable getTradable() throws FieldNotFound 
	{
	    return tradable;
	}
	
	@Override
	public char getMDUpdateAction() throws FieldNotFound {
	    // Every snapshot entry is treated as NEW, so the snapshot adds orders instead of changing
	    // existing ones.
	    return quickfix.field.MDUpdateAction.NEW;
	}
    }
    
    private static class IncrementalGroupWrapper extends AbstractGroupWrapper
    {
	private final MarketsManager marketsManager;
	
	public IncrementalGroupWrapper(MarketsManager marketsManager)
	{
	    group = new MarketDataIncrementalRefresh.NoMDEntries();
	    this.marketsManager = marketsManager;
	}
	
	public Tradable getTradable() throws FieldNotFound 
	{
	    return marketsManager.getTradable(this.getStringField(quickfix.field.Symbol.FIELD));
	}
    }
    
    @Override
    public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate)
    {
	this.fixResource = fixResource;
	for (final FutureMarket futureMarket : fixResource.getMarketsManager().getFutureMarkets()) {
	    // Names that occur twice keep the base asset of the last market iterated.
	    relevantBaseAssets.put(futureMarket.getBaseAsset().getHebName(), futureMarket.getBaseAsset());
	}
    }
    
    @Override
    public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound
    {
	// If parsing throws, the monitor is not told that a message arrived.
	parseMarketDataInner(message);
	feedMonitor.messageArrived();
    }
    
    protected void parseMarketDataInner(MarketDataSnapshotFullRefresh message) throws FieldNotFound 
    {
	// Read before the tradable check, so the id is updated even for unknown symbols; a missing tag
	// 22000 throws FieldNotFound.
	this.lastFullRefreshId = message.getInt(22000);
	final Tradable tradable = fixResource.getMarketsManager().getTradable(message.getSymbol().getValue());
	if (!validateTradable(tradable))
	    return;
	log.info("Matis - " + tradablesSnapshotsCounter.incrementAndGet() + " MarketDataSnapshotFullRefresh processed: " + message);
	
	// Added before its entries are handled, so the snapshot's own entries pass the fullyRefreshed
	// check in handleEntries.
	fullyRefreshed.add(tradable);
	final FullSnapshotGroupWrapper groupWrapper = new FullSnapshotGroupWrapper(tradable);
	if (validateGroup(groupWrapper, message)) {
	    final int groupsNum = message.getNoMDEntries().getValue();

	    handleEntries(message, groupsNum, groupWrapper, BarakTimestamp.now());
	}
    }
    
    @Override
    public void parseMarketData(MarketDataIncrementalRefresh message) throws FieldNotFound 
    {
	parseMarketDataInner(message);
	feedMonitor.messageArrived();
    }
    
    protected void parseMarketDataInner(MarketDataIncrementalRefresh message) throws FieldNotFound 
    {
	final IncrementalGroupWrapper groupWrapper = new IncrementalGroupWrapper(fixResource.getMarketsManager());
	if (validateGroup(groupWrapper, message)) {
	    final int groupsNum = message.getNoMDEntries().getValue();
	    // Exactly one entry is accepted; a refresh with any other count is logged and dropped
	    // whole.
	    if (groupsNum == 1) {
	        handleEntries(message, groupsNum, groupWrapper, BarakTimestamp.now());
	    } else {
		log.error("Matis - NoMDEntries in MarketDataIncrementalRefresh should be 1 and not " + groupsNum);
	    }
	}
    }
    
    @Override
    public void parseMarketData(News message) throws FieldNotFound
    {
    	// News that arrives before subscribeForMarketData is ignored, and the monitor is not
    	// notified.
    	if(fixResource == null || fixResource.getMarketsManager() == null)
    		return;
    	
        final LinesOfTextGroupWrapper linesOfTextGroupWrapper = new LinesOfTextGroupWrapper();
        // The first text line names the phase; FIX group indices start at 1.
        message.getGroup(1, linesOfTextGroupWrapper.getGroup());
        final GMEXMarketPhase phase = GMEXMarketPhase.getGMEXPhase(linesOfTextGroupWrapper.getStringField(quickfix.field.Text.FIELD));
        Boolean isSuspend = null;
        // Tag 33 is the number of text lines; the second line is read only when there are exactly
        // two.
        if (message.getInt(33) == 2) {
            message.getGroup(2, linesOfTextGroupWrapper.getGroup());
            isSuspend = linesOfTextGroupWrapper.getStringField(quickfix.field.Text.FIELD).equals("Suspension of Trading");
        }
        
        // The headline picks the scope: a market state change applies to every tradable, and a
        // security change applies only to the listed symbols.
        if (message.getHeadline().getValue().equals(MARKET_STATE_CHANGE)) {
            // Change trading phase for all
            log.info("Received market state change to " + phase.getStatus());
            for (Tradable tradable : fixResource.getMarketsManager().getAllTradablesFromMasterOfTradables()) {
                tradable.setTradingPhase(phase.getTradingPhase());
                fixResource.getListeners().tradingPhaseChange.tradingPhaseChanged(tradable);
            }
        }
        else if (message.getHeadline().getValue().equals(SECURITY_CHANGE)) {
                final RelatedSymbolsGroupWrapper groupWrapper = new RelatedSymbolsGroupWrapper(fixResource.getMarketsManager());
                if (validateGroup(groupWrapper, message)) {
                    // Change trading phase for specific tradables
                    final int groupsNum = message.getNoRelatedSym().getValue();
                    for (int i = 1; i <= groupsNum; ++i) {
                        // Get the group with index i
                        message.getGroup(i, groupWrapper.getGroup());
                        final Tradable tradable = groupWrapper.getTradable();
                        // Symbols that the markets manager does not resolve are skipped without
                        // logging.
                        if (tradable == null)
                            continue;
                        log.info("Received trading phase " + phase.getStatus() + " for tradable " + tradable.getNameForDisplay());
                        // Change the trading phase for the tradable
                        tradable.setTradingPhase(phase.getTradingPhase());
                        fixResource.getListeners().tradingPhaseChange.tradingPhaseChanged(tradable);
                    }
                }
        }

        // Reached for any headline, including one matching neither constant.
        feedMonitor.messageArrived();
    }
    
    @Override
    public void parseMarketDataRequest(MarketDataRequest message) throws FieldNotFound
    {
    	// This side does not expect to receive requests, so one is reported to the UI as an error.
    	PlatformUIUtils.reportErrorMsg("Received MarketDataRequest: " + message);
        feedMonitor.messageArrived();
    }
    
    @Override
    public void parseMarketDataRequestReject(MarketDataRequestReject message) throws FieldNotFound
    {
        final String requestID = message.getMDReqID().getValue();
        PlatformUIUtils.reportErrorMsg("MarketDataRequest " + requestID + " rejected: " + message.getMDReqRejReason().getValue());
        feedMonitor.messageArrived();
    }

    protected boolean validateTradable(Tradable tradable)
    {
	// Override point: the base version rejects only null.
	return tradable != null;
    }

    protected boolean validateGroup(GroupWrapper group, Message message)
    {
	// Override point: the base version accepts every group.
	return true;
    }

    private void handleEntries(Message message, int groupsNum, GroupWrapper groupWrapper, BarakTimestamp timestamp) throws FieldNotFound
    {
	// With no entries, nothing is handled and no events are dispatched.
	if (groupsNum == 0)
	    return;
	 // Group 1 is loaded only to find the symbol; the group's Symbol wins, and otherwise the
	 // message-level Symbol is used, as in snapshots.
	 message.getGroup(1, groupWrapper.getGroup());

	 final String symbol = groupWrapper.isSetField(quickfix.field.Symbol.FIELD) ? groupWrapper.getStringField(quickfix.field.Symbol.FIELD) 
		 														: message.getString(quickfix.field.Symbol.FIELD);
	 // relevantBaseAssets contains all relevant BaseAssets; symbols not in it are handled as tradables
	 if (relevantBaseAssets.containsKey(symbol)) {
	     // We have an update for a base asset
	     handleBaseAssetChange(message, groupsNum, groupWrapper, relevantBaseAssets.get(symbol), timestamp);
	 }
	 else {
	     // Skip tradables that have not received a full snapshot yet
	     if (!fullyRefreshed.contains(groupWrapper.getTradable()))
		 return;
	     // getTradable still sees group 1 here, which the loop in handleTradableChange then
	     // reloads.
	     handleTradableChange(message, groupsNum, groupWrapper, groupWrapper.getTradable(), timestamp);
	 }
    }
    
    private void handleTradableChange(Message message, int groupsNum, GroupWrapper groupWrapper, Tradable tradable, BarakTimestamp timestamp) throws FieldNotFound
    {
	 // Each pass reloads group i into the same wrapper, so every getter below reads entry i.
	 for (int i = 1; i <= groupsNum; i++) {
	     message.getGroup(i, groupWrapper.getGroup());
	     // Price is null when MDEntryPx is absent and is narrowed from double to float.
	     final Float price = groupWrapper.isSetField(quickfix.field.MDEntryPx.FIELD) ? ((float)groupWrapper.getMDEntryPx()) : null;
	     // A missing quantity counts as 0
	     final int amount = groupWrapper.isSetMDEntrySize() ? (int) groupWrapper.getMDEntrySize() : 0;
	     
	     switch (groupWrapper.getMDEntryType())
	     {
	     // For these two types, getOrderId and getOriginalOrderId return "" where no id applies,
	     // and parseId turns that into null.
	     case quickfix.field.MDEntryType.BID:
	     case quickfix.field.MDEntryType.OFFER:
		 // Bids and offers go to the side matching the entry type.
		 QuotesManager.getWrapper(BidAsk.getBidAsk(groupWrapper.getMDEntryType())).updateOrders(tradable, UpdateAction.getAction(groupWrapper.getMDUpdateAction()), parseId(getOrderId(groupWrapper)), parseId(getOriginalOrderId(groupWrapper)), price, amount);
		 break;
	     case quickfix.field.MDEntryType.TRADE:
		 BuySell aggSide = null;
		 // Tag 5797 equal to 1 means buy, and any other value means sell; when it is absent, the
		 // side stays null.
		 if (groupWrapper.isSetField(5797)) {
		     aggSide = groupWrapper.getIntField(5797) == 1 ? BuySell.buy : BuySell.sell;
		 }
		 QuotesManager.handleTrade(fixResource.getListeners().tickerChange, tradable, price, amount, timestamp.exchangeTimestamp.getSequence(), timestamp, aggSide);
		 if (groupWrapper.isSetField(20001)) {
		     // Tag 20001 is tested and read on the entry.
		     PlatformUIUtils.reportInfoMsg("Updating " + tradable.getName() + " PV: " + groupWrapper.getDoubleField(20001));
		 }
		 break;
	     case quickfix.field.MDEntryType.OPENING_PRICE:
		 // The opening price is stored only on stocks, but it is logged for every tradable.
		 if (price != null && tradable.isStock()) 
		     ((Stock) tradable).setOpeningPrice(price);
		 log.info(tradable.getName() + " opening price is " + price);
		 break;
	     case quickfix.field.MDEntryType.CLOSING_PRICE:
		 Integer settleFlag = groupWrapper.isSetField(286) ? Integer.valueOf(groupWrapper.getIntField(286)) : null;
		 log.info(tradable.getName() + " closing price is " + price);
		 break;
	     case quickfix.field.MDEntryType.SETTLEMENT_PRICE:
		 log.info(tradable.getName() + " settlement price is " + price);
		 break;
	     case quickfix.field.MDEntryType.AUCTION_CLEARING_PRICE:
		 log.info(tradable.getName() + " auction clearing price is " + price);
		 break;
	     // May store null as last settlement when the entry has no MDEntryPx.
	     case 'b':
		 tradable.setLastSettlement(price);
		 log.info(tradable.getName() + " Settlement Present value is " + price);
		 break;
	     case 'c':
		 log.info(tradable.getName() + " Forward rate is " + price);
		 break;
	     case 'd':
		 log.info(tradable.getName() + " Forward present value is " + price);
		 break;
	     // Entry types not listed are ignored.
	     default:
	     }
	 }
	 // Runs once, after all entries, so listeners see one combined change per message.
	 QuotesManager.dispatchEventsAndReflectChanges(fixResource.getListeners(), tradable, timestamp, 1, 1);
    }
    
    private String getOrderId(GroupWrapper group) throws FieldNotFound {
	switch(group.getMDUpdateAction()) {
	case quickfix.field.MDUpdateAction.NEW:
	    // NEW prefers MDEntryID and falls back to OrderID; if neither is set, getStringField
	    // throws FieldNotFound.
	    return group.getStringField(group.isSetField(quickfix.field.MDEntryID.FIELD) ? quickfix.field.MDEntryID.FIELD : quickfix.field.OrderID.FIELD);
	case quickfix.field.MDUpdateAction.CHANGE:
	    return group.getStringField(quickfix.field.MDEntryID.FIELD);
	case quickfix.field.MDUpdateAction.DELETE:
	    // A delete names the order it removes by MDEntryRefID.
	    return group.getStringField(quickfix.field.MDEntryRefID.FIELD);
	default:
	    // Any other action returns an empty string, which the caller passes on as no id.
	    return "";
	}
    }
    
    private static Long parseId(String id) {
	// For example, "123" gives 123L and "" gives null; any other non-numeric text throws
	// NumberFormatException.
	return id.isEmpty() ? null : Long.valueOf(id);
    }
    
    /**
     * NEW and any other action yield "", so only CHANGE and DELETE carry an original id.
     */
    private String getOriginalOrderId(GroupWrapper group) throws FieldNotFound {
	switch(group.getMDUpdateAction()) {
	case quickfix.field.MDUpdateAction.CHANGE:
	    return group.getStringField(quickfix.field.MDEntryRefID.FIELD);
	case quickfix.field.MDUpdateAction.DELETE:
	    return group.getStringField(quickfix.field.MDEntryRefID.FIELD);
	default:
	    return "";
	}
    }
    
    private void handleBaseAssetChange(Message message, int groupsNum, GroupWrapper groupWrapper, BaseAsset baseAsset, BarakTimestamp timestamp) throws FieldNotFound {
	if (baseAsset == null)
	    return;
	// The update goes to the future at index 0 of that base asset's market.
	final Tradable tradable = fixResource.getMarketsManager().getFutureMarket(baseAsset).getFuture(0);
	final GMEXTradableExt tradableExt = (GMEXTradableExt) tradable.ext;
	// When the future has no extension, every entry is ignored.
	if (tradableExt != null) {
	    for (int i = 1; i <= groupsNum; i++) {
		message.getGroup(i, groupWrapper.getGroup());
		switch (groupWrapper.getMDEntryType()) {
		// Entry type '3' takes tag 228 (Factor in FIX) as the new factor; other types are skipped.
		case '3':
		    final double factor = groupWrapper.getDoubleField(228);
		    tradableExt.setFactor(factor);
		    PlatformUIUtils.reportInfoMsg("Updating Base Asset " + baseAsset.getHebName() + ". Factor: " + factor);
		    break;
		default:
		}
	    }
	}	
    }
}
