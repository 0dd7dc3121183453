/*
 * Turns an ICE multicast byte stream into packet headers and the messages they carry, hands them
 * to a parser, and recovers from sequence gaps through a cache. The outer class reads times and
 * sequence numbers from the packet header, gives the feed a name, and builds a main and a backup
 * ICEParseFeedTask, each reading one of the A or B streams. Each task reads a header into one
 * reused ICEPacket and takes its message count in isPacketRelevant. It then returns the messages
 * one by one, numbering them upward from the header's sequence number. Sequence numbers count
 * messages, so a packet covers its own number up to that number plus its message count minus one.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.ICEPacketParser;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMulticastMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.packets.ICEPacket;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.packets.ICEPacketHeader;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

@SuppressWarnings("Duplicates")
public abstract class ICEAbstractFeed extends AbstractFeed {
    protected static final Logger log = Logger.getLogger(ICEAbstractFeed.class);
    protected final FeedType feedType;
    /**
     * Read once when the class loads; the value "A" makes stream A the main task's channel, and
     * any other value makes it stream B.
     */
    protected static final String mainFeed = ICEProperties.instance.getMainFeed();

    public ICEAbstractFeed(FeedType feedType, Parser msgParser, AbstractFeedHandler feedHandler) {
        super(msgParser, feedHandler, ICEProperties.instance);

        // Both tasks are built here, before feedType is assigned, so an override of initFeedTask
        // sees feedType as null.
        parseMainFeedTask = initFeedTask(true);
        parseBackupFeedTask = initFeedTask(false);

        this.feedType = feedType;
    }

    /**
     * Subclasses override this to supply their own task type; it is called first for the main task
     * and then for the backup task.
     */
    protected ICEParseFeedTask initFeedTask(boolean isMain) {
        return new ICEParseFeedTask(isMain);
    }

    @Override
    protected FeedReconnect createReconnectionManager() {
        return new FeedReconnect(ICEProperties.instance);
    }

    @Override
    protected long getExchangeTime(Object message) {
        return ((ICEPacket)message).header.sendTime;
    }

    @Override
    protected long getExchangeTimeNanos(Object message) {
        // The header send time is in milliseconds, so 1500 becomes 1 500 000 000 nanoseconds.
        return TimeUnit.MILLISECONDS.toNanos(getExchangeTime(message));
    }

    @Override
    protected int getPacketSeqNum(Object message) {
        return ((ICEPacket)message).header.sequenceNum;
    }

    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.ICE;
    }

    @Override
    public String getName() {
        return "ICE" + feedType;
    }

    protected class ICEParseFeedTask extends ParseFeedTask {

        protected InputStream channel;
        protected ICEPacketParser packetParser;
        /**
         * Messages of the current packet still to be read; zero makes the next readNext read a
         * header instead.
         */
        protected int remainingMessagesInPacket = 0;
        /**
         * Sequence number given to the next message read, starting at the header's own number.
         */
        protected int seqNumForPacketMessages = 0;
        /**
         * Market time of the last header seen, set by isPacketRelevant and read by the heartbeat
         * timer; it stays -1 until the first header.
         */
        private long lastMessageTime = -1;
        private boolean sentWarningMessage = false;

        private final int SECONDS_FOR_LAST_MESSAGE = 30;

        /**
         * One packet object is refilled by every header read, so a reference to it is only valid
         * until the next header; storePacketMessages copies it before caching.
         */
        private final ICEPacket packet = new ICEPacket(new ICEPacketHeader());
        private final Map<ICEMessageTypes, ICEMulticastMessage> messagesMap = new HashMap<>();

        public ICEParseFeedTask(boolean isMain) {
            super(isMain);
        }

        @Override
        protected void initialize() {
            try {
                // Main gets A when mainFeed is "A" and B otherwise, and the backup always takes
                // the other stream.
                channel = ((isMain && "A".equals(mainFeed)) || (!isMain && !"A".equals(mainFeed))) ?
                        channelAStream : channelBStream;

                packetParser = new ICEPacketParser();

                checkMulticastHeartbeat();
            } catch (Exception e) {
                // Any failure here, including scheduling the heartbeat, is reported as fatal.
                PlatformEnvironment.getInstance().handleException(new PlatformException(getName() + " isMain " + isMain + " failed initializing parser", ExceptionSeverity.fatal , e));
            }
        }

        @Override
        protected Object readNext() throws IOException {
            // header
            if (remainingMessagesInPacket == 0) {
                // remainingMessagesInPacket is not set here; isPacketRelevant sets it from the
                // header's message count.
                if (!packetParser.readHeader(channel, packet)) {
                    log.error("!!!Header Packet Parser returned null!!");
                }
                else{
                    seqNumForPacketMessages = packet.header.sequenceNum;
                }
                return packet;
            }

            // message
            remainingMessagesInPacket--;
            // Example: header number 100 with 3 messages yields messages numbered 100, 101 and
            // 102, and the fourth call reads a header again.
            ICEMulticastMessage message = packetParser.readNextMessage(channel, messagesMap);
            if (message == null) {
                log.error("!!!Message Packet Parser returned null!! " + "ipAndPort=" + ipAndPort);
            } else {
                message.sequenceNum = seqNumForPacketMessages;
                seqNumForPacketMessages++;
            }
            return message;
        }

        @Override
        protected void close() {
            try {
                channel.close();
            }
            catch (Exception e) {
                log.warn(getName() + " isMain " + isMain + " failed closing channel" , e);
            }
        }

        @Override
        protected boolean isPacket(Object obj) {
            return obj instanceof ICEPacket;
        }

        @Override
        protected boolean isPacketRelevant(Object packet) {
            // Any header, even one with zero messages, counts as activity for the heartbeat check.
            lastMessageTime = MarketTimeManager.instance.getMarketTime();
            short numOfMessages = ((ICEPacket)packet).header.numOfMessages;
            // A zero count makes the packet irrelevant and keeps readNext on headers.
            remainingMessagesInPacket = numOfMessages;
            return numOfMessages != 0;
        }

        @Override
        protected void handlePacket(Object packet, String ipAndPort) {
            ICEPacket icePacket = (ICEPacket) packet;
            // A negative count taken from the header is logged and treated as an empty packet.
            if (remainingMessagesInPacket < 0) {
                log.info("!!!remainingMessagesInPacket=" + remainingMessagesInPacket + ", ipAndPort=" + ipAndPort + ", " + icePacket.header);
                remainingMessagesInPacket = 0;
            }

            // A parser failure is reported and may trigger a reconnect; it is not rethrown.
            try {
                parser.setPacket(packet, this.ipAndPort);
            } catch (Exception e) {
                handleException(e);
                reconnectIfNeeded();
            }
        }

        @Override
        protected void handlePacketMessages(Object packet, List<Object> messages) {

            // Replays cached messages: the packet is set again before each message, and a failing
            // message does not stop the rest.
            handlePacket(packet, ipAndPort);

            for (Object message : messages) {
                try {
                    parser.setPacket(packet, ipAndPort);
                    parser.parse(message);
                } catch (Exception e) {
                    handleException(e);
                    reconnectIfNeeded();
                }
            }
        }

        @Override
        protected Object readAndHandlePacketMessages(Object packet) throws IOException {
            handlePacket(packet, ipAndPort);
            // optimizing certain paths, duplicate code with super
            short numOfMessages = ((ICEPacket)packet).header.numOfMessages;
            Object message = readNext();

            // Keeps reading while the stream returns null but is still connected, and parses every
            // non-header object; it stops at the next header, which is returned, or at null after
            // a disconnect.
            while((message == null) && isConnected() || (message != null && !isPacket(message))) {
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

            if (numOfMessages > 0) {
                // Moves lastPacketReceived onward by the packet's message count minus one; with 5
                // messages it grows by 4.
                lastPacketReceived = lastPacketReceived + (numOfMessages - 1);
            }

            // packetDone runs once per packet, after all of its messages.
            parser.packetDone();
            return message;
        }

        private void checkMulticastHeartbeat() {
            // Only delta feeds get the watchdog; each task schedules its own, with its own
            // timestamp and flag.
            if (feedType == FeedType.Delta) {
                GlobalTimer.getInstance().scheduleTask( () -> {
                    long currentTime = MarketTimeManager.instance.getMarketTime();
                    // Warns once when no header arrived within 30 seconds of market time; for
                    // example, last at 10 000 and now 45 000 gives 40 000 < 45 000. The flag stops
                    // repeats until headers arrive again, and then a single recovery message goes
                    // out.
                    if (!sentWarningMessage && lastMessageTime + (SECONDS_FOR_LAST_MESSAGE * 1000L) < currentTime ) {
                        PlatformEnvironment.getInstance().dispatchRecoverableMessage("Warning! ICE Feed is not getting any messages. Check Multicast connection");
                        log.error("ICE Feed is not getting any messages. Check Multicast connection");
                        sentWarningMessage = true;
                    } else if (lastMessageTime + (SECONDS_FOR_LAST_MESSAGE * 1000L) >= currentTime) {
                        if (sentWarningMessage) {
                            PlatformEnvironment.getInstance().dispatchInformationMessage("ICE feed recovered");
                        }
                        sentWarningMessage = false;

                    }

                } , SECONDS_FOR_LAST_MESSAGE * 1000L , SECONDS_FOR_LAST_MESSAGE * 1000L);
            }

        }

        @Override
        protected int updatePacketHandled(Object packet, int seqNum) {
            short numOfMessages = ((ICEPacket)packet).header.numOfMessages;
            // Sequence numbers count messages: header 100 with 3 messages sets lastPacketReceived
            // to 102 and returns 103 as the next expected number.
            lastPacketReceived = seqNum + numOfMessages - 1;
            return seqNum + numOfMessages;
        }

        @Override
        protected Object storePacketMessages(int sequenceNumber, Object packet) throws IOException {

            Object packetCopy = packet;
            Object message = readNext();
            List<Object> messagesCopy = new LinkedList<>();

            // Only packets ahead of what was already handled are cached; older ones are still read
            // and dropped, so the stream stays positioned at the next header.
            boolean addToCache = sequenceNumber > lastPacketReceived;
            if(addToCache) {
                // Copied because the shared packet is overwritten by the next header read.
                packetCopy = ((ICEPacket)packet).copy();
            }

            // read the packet's messages until the next packet header
            while (message == null && isConnected() || (message != null && !isPacket(message))) {

                if(message != null && addToCache) {
                    // Each message is copied before it is cached.
                    messagesCopy.add(((ICEMulticastMessage)message).copy());
                }

                message = readNext();
            }

            if (addToCache) {
                storeInCache(sequenceNumber, packetCopy, messagesCopy);
            }
            return message;
        }

        @Override
        protected void recoverAvailableMessagesAndContinue(int beginSeq, int endSeq) {
            if (log.isDebugEnabled()) {
                printSequencesInCache();
            }

            // First sequence number not yet covered by a replayed packet.
            int firstMissing = beginSeq;
            short numOfMessages = 0;

            // An empty range, where beginSeq is greater than endSeq, does nothing and leaves
            // lastPacketReceived unchanged.
            if (beginSeq <= endSeq) {

                // Example: range 100 to 110 with cached packets at 100 (3 messages) and 106 (2
                // messages). At 100 there is no gap and firstMissing becomes 103; at 106 the gap
                // 103 to 105 is reported and firstMissing becomes 108; after the loop, 108 to 110
                // is reported as missed.
                for (int j = beginSeq; j <= endSeq; j++) {
                    Object packet = getPacketFromCacheIfPresent(j);
                    if (packet != null) {
                        List<Object> messages = getMessagesFromCacheIfPresent(j);

                        if (null != messages) {

                            if (firstMissing < j) {
                                String msg = getName() + " : Missed " + (j - firstMissing) + " packets from " + firstMissing + " to " + (j - 1);
                                // The parser decides whether a gap goes to the user or only to the
                                // log.
                                if (parser.shouldWarnOnMissingPackets(firstMissing, (j - 1))) {
                                    PlatformUIUtils.reportErrorMsg(msg);
                                } else {
                                    log.warn(msg);
                                }
                            }
                            numOfMessages = ((ICEPacket) packet).header.numOfMessages;
                            firstMissing = j + numOfMessages;

                            handlePacketMessages(packet, messages);
                        }
                    }
                }
                if (firstMissing <= endSeq) {
                    String msg = getName() + " : Missed " + (endSeq + 1 - firstMissing) + " packets from " + firstMissing + " to " + endSeq;
                    if (parser.shouldWarnOnMissingPackets(firstMissing, endSeq)) {
                        PlatformUIUtils.reportErrorMsg(msg);
                    } else {
                        log.warn(msg);
                    }
                }
                // Extends past endSeq only when the last replayed packet's messages run beyond it.
                // Otherwise the value is endSeq.
                lastPacketReceived = Math.max(endSeq, firstMissing - 1);
            }
        }
    }
}
