/*
 * Runs one management connection for a stream. sendRefreshRequest writes a refresh request tagged
 * with the configured source id, and the runnable from getParseFeedTask polls the same socket
 * channel, now non-blocking, for the reply. It accepts only a LiffeRefreshResponsePacket whose
 * srcId starts with that source id, and gives up after a fixed number of polls. The outcome is
 * left in the public ok flag: null until the task finishes, then true for an accepted success
 * status, and false for a rejection, a timeout or an I/O failure.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeRefreshResponsePacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers.LiffePacketParser;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers.LiffeRefreshRequestPacketParser;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers.LiffeRefreshResponsePacketParser;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class LiffeManagementFeed {

    protected static final Logger log = Logger.getLogger(LiffeManagementFeed.class);
    private final ParseFeedTask parseFeedTask = new ParseFeedTask();
    protected SocketChannel channel;
    private int streamId;
    private String name;
    private final boolean shouldCloseTraderOnRefreshError;
    public Boolean ok = null;
    /**
     * Set only inside the retry loop, so it stays false if the very first read already brings the
     * matching response.
     */
    public boolean started = false;
    private static final long SLEEP_TIME = 100;
    /**
     * With 100 ms between polls, 100 retries allow roughly 10 seconds of waiting, not counting
     * read time.
     */
    private static final int MAX_NUM_OF_RETRIES = 100;
    /**
     * The same source id tags outgoing requests and filters incoming responses, so replies meant
     * for other sources are ignored.
     */
    final String sourceId = LiffeProperties.instance.getSourceId();

    public LiffeManagementFeed(SocketChannel s, int streamId, String name, boolean shouldCloseTraderOnRefreshError) {
        super();
        this.channel = s;
        this.streamId = streamId;
        this.name = name;
        this.shouldCloseTraderOnRefreshError = shouldCloseTraderOnRefreshError;
    }

    public Runnable getParseFeedTask() {
        return parseFeedTask;
    }

    private class ParseFeedTask implements Runnable {

        @Override
        public void run() {
            try {
                log.info("Starting to listen to Liffe Management channel - " + name + " - streamId=" + streamId);
                LiffePacketParser parser = new LiffePacketParser();

                LiffePacket response = null;
                int numOfRetries = 0;
                // Non-blocking mode makes the loop below poll the channel instead of waiting on
                // it.
                channel.configureBlocking(false);

                response = parser.read(channel);
                // Keeps polling while there is no response, the response is another packet type,
                // or its srcId lacks the source prefix; such packets are discarded.
                while(
                        (null == response || !(response instanceof LiffeRefreshResponsePacket) || !((LiffeRefreshResponsePacket) response).srcId.startsWith(sourceId))
                                && numOfRetries < MAX_NUM_OF_RETRIES
                ) {
                    started = true;
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                    }
                    response = parser.read(channel);
                    numOfRetries++;
                }

                // The condition is checked again because the loop also ends when the retry limit
                // is reached.
                if(null != response && response instanceof LiffeRefreshResponsePacket && ((LiffeRefreshResponsePacket) response).srcId.startsWith(sourceId)) {
                    LiffeRefreshResponsePacket res = (LiffeRefreshResponsePacket) response;
                    if(res.status) {
                        log.info("Request for refresh succeeded for streamId=" + streamId + " - " + name);
                        ok = true;
                    } else {
                        ok = false;
                        String msg = "Request for refresh failed for streamId=" + streamId + ", reason=" + res.rejectReason + ", closing multicast channel - " + name;
                        // The flag picks how a rejection is raised: as an error through the
                        // platform exception handler, or as a fatal message in the UI.
                        if(shouldCloseTraderOnRefreshError) {
                            PlatformEnvironment.getInstance().handleException(new PlatformException(msg, ExceptionSeverity.error));
                        } else {
                            PlatformUIUtils.reportFatalMsg(msg);
                        }
                    }
                } else {
                    // Reports the srcId of a response from the wrong source, or null if nothing
                    // matching the type arrived.
                    String reason = null != response && response instanceof LiffeRefreshResponsePacket ? ((LiffeRefreshResponsePacket) response).srcId : null;
                    log.error("Didn't receive the correct " + LiffeRefreshResponsePacketParser.class.getSimpleName() + " in management channel for streamId="
                            + streamId + ", received: " + reason + " - " + name );
                    ok = false;
                }
            } catch (IOException e) {
                String message = "Liffe Management: Exception in parse caused it to disconnect. See log for details - " + name;
                log.error(message, e);
                PlatformEnvironment.getInstance().dispatchRecoverableMessage(message);
                ok = false;
            }
        }
    }

    /**
     * The stream id comes from the argument, separate from the one given to the constructor that
     * the response task logs. A send failure is logged and dispatched but does not change ok.
     */
    public void sendRefreshRequest(int streamId) {
        try {
            LiffeRefreshRequestPacketParser parser = new LiffeRefreshRequestPacketParser();
            parser.write(channel, streamId, sourceId);
            log.info("Liffe Management channel - " + name + " - Sent refresh request for stream id " + streamId);
        } catch (IOException e) {
            String message = "Liffe Managemenent: Exception in send refresh request caused it to disconnect. See log for details.";
            log.error(message, e);
            PlatformEnvironment.getInstance().dispatchRecoverableMessage(message);
        }
    }

}
