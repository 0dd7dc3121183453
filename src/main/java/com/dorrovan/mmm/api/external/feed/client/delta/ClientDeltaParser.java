/*
 * Applies market delta messages from the client feed to tradables' order books and notifies
 * listeners. parse keeps only MarketDataDelta messages and deserialises them. Once the feeds
 * report the snapshot processed, it checks sequence numbers and drops duplicates. A gap either
 * calls ClientMarketFeeds.refreshFromSnapshot or, in tolerant mode, is counted in a ten-minute
 * loss window. Deltas for a tradable whose snapshot has not arrived are buffered per tradable id
 * and replayed, filtered by the snapshot's sequence, with the first delta after it arrives. Book
 * levels and trades then go through QuotesManager, and the tradable is dispatched.
 */
package com.dorrovan.mmm.api.external.feed.client.delta;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.external.feed.client.ClientMarketFeeds;
import com.dorrovan.mmm.api.external.feed.client.utils.ClientTradableExt;
import com.dorrovan.mmm.api.external.feed.client.utils.MarketAPIDeSerializer;
import com.dorrovan.mmm.api.external.feed.server.QuoteInfoLatencyTestingManager;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIDataEntryType;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketDelta;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPITradableChange;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIUpdateAction;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.openfast.Message;

public class ClientDeltaParser extends AbstractParser {

    private static final Logger log = Logger.getLogger(ClientDeltaParser.class);

    private final MarketsManager marketsManager;
    private final ClientMarketFeeds feeds;
    private final FeedHandlerListeners listeners;
    /**
     * Layer counts passed to each dispatch; read once from global properties when the class loads.
     */
    private static final int layersForTC = GlobalProperties.getInstance().getClientLayersForTradableChanged();  
    private static final int layersForIC = GlobalProperties.getInstance().getClientLayersForImpliedChanged();
    
    private final MarketAPIDeSerializer deSerializer;
    
    /**
     * -1 means no baseline yet, so the next delta is accepted without a gap check.
     */
    private int lastReceivedSeq = -1;
    
    /**
     * Running sum of missing messages over the last ten minutes, kept in step with
     * throttleEntries.
     */
    private int missingPacketsPerTimeFrame = 0;
    
    /**
     * Loss events in arrival order, each with its market time and count; entries older than
     * throttleSizeMillis are dropped on the next loss.
     */
    private final Header<ThrottleEntry> throttleEntries = new Header<ThrottleEntry>();
    
    /**
     * Ten minutes in milliseconds, 600000.
     */
    private static final long throttleSizeMillis = 10 * 60 * 1000;
    
    private long lastReportedStatisticsTime = 0;
        
    /**
     * Deltas waiting for their tradable's snapshot, keyed by tradable id.
     */
    private Map<String, List<MarketAPIMarketDelta>> bufferedForInit = new HashMap<String, List<MarketAPIMarketDelta>>();
    
    private boolean tolerantParsing;
    
    /**
     * quotesRecorderManager is created only when this is true, and every use below checks the same
     * flag.
     */
    private boolean isManagerEnabled = GlobalProperties.getInstance().isFeedServerLoggingEnabled();
    
    private QuoteInfoLatencyTestingManager quotesRecorderManager;
    
    public ClientDeltaParser(MarketsManager marketsManager, ClientMarketFeeds feeds, FeedHandlerListeners listeners, boolean tolerantParser) {
        this.marketsManager = marketsManager;
        this.feeds = feeds;
        this.listeners = listeners;
        this.deSerializer = new MarketAPIDeSerializer();
        this.tolerantParsing = tolerantParser;
        if(isManagerEnabled)
            this.quotesRecorderManager = new QuoteInfoLatencyTestingManager(false);
    }
    
    @Override
    public void registerFeed(Feed feed) {
        //TODO
    }
    
    @Override
    public void setPacket(Object packet, String ipAndPort) {
        // DO NOTHING
    }
    
    @Override
    public void parse(Object msgObj) {
        Message message = (Message) msgObj;
        String msgTemplateName = message.getTemplate().getName();
        // Messages of other templates are ignored.
        if ("MarketDataDelta".equals(msgTemplateName)){
            parseOrderBookDeltaInformation(message);
        }
    }  
    
    private void parseOrderBookDeltaInformation(Message message) {
        MarketAPIMarketDelta delta = (MarketAPIMarketDelta) deSerializer.parse(message);
        // Built from the number as received, before the correction below.
        BarakTimestamp timestamp = BarakTimestamp.now(delta.seqNum);
        
        //fixing a bug in openfast 1.1.2 - the seq number following 16383 arrives as zero instead of 16384
        if(delta.seqNum == 0 && lastReceivedSeq == 16383){
            log.info("fixing a bug in openfast 1.1.2 - setting manually delta seq number to 16384");
            delta.seqNum = 16384;
        }
        
        // Recording failures are logged and never stop processing.
        if(isManagerEnabled) {
            try {
                quotesRecorderManager.addQuote(timestamp, delta);
            }
            catch (Exception e) {
                log.error("error in creating quote info for latency stat " + e);
            }
        }
        
         // Sequence tracking runs only after the feeds report the snapshot processed; before that
         // every delta goes straight to the buffering logic.
         if(feeds.isSnapshotProcessed()) {
             // A zero that did not follow 16383 is dropped here without touching lastReceivedSeq.
             if(delta.seqNum == 0) {
                 PlatformUIUtils.reportWarningMsg("Client received message with seq 0");
                 log.error(delta);
                 return;
             }
            // Gap example: last 100 and incoming 104 gives 104 - 100 - 1 = 3 missing.
            if(lastReceivedSeq != -1 && lastReceivedSeq + 1 < delta.seqNum) {
                int numberOfMissingPackets = delta.seqNum - lastReceivedSeq - 1;
                PlatformUIUtils.reportErrorMsg("Client lost " + numberOfMissingPackets + " messages");
                
                // Non-tolerant mode resets the baseline to -1 and asks for a fresh snapshot, so
                // the next accepted delta starts a new sequence; this delta is not applied.
                if(!tolerantParsing) {
                    lastReceivedSeq = -1;
                    feeds.refreshFromSnapshot();
                    return;
                }
                
                // Tolerant mode counts the loss and still applies this delta.
                updatePacketLossThrottle(numberOfMissingPackets);
                
            }
            else if(lastReceivedSeq != -1 && lastReceivedSeq + 1 > delta.seqNum) {
                PlatformUIUtils.reportWarningMsg("Client duplicate message, seq=" + delta.seqNum);
                return;
            }
            
            lastReceivedSeq = delta.seqNum;
        }

        // Deltas without a tradable id or for an unknown tradable are dropped, though their
        // sequence number was already recorded.
        if(delta.tradableId == null) {
            return;
        }
        
        Tradable tradable = marketsManager.getTradable(delta.tradableId);
        if(tradable == null) {
            return;
        }

        boolean snapshotReceived;
        int lastMessageSeq;
        final ClientTradableExt ext = (ClientTradableExt) tradable.ext;
        // Both values are copied under the ext's lock so they are read together.
        synchronized(tradable.ext){
            snapshotReceived = ext.snapshotReceived;
            lastMessageSeq = ext.lastMsgReceived;
        }
        
        if(!snapshotReceived) {
            //  if we didn't get the snapshot for this tradable we add this update to the queue, so we'll be able to continue the book by using it
            
            List<MarketAPIMarketDelta> buffered = bufferedForInit.get(tradable.getId());
            if(buffered == null) {
                buffered = new ArrayList<MarketAPIMarketDelta>();
                bufferedForInit.put(tradable.getId(), buffered);
            }
            buffered.add(delta);
        }
        else {
            // if we got the snapshot, continue the book with the buffered messages that came after it
            final List<MarketAPIMarketDelta> buffered = bufferedForInit.remove(tradable.getId());
            // remove empties the buffer, so each buffered delta is replayed at most once. E.g.
            // snapshot number 50 with buffered 48, 49, 50, 51: only 50 and 51 are applied, in
            // arrival order. The dispatch below runs even when the current delta is skipped.
            if(buffered != null) {
                for(MarketAPIMarketDelta bufferedDelta : buffered) {
                    // Only buffered deltas from the snapshot's number on are applied; older ones
                    // are already in the snapshot.
                    if(bufferedDelta.seqNum >= lastMessageSeq) {
                        handleDeltaMessage(tradable, bufferedDelta, timestamp, ext);
                    }
                }
            }
            
            // handle the current message; the snapshot's number is the next delta the server had not sent
            if(delta.seqNum >= lastMessageSeq) {
                handleDeltaMessage(tradable, delta, timestamp, ext);
            }
            // TODO: change to dispatch the change instead of reflectChanges
            QuotesManager.dispatchEventsAndReflectChanges(listeners, tradable, timestamp, layersForTC, layersForIC);
        }
    }
    
    /**
     * Keeps a rolling ten-minute count of lost messages, measured in market time.
     */
    private void updatePacketLossThrottle(int missingPackets) {
        long currTime = MarketTimeManager.instance.getMarketTime();
        // Entries stamped before marker fall out of the window, and their counts are summed so the
        // running total can drop them.
        long marker = currTime - throttleSizeMillis;
        int missingPacketsExpired = 0;
        Node<ThrottleEntry> node = throttleEntries.next();
        while(node.isNotHeader()) {
            if(node.value.timestamp < marker) {
                missingPacketsExpired += node.value.missingPackets;
                node.remove();
            }
                
            node = node.next();
        }
            
        throttleEntries.addLast(new ThrottleEntry(currTime, missingPackets));
        
        // E.g. total 25, this loss 7 and expired 4 give 28; a loss of 9 instead gives 30 and
        // raises the fatal message.
        missingPacketsPerTimeFrame = missingPacketsPerTimeFrame + missingPackets - missingPacketsExpired;
        if(missingPacketsPerTimeFrame >= 30) {
            PlatformUIUtils.reportFatalMsg("Client lost " + missingPacketsPerTimeFrame + " packets for the past 10 minutes - report to a programmer");
        }
        // Statistics are logged at most once per window; because lastReportedStatisticsTime starts
        // at 0, the first loss logs them.
        if(currTime - lastReportedStatisticsTime > throttleSizeMillis) {
            log.info("Missing packets statistics - " + missingPacketsPerTimeFrame + " packets for the past 10 minutes");
            lastReportedStatisticsTime = currTime;
        }
    }

    @Override
    public boolean shouldWarnOnMissingPackets(int firstMissing, int lastMissing) {
        // Warns only when the missing range spans more than one step: 5 to 7 gives 2 and warns, 5
        // to 6 gives 1 and does not.
        return lastMissing - firstMissing > 1;
    }
    
    /**
     * Folds each update's change into one BidAskChange. A null change from an update is logged
     * along with the delta and adds nothing.
     */
    private BidAskChange handleDeltaMessage(Tradable tradable, MarketAPIMarketDelta delta, BarakTimestamp timestamp, ClientTradableExt ext) {
        BidAskChange change = BidAskChange.none;
        BidAskChange newChange;
        for(MarketAPITradableChange update: delta.updates) {
            
            // handle the current message
            newChange = handleSingleChange(tradable, update, timestamp, ext);
            
            if(newChange != null) {
                change = change.add(newChange);
            }
            else {
                log.error(delta);
                log.error("Request Snapshot for " + tradable.getNameForDisplay() + ". Bad " 
                        + update.updateAction.updateAction + " Update nr " + timestamp.exchangeTimestamp.getSequence() + ": " + update.amount + " @ " + update.price);
            }
        }
        // Listeners hear of a trading phase change only when the phase differs; volume is
        // overwritten on every delta.
        if(tradable.getTradingPhase() != delta.tradingPhase) {
            tradable.setTradingPhase(delta.tradingPhase);
            listeners.tradingPhaseChange.tradingPhaseChanged(tradable);
        }
        tradable.setVolume(delta.totalVolume);
        
        return change;
    }
    
    /**
     * Returns BidAskChange.none for trades, settlements, and null or unknown types; only book
     * updates can return another value, or null.
     */
    private BidAskChange handleSingleChange(Tradable tradable, MarketAPITradableChange singleChange, BarakTimestamp timestamp, ClientTradableExt ext) {

        BidAskChange change = BidAskChange.none;
        
        try {
            // Deletes are logged with System.nanoTime; a logging failure is caught so it cannot
            // stop the update.
            if(singleChange.updateAction == MarketAPIUpdateAction.Delete) {
                log.info("Delete - price=" + singleChange.price + ", tradable=" + tradable.getId() + ", side=" + singleChange.type + ", nano=" + System.nanoTime());
            }
        }
        catch(Exception e) {
            log.error("Error printing to log", e);
        }
        
        if(singleChange.type == null) {
            PlatformUIUtils.reportErrorMsg("ClientDelta: Null entry type for tradable " + tradable.getName());
            return change;
        }
        
        switch(singleChange.type) {
        case Bid:
        case Offer:
            // Any delete action maps to Delete; every other action overlays the level.
            final UpdateAction updateAction = singleChange.updateAction.updateAction.isDelete() ? UpdateAction.Delete : UpdateAction.Overlay;
            // Bid goes to the bid side and Offer to the ask side. Levels arrive one-based, so
            // level 1 becomes index 0, and a delete with price 0 passes a null price.
            change = QuotesManager.getWrapper(
                    MarketAPIDataEntryType.Bid.equals(singleChange.type) ? BidAsk.bid : BidAsk.ask).updateQuotes(
                            qmd, tradable,
                            updateAction,
                            singleChange.level - 1,
                            updateAction.isDelete() && singleChange.price.floatValue() == 0f ? null : singleChange.price,
                            singleChange.amount.intValue(), 
                            0);
            break;
        case Trade:                 
            // The trade's sequence comes from the timestamp built from the delta's received
            // number.
            QuotesManager.handleTrade(listeners.tickerChange, tradable, singleChange.price, 
                    singleChange.amount.intValue(), timestamp.exchangeTimestamp.getSequence(), timestamp, null);
            break;
        case Settlement:
            PlatformUIUtils.reportInfoMsg("New settlement for tradable " + tradable.getName() + ": " + singleChange.price);
            tradable.setLastSettlement(singleChange.price);
            break;
        default:
            PlatformUIUtils.reportErrorMsg("ClientDelta: Unknown entry type " + singleChange.type + " for tradable " + tradable.getName());
            break;
        }
        
        return change;
    }
    
    /**
     * One loss event: its market time and how many messages went missing.
     */
    private static class ThrottleEntry {
        public final long timestamp;
        public final int missingPackets;
        
        public ThrottleEntry(long timestamp, int missingPackets) {
            this.timestamp = timestamp;
            this.missingPackets = missingPackets;
        }
    }
}
