/*
 * Consumes one snapshot cycle of FAST messages, passes each to the shared market handling, and
 * detects the cycle's last report. On completion it notifies the listener once with the first
 * message's LastMsgSeqNumProcessed and the request id, then disconnects the registered feed. Later
 * messages are ignored until reset rearms it for a new request.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers;

import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEMarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.model.markets.MarketsManager;

import org.apache.log4j.Logger;
import org.openfast.Message;

import static com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageFields.*;

public class CMESnapshotParser extends CMEAbstractMarketParser {
    private static final Logger log = Logger.getLogger(CMESnapshotParser.class);
    /**
     * Prevents a second notification. It is set before the listener call, so every message that
     * arrives after the last report is dropped.
     */
    private boolean snapshotProcessed = false;
    public Feed feed;
    /**
     * -1 marks that no message of the current cycle has been seen yet.
     */
    private int lastMsgNum = -1;
    private SnapshotProcessedListener listener;
    private int snapshotRequestId;

    public CMESnapshotParser(CMEMarketFeeds feeds, MarketsManager masterOfTradables, FeedHandlerListeners feedHandlerListeners, SnapshotProcessedListener listener, boolean tolerantParser, int snapshotRequestId) {
        super(feeds, masterOfTradables, feedHandlerListeners, tolerantParser);
        this.listener = listener;
        this.snapshotRequestId = snapshotRequestId;
    }

    private void postSnapshotProcessing() {
        if (!snapshotProcessed) {
            snapshotProcessed = true;
            listener.snapshotProcessed(lastMsgNum, snapshotRequestId);
            log.info("CME market snapshot processed");
            if (snapshotProcessed) destroySnapshotStream();
        }
    }

    private void destroySnapshotStream() {
        if (null != feed) {
            // Disconnect errors are logged and not rethrown, so the parser still ends up marked as
            // processed.
            try {
                feed.disconnect();
            } catch (Exception ex) {
                log.error("Error disconnecting after end of market snapshot processing", ex);
            }

        }
    }

    @Override
    public void registerFeed(Feed feed) {
        this.feed = feed;
    }

    @Override
    // not in use
    public void setPacket(Object packet, String ipAndPort) {
    }

    @Override
    public void parse(Object messageObj) {
        Message message = (Message) messageObj;
        if (snapshotProcessed) return;
        // Only the first message of a cycle sets lastMsgNum, which is later passed to the
        // listener.
        if (lastMsgNum == -1) {
            lastMsgNum = message.getInt(LastMsgSeqNumProcessed.name());
        }
        handleMessage(message);
        // A cycle ends when a report's MsgSeqNum equals TotNumReports. With TotNumReports 3, the
        // message numbered 3 triggers completion.
        if (message.getInt(MsgSeqNum.name()) == message.getInt(TotNumReports.name()))
            postSnapshotProcessing();
    }

    /**
     * Rearms the parser for a new snapshot request. lastMsgNum is cleared for the new cycle.
     */
    public void reset(int snapshotRequestId) {
        this.snapshotRequestId = snapshotRequestId;
        snapshotProcessed = false;
        lastMessageProcessed = 0;
        lastMsgNum = -1;
    }

}
