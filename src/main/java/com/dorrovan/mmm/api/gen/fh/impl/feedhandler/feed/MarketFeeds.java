/*
 * Connects and disconnects the snapshot and delta feeds for a group of products that share the
 * same four stream descriptors (snapshot and delta on service A and B). Per-product market depths
 * are kept in two maps, one for snapshots and one for deltas, and are handed to the parsers that
 * the feed handler's factory creates. Each feed is then built around its parser and connected.
 * connect runs on the global timer: the delta stream first (unless the OMS-server flag is set), a
 * pause, then the snapshot stream, then the listener. The snapshot parser later calls back
 * snapshotProcessed, which clears the running flag and starts base-price saving.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed;

import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class MarketFeeds implements SnapshotProcessedListener{

	protected static final Logger log = Logger.getLogger(MarketFeeds.class);
	//irregular market depth per product
	protected final Map<Integer,Integer> snapshotProductDepths;
	protected final Map<Integer,Integer> deltaProductDepths;

	/**
	 * Depths are read from the A descriptors only; both A and B descriptors are passed to the feed
	 * factory.
	 */
	public final FeedDesc snapshotStreamA, deltaStreamA;
	protected final FeedDesc snapshotStreamB, deltaStreamB;

	protected Feed snapshotFeed = null;
	public Feed deltaFeed = null;

	protected Parser snapshotParser;
	protected AbstractFeedHandler feedHandler;
	/**
	 * Starts true and is cleared only by snapshotProcessed; both accessors are synchronized on
	 * this instance.
	 */
	protected boolean snapshotRunning = true;
	protected DeltaParser deltaParser;

	protected static AtomicInteger feedErrorIDGenerator = new AtomicInteger();

	public MarketFeeds(AbstractFeedHandler feedHandler, int productNum, FeedDesc snapshotStreamA, FeedDesc deltaStreamA, FeedDesc snapshotStreamB, FeedDesc deltaStreamB) {
		this.feedHandler = feedHandler;
		this.snapshotProductDepths = new HashMap<Integer,Integer>();
		this.deltaProductDepths = new HashMap<Integer,Integer>();
		this.snapshotStreamA = snapshotStreamA;
		this.deltaStreamA = deltaStreamA;
		this.snapshotStreamB  = snapshotStreamB;
		this.deltaStreamB  = deltaStreamB;

		// The constructor seeds both maps with the first product; further products are added
		// through put.
		snapshotProductDepths.put(productNum, snapshotStreamA.marketDepth);
		deltaProductDepths.put(productNum, deltaStreamA.marketDepth);
	}
	
	/**
	 * A repeated productNum overwrites the earlier depth. feeds.snapshotA and feeds.deltaA must
	 * already be registered, since a null descriptor here throws NullPointerException.
	 */
	public void put(ProductFeeds feeds) {
		snapshotProductDepths.put(feeds.productNum, feeds.snapshotA.marketDepth);
		deltaProductDepths.put(feeds.productNum, feeds.deltaA.marketDepth);		
	}

	public void connect(final ConnectionListener listener){
		// A delay of 0 still moves the connection work onto the timer's thread, so connect returns
		// before any feed is opened.
		GlobalTimer.getInstance().scheduleTask(
				new ScheduledTask(){

					@Override
					public void onTimer() {
						// With the OMS-server flag set, only the snapshot stream is connected and
						// deltaFeed stays null.
						if(!GlobalProperties.getInstance().isFeedForOMSServer()){
							connectToDeltaStream();
							Stuff.zzz(500);
						}
						connectToSnapshotStream();
						// The listener is notified even when a connect failed, because both
						// connect methods report IOException instead of throwing it.
						listener.connected();
					}
				}, 0);
	}

	public void connectToSnapshotStream() {
		// This instance is passed for two of the factory's callback parameters. Each call replaces
		// the previous parser and feed references.
		snapshotParser =  feedHandler.getParserFactory().createSnapshotParser(this, this, snapshotProductDepths, deltaProductDepths, false, -1);
		snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(snapshotParser, snapshotStreamA,
				snapshotStreamB);
		// The parser is linked back to its feed only after the factory has built that feed around
		// the parser.
		snapshotParser.registerFeed(snapshotFeed);
		try {
			snapshotFeed.connect();
		} catch (IOException ex) {
			PlatformUIUtils.reportException(ex, feedHandler.getFeedHandlerType() + " Connecting to SnapshotFeed");
		}

	}

	public void connectToDeltaStream() {
		deltaParser =  feedHandler.getParserFactory().createDeltaParser(this, deltaProductDepths);
		deltaFeed = feedHandler.getFeedFactory().createDeltaFeed(deltaParser, deltaStreamA,
				deltaStreamB);

		try {
			deltaFeed.connect();
		} catch (IOException ex) {
			PlatformUIUtils.reportException(ex, feedHandler.getFeedHandlerType() + " Connecting to DeltaFeed");
		}
	}

	/**
	 * Each feed is closed in its own try block, so a failure on the snapshot feed still lets the
	 * delta feed disconnect. Null checks cover feeds that were never created.
	 */
	public void disconnect(){
		if (snapshotFeed!=null){
			try {
				snapshotFeed.disconnect();
			} catch (Exception ex) {
				log.error(feedHandler.getFeedHandlerType() + " " + ex, ex);
			}
		}
		if (deltaFeed!=null){
			try {
				deltaFeed.disconnect();
			} catch (Exception ex) {
				log.error(feedHandler.getFeedHandlerType() + " " + ex, ex);
			}
		}

	}

	/**
	 * Equality ignores the depth maps and the handler: two groups with the same four descriptors
	 * are equal whatever their products.
	 */
	@Override
	public boolean equals( Object o )
	{
		if ( this == o ) return true;
		if ( o == null || getClass() != o.getClass() ) return false;

		MarketFeeds that = (MarketFeeds) o;

		if ( !deltaStreamA.equals( that.deltaStreamA ) ){ return false;	}
		if ( !deltaStreamB.equals( that.deltaStreamB ) ) return false;
		if ( !snapshotStreamA.equals( that.snapshotStreamA ) ) return false;
		if ( !snapshotStreamB.equals( that.snapshotStreamB ) ) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// All four descriptors must be non-null, or hashCode and equals throw.
		int result = snapshotStreamA.hashCode();
		result = 31 * result + deltaStreamA.hashCode();
		result = 31 * result + snapshotStreamB.hashCode();
		result = 31 * result + deltaStreamB.hashCode();
		return result;
	}

	/**
	 * Returns the map's live key set, so products added later through put appear in it.
	 */
	public Set<Integer> getProducts() {
		return snapshotProductDepths.keySet();
	}

	/**
	 * A request id of -1, which connectToSnapshotStream passes to the parser factory, means no
	 * feed error is resolved.
	 */
	public synchronized void snapshotProcessed(int lastMsgProcessed, int snapshotRequestId) {
		snapshotRunning = false;
		feedHandler.startSaveBasePricesTask();
		if(snapshotRequestId > -1){
			feedHandler.listeners.feedErrorsListeners.feedErrorResolved(snapshotRequestId, "Snapshot Processed");
		}
	}

	public synchronized boolean isSnapshotProcessed() {
		return !snapshotRunning;
	}

	public Feed getSnapshotFeed(){
		return snapshotFeed;
	}
	
	public boolean shouldCheckFeedLatency(){
		return feedHandler.shouldCheckFeedLatency();
	}
	
	public void addLatencySample(long exchangeSendingTime) {
		feedHandler.addLatencySample(exchangeSendingTime);
	}
}
