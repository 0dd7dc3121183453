/*
 * Manages an MDP3 channel's delta and snapshot feeds and drives per-tradable recovery from the
 * snapshot stream. connectToDeltaStream builds the delta parser and live feed.
 * refreshFromSnapshotForTradable clears a tradable, notifies listeners and reconnects the snapshot
 * feed, either on a single-thread executor or on the caller's thread. While a snapshot is running,
 * requests made within a minute of the last send are parked in additionalTradablesForRefresh.
 * snapshotProcessed then passes completion to the base class and the delta parser, drains that set
 * and starts one more refresh.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.MDP3DeltaParser;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.MDP3SnapshotParser;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3TradableExt;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class MDP3MarketFeeds extends MarketFeeds {

    protected static final Logger log = Logger.getLogger(MDP3MarketFeeds.class);

    protected MDP3DeltaParser deltaParser;
    /**
     * Market time, in milliseconds, at which the last snapshot request was sent, and -1 until the
     * first request. It is compared with the current market time to decide whether a running
     * snapshot has gone stale.
     */
    protected long snapshotSendTime = -1;
    protected final Set<Tradable> additionalTradablesForRefresh = new HashSet<Tradable>(); //tradables requested while a snapshot was still running
    /**
     * A single worker thread, so snapshot connects requested through the public entry point run
     * one at a time and off the caller's thread.
     */
    protected Executor refreshFromSnapshotExecutor = Executors.newFixedThreadPool(1);

    public MDP3MarketFeeds(AbstractFeedHandler feedHandler, int productNum, FeedDesc snapshotStreamA, FeedDesc deltaStreamA, FeedDesc snapshotStreamB, FeedDesc deltaStreamB) {
        super(feedHandler, productNum, snapshotStreamA, deltaStreamA, snapshotStreamB, deltaStreamB);
    }

    @Override
    public void connectToDeltaStream() {
        // The delta parser is kept in its own field so snapshotProcessed can forward snapshot
        // completion to it, which means this method must run before any snapshot completes.
        this.deltaParser = (MDP3DeltaParser) this.feedHandler.getParserFactory().createDeltaParser(this, this.deltaProductDepths);
        this.deltaFeed = this.feedHandler.getFeedFactory().createDeltaFeed(this.deltaParser, this.deltaStreamA, this.deltaStreamB);

        try {
            // A connect failure is reported and swallowed, leaving the delta feed created but not
            // connected.
            this.deltaFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, "Connecting to DeltaFeed");
        }
    }

    @Override
    public synchronized void snapshotProcessed(int lastMsgProcessed, int snapshotRequestId) {
        super.snapshotProcessed(lastMsgProcessed, snapshotRequestId);
        // Both the base class and the delta parser learn of completion before any parked refresh
        // is started.
        this.deltaParser.snapshotProcessed(lastMsgProcessed, snapshotRequestId);

        List<Tradable> tradablesForNewRefresh = new ArrayList<Tradable>();
        // Only tradables still marked snapshotSent are carried over, but the set is cleared in
        // every case, so each parked request is considered once.
        synchronized (this.additionalTradablesForRefresh) {
            for (Iterator<Tradable> it = this.additionalTradablesForRefresh.iterator(); it.hasNext();) {
                Tradable tradable = it.next();
                MDP3TradableExt ext = (MDP3TradableExt) tradable.ext;

                if (ext.snapshotSent) {
                    tradablesForNewRefresh.add(tradable);
                }
            }
            this.additionalTradablesForRefresh.clear();
        }

        if (tradablesForNewRefresh.size() > 0) {
            log.info("Need to send refresh from snapshot again for " + tradablesForNewRefresh.size() + " tradables");
            // Only the first collected tradable is passed on, and with sameThread true the
            // snapshot connect runs here while this object's lock is still held.
            refreshFromSnapshotForTradable(tradablesForNewRefresh.iterator().next(), true);
        }
    }

    /**
     * Public entry point, which hands the snapshot connect to refreshFromSnapshotExecutor.
     */
    public void refreshFromSnapshotForTradable(Tradable t) {
        refreshFromSnapshotForTradable(t, false);
    }

    private void refreshFromSnapshotForTradable(Tradable t, boolean sameThread) {
        CMETradableExt ext = (CMETradableExt) t.ext;

        // The tradable is marked before the running check so that, if the request is parked,
        // snapshotProcessed still picks it up.
        ext.snapshotSent = true;

        boolean isSnapshotRunning;
        synchronized (this) {
            isSnapshotRunning = this.snapshotRunning;
        }
        if (isSnapshotRunning) {
            // Example: a snapshot sent at market time 1,000,000 and a new request at 1,030,000
            // give a gap of 30,000 ms, so the tradable is parked. A request at 1,090,000 gives
            // 90,000 ms, so the code falls through and sends a fresh request.
            long millisDiff = MarketTimeManager.instance.getMarketTime() - this.snapshotSendTime;

            if (millisDiff < 60000) {
                log.info(this.feedHandler.getFeedHandlerType() + " Trying to refresh snapshot when snapshot wasn't finished yet for tradable " + t.getName());

                synchronized (this.additionalTradablesForRefresh) {
                    this.additionalTradablesForRefresh.add(t);
                }

                //notify listeners about a cleared market before the new snapshot arrives
                t.initBidAsk();
                QuotesManager.dispatchEventsAndReflectChanges(this.feedHandler.getListeners(), t, BarakTimestamp.now(), t.getMarketDepth());
                return;
            }
            log.info(this.feedHandler.getFeedHandlerType() + " Refresh snapshot when snapshot wasn't finished yet for more than 1 minutes, query snapshot again for tradable " + t.getName());
        }

        PlatformUIUtils.reportInfoMsg(this.feedHandler.getFeedHandlerType() + " Requesting snapshot for tradable " + t.getName());

        synchronized (this) {
            // The flag is set before the connect so that later requests are parked instead of
            // starting another snapshot.
            this.snapshotRunning = true;
        }

        this.snapshotSendTime = MarketTimeManager.instance.getMarketTime();
        // The tradable is reset and listeners are notified before the snapshot connect, so stale
        // quotes are dropped whenever the snapshot data arrives.
        this.feedHandler.resetTradable(t);
        QuotesManager.dispatchEventsAndReflectChanges(this.feedHandler.getListeners(), t, BarakTimestamp.now(), t.getMarketDepth());

        if (!sameThread) {
            refreshFromSnapshotExecutor.execute(() -> { this.connectToSnapshotStream(t); });
        }
        else {
            this.connectToSnapshotStream(t);
        }
    }

    private void connectToSnapshotStream(Tradable t) {
        // A fresh id ties this snapshot attempt to the parser reset and to the feed-error event
        // raised at the end.
        int errorId = feedErrorIDGenerator.incrementAndGet();

        MDP3SnapshotParser snapshotParser = (MDP3SnapshotParser) this.snapshotParser;
        snapshotParser.reset(errorId);

        // A snapshot feed the parser already holds is reused and reset. Otherwise a new one is
        // built from the factory and registered with the parser.
        if (snapshotParser.feed != null) {
            this.snapshotFeed = snapshotParser.feed;
            ((MDP3LoopDataFeed) this.snapshotFeed).reset();
        } else {
            this.snapshotFeed = this.feedHandler.getFeedFactory().createSnapshotFeed(this.snapshotParser, this.snapshotStreamA, this.snapshotStreamB);
            this.snapshotParser.registerFeed(this.snapshotFeed);

            if (log.isInfoEnabled()) {
                log.info("Created snapshot feed");
            }
        }

        if (!snapshotParser.feed.isConnected()) {

            if (log.isInfoEnabled()) {
                log.info("Connecting to snapshot");
            }

            try {
                this.snapshotFeed.connect();
            } catch (IOException ex) {
                PlatformUIUtils.reportException(ex, this.feedHandler.getFeedHandlerType() + " tradable " + t.getName() + " SnapshotFeed");
            }

        } else {

            if (log.isInfoEnabled()) {
                log.info("Snapshot already connected");
            }
        }

        // This event is raised with the new id on every refresh, whether or not the connect
        // succeeded.
        this.feedHandler.listeners.feedErrorsListeners.feedErrorOccurred("CME", errorId, "Delta Packet Loss");
    }

    /**
     * Resets every tradable the feed handler lists under the given id, looked up as a product
     * number, and pushes each emptied book to listeners. No snapshot is requested.
     */
    public void channelReset(int channelId) {
        List<Tradable> tradables = this.feedHandler.getTradablesByProductNum(channelId);
        for (Iterator<Tradable> it = tradables.iterator(); it.hasNext();) {
            Tradable tradable = it.next();

            this.feedHandler.resetTradable(tradable);
            QuotesManager.dispatchEventsAndReflectChanges(this.feedHandler.getListeners(), tradable, BarakTimestamp.now(), tradable.getMarketDepth());
        }
    }
}
