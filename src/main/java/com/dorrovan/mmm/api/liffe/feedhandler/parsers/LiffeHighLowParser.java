/*
 * Buffers high/low messages until a snapshot reports completion, then replays the buffered ones
 * newer than the snapshot and handles live ones. The buffer is keyed by packet sequence number and
 * orders each packet's messages by series sequence number. snapshotProcessed, called through the
 * listener interface, switches the mode. The buffer is drained on the next parse call after that
 * switch.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers;

import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.TreeMultimap;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeMarketFeeds;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.openfast.Message;

public class LiffeHighLowParser extends LiffeAbstractMarketParser implements SnapshotProcessedListener {

    /**
     * Keys run in ascending packet sequence order, so replay follows arrival order. Messages under
     * one key are ordered by the value comparator.
     */
    protected Multimap<Integer, Message> storedMessages;
    protected boolean snapshotProcessed = false;
    protected int lastMsgProcessed = -1;
    

	public LiffeHighLowParser(LiffeMarketFeeds feeds, MarketsManager marketsManager, FeedHandlerListeners listeners) {

		super(feeds, marketsManager, listeners, FeedType.HighLow, true);
		
		this.storedMessages = TreeMultimap.create(new Comparator<Integer>() {
			
			@Override
			public int compare(@NotNull Integer o1, @NotNull Integer o2) { return o1-o2; }
		}, 
		new Comparator<Message>() {
			// orders by series sequence number, falling back to source time
			@Override
			public int compare(@NotNull Message o1, @NotNull Message o2) { 
				// If either message lacks SeriesSequenceNumber, both fall back to SourceTime. Distinct
				// messages with equal values are told apart by identity so that each one is kept.
				int makretDataSequence = 0;
				int message2MarketDataSequence = 0;
				
				try {
					
					makretDataSequence = o1.getInt("SeriesSequenceNumber");
					message2MarketDataSequence = o2.getInt("SeriesSequenceNumber");
				} catch (Exception ex) { 
					
					makretDataSequence = o1.getInt("SourceTime");
					message2MarketDataSequence = o2.getInt("SourceTime");
				}
				
				// For example, series numbers 7 and 9 give -2, so the message numbered 7 sorts
				// first.
				int result = makretDataSequence-message2MarketDataSequence;
				if (result == 0) {
					result = Ordering.arbitrary().compare(o1, o2);
				}
				return result;
			}
		});		
	}

	@Override
	public void parse(Object message) {
		
		if (!snapshotProcessed) { 	

			// Before the snapshot ends, nothing is handled, because these messages may overlap
			// state the snapshot is still delivering.
			storedMessages.put(packet.header.sequenceNum, (Message)message);
		} else {
		
			if (!storedMessages.isEmpty()) {
				
				// Example: with lastMsgProcessed 100, keys 99 and 100 are skipped and key 101 is
				// replayed.
				for (Integer seqNum : storedMessages.keySet()) {
					
					if (seqNum > lastMsgProcessed) {
						
						for (Object msg : storedMessages.get(seqNum)) {
							
							handleMessage(msg);
						}
					}
				}
				// Clearing makes the replay happen only once, on the first call after the
				// snapshot.
				storedMessages.clear();
			}
			
			// then process current message
			if (packet.header.sequenceNum > lastMsgProcessed) {
	    		handleMessage(message);
			}
		} 
	}

	@Override
	public void snapshotProcessed(int lastMsgProcessed, int snapshotRequestId) {
		
		this.snapshotProcessed = true;
		// It stays -1 until this call, and a value of -1 passed here lets every non-negative
		// sequence number through.
		this.lastMsgProcessed =	lastMsgProcessed;
	}
}
