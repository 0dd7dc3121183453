/*
 * Runs the high/low snapshot stream. It handles each message until a refresh_end packet arrives,
 * then tells the listener the sequence number of that packet, with -1 as the request id. Once that
 * is done, later messages are ignored and the feed, if one was assigned, is disconnected. Unlike
 * the market snapshot parser, it handles messages before any refresh_start is seen.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeMarketFeeds;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeMarketPacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeSnapshotType;
import com.dorrovan.mmm.model.markets.MarketsManager;

import org.apache.log4j.Logger;

public class LiffeHighLowSnapshotParser extends LiffeAbstractMarketParser {
	private static final Logger log = Logger.getLogger(LiffeHighLowSnapshotParser.class);
	private boolean snapshotProcessed = false;
	
	/**
	 * Nothing in this class assigns it, so the disconnect only happens if the feed is set from
	 * outside.
	 */
	public Feed feed;
	private SnapshotProcessedListener listener;
	
	public LiffeHighLowSnapshotParser(LiffeMarketFeeds feeds, SnapshotProcessedListener listener, MarketsManager marketsManager, FeedHandlerListeners listeners) {
		super(feeds, marketsManager, listeners, FeedType.HighLowSnapshot, true);
		this.listener = listener;
	}

	@Override
	public void setPacket(Object packet, String ipAndPort) {
		// If the same packet object is passed again, this returns early, so its refresh markers
		// are not acted on twice.
		if (this.packet == packet)
			return;
		
		this.packet = (LiffePacket)packet;
		// The packet is cast without a check, so any packet that is not a LiffeMarketPacket throws
		// ClassCastException.
		LiffeMarketPacket marketPacket = (LiffeMarketPacket)packet;
		if (LiffeSnapshotType.refresh_start.equals(marketPacket.type)) {
			startSnapshot();
		}
		else if (LiffeSnapshotType.refresh_end.equals(marketPacket.type)) {
			stopSnapshot();
		}
	}

	@Override
	public void parse(Object message) {
		if (this.snapshotProcessed) {
			return;
		}
		handleMessage(message);
	}

	public void startSnapshot() {
		log.info("*** start highLow snapshot");
	}
	
	public void stopSnapshot() {
		postSnapshotProcessing();
		log.info("*** stop highLow snapshot");
	}
	
	private void postSnapshotProcessing() {
		// This guard makes a repeated refresh_end harmless: the listener is notified once.
		if (!snapshotProcessed) {  
			if (null != packet) {
				// LiffeHighLowParser treats this number as its cut-off and replays only buffered
				// packets numbered above it.
				listener.snapshotProcessed(packet.header.sequenceNum, -1);
			} else {
				listener.snapshotProcessed(-1, -1);
			}
			
	        snapshotProcessed = true;
	        log.info("Liffe highLow snapshot processed");
	        destroySnapshotStream();
		}
	}
	
	private void destroySnapshotStream() {
		if (null != feed) {
			try {
				feed.disconnect();
			} catch (Exception ex) {
				log.error("Error disconnecting after end of highLow snapshot processing", ex);
			}
		}
	}
}
