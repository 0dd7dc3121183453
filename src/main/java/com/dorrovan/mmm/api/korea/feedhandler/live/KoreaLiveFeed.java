/*
 * Live KoreaFeed that receives market data through unicast feeds and replays cached snapshots from
 * the cache server. connect builds one feed per configured address, each with a non-snapshot
 * handler from the nested factory. startListen connects each feed and starts a parse thread for
 * it, then replays tradable snapshots through a handler marked as snapshot. Fix data is delegated
 * to the cache server processor. Each handler reads the header first and decodes only KOSPI 200
 * index options and futures. It builds the message class registered for the data type, fills it
 * from the bytes after the header, and lets it update the feed handler.
 */
package com.dorrovan.mmm.api.korea.feedhandler.live;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataCollectedListener;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeed;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedHeaderMessage;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedMessage;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedMessageType;
import com.dorrovan.mmm.api.korea.feedhandler.util.KoreaLiveUnicastFeed;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.log4j.Logger;

public class KoreaLiveFeed extends KoreaFeed {
    private static final Logger log = Logger.getLogger(KoreaLiveFeed.class);
    private final KoreaFeedHandler feedHandler;
    /**
     * Stays null until connect runs, so disconnect and startListen need connect to have been
     * called first.
     */
    private KoreaLiveUnicastFeed[] feeds;
    private KoreaCachedServerProcessor cachedServerProcessor;

    public KoreaLiveFeed(KoreaFeedHandler feedHandler) {
        this.feedHandler = feedHandler;
        cachedServerProcessor = new KoreaCachedServerProcessor(feedHandler.getMarketsManager());
    }


    @Override
    public void connect(ConnectionListener connectionListener) {

        // connected() is reported right after the feeds are built; feed.connect() itself is only
        // called later, in startListen.
        feeds = KoreaLiveUnicastFeed.createFeeds(false, KoreaGlobalProperties.getInstance().getMarketDataIPAndPorts(), new LiveMessageHandlerFactory(feedHandler));

        connectionListener.connected();
    }

    @Override
    public void disconnect() {
        // Each feed is disconnected on its own; an IOException is logged and the loop goes on to
        // the remaining feeds.
        for (KoreaLiveUnicastFeed feed : feeds) {
            try {
                feed.disconnect();
            } catch (IOException e1) {
                log.error("exception while disconnecting Korea live feed", e1);
            }
        }
    }

    @Override
    public void processFixData(final FixDataCollectedListener listener) {
        cachedServerProcessor.processFixData(listener);
    }

    @Override
    public void startListen() {
        log.info("Korea Live Feed Start Listening Unicast");
        try {
            // An IOException on any feed stops the loop, so later feeds are neither connected nor
            // started, and the failure is rethrown as a PlatformException.
            for (KoreaLiveUnicastFeed feed : feeds) {
                feed.connect();
                new Thread(feed.getParseFeedTask(), "KoreaListener").start();
            }
        } catch (IOException e) {
            throw new PlatformException("exception while connecting Korea live feed", e);
        }
        // Snapshot replay runs on the calling thread after the listener threads have started, so
        // live and snapshot messages can be handled at the same time.
        LiveMessageHandler snapshotHandler = new LiveMessageHandler(feedHandler, true);
        List<String> tradablesSnapshots = cachedServerProcessor.retrieveTradablesSnapshotMessages();
        for (String msg : tradablesSnapshots) {
            // Each cached line is turned into bytes with the platform default charset and wrapped
            // so its header starts at index 0.
            snapshotHandler.handleMessage(ByteBuffer.wrap(msg.getBytes()));
        }
    }

    public static class LiveMessageHandlerFactory implements KoreaLiveUnicastFeed.MessageHandlerFactory {
        private final KoreaFeedHandler feedHandler;

        public LiveMessageHandlerFactory(KoreaFeedHandler feedHandler) {
            this.feedHandler = feedHandler;
        }


        @Override
        public LiveMessageHandler create(boolean fixData, String multicastAdress, int unicastPort, int originalMulticastPort) {
            // All arguments are ignored: every feed gets its own non-snapshot handler bound to the
            // same feed handler.
            return new LiveMessageHandler(feedHandler, false);
        }
    }

    public static class LiveMessageHandler implements KoreaLiveUnicastFeed.MessageHandler {
        private final boolean snapshot;
        private final KoreaFeedHandler feedHandler;
        /**
         * Overwritten on every handleMessage call, so a handler holds header state only for the
         * message being handled.
         */
        private KoreaFeedHeaderMessage headerMessageKorea;

        public LiveMessageHandler(KoreaFeedHandler feedHandler, boolean snapshot) {
            this.feedHandler = feedHandler;
            this.snapshot = snapshot;
            headerMessageKorea = new KoreaFeedHeaderMessage();
        }

        @Override
        public void init() {

        }

        @Override
        public void close() {
        }

        @Override
        public void handleMessage(ByteBuffer buffer) {

            // The header is read from the start of the backing array, not from the buffer's
            // position, so the header must sit at index 0.
            headerMessageKorea.setHeadMessage(buffer.array());
            // Messages of any other information type are dropped without logging.
            if (headerMessageKorea.isInformationTypeKospi200IndexOptions() || headerMessageKorea.isInformationTypeKospi200IndexFutures()) {
                KoreaFeedMessageType messageType = headerMessageKorea.getDataType();
                if (messageType != null) {
                    if (messageType.shouldProcess()) {
                        try {
                            // A new message object is built reflectively for each message.
                            // Failures in construction, parsing or processing are reported at
                            // error severity with the body text and are not rethrown, so the
                            // listener thread keeps running.
                            KoreaFeedMessage koreaMarketMessage = (KoreaFeedMessage) messageType.getMessageConstructor().newInstance();
                            koreaMarketMessage.setMessage(buffer.array(), KoreaFeedHeaderMessage.length, headerMessageKorea);
                            koreaMarketMessage.process(feedHandler, snapshot);
                        } catch (Exception e) {
                            PlatformEnvironment.getInstance().handleException(new PlatformException("Error in processing message " + new String(buffer.array(), KoreaFeedHeaderMessage.length,
                                    messageType.getMessageSizeByInformationType(headerMessageKorea.getInformationType())), ExceptionSeverity.error, e));
                        }
                    } else {
                        log.debug("Received message " + messageType.name() + ", will not handle");
                    }
                } else {
                    // Only the header bytes are logged for an unknown data type.
                    log.warn("Unknown message type: " + new String(buffer.array(), 0, KoreaFeedHeaderMessage.length));
                }
            }
        }
    }

}
