/*
 * Wires up the client side of a market feed. It builds client snapshot and delta parsers, has the
 * handler's feed factory create feeds over the A and B stream descriptions, and connects them.
 * When not tolerant, the delta parser calls refreshFromSnapshot on a sequence gap, which resets
 * every tradable, reconnects the snapshot stream and raises a feed error. snapshotRunning, guarded
 * by this object's lock, blocks a second refresh until snapshotProcessed clears it. disconnect and
 * disconnectDeltaFeed skip feeds that are still null, so they only act after the connect methods
 * have run.
 */
package com.dorrovan.mmm.api.external.feed.client;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.external.feed.client.delta.ClientDeltaParser;
import com.dorrovan.mmm.api.external.feed.client.snapshot.ClientSnapshotParser;
import com.dorrovan.mmm.api.external.feed.server.FeedsServerProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.Collection;

public class ClientMarketFeeds extends MarketFeeds{
	/**
	 * True when the configured feed source is Manager. It is passed to the delta parser as its
	 * tolerant flag, so such a client counts sequence gaps instead of refreshing from a snapshot.
	 */
	private final boolean isPlayer = FeedSource.Manager.equals(FeedsServerProperties.instance.getFeedSource());
	
	private final ClientFeedHandler feedHandler;
	
	public ClientMarketFeeds(ClientFeedHandler feedHandler, int productNum, 
            FeedDesc snapshotStreamA, FeedDesc deltaStreamA, 
            FeedDesc snapshotStreamB, FeedDesc deltaStreamB) {
	    // Passes null as the base's first argument; markets, listeners and the feed factory come
	    // from feedHandler instead.
	    super(null, productNum, snapshotStreamA, deltaStreamA, snapshotStreamB, deltaStreamB);
	    this.feedHandler = feedHandler;
	}
	
    @Override
    public void connectToSnapshotStream() {
        snapshotParser = new ClientSnapshotParser(feedHandler.getMarketsManager(), this, feedHandler.listeners);
        snapshotFeed = feedHandler.getFeedFactory().createSnapshotFeed(snapshotParser, snapshotStreamA, snapshotStreamB);
        // The parser gets the feed only after the factory has built the feed around that parser,
        // since each refers to the other.
        snapshotParser.registerFeed(snapshotFeed);
        try {
            snapshotFeed.connect();
        }
        catch (IOException ex) {
            PlatformUIUtils.reportException(ex, "Client Connecting to SnapshotFeed");
            // Clears the in-progress flag under the same lock as refreshFromSnapshot, so a failed
            // connect does not leave later refresh requests rejected.
            synchronized(this) {
                snapshotRunning = false;
            }
        }
    }
    
    @Override
    public void connectToDeltaStream() {
        // No registerFeed call follows here, unlike the snapshot path;
        // ClientDeltaParser.registerFeed has an empty body.
        Parser deltaParser = new ClientDeltaParser(feedHandler.getMarketsManager(), this, feedHandler.listeners, isPlayer);
        deltaFeed = feedHandler.getFeedFactory().createDeltaFeed(deltaParser, deltaStreamA, deltaStreamB);
        try {
            deltaFeed.connect();
        }
        catch (IOException ex) {
            // A failed delta connect is only reported and not rethrown; no flag here changes.
            PlatformUIUtils.reportException(ex, "Client Connecting to DeltaFeed");
        }
    }
    
    public void disconnectDeltaFeed() {
        if(deltaFeed != null) {
            try {
                deltaFeed.disconnect();
            }
            catch (IOException ex) {
                PlatformUIUtils.reportException(ex, "Client Disconnecting from DeltaFeed");
            }
        }
    }
    
    public void refreshFromSnapshot() {
        boolean isSnapshotRunning;
        // Reads and sets the flag in one locked step, so of two concurrent callers only the first
        // goes on and the second sees true and returns.
        synchronized(this) {
            isSnapshotRunning = snapshotRunning;
            snapshotRunning = true;
        }
        if(isSnapshotRunning) {
            PlatformUIUtils.reportWarningMsg(feedHandler.getFeedHandlerType() + " Trying to refresh snapshot when snapshot wasn't finished yet");
            return;
        }
        
        PlatformUIUtils.reportInfoMsg(feedHandler.getFeedHandlerType() + " Requesting snapshot");
        
        synchronized(this) {
            snapshotRunning = true;
        }
    
        // Before the new snapshot arrives, each known tradable is reset through the handler and
        // its depth is dispatched to listeners. A null collection skips this step.
        Collection<Tradable> tradables = feedHandler.getMarketsManager().getMasterOfTradables().getAllTradables();
        if(tradables != null) {
            for(Tradable tradable : tradables) {
                feedHandler.resetTradable(tradable);
                QuotesManager.dispatchEventsAndReflectChanges(feedHandler.getListeners(), tradable,
                        BarakTimestamp.now(), tradable.getMarketDepth());
            }
        }
        
        // A fresh id from the shared generator tags the feed-error event raised below.
        int errorId = feedErrorIDGenerator.incrementAndGet();
        connectToSnapshotStream();
        // Listeners learn of the refresh only after the snapshot stream has been asked to
        // reconnect.
        feedHandler.listeners.feedErrorsListeners.feedErrorOccurred("", errorId, "Delta Packet Loss");
    }

	@Override
    public void disconnect() {
	    // Each feed is closed on its own: a failure on the snapshot feed is logged and the delta
	    // feed is still closed.
	    if(snapshotFeed != null) {
	        try {
    		    snapshotFeed.disconnect();
    		}
    		catch (Exception ex) {
    			log.error("Client " + ex, ex);
    		}
	    }
        if(deltaFeed != null) {
            try {
                deltaFeed.disconnect();
            }
            catch (Exception ex) {
                log.error("Client " + ex, ex);
            }
        }
	}
	
	@Override
    public synchronized void snapshotProcessed(int lastMsgProcessed, int snapshotRequestId) {
        snapshotRunning = false;
    }
}
