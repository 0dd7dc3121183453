/*
 * Coordinates CME snapshot recovery around a live delta stream. connectToDeltaStream builds the
 * delta parser and the delta feed. When recovery is needed, a new snapshot feed is created, either
 * for every tradable of the feed's products or for a single tradable. The snapshotRunning flag,
 * guarded by this object's monitor, stops a second full request from starting while one is in
 * flight. A per-tradable request made within a minute of the last snapshot is queued in
 * additionalTradablesForRefresh, and snapshotProcessed drains that queue once the snapshot
 * finishes.
 */
package com.dorrovan.mmm.api.cme.feedhandler.feed;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.CMEDeltaParser;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.CMESnapshotParser;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class CMEMarketFeeds extends MarketFeeds {

	protected static final Logger log = Logger.getLogger(CMEMarketFeeds.class);

	/**
	 * Set by connectToDeltaStream; snapshotProcessed and refreshFromSnapshot both call it, so it
	 * must be set before either of them runs.
	 */
	protected CMEDeltaParser deltaParser;

	/**
	 * Market time in milliseconds when the last snapshot was requested, -1 until the first
	 * request; only the per-tradable path compares against it.
	 */
	protected long snapshotSendTime = -1;

	/**
	 * Tradables asked for while a snapshot was still running; it is guarded by its own monitor,
	 * since callers of refreshFromSnapshotForTradable need not hold this object's lock.
	 */
	protected final Set<Tradable> additionalTradablesForRefresh = new HashSet<Tradable>();

	public CMEMarketFeeds(AbstractFeedHandler feedHandler, int productNum, FeedDesc snapshotStreamA, FeedDesc deltaStreamA, FeedDesc snapshotStreamB, FeedDesc deltaStreamB) {
		super(feedHandler, productNum, snapshotStreamA, deltaStreamA, snapshotStreamB, deltaStreamB);
	}

	@Override
	public void connectToDeltaStream() {

		// The factory result is cast to the CME type, so the parser factory must return a
		// CMEDeltaParser; that parser is then handed to the delta feed built from the A and B
		// stream descriptors.
		deltaParser = (CMEDeltaParser) feedHandler.getParserFactory().createDeltaParser(this, deltaProductDepths);
		deltaFeed = feedHandler.getFeedFactory().createDeltaFeed(deltaParser, deltaStreamA, deltaStreamB);
		try {
			deltaFeed.connect();
		} catch (IOException ex) {
			PlatformUIUtils.reportException(ex, "Connecting to DeltaFeed");
		}
	}
	
	
	@Override
	public synchronized void snapshotProcessed(int lastMsgProcessed , int snapshotRequestId ) {

		// The base class and the delta parser get the same message number and request id before
		// any queued tradable is looked at.
		super.snapshotProcessed(lastMsgProcessed, snapshotRequestId);
		deltaParser.snapshotProcessed(lastMsgProcessed , snapshotRequestId);

		List<Tradable> tradablesForNewRefresh = new ArrayList<Tradable>();

		// Entries are copied out and the set is cleared under its lock, so an add from
		// refreshFromSnapshotForTradable lands either in this pass or in the next one.
		synchronized (additionalTradablesForRefresh) {
			for (Tradable tradable : additionalTradablesForRefresh) {
				CMETradableExt ext = (CMETradableExt) tradable.ext;
				// Only entries whose snapshotSent flag is still set are refreshed again.
				if (ext.snapshotSent)
					tradablesForNewRefresh.add(tradable);
			}
			additionalTradablesForRefresh.clear();
		}

		if (tradablesForNewRefresh.size() > 0) {
			log.info("Need to send refresh from snapshot again for " + tradablesForNewRefresh.size() + " tradables");
			
			// Only the first tradable in the set's iteration order is requested, even though the
			// set was cleared of all of them above.
			refreshFromSnapshotForTradable(tradablesForNewRefresh.iterator().next());
			
		}
	}
	
	public void refreshFromSnapshotForTradable(Tradable t){
		
		log.info("In refreshFromSnapshotForTradable for "  + t.getName());
		
		// snapshotSent is set before any decision is made, so snapshotProcessed can later see that
		// this tradable asked for a refresh.
		CMETradableExt ext = (CMETradableExt) t.ext;
		ext.snapshotSent = true;
		
		boolean isSnapshotRunning;
		// Unlike refreshFromSnapshot, the flag is only read here and not set, so the choice below
		// depends on whether a snapshot is already in flight.
		synchronized (this) {
			isSnapshotRunning = snapshotRunning;
		}
		
		if (isSnapshotRunning) {
			// Example: with a snapshot requested at market time 100000 and a call at 130000, the
			// gap is 30000, under one minute, so the tradable is queued; at 170000 the gap is
			// 70000 and a new snapshot is requested anyway.
			long millisDiff = MarketTimeManager.instance.getMarketTime() - snapshotSendTime;
			if (millisDiff < 60000) {
				log.info(feedHandler.getFeedHandlerType() + " Trying to refresh snapshot when snapshot wasn't finished yet for tradable " + t.getName());
				synchronized (additionalTradablesForRefresh) {
					additionalTradablesForRefresh.add(t);
				}
				// While the tradable is queued, its bid and ask are reinitialised and listeners
				// are told both sides changed.
				t.initBidAsk();
				feedHandler.listeners.tradableChange.tradableChanged(t, BidAskChange.both, BarakTimestamp.now());
				return;
			} else {
				log.info(feedHandler.getFeedHandlerType() + " Refresh snapshot when snapshot wasn't finished yet for more than 1 minutes, query snapshot again for tradable " + t.getName());
			}
		}
		
		PlatformUIUtils.reportInfoMsg(feedHandler.getFeedHandlerType() + " Requesting snapshot for tradable " + t.getName());
		
		synchronized (this) {
			snapshotRunning = true;
		}
		snapshotSendTime = MarketTimeManager.instance.getMarketTime();
		feedHandler.resetTradable(t);
		feedHandler.listeners.tradableChange.tradableChanged(t, BidAskChange.both, BarakTimestamp.now());
			
		// Each request takes a new error id; the snapshot parser is reset with it, and the same id
		// is reported to the feed-error listeners at the end.
		int errorId = feedErrorIDGenerator.incrementAndGet();
		((CMESnapshotParser) snapshotParser).reset(errorId);
		// A fresh snapshot feed is built for each request and registered with the existing
		// snapshot parser before it connects.
		snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(snapshotParser, snapshotStreamA, snapshotStreamB);
		snapshotParser.registerFeed(snapshotFeed);
		
		try {
			snapshotFeed.connect();
		} catch (IOException ex) {
			PlatformUIUtils.reportException(ex, feedHandler.getFeedHandlerType() + " tradable " + t.getName() + " SnapshotFeed" );
		}
		
		// The feed error is reported even when the connect above failed.
		feedHandler.listeners.feedErrorsListeners.feedErrorOccurred("CME", errorId, "Delta Packet Loss");
			
		
	}
	
	public void refreshFromSnapshot(){
		
		// The delta parser is notified before the running check, so it hears of every call,
		// including calls that return early.
		deltaParser.refreshFromSnapshotOccurred();
		
		boolean isSnapshotRunning;
		// Check and set happen in one locked block, so of two concurrent callers only one goes on
		// to request a snapshot.
		synchronized (this) {
			isSnapshotRunning = snapshotRunning;
			snapshotRunning = true;
		}
		
		if (isSnapshotRunning) {
			PlatformUIUtils.reportWarningMsg(feedHandler.getFeedHandlerType() + " Trying to refresh snapshot when snapshot wasn't finished yet");
			return;
		}
		
		PlatformUIUtils.reportInfoMsg(feedHandler.getFeedHandlerType() + " Requesting snapshot");
		synchronized (this) {
			snapshotRunning = true;
		}
		snapshotSendTime = MarketTimeManager.instance.getMarketTime();
		
		// Every tradable of every product in this feed is reset and announced to listeners before
		// the snapshot feed connects.
		for (Integer productNum : getProducts()) {
				
			List<Tradable> tradables = feedHandler.getTradablesByProductNum(productNum);
			for (Tradable tradable : tradables) {
				feedHandler.resetTradable(tradable);
				feedHandler.listeners.tradableChange.tradableChanged(tradable, BidAskChange.both, BarakTimestamp.now());
			}
				
		}
		
		int errorId = feedErrorIDGenerator.incrementAndGet();
		((CMESnapshotParser) snapshotParser).reset(errorId);
		snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(snapshotParser, snapshotStreamA, snapshotStreamB);
		snapshotParser.registerFeed(snapshotFeed);
		
		try {
			snapshotFeed.connect();
		} catch (IOException ex) {
			PlatformUIUtils.reportException(ex, feedHandler.getFeedHandlerType() + " SnapshotFeed");
			// Clearing the flag after a failed connect lets a later call request the snapshot
			// again instead of being turned away as still running.
			synchronized (this) {
				snapshotRunning = false;
			}
		}
		feedHandler.listeners.feedErrorsListeners.feedErrorOccurred("CME", errorId, "Delta Packet Loss");
			
	}


}
