/*
 * Reads an ITCH live feed from two streams, a main one and a backup one, each consumed by its own
 * ITCHParseFeedTask thread started in connect. Each task alternates between reading a packet
 * header and reading that header's count of messages. It stamps each message with a sequence
 * number counted up from the header's and passes packet and messages to the shared parser. Packets
 * read ahead of the expected sequence are copied into a cache, and
 * recoverAvailableMessagesAndContinue later replays them while reporting the gaps it finds. The
 * latest seconds and nanoseconds values seen by either task are kept on the feed and combined into
 * exchange timestamps.
 */
package com.dorrovan.mmm.api.itch.feed.live;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.ITCHMessageTypes;
import com.dorrovan.mmm.api.itch.feed.ITCHProperties;
import com.dorrovan.mmm.api.itch.messages.ITCHMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHSecondsMessage;
import com.dorrovan.mmm.api.itch.packets.ITCHPacket;
import com.dorrovan.mmm.api.itch.packets.ITCHPacketHeader;
import com.dorrovan.mmm.api.itch.parsers.ITCHPacketParser;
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

public abstract class ITCHLiveFeed extends AbstractFeed {

    protected static final Logger log = Logger.getLogger(ITCHLiveFeed.class);
    /**
     * Feed letter from the properties: "A" makes the main task read channel A and the backup task
     * read channel B, and any other value swaps them.
     */
    protected final String mainFeed;
    /**
     * Set true only at the end of connect, after the listener threads have started; while it is
     * true, the read loops keep retrying null reads.
     */
    private boolean connected = false;
    protected final FeedType feedType;
    protected final LiveHelper liveHelper;
    /**
     * Shared by both parse tasks: seconds messages write seconds, every other message writes
     * nanoseconds, and getExchangeTime combines the two.
     */
    public int seconds;
    public int nanoseconds;
    private ITCHProperties feedProperties;

    public ITCHLiveFeed(FeedType feedType, com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser parser, FeedDesc feedDescA, FeedDesc feedDescB,
            AbstractFeedHandler feedHandler, ITCHProperties feedProperties) {

        super(parser, feedHandler, feedProperties);
        mainFeed = feedProperties.getMainFeed();
        // The helper is built before the tasks so that their ipAndPort can be taken from it a few
        // lines later.
        liveHelper = new LiveHelper(this, feedProperties, feedDescA, feedDescB);
        parseMainFeedTask = createParseFeedTask(true);
        parseBackupFeedTask = createParseFeedTask(false);
        this.feedType = feedType;
        parseMainFeedTask.ipAndPort = liveHelper.getMainIpAndPort();
        parseBackupFeedTask.ipAndPort = liveHelper.getBackupIpAndPort();
        this.feedProperties = feedProperties;
    }

    /**
     * Called from the constructor once for the main task and once for the backup task; subclasses
     * can override it to supply their own task type.
     */
    protected ITCHParseFeedTask createParseFeedTask(boolean isMain) {
        return new ITCHParseFeedTask(isMain);
    }

    protected class ITCHParseFeedTask extends ParseFeedTask {

        protected InputStream channel;
        /**
         * Messages still to read from the current packet; at zero, the next readNext reads a
         * header instead. It is set from the header count by isPacketRelevant or handlePacket.
         */
        protected int remainingMessagesInPacket = 0;
        //The next sequence number for newly arrived messages
        protected int seqNumForPacketMessages = 0;
        protected ITCHPacketParser packetParser;
        //The packet object for reuse
        private final ITCHPacket packet = new ITCHPacket(new ITCHPacketHeader());
        private final Map<ITCHMessageTypes, ITCHMessage> messagesMap = new HashMap<ITCHMessageTypes, ITCHMessage>();

        public ITCHParseFeedTask(boolean isMain) {
            super(isMain);
        }

        @Override
        protected void initialize() {
            try {
                // Example: with mainFeed "B", the main task gets channelBStream and the backup
                // task gets channelAStream.
                channel = isMain && "A".equals(mainFeed) || !isMain && !"A".equals(mainFeed) ? channelAStream : channelBStream;
                packetParser = new ITCHPacketParser();
            } catch (Exception e) {
                PlatformEnvironment.getInstance().handleException(new PlatformException(
                        getName() + " isMain " + isMain + " failed initializing parser", ExceptionSeverity.fatal, e));
            }
        }

        @Override
        protected Object readNext() throws IOException {
            try {
                // A failed header read is only logged, and the reused packet object is still
                // returned.
                if (remainingMessagesInPacket == 0) {
                    if (!packetParser.readHeader(channel, packet)) {
                        log.error("!!PacketParser for header returned null!!");
                    } else {
                        // Example: a header with seqNum 100 and three messages numbers those
                        // messages 100, 101 and 102.
                        seqNumForPacketMessages = (int) packet.header.seqNum;
                    }
                    return packet;
                }

                // Decremented before the read, so a message that fails still counts toward the
                // packet.
                remainingMessagesInPacket--;
                ITCHMessage message = packetParser.readNextMessage(channel, messagesMap);

                if (message == null) {
                    log.error("!!MessageParser returned null!! ipAndPort=" + ipAndPort);
                } else {
                    message.sequenceNum = seqNumForPacketMessages;
                    seqNumForPacketMessages++;
                    if (message instanceof ITCHSecondsMessage) {
                        seconds = ((ITCHSecondsMessage) message).seconds;
                    } else {
                        nanoseconds = message.nanoseconds;
                    }
                }
                return message;
            } catch (Exception ex) {
                // Resetting to zero makes the next call start at a packet header rather than
                // mid-packet.
                remainingMessagesInPacket = 0;
                throw new IOException(ex);
            }
        }

        @Override
        protected void close() {
            try {
                channel.close();
            } catch (Exception e) {
                log.warn(getName() + " isMain " + isMain + " failed closing channel", e);
            }
        }

        @Override
        protected boolean isPacket(Object obj) {
            return obj instanceof ITCHPacket;
        }

        @Override
        protected boolean isPacketRelevant(Object packet) {
            // Also primes remainingMessagesInPacket for the following readNext calls; a packet
            // with no messages is reported as not relevant.
            short numOfMessages = ((ITCHPacket) packet).header.msgCount;
            remainingMessagesInPacket = numOfMessages;
            return numOfMessages != 0;
        }

        @Override
        protected void handlePacket(Object packet, String ipAndPort) {
            ITCHPacket itchPacket = (ITCHPacket) packet;
            remainingMessagesInPacket = itchPacket.header.msgCount;
            // msgCount is a short; a negative count is logged and treated as zero, so readNext
            // goes straight to the next header.
            if (remainingMessagesInPacket < 0) {
                log.info("!!!remainingMessagesInPacket=" + remainingMessagesInPacket + ", ipAndPort=" + ipAndPort + ", " + itchPacket.header);
                remainingMessagesInPacket = 0;
            }

            try {
                parser.setPacket(packet, this.ipAndPort);
            } catch (Exception e) {
                handleException(e);
                reconnectIfNeeded();
            }
        }

        @Override
        protected Object readAndHandlePacketMessages(Object packet) throws IOException {
            handlePacket(packet, ipAndPort);
            short numOfMessages = ((ITCHPacket) packet).header.msgCount;
            Object message = readNext();

            // Loops until the next packet header is read, or until a null read arrives while
            // disconnected; null reads while connected are retried.
            while ((message == null && isConnected()) || (message != null && !isPacket(message))) {
                if (message != null) {
                    try {
                        parser.setPacket(packet, ipAndPort);
                        parser.parse(message);
                        handleExchangeTime(message);
                    } catch (Exception e) {
                        handleException(e);
                        reconnectIfNeeded();
                    }
                }
                message = readNext();
            }

            // Each message has its own sequence number, so a packet of 3 messages advances
            // lastPacketReceived by 2, to the number of its last message.
            if (numOfMessages > 0) {
                lastPacketReceived += (numOfMessages - 1);
            }

            // Called after the loop even if every message in the packet failed to parse.
            parser.packetDone();

            return message;
        }

        @Override
        protected void recoverAvailableMessagesAndContinue(int beginSeq, int endSeq) {
            if (log.isInfoEnabled()) {
                printSequencesInCache();
            }
            int firstMissing = beginSeq;
            short numOfMessages = 0;
            if (beginSeq <= endSeq) {
                for (int j = beginSeq; j <= endSeq; j++) {
                    Object packet = getPacketFromCacheIfPresent(j);
                    List<Object> messages = getMessagesFromCacheIfPresent(j);

                    // Sequence numbers without both a cached packet and a message list are
                    // skipped; they are reported later only if no earlier cached packet's messages
                    // covered them.
                    if (null == packet || null == messages) {
                        continue;
                    }

                    if (firstMissing < j) {
                        String msg = getName() + " : Missed " + (j - firstMissing) + " packets from " + firstMissing + " to " + (j - 1);
                        // The parser decides whether a gap goes to the UI as an error or only to
                        // the log.
                        if (parser.shouldWarnOnMissingPackets(firstMissing, j - 1)) {
                            PlatformUIUtils.reportErrorMsg(msg);
                        } else {
                            log.warn(msg);
                        }
                    }
                    numOfMessages = ((ITCHPacket) packet).header.msgCount;
                    // Example: begin 100, end 110, cached packets at 100 with 3 messages and at
                    // 106 with 2. Then firstMissing is 103, the gap 103 to 105 is reported,
                    // firstMissing becomes 108, and the final check reports 108 to 110.
                    firstMissing = j + numOfMessages;
                    handlePacketMessages(packet, messages);
                }

                if (firstMissing <= endSeq) {
                    String msg = getName() + " : Missed " + (endSeq + 1 - firstMissing) + " packets from " + firstMissing + " to " + endSeq;
                    if (parser.shouldWarnOnMissingPackets(firstMissing, endSeq)) {
                        PlatformUIUtils.reportErrorMsg(msg);
                    } else {
                        log.warn(msg);
                    }
                }
                // Uses the message count of the last cached packet found; in the example above,
                // 110 + 1 gives 111.
                lastPacketReceived = endSeq + Math.max(numOfMessages - 1, 0);
            }
        }

        @Override
        protected int updatePacketHandled(Object packet, int i) {
            short numOfMessages = ((ITCHPacket) packet).header.msgCount;
            // Example: i 100 with 3 messages sets lastPacketReceived to 102 and returns 103 as the
            // next expected number.
            lastPacketReceived = i + numOfMessages - 1;

            return i + numOfMessages;
        }

        @Override
        protected void handlePacketMessages(Object packet, List<Object> messages) {
            // Unlike the live loop, replayed messages are parsed without handleExchangeTime.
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
        protected Object storePacketMessages(int sequenceNumber, Object object) throws IOException {
            Object packet = object;

            Object message = readNext();
            List<Object> messagesCopy = new LinkedList<Object>();

            // Packets at or below the last handled sequence are still read through but not cached,
            // which keeps the stream aligned on the next header.
            boolean addToCache = sequenceNumber > lastPacketReceived;
            if (addToCache)
                packet = ((ITCHPacket) object).copy();

            while ((message == null && isConnected()) || (message != null && !isPacket(message))) {
                if (message != null && addToCache) {
                    messagesCopy.add(((ITCHMessage) message).copy());
                }
                message = readNext();
            }

            if (addToCache)
                storeInCache(sequenceNumber, packet, messagesCopy);

            return message;
        }

        private void handleExchangeTime(Object message) {
            // Market time is skipped for the AMD feed type and for seconds messages.
            if (!feedType.equals(FeedType.AMD) && !(message instanceof ITCHSecondsMessage)) {
                setMarketTimeIfNeeded(message);
            }
        }
    }

    /**
     * No-op in this class; the live loop calls it for the messages that pass handleExchangeTime.
     */
    @Override
    protected void setMarketTimeIfNeeded(Object message) {
    }

    @Override
    protected long getExchangeTime(Object object) {
        // Falls back to the wall clock until both fields are nonzero. Example: seconds 3600 and
        // nanoseconds 500000000 give 3600500000000 ns, which is 3600500 ms.
        if (seconds == 0 || nanoseconds == 0)
            return System.currentTimeMillis();

        long nanos = TimeUnit.SECONDS.toNanos(seconds);
        nanos += nanoseconds;
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }

    @Override
    protected long getExchangeTimeNanos(Object message) {
        // Same combination as getExchangeTime but without the millisecond conversion; until both
        // fields are nonzero it returns System.nanoTime.
        if (seconds == 0 || nanoseconds == 0)
            return System.nanoTime();

        long nanos = TimeUnit.SECONDS.toNanos(seconds);
        nanos += nanoseconds;

        return nanos;
    }

    @Override
    protected int getPacketSeqNum(Object message) {
        // Expects an ITCHPacket, as returned by readNext for headers; the header's sequence number
        // is narrowed to int.
        return (int) ((ITCHPacket) message).header.seqNum;
    }

    @Override
    public abstract String getName();

    public abstract FeedHandlerType getFeedHandlerType();

    @Override
    public boolean shouldReconnect() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() throws IOException {
        // Does nothing if not connected, so repeated calls reach liveHelper.disconnect at most
        // once per connect.
        if (isConnected()) {
            connected = false;
            liveHelper.disconnect();
        }
    }

    @Override
    public void connect() throws IOException {
        // The backup listener is started only for dual feeds and before the main listener;
        // connected becomes true only after both threads are started.
        connected = false;
        liveHelper.connect();
        if (!feedProperties.isSingleFeed()) {
            new Thread(parseBackupFeedTask, getName() + " backup listener").start();
        }
        new Thread(parseMainFeedTask, getName() + " main listener").start();
        connected = true;
    }
}
