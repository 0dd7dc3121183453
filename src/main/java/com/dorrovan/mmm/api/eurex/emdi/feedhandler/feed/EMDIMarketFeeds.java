/*
 * Rebuilds one product's market picture from a snapshot stream when delta data is lost.
 * refreshFromSnapshot uses the inherited snapshotRunning flag to block overlapping runs. It then
 * resets and republishes every given tradable and tells the delta parser. Finally it builds a
 * snapshot parser and feed through the handler's factories and connects the feed. Each run gets a
 * fresh error id, which is shared by the snapshot parser and the error notification sent at the
 * end.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.Collection;

public class EMDIMarketFeeds extends MarketFeeds {

    public EMDIMarketFeeds(AbstractFeedHandler feedHandler, int productNum,
                        FeedDesc snapshotStreamA, FeedDesc deltaStreamA,
                        FeedDesc snapshotStreamB, FeedDesc deltaStreamB) {
       super(feedHandler, productNum, snapshotStreamA, deltaStreamA,snapshotStreamB, deltaStreamB);
    }

    /**
     * Requests market snapshot
     *  In case refresh is already running, the request is ignored (with message in warning output)
     */
    public void refreshFromSnapshot(Collection<Tradable> tradables) {
        // The flag is read and set together under the lock.
        boolean localSnapshotRunning;
        // Reading and setting the flag in one block means that, of two concurrent callers, only
        // the first sees false; the second sees true and returns after the warning.
        synchronized (this) {
            localSnapshotRunning = snapshotRunning;
            snapshotRunning = true;
        }
        
        if (localSnapshotRunning) {
            // In case refresh is already running, the request is ignored (with message in warning output)
        	PlatformUIUtils.reportWarningMsg(feedHandler.getFeedHandlerType()
                            + " Trying to refresh snapshot when snapshot wasn't finished " +
                                    		  "yet for stream " + deltaStreamA);
            return;
        }
        else{
        	PlatformUIUtils.reportInfoMsg(feedHandler.getFeedHandlerType() 
                            + " Requesting snapshot for stream " + deltaStreamA);
            synchronized (this) {
                snapshotRunning = true;
            }        	
        }
        
        // Each tradable is reset, and its depth after the reset is pushed to the listeners with
        // the current timestamp before any snapshot data arrives.
        for (Tradable tradable : tradables) {
            feedHandler.resetTradable(tradable);
            QuotesManager.dispatchEventsAndReflectChanges(
                                    feedHandler.getListeners(),
                                    tradable,
                                    BarakTimestamp.now(),
                                    tradable.getMarketDepth());
        }
        
        deltaParser.refreshFromSnapshotOccurred();
        
        // Incrementing the shared generator gives each refresh a distinct id; the same id goes to
        // the snapshot parser and to the error listener at the end.
        int errorId = feedErrorIDGenerator.incrementAndGet();
                
        Parser parser = feedHandler.getParserFactory()
        		.createSnapshotParser(this, this,
                               snapshotProductDepths, deltaProductDepths, true, errorId);
        
        // The feed comes from the handler's feed factory, so live and manager sources each get
        // their own feed type; it is stored in the inherited snapshotFeed field.
        snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(
                                    parser,
                                    snapshotStreamA, snapshotStreamB);

        parser.registerFeed(snapshotFeed);

        try {
            snapshotFeed.connect();
        } catch (IOException ex) {
            // A connect failure is reported and snapshotRunning is cleared, so later refresh
            // requests can start a new snapshot; the error is still raised below.
            synchronized (this) {
                snapshotRunning = false;
            }
            PlatformUIUtils.reportException(
                                    ex,
                                    feedHandler.getFeedHandlerType()
                                            + " " + deltaStreamA + " SnapshotFeed");
            
        }
        
        feedHandler.listeners.feedErrorsListeners.feedErrorOccurred("", errorId, "Delta Packet Loss");
    }

}
