/*
 * NLX market feeds on top of the ITCH base class. Each stream gets its own parser, a Glimpse
 * snapshot parser or an ITCH delta parser, and a feed made by the handler's factory. A snapshot
 * refresh either opens a retransmit stream in server mode, or in client mode clears every tradable
 * and requests a new snapshot. The snapshotRunning flag, guarded by this object's monitor, stops
 * overlapping client refreshes; snapshotProcessed clears it, starts the save task and passes the
 * last processed message to the delta parser.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.feed;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.itch.feed.ITCHMarketFeeds;
import com.dorrovan.mmm.api.itch.parsers.GlimpseSnapshotParser;
import com.dorrovan.mmm.api.itch.parsers.ITCHDeltaParser;
import com.dorrovan.mmm.api.nlx.feedhandler.NLXFeedHandler;
import com.dorrovan.mmm.api.nlx.feedhandler.feed.live.NLXLiveFeed;
import com.dorrovan.mmm.api.nlx.feedhandler.feed.live.NLXLiveFeedFactory;
import com.dorrovan.mmm.api.nlx.feedhandler.feed.live.NLXRetransmitFeed;
import com.dorrovan.mmm.api.nlx.feedhandler.util.NLXProperties;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

public class NLXMarketFeeds extends ITCHMarketFeeds {

    protected static final Logger log = Logger.getLogger(NLXMarketFeeds.class);
    /**
     * Both layer counts are read once, when the class loads.
     */
    private static final int layersForTC = GlobalProperties.getInstance().getNLXLayersForTradableChanged();
    private static final int layersForIC = GlobalProperties.getInstance().getNLXLayersForImpliedChanged();

    private final NLXFeedHandler feedHandler;
    /**
     * Kept so that connectToAMDStream does not rebuild a feed that is still connected.
     */
    private NLXLiveFeed AMDFeed;
    public NLXMarketFeeds(NLXFeedHandler feedHandler, int productNum, FeedDesc snapshotStreamA, FeedDesc deltaStreamA,
                          FeedDesc snapshotStreamB, FeedDesc deltaStreamB, FeedDesc AMDStreamA, FeedDesc AMDStreamB) {
        super(null, productNum, snapshotStreamA, deltaStreamA, snapshotStreamB, deltaStreamB, AMDStreamA, AMDStreamB);
        this.feedHandler = feedHandler;
    }

    @Override
    public void refreshFromSnapshot() {
        // The mode is read from properties on each call, not once.
        if (NLXProperties.instance.isSnapshotServer())
            refreshFromSnapshotForServer();
        else
            refreshFromSnapshotForClient();
    }

    private void refreshFromSnapshotForServer() {
        connectToRetransmitStream();
    }

    private void refreshFromSnapshotForClient() {
        boolean isSnapshotRunning;
        // Test-and-set under the lock, so only one concurrent caller proceeds and the others get
        // the warning.
        synchronized(this){ isSnapshotRunning = snapshotRunning; snapshotRunning = true;}
        if (isSnapshotRunning) {
            PlatformUIUtils.reportWarningMsg(feedHandler.getFeedHandlerType() + " Trying to refresh snapshot when snapshot wasn't finished yet");
            return;
        }
        PlatformUIUtils.reportInfoMsg(feedHandler.getFeedHandlerType() + " Requesting snapshot");
        synchronized (this){ snapshotRunning = true;}
        deltaParser.refreshFromSnapshotOccurred();
        // clear tradables
        Collection<Tradable> tradables = feedHandler.getMarketsManager().getMasterOfTradables().getAllTradables();
        if (tradables != null) {
            BarakTimestamp timestamp = BarakTimestamp.now();
            for (Tradable tradable: tradables) {
                feedHandler.resetTradable(tradable);
                QuotesManager.dispatchEventsAndReflectChanges(feedHandler.getListeners(), tradable, timestamp,
                        tradable.getMarketDepth(), tradable.getImpliedMarketDepth());
            }
        }

        // The same new id tags the snapshot parser and the reported feed error. snapshotProcessed
        // resolves the error matching the request id it receives, and skips this when the id is
        // -1.
        int errorId = feedErrorIDGenerator.incrementAndGet();
        Parser snapshotParser = new GlimpseSnapshotParser(this, feedHandler.getMarketsManager(), feedHandler.listeners, this, false, errorId);
        snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(snapshotParser, snapshotStreamA, snapshotStreamB);
        snapshotParser.registerFeed(snapshotFeed);
        try {
            snapshotFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, feedHandler.getFeedHandlerType() + "SnapshotFeed");
        }
        feedHandler.listeners.feedErrorsListeners.feedErrorOccurred("", errorId, "Delta Packet Loss");
    }

    /**
     * Needs connectToDeltaStream to have set an ITCHDeltaParser, because of the cast. Starting the
     * save task again has no effect.
     */
    @Override
    public synchronized void snapshotProcessed(int lastMsgProcessed, int snapshotRequestId) {
        snapshotRunning = false;
        feedHandler.startSaveBasePricesTask();
        if (snapshotRequestId > -1)
            feedHandler.listeners.feedErrorsListeners.feedErrorResolved(snapshotRequestId, "Snapshot Processed");
        ((ITCHDeltaParser)deltaParser).snapshotProcessed(lastMsgProcessed, snapshotRequestId);
    }

    @Override
    public void connectToSnapshotStream() {
        // Request id -1 means no feed error is raised or resolved for this initial snapshot.
        snapshotParser = new GlimpseSnapshotParser(this, feedHandler.getMarketsManager(), feedHandler.listeners, this, false, -1);
        snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(snapshotParser, snapshotStreamA, snapshotStreamB);
        snapshotParser.registerFeed(snapshotFeed);
        try {
            snapshotFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, "Client Connecting to SnapshotFeed");
        }
    }

    @Override
    public void connectToDeltaStream() {
        // Each call replaces the delta parser that snapshotProcessed and getLastProcessesMessage
        // read.
        deltaParser = new ITCHDeltaParser(this, feedHandler.getMarketsManager(), feedHandler.listeners, false, FeedType.Delta);
        deltaFeed = feedHandler.getFeedFactory().createDeltaFeed(deltaParser, deltaStreamA, deltaStreamB);
        try {
            deltaFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, "Client Connecting to DeltaFeed");
        }
    }

    @Override
    public void connectToAMDStream() {
        if (AMDFeed == null || !AMDFeed.isConnected()) {
            AMDParser = new ITCHDeltaParser(this, feedHandler.getMarketsManager(), feedHandler.listeners, false, FeedType.AMD);
            // The cast means this works only when the configured factory is the live one; with the
            // Manager factory it throws ClassCastException.
            AMDFeed = (NLXLiveFeed)((NLXLiveFeedFactory) feedHandler.getFeedFactory()).createAMDFeed(AMDParser, AMDStreamA, AMDStreamB);
            // the AMD parser needs no snapshot, so mark it as already processed
            AMDParser.snapshotProcessed(1, 1);
            try {
                AMDFeed.connect();
            } catch (IOException ex) {
                PlatformUIUtils.reportException(ex, "Connecting to AMDFeed");
            }
        }
    }

    @Override
    public void connectToRetransmitStream() {
        // The parser and feed are local and are not kept for disconnect. A non-numeric retransmit
        // port throws NumberFormatException before any connect.
        ITCHDeltaParser retransmitParser = new ITCHDeltaParser(this, feedHandler.getMarketsManager(), feedHandler.listeners, false, FeedType.Delta);
        NLXRetransmitFeed retransmitFeed = new NLXRetransmitFeed(feedHandler, retransmitParser, NLXProperties.instance.getRetransmitAddress(), Integer.parseInt(NLXProperties.instance.getRetransmitPort()));
        try {
            retransmitFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, "Connecting to Retransmit Feed");
        }
    }

    @Override
    public void disconnect() {
        // Each feed is closed on its own and failures are only logged, so a failure on one does
        // not stop the other.
        if (snapshotFeed != null) {
            try {
                snapshotFeed.disconnect();
            } catch (Exception ex) {
                log.error(feedHandler.getFeedHandlerType() + " " + ex, ex);
            }
        }
        if (deltaFeed != null) {
            try {
                deltaFeed.disconnect();
            } catch (Exception ex) {
                log.error(feedHandler.getFeedHandlerType() + " " + ex, ex);
            }
        }
        // TODO: close AMD Feed too
    }

    /**
     * Returns 0 when the delta stream has not been connected yet.
     */
    public int getLastProcessesMessage() {
        if (deltaParser instanceof ITCHDeltaParser) {
            return ((ITCHDeltaParser)deltaParser).getLastMessageProcessed();
        }
        else {
            return 0;
        }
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
