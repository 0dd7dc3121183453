/*
 * Extends the generic market feeds with a pair of AMD stream descriptors, snapshot recovery and a
 * periodic volume dump. Recovery resets every tradable of product 1, publishes the reset books to
 * listeners, and opens a new snapshot feed over snapshot streams A and B. When a snapshot has been
 * processed, the ITCH delta parser is told, and a scheduled task starts writing tradable volumes
 * to a file. Subclasses decide how the retransmit and AMD streams connect and how many layers
 * apply to TC and IC.
 */
package com.dorrovan.mmm.api.itch.feed;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.itch.feed.live.ITCHLiveFeed;
import com.dorrovan.mmm.api.itch.parsers.ITCHDeltaParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public abstract class ITCHMarketFeeds extends MarketFeeds {

	protected final static Logger log = Logger.getLogger(ITCHMarketFeeds.class);
	/**
	 * Null until the first startSaveVolumeTask call and never reassigned after that, so each
	 * instance runs at most one dump thread.
	 */
	protected ScheduledExecutorService saveVolume = null;

	protected FeedDesc AMDStreamA;
	protected FeedDesc AMDStreamB;
	protected ITCHDeltaParser AMDParser;
	protected ITCHLiveFeed AMDFeed;

	public ITCHMarketFeeds(AbstractFeedHandler feedHandler, int productNum, FeedDesc snapshotStreamA, FeedDesc deltaStreamA, FeedDesc snapshotStreamB, FeedDesc deltaStreamB,
			FeedDesc AMDStreamA,
			FeedDesc AMDStreamB) {
		super(feedHandler, productNum, snapshotStreamA, deltaStreamA, snapshotStreamB, deltaStreamB);

		this.AMDStreamA = AMDStreamA;
		this.AMDStreamB = AMDStreamB;
	}

	/**
	 * Only one refresh may run at a time; snapshotRunning is set here and is read and written
	 * under this object's lock.
	 */
	public void refreshFromSnapshot() {
		boolean isSnapshotRunning;
		synchronized (this) {
			isSnapshotRunning = snapshotRunning;
		}
		if (isSnapshotRunning) {
			PlatformUIUtils.reportWarningMsg(feedHandler.getFeedHandlerType() + " Trying to refresh snapshot when snapshot wasn't finished yet");
			return;
		}
		PlatformUIUtils.reportInfoMsg(feedHandler.getFeedHandlerType() + " Requesting snapshot");
		synchronized (this) {
			snapshotRunning = true;
		}


		// The delta parser learns of the refresh before the books are cleared and before any
		// snapshot data can arrive.
		deltaParser.refreshFromSnapshotOccurred();

		List<Tradable> tradables = feedHandler.getTradablesByProductNum(1);
		if (tradables != null) {
			BarakTimestamp timestamp = BarakTimestamp.now();
			for (Tradable tradable : tradables) {
				// Each book is emptied and then dispatched, so listeners see it cleared. All
				// tradables share one timestamp.
				feedHandler.resetTradable(tradable);
				QuotesManager.dispatchEventsAndReflectChanges(feedHandler.getListeners(), tradable, timestamp, tradable.getMarketDepth());
			}
		}


		// The new error id goes both to the snapshot parser and to the packet-loss report below,
		// which links the two.
		int errorId = feedErrorIDGenerator.incrementAndGet();
		Map<Integer, Integer> products = new HashMap<>();
		// The map lists product 1 as the only product, with a null value.
		products.put(1, null);
		Parser snapshotParser = feedHandler.getParserFactory().createSnapshotParser(this, this, products, products, true, errorId);

		snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(snapshotParser, snapshotStreamA, snapshotStreamB);
		// The parser is given its feed before connect, so it is set before any snapshot data is
		// read.
		snapshotParser.registerFeed(snapshotFeed);
		try {
			snapshotFeed.connect();
		} catch (IOException ex) {
			// A failed connect is reported, not thrown, and the packet-loss error below is still
			// raised.
			PlatformUIUtils.reportException(ex, feedHandler.getFeedHandlerType() + "SnapshotFeed");
		}

		feedHandler.listeners.feedErrorsListeners.feedErrorOccurred("", errorId, "Delta Packet Loss");

	}

	public abstract void connectToRetransmitStream();

	public abstract void connectToAMDStream();

	@Override
	public synchronized void snapshotProcessed(final int lastMsgProcessed, final int snapshotRequestId) {
		// The base class runs first, then the ITCH delta parser gets the same ids. The cast
		// requires deltaParser to be an ITCHDeltaParser.
		super.snapshotProcessed(lastMsgProcessed, snapshotRequestId);
		((ITCHDeltaParser) deltaParser).snapshotProcessed(lastMsgProcessed, snapshotRequestId);
		// Runs on every processed snapshot, but only the first call creates the task.
		startSaveVolumeTask();
	}

	public void startSaveVolumeTask() {
		// The buffer is shared by every run of the task and is cleared at the start of each run,
		// so each write holds only the latest dump.
		StringBuffer sb = new StringBuffer();
		// Double-checked: the outer test skips the lock once the task exists, and the inner test
		// stops two racing callers from both creating an executor.
		if (saveVolume == null) {
			synchronized (this) {
				if (saveVolume == null) {
					log.info("startSaveVolumeTask");
					saveVolume = Executors.newSingleThreadScheduledExecutor();
					// The first run comes 120 seconds after scheduling, then one run every 60
					// seconds.
					saveVolume.scheduleAtFixedRate(() -> {
						try {
							sb.setLength(0);
							sb.append(String.valueOf(MarketTimeManager.instance.getMarketTime())).append(System.getProperty("line.separator"));
							Collection<Tradable> tradableCollection = feedHandler.getMarketsManager().getAllTradablesFromMasterOfTradables();
							for (Tradable tradable : tradableCollection) {
								// One line per tradable as id-volume, so id 7 with volume 300 is
								// written as 7-300, after a first line with the market time.
								sb.append(tradable.getId())
										.append("-")
										.append(tradable.getVolume())
										.append(System.getProperty("line.separator"));
							}
							// The file is replaced on each run, and its relative path resolves
							// against the working directory.
							FileUtils.writeStringToFile(new File("SavedVolume.txt"), sb.toString());
						} catch (Exception e) {
							// Exceptions are caught so one failed run does not stop the fixed-rate
							// schedule, which would end if the task threw.
							log.error("Could not save volume to file", e);
						}


					}, 120, 60, TimeUnit.SECONDS);
				}
			}
		}
	}

	public abstract int getLayersForTC();

	public abstract int getLayersForIC();
}
