/*
 * Runs the market snapshot stream from refresh_start to refresh_end. At the start, it records the
 * announced last sequence number on the shared feeds. It handles messages only between the two
 * markers. At the end, it tells the listener the sequence number of the end packet and its request
 * id, disconnects the registered feed, and has the feeds connect the high/low stream. reset rearms
 * it for another cycle.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeMarketFeeds;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeMarketPacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeSnapshotType;
import com.dorrovan.mmm.model.markets.MarketsManager;

import org.apache.log4j.Logger;

public class LiffeSnapshotParser extends LiffeAbstractMarketParser {
	private static final Logger log = Logger.getLogger(LiffeSnapshotParser.class);
	private boolean snapshotProcessed = false;
	private boolean startReceived = false;
	
	public Feed feed;
	private SnapshotProcessedListener listener;
	private final int snapshotRequestId;
	
	public LiffeSnapshotParser(LiffeMarketFeeds feeds, 
			SnapshotProcessedListener listener, 
			MarketsManager marketsManager, FeedHandlerListeners listeners,			
			boolean tolerantParser,
			int snapshotRequestId) {
		
		super(feeds, marketsManager, listeners, FeedType.Snapshot, tolerantParser);
		
		this.listener = listener;
		this.snapshotRequestId = snapshotRequestId;
	}

	@Override
	public void setPacket(Object packet, String ipAndPort) {
		if (this.packet == packet)
			return;
		
		// Base-class processing of the packet runs before the refresh markers are checked.
		super.setPacket(packet, ipAndPort);
		
		LiffeMarketPacket marketPacket = (LiffeMarketPacket) packet;
		if (LiffeSnapshotType.refresh_start.equals(marketPacket.type)) {
			// The value is stored on the shared feeds object, so other code holding the same feeds
			// can see the announced end of the snapshot.
			feeds.snapshotLastSeqNum = marketPacket.lastSeqNum;
			log.info("***refresh_start last seq num=" + marketPacket.lastSeqNum + 
					(feed != null ? " " + feed.getName() : "") +
					", " + ipAndPort);
			startSnapshot();
		} else if (LiffeSnapshotType.refresh_end.equals(marketPacket.type)) {
			log.info("***refresh_end " + 
					(feed != null ? feed.getName() : "") +
					", " + ipAndPort);
			stopSnapshot();
		}
	}

	@Override
	public void registerFeed(Feed feed) {
		this.feed = feed;
	}

	@Override
	public void parse(Object message) {
		// Messages before refresh_start, or after processing has completed, are dropped.
		if (this.snapshotProcessed || !this.startReceived) {
			return;
		}
		handleMessage(message);
	}

	public void startSnapshot() {
		startReceived = true;
	}
	
	public void stopSnapshot() {
		// A refresh_end without a prior refresh_start is ignored, so a partial snapshot is never
		// reported as done.
		if (startReceived) {
			postSnapshotProcessing();
		}
	}
	
	private void postSnapshotProcessing() {
		if (!snapshotProcessed) {
			
			// The flag is set before the listener is called, so a second refresh_end cannot report
			// the snapshot again.
			snapshotProcessed = true; 
			if (null != packet) {
				listener.snapshotProcessed(packet.header.sequenceNum, snapshotRequestId);
			} else {
				listener.snapshotProcessed(-1, snapshotRequestId);
			}

	        log.info("Liffe market snapshot processed");
	        if (snapshotProcessed) {

	        	disconnect();
	        }
	        
	        // The high/low stream is connected only after the market snapshot finishes, which
	        // chains the two snapshots in order.
	        feeds.connectToHighLowStream();
		}
	}
	
	private void disconnect() {
		if (null != feed) {
			try {
				feed.disconnect();
			} catch (Exception ex) {
				log.error("Error disconnecting after end of market snapshot processing", ex);
			}
		}
	}

	/**
	 * Only the two flags are cleared, so feeds.snapshotLastSeqNum keeps its last value until the
	 * next refresh_start.
	 */
	public void reset() {
		this.snapshotProcessed = false;
		this.startReceived = false;
	}
}
