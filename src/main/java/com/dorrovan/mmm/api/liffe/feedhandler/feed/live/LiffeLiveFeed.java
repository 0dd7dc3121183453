/*
 * Wraps one live Liffe stream and hands socket setup to a LiveHelper built from the A and B
 * descriptors. Data is read by main and backup parse tasks, each on its own thread. The connected
 * flag tracks whether connect has finished and gates disconnect.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed.live;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeAbstractFeed;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeFeedDesc;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTemplatesProvider;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * LiveFeed object holds  live Liffe feed communication.
 * One instance of this object, handles both A & B live feeds (if single feed is not selected).
 */
public class LiffeLiveFeed extends LiffeAbstractFeed {
    
    protected static final Logger log = Logger.getLogger(LiffeLiveFeed.class);

    private final LiveHelper liveHelper;
    private final String name;

    private boolean connected = false;

    public LiffeLiveFeed( String name, LiffeTemplatesProvider templatesProvider, Parser msgParser, LiffeFeedDesc feedDescA, LiffeFeedDesc feedDescB,
                          AbstractFeedHandler feedHandler) {
        super(templatesProvider, FeedType.Snapshot, msgParser, feedHandler);
        this.name = name;
        // The helper supplies the address each parse task listens on, set here before connect
        // starts any thread.
        this.liveHelper = new LiveHelper(this, LiffeProperties.instance, feedDescA, feedDescB);
        this.parseMainFeedTask.ipAndPort = liveHelper.getMainIpAndPort();
        this.parseBackupFeedTask.ipAndPort = liveHelper.getBackupIpAndPort();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void connect() throws IOException {
        // Cleared first, so the feed reports disconnected until the helper connects and the
        // listener threads have started; if the helper throws, the flag stays false.
        connected = false;
        this.liveHelper.connect();
        // In single-feed mode only the main listener thread is started.
        if( ! LiffeProperties.instance.isSingleFeed() ) {
            new Thread(parseBackupFeedTask, getName() + " backup listener").start();    
        }

        new Thread(parseMainFeedTask, getName() + " main listener").start();
        
        connected = true;
    }

    @Override
    public boolean shouldReconnect() {
        return true; // live feed should always reconnect !
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() throws IOException {
        // Guarded by the flag, so calling this twice, or before connect, does nothing.
        if( isConnected() ) {
            this.connected = false;
            this.liveHelper.disconnect();
        }
    }
    
    
}
