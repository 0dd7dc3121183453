/*
 * Feeds live Korea messages into a KoreaCacheServer. init stores the server in a static field and
 * builds market-data and fixed-data unicast feeds whose handlers decode each message and add it to
 * the server's cache under the matching flag. It then connects each feed and starts one parsing
 * thread per feed. init must run before any handler receives a message, since every handler uses
 * the static server.
 */
package com.dorrovan.mmm.api.korea.feedhandler.cache;

import com.dorrovan.mmm.api.korea.feedhandler.util.KoreaLiveUnicastFeed;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.apache.log4j.Logger;

public class KoreaCacheListener {
    private static final Logger log = Logger.getLogger(KoreaCacheListener.class);

    /**
     * Shared by all MessageCacheServer instances and set by init before any feed connects.
     */
    private static KoreaCacheServer server = null;

    public static void init(KoreaCacheServer server) {
        try
        {
            KoreaCacheListener.server = server;
            KoreaLiveUnicastFeed[] feeds = KoreaLiveUnicastFeed.createFeeds(false, KoreaGlobalProperties.getInstance().getMarketDataIPAndPorts(), new MessageCacheServerFactory());
            KoreaLiveUnicastFeed[] fixFeeds = KoreaLiveUnicastFeed.createFeeds(true, KoreaGlobalProperties.getInstance().getFixDataIPAndPorts(), new MessageCacheServerFactory());

            KoreaLiveUnicastFeed.scheduleShutdownAndExitOnFail(feeds, fixFeeds);

            for (KoreaLiveUnicastFeed feed : feeds) {
                feed.connect();
                new Thread(feed.getParseFeedTask(), "KoreaListener").start();
            }

            for (KoreaLiveUnicastFeed fixFeed : fixFeeds) {
                fixFeed.connect();
                new Thread(fixFeed.getParseFeedTask(), "KoreaListener").start();
            }
        } catch (IOException e) {
            log.error("exception thrown while initializing KoreaCacheListener", e);
            // Startup failure is logged and then rethrown unchecked, so the caller cannot continue
            // without feeds.
            throw new IllegalStateException("KoreaCacheListener initialization failed", e);
        }
    }



    public static class MessageCacheServerFactory implements KoreaLiveUnicastFeed.MessageHandlerFactory
    {
        @Override
        public MessageCacheServer create(boolean fixData, String multicastAdress, int unicastPort, int originalMulticastPort) {
            // The address and port arguments are ignored; handlers differ only by the fixed-data
            // flag.
            return new MessageCacheServer(fixData);
        }
    }

    public static class MessageCacheServer implements KoreaLiveUnicastFeed.MessageHandler {
        private static Charset charset = Charset.defaultCharset();
        /**
         * Each handler has its own decoder, because a CharsetDecoder keeps state and must not be
         * shared across the feed threads.
         */
        private CharsetDecoder decoder = charset.newDecoder();
        private final boolean fixedData;

        public MessageCacheServer(boolean fixedData)
        {
            this.fixedData = fixedData;
            // Unmappable characters become replacements, but malformed input still fails with
            // CharacterCodingException, which handleMessage logs before dropping that message.
            decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        }

        @Override
        public void init() {
        }

        @Override
        public void handleMessage(ByteBuffer buffer)
        {
            try {
                int old_position = buffer.position();
                String msg = decoder.decode(buffer).toString();
                // Decoding advances the buffer to its limit, so the old position is restored to
                // leave the buffer as the caller passed it.
                buffer.position(old_position);
                server.addMessageToCache(fixedData, msg);
            } catch (CharacterCodingException e) {
                log.error("Can't handle message", e);
            }
        }

        @Override
        public void close() {
        }
    }
}
