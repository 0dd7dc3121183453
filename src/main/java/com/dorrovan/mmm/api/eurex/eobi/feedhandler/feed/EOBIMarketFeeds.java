/*
 * Restarts the snapshot stream for one EOBI product group after delta packets are lost. First it
 * claims the snapshotRunning flag under the object lock. Then it resets and announces each
 * affected tradable, builds a fresh snapshot parser and feed, and connects it. If connecting
 * fails, the flag is cleared so a later refresh can try again.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.Collection;

public class EOBIMarketFeeds extends MarketFeeds {

    public EOBIMarketFeeds(AbstractFeedHandler feedHandler, int productNum, FeedDesc snapshotStreamA, FeedDesc deltaStreamA, FeedDesc snapshotStreamB, FeedDesc deltaStreamB) {
        super(feedHandler, productNum, snapshotStreamA, deltaStreamA, snapshotStreamB, deltaStreamB);
    }

    public void refreshFromSnapshot(Collection<Tradable> tradablesForRefresh) {
        boolean isSnapshotRunning;
        // The flag is read and set together under the lock.
        synchronized (this) {
            isSnapshotRunning = snapshotRunning;
            snapshotRunning = true;
        }
        // A second request while a snapshot is still running only gets a warning; the tradables
        // are not reset again.
        if (isSnapshotRunning) {
            PlatformUIUtils.reportWarningMsg(feedHandler.getFeedHandlerType() + " Trying to refresh snapshot when snapshot wasn't finished yet for stream " + deltaStreamA);
            return;
        }

        PlatformUIUtils.reportInfoMsg(feedHandler.getFeedHandlerType() + " Requesting snapshot for stream " + deltaStreamA);
        synchronized (this) {
            snapshotRunning = true;
        }
        for (Tradable tradable : tradablesForRefresh) {
            // Every tradable is reset and reported as changed on both bid and ask before the
            // snapshot starts, so listeners drop stale prices.
            feedHandler.resetTradable(tradable);
            feedHandler.listeners.tradableChange.tradableChanged(tradable, BidAskChange.both, BarakTimestamp.now());
        }
        deltaParser.refreshFromSnapshotOccurred();

        // The same new error id goes to the snapshot parser and to the feed error report below,
        // which links the two.
        int errorId = feedErrorIDGenerator.incrementAndGet();
        Parser snapshotParser = feedHandler.getParserFactory().createSnapshotParser(this, this, snapshotProductDepths, deltaProductDepths, true, errorId);

        snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(snapshotParser, snapshotStreamA, snapshotStreamB);
        snapshotParser.registerFeed(snapshotFeed);
        try {
            snapshotFeed.connect();
        } catch (IOException ex) {
            // A connect failure is reported and snapshotRunning is cleared, so later refresh
            // requests can start a new snapshot.
            synchronized (this) {
                snapshotRunning = false;
            }
            PlatformUIUtils.reportException(ex, feedHandler.getFeedHandlerType() + " " + deltaStreamA + " SnapshotFeed");
        }

        // The Delta Packet Loss report is raised whether or not the snapshot feed connected.
        feedHandler.listeners.feedErrorsListeners.feedErrorOccurred("", errorId, "Delta Packet Loss");
    }
}
