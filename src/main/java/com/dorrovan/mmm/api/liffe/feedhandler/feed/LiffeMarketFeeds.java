/*
 * Extends the generic market feed set with two extra streams for the Liffe handler, high/low and
 * high/low snapshot, and adds snapshot refreshes for single tradables. The constructor takes the
 * Liffe feed and parser factories from the feed handler. connectToHighLowStream builds the
 * high/low parser and feed first, then the high/low snapshot feed, which is handed that same
 * parser. A refresh marks the tradable, resets it, notifies listeners and opens a new snapshot
 * feed. Requests that arrive while a snapshot is in flight are parked in a shared set and replayed
 * from snapshotProcessed.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.LiffeDeltaParser;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.LiffeHighLowParser;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.LiffeParserFactory;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.LiffeSnapshotParser;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTradableExt;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class LiffeMarketFeeds extends MarketFeeds {
    
    protected static final Logger log = Logger.getLogger(LiffeMarketFeeds.class);
    
    /**
     * Descriptors for the A and B sides of the high/low snapshot and high/low streams; equals and
     * hashCode dereference all four, so they must be non-null.
     */
    protected final FeedDesc highLowSnapshotA;
    protected final FeedDesc highLowA;
    protected final FeedDesc highLowSnapshotB;
    protected final FeedDesc highLowB;

    /**
     * These stay null until the matching connect method runs, which is why disconnect checks them
     * before use.
     */
    protected Feed highLowSnapshotFeed = null;
    protected Feed highLowFeed = null;

    protected LiffeFeedFactory feedFactory;
    protected LiffeParserFactory parserFactory;
    protected LiffeDeltaParser deltaParser;
    /**
     * Set by connectToHighLow and passed into the high/low snapshot parser, so it must exist
     * before connectToHighLowSnapshot runs.
     */
    protected LiffeHighLowParser highLowParser;

    /**
     * Tradables whose refresh arrived while a snapshot was in flight; guarded by its own monitor
     * and emptied in snapshotProcessed.
     */
    protected final Set<Tradable> additionalTradablesForRefresh = new HashSet<Tradable>();
    
    public long snapshotLastSeqNum = -1;
    /**
     * Market time at which the current snapshot was requested, -1 until the first request; used to
     * judge whether a running snapshot has gone on too long.
     */
    protected long snapshotSendTime = -1;
    
    /**
     * A static single-thread executor shared by every instance, so high/low connection sequences
     * from different instances run one after another and never overlap.
     */
    protected static ScheduledExecutorService highLowSnapshotExecutor = Executors.newSingleThreadScheduledExecutor();
    
    public LiffeMarketFeeds(AbstractFeedHandler feedHandler, int productNum,
                       FeedDesc snapshotStreamA, FeedDesc deltaStreamA,
                       FeedDesc snapshotStreamB, FeedDesc deltaStreamB,
                       FeedDesc highLowSnapshotA, FeedDesc highLowA, FeedDesc highLowSnapshotB, FeedDesc highLowB) {
        super(feedHandler, productNum, snapshotStreamA, deltaStreamA, snapshotStreamB, deltaStreamB);
        // The casts mean the feed handler must be set up with Liffe factories, otherwise
        // construction fails with ClassCastException.
        this.feedFactory = (LiffeFeedFactory) feedHandler.getFeedFactory();
        this.parserFactory = (LiffeParserFactory) feedHandler.getParserFactory();
        this.highLowSnapshotA = highLowSnapshotA;
        this.highLowA = highLowA;
        this.highLowSnapshotB = highLowSnapshotB;
        this.highLowB = highLowB;
    }
    
    public void connectToHighLowStream() {
        // Short pause between connecting to the high/low feed and to the high/low snapshot feed
        highLowSnapshotExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                connectToHighLow();
                Stuff.zzz(500);
                connectToHighLowSnapshot();
            }
        }, 0, TimeUnit.MILLISECONDS);
    }
    
    public void connectToHighLowSnapshot() {

        Parser snapshotParser = parserFactory.createHighLowSnapshotParser(this, highLowParser);
        highLowSnapshotFeed = feedFactory.createHighLowSnapshotFeed(snapshotParser,
                highLowSnapshotA, highLowSnapshotB);
        snapshotParser.registerFeed(highLowSnapshotFeed);
        
        // A failed connect is reported and swallowed; the feed object stays assigned, so
        // disconnect will still be attempted on it.
        try {
            highLowSnapshotFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, "Connecting to LiffeHighLowSnapshotFeed");
        }
        
    }
    
    public void connectToHighLow() {
        
        highLowParser = (LiffeHighLowParser) parserFactory.createHighLowParser(this);
        highLowFeed = feedFactory.createHighLowFeed(highLowParser, highLowA, highLowB);
        
        try {
            highLowFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, "Connecting to LiffeHighLowFeed");
        }
    }

    @Override
    public void connectToDeltaStream() {
        // deltaParser must be set here before snapshotProcessed is called, since that method
        // forwards to it.
        deltaParser = (LiffeDeltaParser) parserFactory.createDeltaParser(this, deltaProductDepths);
        deltaFeed = feedFactory.createDeltaFeed(deltaParser, deltaStreamA, deltaStreamB);
        
        try {
            deltaFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, "Connecting to DeltaFeed");
        }
    }
    
    public void refreshFromSnapshotForTradable(Tradable t) {
        log.info("In refreshFromSnapshotForTradable for " + t.getId());
        // Assumes the tradable carries a LiffeTradableExt; the flag set here is what
        // snapshotProcessed checks when replaying parked tradables.
        LiffeTradableExt ext = (LiffeTradableExt) t.ext;
        ext.snapshotSent = true;
        
        // It means once one snapshot has started other thread should not query the snapshot, it should be running
        // until snapshotProcessed() is called for that very snapshot
        
        boolean isSnapshotRunning;
        synchronized (this) {
            isSnapshotRunning = snapshotRunning;
        }
        if (isSnapshotRunning) {
            // Check if snapshot has been running for too long
            long millisDiff = MarketTimeManager.instance.getMarketTime() - snapshotSendTime;
            // The window is 60000 ms: with a snapshot sent at market time T, a request at T+30000
            // is parked and returns, while one at T+75000 falls through and sends a new snapshot.
            if (millisDiff < 1000 * 60) {

                log.info(feedHandler.getFeedHandlerType()
                        + " Trying to refresh snapshot when snapshot wasn't finished yet for tradable " + t.getId());
                synchronized (additionalTradablesForRefresh) {
                    additionalTradablesForRefresh.add(t);
                }
                return;
            }

            log.info(feedHandler.getFeedHandlerType()
                    + " Refresh snapshot when snapshot wasn't finished yet for more than 1 minutes, query snapshot again for tradable "
                    + t.getId());
        }

        log.info(feedHandler.getFeedHandlerType() + " Requesting snapshot for tradable " + t.getId());
        synchronized (this) {
            snapshotRunning = true;
        }
        snapshotSendTime = MarketTimeManager.instance.getMarketTime();
        feedHandler.resetTradable(t);
        // Notify listeners that the tradable changed
        feedHandler.listeners.tradableChange.tradableChanged(t, BidAskChange.both, BarakTimestamp.now());
        ((LiffeSnapshotParser) snapshotParser).reset();
        
        snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(snapshotParser, 
                snapshotStreamA, snapshotStreamB);
        snapshotParser.registerFeed(snapshotFeed);

        try {
            // On failure the error is reported but snapshotRunning stays true, so later requests
            // are parked until the 60-second window lapses.
            snapshotFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, feedHandler.getFeedHandlerType() + " tradable " + t.getId() + " SnapshotFeed");
        }
    }
    
    @Override
    public void disconnect() {
        // Base feeds are disconnected first; each high/low feed has its own try, so a failure on
        // one is logged and the other is still closed.
        super.disconnect();
        if( highLowSnapshotFeed != null ) {
            try {
                highLowSnapshotFeed.disconnect();
            } catch (Exception ex) {
                log.error(ex, ex);
            }
        }
        
        if( highLowFeed != null ) {
            try {
                highLowFeed.disconnect();
            } catch (Exception ex) {
                log.error(ex, ex);
            }
        }

    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LiffeMarketFeeds that = (LiffeMarketFeeds) o;

        if (!highLowA.equals(that.highLowA)) return false;
        if (!highLowB.equals(that.highLowB)) return false;
        if (!highLowSnapshotA.equals(that.highLowSnapshotA)) return false;
        if (!highLowSnapshotB.equals(that.highLowSnapshotB)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the four high/low descriptors in a 31-multiplier chain,
        // matching the fields compared in equals.
        int result = super.hashCode();
        result = 31 * result + highLowSnapshotA.hashCode();
        result = 31 * result + highLowA.hashCode();
        result = 31 * result + highLowSnapshotB.hashCode();
        result = 31 * result + highLowB.hashCode();
        return result;
    }

    @Override
    public Set<Integer> getProducts() {
        // Products are taken from the keys of the snapshot depth map, not the delta depth map.
        return snapshotProductDepths.keySet();
    }
    
    @Override
    public synchronized void snapshotProcessed(int lastMsgProcessed, int snapshotRequestId) {
        super.snapshotProcessed(lastMsgProcessed, snapshotRequestId);
        deltaParser.snapshotProcessed(lastMsgProcessed, snapshotRequestId);
        
        // Retry tradables whose refresh was requested while the snapshot was still running
        List<Tradable> tradablesForNewRefresh = new ArrayList<Tradable>();
        synchronized (additionalTradablesForRefresh) {
            for (Tradable tradable : additionalTradablesForRefresh) {
                LiffeTradableExt ext = (LiffeTradableExt) tradable.ext;
                // Only tradables whose extension still has snapshotSent set are kept for a retry.
                if (ext.snapshotSent) {
                    tradablesForNewRefresh.add(tradable);
                }
            }
            additionalTradablesForRefresh.clear();
        }
        if( tradablesForNewRefresh.size() > 0 ) {
            log.info("Need to send refresh from snapshot again for " + tradablesForNewRefresh.size() + " tradables");
            // A single new snapshot is requested using the first collected tradable; this call
            // runs while still holding this object's monitor, which Java allows because monitors
            // are reentrant.
            refreshFromSnapshotForTradable(tradablesForNewRefresh.iterator().next());
        }
    }

    public LiffeDeltaParser getDeltaParser() {
        return deltaParser;
    }
}
