/*
 * Puts incremental ICE multicast messages in sequence order and passes them to per-market handling
 * alongside snapshot recovery. Messages are buffered until a snapshot reports its last sequence
 * number, and also while a refresh is pending. After that, gaps are closed from the buffer or
 * reported, and a snapshot refresh is requested unless parsing is tolerant. Each market also keeps
 * its own buffer until its snapshot is processed, then replays the newer entries before live
 * messages.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.ice.feedhandler.feed.ICEMarketFeeds;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMessageBundleMarker;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMulticastMessage;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.research.database.preBulk.MarketDataDBPreBulkWriter;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.SortedMap;
import java.util.TreeMap;

public class ICEDeltaParser extends ICEAbstractMarketParser implements SnapshotProcessedListener, DeltaParser {

    /**
     * Set by refreshFromSnapshotOccurred and cleared by snapshotProcessed; while it is set, parse
     * buffers messages.
     */
    private boolean refreshFromSnapshot = false;
    /**
     * -1 means no snapshot has reported a position yet.
     */
    private int lastMsgProcessed = -1;
    
    /**
     * Sorted so that replay runs in ascending sequence order; it is filled only when parsing is
     * not tolerant.
     */
    private final SortedMap<Integer, ICEMulticastMessage> deltaMessagesUntilSnapshot = new TreeMap<Integer, ICEMulticastMessage>();
    /**
     * Latest bundle marker seen while buffering; it is copied into each waiting market's buffer.
     */
    private ICEMessageBundleMarker bundleMessage = null;

    public ICEDeltaParser(final ICEMarketFeeds feeds, final MarketsManager marketsManager,
			final FeedHandlerListeners listeners, final boolean tolerantParsing)  {
		
        super(feeds, marketsManager, listeners, tolerantParsing);
    }

    public void refreshFromSnapshot() {
        feeds.refreshFromSnapshot(feeds.productNum);
    }
    
    @Override
    public void parse(final Object message) {
        final ICEMulticastMessage multicastMessage = (ICEMulticastMessage)message;

        //update the last message seen. Handle wrap-arounds TODO!
        if(lastMsgProcessed == -1 || refreshFromSnapshot){
            if(!tolerantParsing){
                //buffer deltas (ordered by sequence number) until the snapshot has been processed
                deltaMessagesUntilSnapshot.put(multicastMessage.sequenceNum, multicastMessage.copy());
            }

            if (multicastMessage instanceof ICEMessageBundleMarker) {
                bundleMessage = (ICEMessageBundleMarker) multicastMessage;
            }
        }
        else {
            // A number at or below lastMsgProcessed matches neither branch: the counter stays put,
            // but the message still reaches per-market handling.
            if(lastMsgProcessed+1 == multicastMessage.sequenceNum) {
                lastMsgProcessed = multicastMessage.sequenceNum;
            }
            else if(lastMsgProcessed+1 < multicastMessage.sequenceNum) {
            	// Example: with lastMsgProcessed 10, buffer {11, 12} and message 13, replay raises
            	// the counter to 12, so 13 is accepted with no error.
            	handleDeltaMessagesAndIncrementSeq();
                if(lastMsgProcessed+1 < multicastMessage.sequenceNum) {
                    reportError(lastMsgProcessed, multicastMessage.sequenceNum);
                    // Asks for a fresh snapshot and drops this message, including its per-market
                    // handling.
                    if(!tolerantParsing){
                    	feeds.refreshFromSnapshot(feeds.productNum);
                        return;
                    }
                    // Tolerant mode accepts the loss and continues from this message.
                    lastMsgProcessed = multicastMessage.sequenceNum;
                }
                else {
                    //the buffered deltas closed the gap up to this message
                    lastMsgProcessed = multicastMessage.sequenceNum;
                }
            }

            //process bundle markers directly
            if((multicastMessage instanceof ICEMessageBundleMarker)){
            	handleMessage(multicastMessage);
            }
        }

        // Unknown markets and non-ICE tradables get no per-market handling.
        Tradable tradable = marketsManager.getTradable(String.valueOf(multicastMessage.marketId));
        if(tradable != null && tradable.ext instanceof ICETradableExt) {
            ICETradableExt tradableExt = (ICETradableExt)tradable.ext;
            // Until this market's snapshot is processed, copies are buffered under the same lock
            // the snapshot parser takes on this map.
            if(!tradableExt.snapshotProcessed){
                synchronized (tradableExt.deltaMessages) {
                    if(bundleMessage != null && !tradableExt.deltaMessages.containsKey(bundleMessage.sequenceNum)){
                        tradableExt.deltaMessages.put(bundleMessage.sequenceNum, bundleMessage.copy());
                    }
                    tradableExt.deltaMessages.put(multicastMessage.sequenceNum, multicastMessage.copy());
                }
            }
            else {
                if(!tradableExt.deltaMessages.isEmpty()) {
                    synchronized (tradableExt.deltaMessages){
                        for(final Integer seqNum : tradableExt.deltaMessages.keySet()){
                            // lastMsgReceived is the snapshot's last message id, set by the
                            // snapshot parser; older entries are dropped by the clear below.
                            if(seqNum > tradableExt.lastMsgReceived){
                                handleMessage(tradableExt.deltaMessages.get(seqNum));
                            }
                        }
                        tradableExt.deltaMessages.clear();
                    }
                }
                handleMessage(message);
            }
        }
    }

    /**
     * Example: with lastMsgProcessed 10 and buffer {9, 11, 12, 14}, 9 is skipped and 11 and 12 are
     * handled; then 14 is not 13, so the method returns with the buffer kept.
     */
    private void handleDeltaMessagesAndIncrementSeq(){
    	//replay consecutive buffered deltas; the buffer is cleared only if no gap remains
    	for(final Integer sequenceNum : deltaMessagesUntilSnapshot.keySet()){
    		if(sequenceNum > lastMsgProcessed){
                if(lastMsgProcessed+1 == sequenceNum){
                    handleMessage(deltaMessagesUntilSnapshot.get(sequenceNum));
                    lastMsgProcessed = sequenceNum;
                }
                else return;
            }
    	}
    	deltaMessagesUntilSnapshot.clear();
        if(log.isInfoEnabled()) log.info("deltaMessagesUntilSnapshot was cleared");
    }
    
    @Override
    public void snapshotProcessed(final int lastMsgProcessed, final int snapshotRequestId) {
        // Taking the snapshot's last number moves parse into sequencing, where buffered deltas are
        // replayed only once a gap appears.
        this.lastMsgProcessed = lastMsgProcessed;
        refreshFromSnapshot = false;
    }

    @Override
	public void refreshFromSnapshotOccurred() {
    	refreshFromSnapshot = true;

	}

	/**
	 * Example: 10 and 14 give "Missed 3 updates between 11 and 13"; if a pre-bulk writer exists,
	 * the count of 3 is recorded for every master tradable.
	 */
	private void reportError(final int lastMsgReceived, final int seqNum) {
        final String msg = "Missed " + (seqNum-lastMsgReceived-1) + " updates between " +
        (lastMsgReceived+1) + " and " + (seqNum - 1) + " at " +
        DateUtils.getTimeDate(MarketTimeManager.instance.getMarketTime(), DateUtils.fullTimeFormat);
        
        if(!tolerantParsing) PlatformUIUtils.reportErrorMsg(msg);
        else log.warn(msg);
        
        if (MarketDataDBPreBulkWriter.hasInstance()) {
        	for(Tradable tradable : marketsManager.getAllTradablesFromMasterOfTradables()) {
        		MarketDataDBPreBulkWriter.getInstance().missedUpdates(tradable, (seqNum-lastMsgReceived-1), BarakTimestamp.now());
        	}
        }
    }

}
