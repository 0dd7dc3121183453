/*
 * A delta feed that listens live on the main address, and on the backup address unless the
 * properties select a single feed, each on its own thread. Connection state is held in three
 * flags: connected, disconnectionPending and reconnectPending. A connect requested while a
 * disconnect is in progress is deferred. Once the disconnection listener is told the feed is down,
 * it clears the flags, calls reset and connects again.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.live;

import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.MDP3AbstractFeed;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3Properties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;

import org.apache.log4j.Logger;

public class MDP3LiveFeed extends MDP3AbstractFeed {

    protected static final Logger log = Logger.getLogger(MDP3LiveFeed.class);
    private boolean connected = false;
    private boolean disconnectionPending = false;
    private boolean reconnectPending = false;

    public MDP3LiveFeed(FeedType feedType, Parser parser, FeedDesc feedDescA, FeedDesc feedDescB, AbstractFeedHandler feedHandler) {
        super(feedType, parser, feedDescA, feedDescB, feedHandler);
        // The listener tasks get their addresses from the live helper here, before any thread
        // started by connect runs them.
        this.parseMainFeedTask.ipAndPort = this.liveHelper.getMainIpAndPort();
        this.parseBackupFeedTask.ipAndPort = this.liveHelper.getBackupIpAndPort();
    }


    @Override
    public boolean shouldReconnect() {
        return true;
    }

    @Override
    public boolean isConnected() {
        // Reports false while a disconnect is in progress, even though the listener threads may
        // still be running.
        return connected && !disconnectionPending;
    }

    @Override
    public void disconnect() throws IOException {
        // The call is ignored when already disconnected or when a disconnect is pending, so
        // repeated calls start only one disconnect.
        if (isConnected()) {
            disconnectionPending = true;
            this.liveHelper.disconnect(this.disconnectionListener);
            if (log.isInfoEnabled()) {
                log.info("disconnectionPending");
            }
        }
    }

    @Override
    public void connect() throws IOException {
        // There are three cases. If not connected, it starts the helper and the listener threads.
        // If connected with a disconnect pending, it records a reconnect. If connected otherwise,
        // it does nothing.
        if (!connected) {
            this.liveHelper.connect();

            if (!MDP3Properties.instance.isSingleFeed()) {
                new Thread(this.parseBackupFeedTask, this.getName() + " backup listener").start();
            }
            new Thread(this.parseMainFeedTask, this.getName() + " main listener").start();

            // The flag is set only after the threads are started, so if the helper connect throws,
            // it stays false and a later call retries.
            connected = true;
            if (log.isInfoEnabled()) {
                log.info("connected");
            }
        } else if (disconnectionPending) {
            reconnectPending = true;
            if (log.isInfoEnabled()) {
                log.info("reconnectPending");
            }
        }
    }

    @Override
    protected int getMaximumCacheSize() {
        return 10000;
    }

    public void reset() {
    }

    private final LiveHelper.DisconnectionListener disconnectionListener = new LiveHelper.DisconnectionListener() {

        @Override
        public void disconnectionStart() {
            if (log.isInfoEnabled()) {
                log.info("disconnectionStarted");
            }
        }

        @Override
        public void disconnected() {
            // Clearing both flags first lets the connect below pass its not-connected check and
            // start new listener threads.
            connected = false;
            disconnectionPending = false;
            if (log.isInfoEnabled()) {
                log.info("disconnected");
            }

            if (reconnectPending) {
                reconnectPending = false;
                MDP3LiveFeed.this.reset();
                try {
                    // A failure here has no caller to throw to, so it is reported instead.
                    connect();
                } catch (IOException ex) {
                    PlatformUIUtils.reportException(ex, MDP3LiveFeed.this.getFeedHandlerType() + " " + MDP3LiveFeed.this.getName());
                }
            }
        }

            @Override
        public boolean shouldDisconnect() {
            return true;
        }

        @Override
        public void disconnectionAborted() {
        }
    };
}
