/*
 * Reads an Eurex EOBI multicast feed and hands each decoded packet and message to a parser,
 * reconnecting when parsing fails. Each parse task owns one socket, either main or backup, and one
 * decoder built from the dictionary version named by the first feed descriptor. Calls to readNext
 * alternate between a packet header and the messages inside that packet. Those packets and
 * messages are either parsed at once or copied into the base class cache by sequence number. For
 * Delta feeds a timer warns when no packet has arrived for 30 seconds.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageFields;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet.EOBIPacket;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet.EOBIPacketHeader;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBIBinaryFixMessageDecoder;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBIProperties;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBITemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageInputStream;

public abstract class EOBIAbstractFeed extends AbstractFeed {
    protected static final Logger log = Logger.getLogger(EOBIAbstractFeed.class);
    protected static final String mainFeed = EOBIProperties.instance.getMainFeed();
    private final EOBITemplatesProvider templatesProvider;
    private FeedType feedType;
    protected final LiveHelper liveHelper;
    private final String dictionaryVersion;

    public EOBIAbstractFeed(EOBITemplatesProvider templatesProvider,
            FeedType feedType, Parser parser,
            AbstractFeedHandler feedHandler, FeedDesc feedDescA, FeedDesc feedDescB) {
        super(parser, feedHandler, EOBIProperties.instance);
        // Both parse tasks are built through the overridable factory method before
        // templatesProvider and feedType are assigned, so an override must not read those fields
        // while constructing.
        this.parseMainFeedTask = createParseFeedTask(true);
        this.parseBackupFeedTask =  createParseFeedTask(false);

        this.templatesProvider = templatesProvider;
        this.feedType = feedType;
        liveHelper = new LiveHelper(this, EOBIProperties.instance, feedDescA, feedDescB);
        // feedDescA must be an EOBIFeedDesc or this cast throws ClassCastException; its version
        // picks the dictionary that each parse task's decoder uses.
        dictionaryVersion = ((EOBIFeedDesc)feedDescA).dictionaryVersion;
    }

    protected EOBIParseFeedTask createParseFeedTask(boolean isMain) {
        return new EOBIParseFeedTask(isMain);
    }

    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.EurexEOBI;
    }
    
    /**
     * Reads one socket, main or backup, and drives the parser; its readNext state decides whether
     * the next read yields a packet header or a message.
     */
    protected class EOBIParseFeedTask extends ParseFeedTask {
        protected InputStream channel;
        protected MessageInputStream messageIS;
        protected MulticastSocket socket = null;
        private EOBIBinaryFixMessageDecoder decoder;
        protected boolean isHeaderParsed = false;
        protected boolean isSkippingMessages = false;
        /**
         * A single packet instance is refilled for every header read, which is why caching code
         * stores copies instead of this object.
         */
        private EOBIPacket packet = new EOBIPacket(new EOBIPacketHeader());
        /**
         * Starting at -1 makes the first heartbeat check warn if no packet has been stamped by
         * then.
         */
        protected long lastMessageTime = -1;
        protected boolean sentWarningMessage = false;
        protected final int SECONDS_FOR_LAST_MESSAGE = 30;

        public EOBIParseFeedTask(boolean isMain) {
            super(isMain);
        }

        @Override
        protected void initialize() {
            try {
                socket = isMain ? liveHelper.getMainSocket() : liveHelper.getBackupSocket();

                EOBITemplatesProvider eobi3TemplatesProvider = EOBITemplatesProvider.getInstance();
                decoder = new EOBIBinaryFixMessageDecoder(eobi3TemplatesProvider.getDictionaryByVersion(dictionaryVersion), socket);

                checkMulticastHeartbeat();
            } catch (Exception e) {
                // Setup failures are not rethrown; they are reported as fatal through the platform
                // environment, leaving socket or decoder possibly unset.
                PlatformEnvironment.getInstance().handleException(new PlatformException(getName() + " isMain " + isMain + " failed initializing parser", ExceptionSeverity.fatal, e));
            }
        }

        private void checkMulticastHeartbeat() {
            // Only Delta feeds get the no-traffic check; the check first runs after 30,000 ms and
            // then repeats every 30,000 ms.
            if (feedType == FeedType.Delta) {
                GlobalTimer.getInstance().scheduleTask(() -> {
                    long currentTime = MarketTimeManager.instance.getMarketTime();
                    // Warns once per outage: with lastMessageTime 100,000 and market time 131,000,
                    // 130,000 < 131,000 triggers the warning, and later checks stay quiet until
                    // packets resume.
                    if (!sentWarningMessage && (lastMessageTime + SECONDS_FOR_LAST_MESSAGE * 1000 < currentTime)) {
                        PlatformEnvironment.getInstance().dispatchRecoverableMessage("Warning! EOBI Feed is not getting any messages. Check Multicast connection");
                        log.error("EOBI Feed is not getting any messages. Check Multicast connection");
                        sentWarningMessage = true;
                    } else if ((lastMessageTime + SECONDS_FOR_LAST_MESSAGE * 1000) >= currentTime) {
                        if (sentWarningMessage) {
                            PlatformEnvironment.getInstance().dispatchInformationMessage("EOBI feed recovered");
                        }
                        sentWarningMessage = false;
                    }
                }, SECONDS_FOR_LAST_MESSAGE * 1000, SECONDS_FOR_LAST_MESSAGE * 1000);
            }
        }

        @Override
        protected Object readNext() throws IOException {
            // After a header, messages are decoded one per call; a null message leaves
            // isHeaderParsed set, so the next call tries another message rather than a new header.
            if (isHeaderParsed && !isSkippingMessages) { // parse message
                Group message = decoder.read();

                if (message == null) {
                    log.error("!!MessageParser returned null!! ipAndPort=" + ipAndPort);
                } else
                    isHeaderParsed = !decoder.finishedPacketProcess;
                return message;
            } else {
                // A failed header read logs an error and leaves isHeaderParsed false, so the next
                // call retries the header.
                if (!decoder.readPacket(packet)) {
                    log.error("!!PacketParser for header returned null!!");
                } else
                    isHeaderParsed = true;
            }
            return packet;
        }

        @Override
        protected void close() {
            try {
                socket.close();
            } catch (Exception e) {
                log.warn(getName() + " isMain " + isMain + " failed closing channel", e);
            }
        }

        @Override
        protected boolean isPacket(Object msgType) {
            return msgType instanceof EOBIPacket;
        }

        @Override
        protected boolean isPacketRelevant(Object packet) {
            // Every packet is accepted; this hook only records its arrival time for the heartbeat
            // check.
            lastMessageTime = MarketTimeManager.instance.getMarketTime();
            return true;
        }

        @Override
        protected void handlePacket(Object packet, String ipAndPort) {
            try {
                parser.setPacket(packet, this.ipAndPort);
            } catch (Exception e) {
                // A parser failure is handled and may trigger a reconnect, but reading continues
                // with the caller.
                handleException(e);
                reconnectIfNeeded();
            }
        }

        @Override
        protected Object readAndHandlePacketMessages(Object packet) throws IOException {
            handlePacket(packet, ipAndPort);
            Object message = readNext();
            // Keeps reading while the socket yields nothing but is still connected, or yields
            // non-packet messages; it stops at the next packet header, or at null once
            // disconnected, and returns that.
            while ((message == null && isConnected()) || (message != null && !isPacket(message))) {
                if (message != null) {
                    try {
                        parser.parse(message);
                    } catch (Exception e) {
                        handleException(e);
                        reconnectIfNeeded();
                    }
                }
                message = readNext();
            }

            return message;
        }

        @Override
        protected Object storePacketMessages(int sequenceNumber, Object packet) throws IOException {
            Object packetCopy = packet;
            Object message = readNext();
            List<Object> messagesCopy = new LinkedList<>();

            // Packets at or below lastPacketReceived are still read to the end so the stream
            // advances, but nothing from them is cached.
            boolean addToCache = (sequenceNumber > lastPacketReceived);
            if (addToCache) {
                // Copies are required because readNext hands back the same packet instance for
                // every header.
                packetCopy = ((EOBIPacket) packet).copy();
            }
            while ((message == null && isConnected()) || (message != null && !isPacket(message))) {
                if (message != null && addToCache) {
                    messagesCopy.add(((Group) message).copy());
                }
                message = readNext();
            }

            if (addToCache) {
                storeInCache(sequenceNumber, packetCopy, messagesCopy);
            }

            return message;
        }

        @Override
        protected void handlePacketMessages(Object packet, List<Object> messages) {
            for (Object message : messages) {
                try {
                    parser.parse(message);
                } catch (Exception e) {
                    handleException(e);
                    reconnectIfNeeded();
                }
            }
        }


        @Override
        protected void printSequencesInCache() {
            try {
                List<Integer> seqList = getSortedSequencesInCache();
                // An empty cache makes get(0) throw IndexOutOfBoundsException, which is caught and
                // logged here.
                log.info("Sequence in backup: first=" + seqList.get(0) + ", last=" + seqList.get(seqList.size() - 1) + ", " +
                        "size=" + seqList.size());
            } catch (Exception e) {
                log.error("Error in printSequencesInCache", e);
            }
        }
    }

    @Override
    protected FeedReconnect createReconnectionManager() {
        return new FeedReconnect(EOBIProperties.instance);
    }

    @Override
    protected long getExchangeTime(Object message) {
        // SendingTime holds nanoseconds since 1970 as a big-endian long; 1,500,000,000 ns becomes
        // 1,500 ms.
        byte[] nanosSince1970 = ((Message)message).getBytes(EMDIMessageFields.SendingTime.name());
        return TimeUnit.NANOSECONDS.toMillis(ByteBuffer.wrap(nanosSince1970).getLong());
    }

    @Override
    protected long getExchangeTimeNanos(Object message) {
        byte[] nanosSince1970 = ((Message)message).getBytes(EMDIMessageFields.SendingTime.name());
        return ByteBuffer.wrap(nanosSince1970).getLong();
    }

    @Override
    protected int getPacketSeqNum(Object message) {
        return ((EOBIPacket)message).header.msgSeqNum;
    }

    @Override
    public String getName() {
        return "EOBI" + feedType;
    }
}
