/*
 * Holds one product's snapshot and delta feeds on streams A and B, and rebuilds the product's book
 * from a snapshot. connectToDeltaStream creates the delta parser and feed through the handler's
 * factories and connects. refreshFromSnapshot resets the product's tradables, tells the delta
 * parser, then builds a one-product snapshot parser and feed and connects them. snapshotRunning
 * makes any call that finds it already set return early. snapshotProcessed passes the snapshot
 * result to the base class and then to the delta parser.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.ICEDeltaParser;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ICEMarketFeeds extends MarketFeeds {

    protected static final Logger log = Logger.getLogger(ICEMarketFeeds.class);

    public int productNum;

    public ICEMarketFeeds(AbstractFeedHandler feedHandler, int productNum, FeedDesc snapshotStreamA, FeedDesc deltaStreamA,
                          FeedDesc snapshotStreamB, FeedDesc deltaStreamB) {
        super(feedHandler, productNum, snapshotStreamA, deltaStreamA, snapshotStreamB, deltaStreamB);
        this.productNum = productNum;
    }

    @Override
    public void connectToDeltaStream() {
        // Built through the handler's factories, so those factories decide between the live and
        // manager source; a failed connect is reported, not rethrown.
        deltaParser = feedHandler.getParserFactory().createDeltaParser(this, deltaProductDepths);
        deltaFeed = feedHandler.getFeedFactory().createDeltaFeed(deltaParser, deltaStreamA,
                deltaStreamB);

        try{
            deltaFeed.connect();
        }catch (IOException ex) {
            PlatformUIUtils.reportException(ex, "Connecting to DeltaFeed");
        }
    }

    /**
     * The productNum parameter hides the field of the same name, and the value passed in is used
     * throughout.
     */
    public void refreshFromSnapshot(int productNum) {
        log.warn("About to refresh from snapshot for product num " + productNum);

        boolean isSnapshotRunning;
        // The read and the set happen in one synchronized block, so only one caller can see false
        // and start a refresh.
        synchronized (this) {
            isSnapshotRunning = snapshotRunning;
            snapshotRunning = true;
        }

        // A call made while a refresh is marked as running only warns and returns.
        if (isSnapshotRunning) {
            PlatformUIUtils.reportWarningMsg(feedHandler.getFeedHandlerType() + " Trying to refresh snapshot when snapshot wasn't finished yet for product " +
                    productNum);
            return;
        }

        PlatformUIUtils.reportInfoMsg(feedHandler.getFeedHandlerType() + " Requesting snapshot for product " + productNum);

        synchronized (this) {
            snapshotRunning = true;
        }

        List<Tradable> tradables = feedHandler.getTradablesByProductNum(productNum);

        if (tradables != null) {

            for (Tradable tradable : tradables) {
                log.warn("Resetting tradable " + tradable.getNameForDisplay() + " before refresh from snapshot");
                // Each tradable is reset, and its depth after the reset is pushed to listeners
                // before the snapshot arrives.
                feedHandler.resetTradable(tradable);
                QuotesManager.dispatchEventsAndReflectChanges(feedHandler.getListeners(), tradable, BarakTimestamp.now(), tradable.getMarketDepth());

            }
        }

        deltaParser.refreshFromSnapshotOccurred();

        // The same id goes to the snapshot parser and to the feed error listeners.
        final int errorId = feedErrorIDGenerator.incrementAndGet();

        final Map<Integer, Integer> products = new HashMap<Integer, Integer>();
        // The product number is the only key and maps to null; the same map is passed as both
        // product arguments.
        products.put(productNum, null);

        Parser snapshotParser = feedHandler.getParserFactory().createSnapshotParser(this,
                this, products , products, true, errorId);

        snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(snapshotParser, snapshotStreamA, snapshotStreamB);

        snapshotParser.registerFeed(snapshotFeed);

        log.warn("Connecting to snapshot feed");
        try {
            snapshotFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, feedHandler.getFeedHandlerType() + " Product" + productNum + "SnapshotFeed");
            // Clearing the flag after a failed connect lets a later call try again.
            synchronized (this) {
                snapshotRunning = false;
            }
        }

        // Reported whether or not the connect succeeded.
        feedHandler.listeners.feedErrorsListeners.feedErrorOccurred("" , errorId,"Delta Packet Loss");
    }

    @Override
    public synchronized void snapshotProcessed(int lastMsgProcessed, int snapshotRequestId) {
        // Runs under the same lock as the flag blocks; the delta parser gets the same values after
        // the base class.
        super.snapshotProcessed(lastMsgProcessed, snapshotRequestId);
        ((ICEDeltaParser) deltaParser).snapshotProcessed(lastMsgProcessed, snapshotRequestId);
    }

}
