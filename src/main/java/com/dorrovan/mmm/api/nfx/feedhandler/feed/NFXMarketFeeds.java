/*
 * Implements NFX market feeds on top of ITCH, working only on product number 1. A snapshot refresh
 * is guarded by the snapshotRunning flag, resets and republishes the product's tradables, builds a
 * snapshot parser and feed, connects, and reports a delta packet loss. When the snapshot is
 * processed, the delta parser is told and a volume-saving task starts. The AMD stream connects
 * lazily, there is no retransmit stream, and layer counts come from global properties read once.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.feed;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.itch.feed.ITCHMarketFeeds;
import com.dorrovan.mmm.api.itch.parsers.ITCHDeltaParser;
import com.dorrovan.mmm.api.nfx.feedhandler.feed.live.NFXLiveFeed;
import com.dorrovan.mmm.api.nfx.feedhandler.feed.live.NFXLiveFeedFactory;
import com.dorrovan.mmm.api.nfx.feedhandler.parsers.NFXParserFactory;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class NFXMarketFeeds extends ITCHMarketFeeds {
	protected static final Logger log = Logger.getLogger(NFXMarketFeeds.class);
	
	/**
	 * Both layer counts are read once when the class loads, so later property changes are not
	 * seen.
	 */
	private static final int layersForTC = GlobalProperties.getInstance().getNFXLayersForTradableChanged(); 
	private static final int layersForIC = GlobalProperties.getInstance().getNFXLayersForImpliedChanged(); 
	
	public NFXMarketFeeds(AbstractFeedHandler feedHandler, int productNum, FeedDesc snapshotStreamA, FeedDesc deltaStreamA, FeedDesc snapshotStreamB, FeedDesc deltaStreamB, FeedDesc AMDStreamA, FeedDesc AMDStreamB) {
		super(feedHandler, productNum, snapshotStreamA, deltaStreamA, snapshotStreamB, deltaStreamB, AMDStreamA, AMDStreamB);
	}
	
	@Override
	public void refreshFromSnapshot() {
		boolean isSnapshotRunning;
		synchronized(this) {
			// The flag is read and set together, so a second call cannot also start a snapshot.
			isSnapshotRunning = snapshotRunning;
			snapshotRunning = true;
		}
		// A second caller while a snapshot is running only warns and returns.
		if (isSnapshotRunning) {
			PlatformUIUtils.reportWarningMsg(feedHandler.getFeedHandlerType() + " Trying to refresh snapshot when snapshot wasn't finished yet");
			return;    				    		
		}
		PlatformUIUtils.reportInfoMsg(feedHandler.getFeedHandlerType() +" Requesting snapshot");
		synchronized(this) {
			snapshotRunning = true;
		}
		// The delta parser is notified before the tradables are reset.
		deltaParser.refreshFromSnapshotOccurred();
		// Product 1 matches the fixed channel id that NFXFeedHandler.getChannelId returns.
		List<Tradable> tradables = feedHandler.getTradablesByProductNum(1);
		if (tradables != null) {
			for (Tradable tradable : tradables) {
				feedHandler.resetTradable(tradable);
				// Events are dispatched after each reset so listeners see the emptied book.
				QuotesManager.dispatchEventsAndReflectChanges(feedHandler.getListeners(), tradable, BarakTimestamp.now(), tradable.getMarketDepth());
			}
		}
		int errorId = feedErrorIDGenerator.incrementAndGet(); // for errors, get a new ID, to use if any error occurs before the snapshot is processed
		Map<Integer, Integer> products = new HashMap<Integer, Integer>();
		// The single entry maps product 1 to null and is passed as both product maps.
		products.put(1, null);
		Parser snapshotParser = feedHandler.getParserFactory().createSnapshotParser(this, this, products, products, true, errorId);
		snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(snapshotParser, snapshotStreamA, snapshotStreamB);
		// The parser is registered with the feed only after the feed exists, because the feed is
		// built from the parser.
		snapshotParser.registerFeed(snapshotFeed);
		try {
			snapshotFeed.connect();
		} catch (IOException ex) {
			PlatformUIUtils.reportException(ex,feedHandler.getFeedHandlerType() + "SnapshotFeed");
			synchronized(this) {
				// On a connect failure the flag is cleared so a later call can retry.
				snapshotRunning = false;
			}
		}
		// The packet-loss error is reported under errorId even when the connect failed.
		feedHandler.listeners.feedErrorsListeners.feedErrorOccurred("", errorId, "Delta Packet Loss");
	}
	
	@Override
	public synchronized void snapshotProcessed(int lastMsgProcessed, int snapshotRequestId)
	{
		// Runs under the instance lock: base handling first, then the delta parser, then the
		// volume task.
		super.snapshotProcessed(lastMsgProcessed, snapshotRequestId);
		((ITCHDeltaParser)deltaParser).snapshotProcessed(lastMsgProcessed, snapshotRequestId);
		startSaveVolumeTask();
	}
	
	@Override
	public void connectToAMDStream() 
	{
		// A new parser and feed are built only when there is no AMD feed or it is disconnected.
		if (AMDFeed == null || !AMDFeed.isConnected()) 
		{
			// The casts require the handler's factories to be NFXParserFactory and
			// NFXLiveFeedFactory.
			AMDParser = (ITCHDeltaParser)((NFXParserFactory)feedHandler.getParserFactory()).createAMDParser(this, deltaProductDepths);
			AMDFeed = (NFXLiveFeed)((NFXLiveFeedFactory)feedHandler.getFeedFactory()).createAMDFeed(AMDParser, AMDStreamA, AMDStreamB);
			// The parser is marked as having processed a snapshot (message 1, request 1) before
			// connecting, so it does not wait for a snapshot on this stream.
			AMDParser.snapshotProcessed(1, 1);
			try 
			{
				AMDFeed.connect();
			} 
			catch (IOException ex) 
			{
				// After a failure AMDFeed stays assigned but unconnected, so the next call builds
				// a new one.
				PlatformUIUtils.reportException(ex, "Connecting to AMDFeed");
			}			
		}
	}

	// no retransmit stream is used
	@Override
	public void connectToRetransmitStream() {
	}
	
	@Override
	public int getLayersForTC() {
		return layersForTC;
	}

	@Override
	public int getLayersForIC() {
		return layersForIC;
	}
}
