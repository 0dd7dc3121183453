/*
 * Reads a pair of redundant packet streams, a main one and a backup one, each on its own
 * ParseFeedTask, and passes each packet's messages to the Parser in sequence order. The main task
 * checks each packet's sequence number against lastPacketReceived, which both tasks share. A
 * packet in order is parsed at once. A repeated one is skipped. When a gap opens, the main task
 * tries to fill it from packets the backup task has cached by sequence number. After a gap, or
 * when time runs out, it moves lastPacketReceived past the gap and reports the numbers still
 * absent. Reconnection is delegated to the FeedReconnect built by the subclass.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed;

import com.dalrolio.capital.util.DateUtils;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFeed implements Feed {

    protected static final Logger log = Logger.getLogger(AbstractFeed.class);
    /**
     * Largest gap, in packets, that recoverMissingPackets will wait on the backup for; a wider gap
     * is reported and only what is already cached is replayed.
     */
    protected static final int MAX_JUMP_ALLOWED = 100;
    /**
     * Latency is checked only on packets whose sequence number is a multiple of this value.
     */
    protected static final int MESSAGE_MONITOR_FREQUENCY = 1000;
    /**
     * Local time must have run this many seconds past the first relevant main packet before
     * exchange time is taken as the market time.
     */
    protected static final int NUMBER_OF_SECONDS_TO_SKIP = 20;
    /**
     * Longest time recoverMissingPackets spends waiting for the backup to supply a gap.
     */
    protected static final int MILLIS_TO_WAIT_FOR_MISSED_MSGS = 10;

    protected final Parser parser;
    private AbstractFeedHandler feedHandler;
    private final FeedProperties feedProperties;

    protected Executor exec;
    /**
     * A single thread, so the backup stream's cache writes happen in the order the packets
     * arrived.
     */
    protected Executor saveToCache = Executors.newFixedThreadPool(1);

    /**
     * Static, so once any feed instance sets the market time, no instance in the JVM sets it
     * again; timeDeltaVsExchange is shared the same way.
     */
    protected static boolean initTime = false;
    protected static long timeDeltaVsExchange = Long.MAX_VALUE;
    /**
     * Local time of the first relevant main packet, in ms; -1 until one arrives.
     */
    protected long firstMessage = -1;
    /**
     * Highest sequence number accepted in order; -1 means none yet, and then any first number is
     * taken as OK.
     */
    protected int lastPacketReceived = -1;
    protected FeedReconnect reconnectManager;

    public InputStream channelAStream;
    public InputStream channelBStream;
    public ParseFeedTask parseMainFeedTask;
    public ParseFeedTask parseBackupFeedTask;

    /**
     * Packets and their message lists are kept in parallel, keyed by sequence number; a packet is
     * replayed only if both entries are present, since either may be evicted or expire on its own.
     */
    private Cache<Integer, Object> packetsCache;
    private Cache<Integer, List<Object>> messagesCache;

    /**
     * Set only by storeInCache, which is the backup path, and lets recovery stop waiting once the
     * backup has cached past the gap.
     */
    private int lastPacketStoredInCache = -1;


    /**
     * Guava caches bound both maps to getMaximumCacheSize entries, and entries expire
     * getCacheMessageDurationInSeconds after they are written (2000 entries and 5 s by default).
     */
    public AbstractFeed(Parser parser, @Nullable AbstractFeedHandler feedHandler, FeedProperties feedProperties) {
        // Runs before parser, feedHandler and feedProperties are assigned, so an override of
        // createReconnectionManager must not read them; the cache size and duration overrides are
        // likewise called during construction.
        this.reconnectManager = createReconnectionManager();

        this.parser = parser;
        this.feedHandler = feedHandler;
        this.feedProperties = feedProperties;
        this.packetsCache = CacheBuilder.newBuilder()
                .maximumSize(getMaximumCacheSize())
                .expireAfterWrite(getCacheMessageDurationInSeconds(), TimeUnit.SECONDS)
                .build();

        this.messagesCache = CacheBuilder.newBuilder()
                .maximumSize(getMaximumCacheSize())
                .expireAfterWrite(getCacheMessageDurationInSeconds(), TimeUnit.SECONDS)
                .build();

        // One parsing thread keeps messages and their packetDone calls in arrival order when
        // parsing is moved off the reading thread.
        this.exec = Executors.newFixedThreadPool(
                1,
                new ThreadFactoryBuilder()
                        .setNameFormat(feedHandler != null ? feedHandler.getFeedHandlerType().name() : "FH_Parser-%d")
                        .build());
    }

    protected int getCacheMessageDurationInSeconds() {
        return 5;
    }

    protected int getMaximumCacheSize() {
        return 2000;
    }

    protected abstract FeedReconnect createReconnectionManager();


    /**
     * Result of checkSequenceOrder for one packet's sequence number measured against
     * lastPacketReceived.
     */
    protected enum SeqOrder {
        OK,
        DUPLICATE,
        MISSING
    }

    /**
     * Reads one stream in a loop, looking one item ahead: each process method takes the item
     * already read and returns the next item, which is usually the next packet. Subclasses supply
     * the reading and the packet tests.
     */
    protected abstract class ParseFeedTask implements Runnable {
        protected boolean isMain;
        public String ipAndPort;

        public ParseFeedTask(boolean isMain) {
            this.isMain = isMain;
        }

        protected abstract void initialize();
        protected abstract Object readNext() throws IOException;
        protected abstract void close();
        protected abstract boolean isPacket(Object message);
        protected abstract boolean isPacketRelevant(Object message);
        protected abstract void handlePacket(Object packet, String ipAndPort);

        /**
         * On any exception, and also when isConnected turns false, the finally block disconnects
         * and, if the feed was still meant to be reading, hands the feed to the reconnect manager.
         */
        @Override public void run() {
            try {
                log.info("Starting to listen to " + getName() + " is main: " + isMain + ", ipAndPort=" + ipAndPort);
                initialize();
                Object message = readNext();

                if (isMain) {
                    while (isConnected()) {
                        message = processMessageMainStream(message);
                    }
                } else {
                    while (isConnected()) {
                        message = processMessageBackupStream(message);
                    }
                }
                close();
            } catch (Exception e) {
                handleException(e);
            } finally {
                reconnectIfNeeded();
            }
        }


        /**
         * A null or non-packet head is logged and skipped. A relevant packet first feeds latency
         * and market time, then is sorted by sequence order, and each branch returns the first
         * item after that packet's messages.
         */
        protected Object processMessageMainStream(Object message) throws IOException {
            if (message == null || !isPacket(message)) {
                log.warn(getName() + " : Unexpected message received in main stream: " + message);
                message = readNext();
            } else {
                boolean isRelevant = isPacketRelevant(message);
                if (isRelevant) {
                    addLatencySample(message);
                    setMarketTimeIfNeeded(message);

                    int sequenceNum = getPacketSeqNum(message);
                    if (shouldCheckLatencyVsExchange(message, sequenceNum)) {
                        log.info(getName() + " main handling packet #" + sequenceNum);
                        checkLatencyVsExchange(message, true);
                    }
                    SeqOrder seqOrder = checkSequenceOrder(sequenceNum);
                    switch (seqOrder) {
                        case OK:
                            message = readAndHandlePacketMessages(message);
                            // The packet was parsed from the main stream, so the backup copy is
                            // dropped and will not be replayed later.
                            removeFromCache(sequenceNum);
                            break;
                        case MISSING:
                            // Example: lastPacketReceived 10 and packet 14 arrives; packet 14 is
                            // cached and recovery replays 11 to 14.
                            message = handleMissingPackets(message, sequenceNum);
                            break;
                        case DUPLICATE:
                            message = skipPacketMessages();
                            break;
                    }
                } else { //not relevant
                    message = skipPacketMessages();
                }
            }
            return message;
        }

        /**
         * Parse failures are caught here, so each failure logs and tries to reconnect, and the
         * caller's own catch never sees them.
         */
        protected void readAndHandlePacketMessagesJob(Object packet, Object msgToHandle) throws Exception {
            try {
                parser.setPacket(packet, ipAndPort);
                parser.parse(msgToHandle);
            } catch (Exception e) {
                handleException(e);
                reconnectIfNeeded();
            }
        }

        /**
         * Parses the packet's messages as they are read and returns the next packet, or null once
         * the stream is disconnected.
         */
        protected Object readAndHandlePacketMessages(Object packet) throws IOException {
            handlePacket(packet, ipAndPort);

            Object message = readNext();
            // A null read while connected just means nothing has arrived yet, so reading goes on;
            // a null after disconnect, or the next packet, ends this packet.
            while ((message == null && isConnected()) || (message != null && !this.isPacket(message))) {
                if (message != null) {
                    Object msgToHandle = message; // Java requires a final or effectively final variable.
                    if (feedProperties.useSeparateThreadForMessageParsing()) {
                        exec.execute(() -> {
                            try {
                                readAndHandlePacketMessagesJob(packet, msgToHandle);
                            } catch (Exception e) {
                                handleException(e);
                            }
                        });
                    } else {
                        try {
                            readAndHandlePacketMessagesJob(packet, msgToHandle);
                        } catch (Exception e) {
                            handleException(e);
                        }
                    }
                }
                message = readNext();
            }
            // packetDone is queued behind the packet's messages on the same single thread, so it
            // runs only after they are parsed.
            if (feedProperties.useSeparateThreadForMessageParsing()) {
                exec.execute(parser::packetDone);
            } else {
                parser.packetDone();
            }
            return message;
        }


        /**
         * The packet at sequenceNum is cached at once on the main path, so the recovery from
         * lastPacketReceived+1 through sequenceNum also replays this packet.
         */
        protected Object handleMissingPackets(Object message, int sequenceNum) throws IOException {
            message = storePacketMessages(sequenceNum, message);
            return recoverMissingPackets(message, lastPacketReceived+1, sequenceNum);
        }

        /**
         * Drains the messages that follow a packet, up to the next packet, and returns that next
         * packet. Messages are kept only if the sequence number is past lastPacketReceived;
         * otherwise they are read and dropped.
         */
        protected Object storePacketMessages(int sequenceNumber, Object packet) throws IOException {
            Object message = readNext();
            List<Object> messages = new LinkedList<>();
            boolean addToCache = sequenceNumber > lastPacketReceived;

            while ((message == null && isConnected()) || (message != null && !this.isPacket(message))) {
                if (message != null && addToCache) {
                    messages.add(message);
                }
                message = readNext();
            }
            if (addToCache) {
                if (isMain) {
                    // The main stream replays from the cache right after this returns, so its
                    // packet is cached before returning.
                    packetsCache.put(sequenceNumber, packet);
                    messagesCache.put(sequenceNumber, messages);
                } else {
                    // Backup cache writes run on their own single thread, so a packet may become
                    // visible in the cache slightly after this returns.
                    saveToCache.execute(() -> storeInCache(sequenceNumber, packet, messages));
                }
            }
            return message;
        }

        /**
         * Reads past the current packet's messages and returns the next packet, or null after
         * disconnect.
         */
        protected Object skipPacketMessages() throws IOException {
            Object message = readNext();
            while ((message == null && isConnected()) || (message!=null && !this.isPacket(message))) {
                message = readNext();
            }
            return message;
        }

        /**
         * Replays a cached packet as if it had just been read: the same parse path, then
         * packetDone.
         */
        protected void handlePacketMessages(Object packet, List<Object> messages) {
            handlePacket(packet, ipAndPort);

            for (Object message : messages) {
                if (feedProperties.useSeparateThreadForMessageParsing()) {
                    exec.execute(() -> {
                        try {
                            readAndHandlePacketMessagesJob(packet, message);
                        } catch (Exception e) {
                            handleException(e);
                        }
                    });
                } else {
                    try {
                        readAndHandlePacketMessagesJob(packet, message);
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }

            if (feedProperties.useSeparateThreadForMessageParsing()) {
                exec.execute(parser::packetDone);
            } else {
                parser.packetDone();
            }
        }



        /**
         * Fills the gap beginSeq through endSeq, endSeq being the packet that revealed it. Within
         * the time limit it takes the next needed number from the backup cache when present;
         * otherwise it keeps processing the main stream. Whatever is still open is then closed by
         * recoverAvailableMessagesAndContinue.
         */
        protected Object recoverMissingPackets(Object message, int beginSeq, int endSeq) throws IOException {
            // Example: beginSeq 10 and endSeq 200 gives 110 < 200, so no waiting; it reports 190
            // packets missed from 10 to 199.
            if (beginSeq + MAX_JUMP_ALLOWED < endSeq) {
                PlatformUIUtils.reportErrorMsg(getName() + " : Missed " + (endSeq - beginSeq) + " packets from " + beginSeq + " to " + (endSeq - 1) + ", more than max jump allowed");
                recoverAvailableMessagesAndContinue(beginSeq, endSeq);
                return message;
            }

            int i = beginSeq;
            long time = System.currentTimeMillis();
            long initialTime = time;
            long end = time + MILLIS_TO_WAIT_FOR_MISSED_MSGS;
            // The loop stops early once the backup has cached a number at or past endSeq. With a
            // single feed there is no backup, so the loop never runs.
            while (i <= endSeq && time < end && lastPacketStoredInCache < endSeq && !feedProperties.isSingleFeed()) {
                Object packet = getPacketFromCacheIfPresent(i);

                List<Object> messages = getMessagesFromCacheIfPresent(i);
                if (null != packet && null != messages) { // Packet was received and no parsing exception occurred
                    handlePacketMessages(packet, messages);
                    removeFromCache(i);
                    if (log.isInfoEnabled())
                        log.info("****Packet recovered from backup stream " + getName() + ", seq=" + i + ", after " + (time - initialTime) + " millis");
                    // Marks i as received, so a main-stream packet i+1 later tests OK instead of
                    // MISSING.
                    i = updatePacketHandled(packet, i);
                } else if (isPacket(message)) {
                    boolean isRelevant = isPacketRelevant(message);
                    if (isRelevant) {
                        setMarketTimeIfNeeded(message);
                        int sequenceNum = getPacketSeqNum(message);
                        SeqOrder seqOrder = checkSequenceOrder(sequenceNum);
                        if (shouldCheckLatencyVsExchange(message, sequenceNum)) {
                            log.info(getName() + " main handling packet #" + sequenceNum);
                            checkLatencyVsExchange(message, true);
                        }
                        switch (seqOrder) {
                            case OK:
                                message = readAndHandlePacketMessages(message);
                                i = i + 1;
                                break;
                            case MISSING:
                                // A further gap on the main stream widens the range to recover,
                                // and that packet is cached like the first.
                                if (sequenceNum>endSeq)
                                    endSeq=sequenceNum;
                                message = storePacketMessages(sequenceNum, message);
                                break;
                            case DUPLICATE:
                                message = skipPacketMessages();
                                break;
                        }
                    } else {
                        message = skipPacketMessages();
                    }
                } else {
                    log.warn(getName() + " : Unexpected message received in main stream " + message);
                }
                time = System.currentTimeMillis();
            }

            // i is the first number not yet recovered in the loop; the rest is replayed from the
            // cache as far as it goes.
            recoverAvailableMessagesAndContinue(i, endSeq);
            return message;
        }

        /**
         * Records packet i as the last one received and returns the next number to recover.
         */
        protected int updatePacketHandled(Object packet, int i) {
            lastPacketReceived = i;
            return i+1;
        }

        /**
         * Replays, in ascending order, every number from beginSeq to endSeq that has both cache
         * entries, reporting each run of absent numbers. It then moves lastPacketReceived to
         * endSeq, so packets in the gap arriving later count as duplicates. If beginSeq > endSeq
         * it changes nothing.
         */
        protected void recoverAvailableMessagesAndContinue(int beginSeq, int endSeq) {
            if (log.isInfoEnabled())
                printSequencesInCache();

            int firstMissing = beginSeq;
            // Example: range 5 to 9 with 5, 7 and 9 cached; 5 is replayed, then "Missed 1 packets
            // from 6 to 6" before 7, and "from 8 to 8" before 9.
            if (beginSeq<=endSeq) {
                for (int j = beginSeq; j <= endSeq; j++) {
                    Object packet = getPacketFromCacheIfPresent(j);

                    List<Object> messages = getMessagesFromCacheIfPresent(j);
                    if (null != packet && null != messages) {  // Packet was received and no parsing exception occurred
                        // The parser decides whether a gap is shown to the user or only logged.
                        if (firstMissing < j) {
                            String msg = getName() + " : Missed " + (j - firstMissing) + " packets from " + firstMissing + " to " + (j - 1);
                            if (parser.shouldWarnOnMissingPackets(firstMissing, j-1)) {
                                PlatformUIUtils.reportErrorMsg(msg);
                            } else {
                                log.warn(msg);
                            }
                        }
                        firstMissing = j + 1;
                        handlePacketMessages(packet, messages);
                        removeFromCache(j);
                        if (log.isInfoEnabled())
                            log.info("****Packet recovered from backup stream " + getName() + ", seq=" + j);
                    }
                }
                if (firstMissing <= endSeq) {
                    String msg = getName() + " : Missed " + (endSeq - firstMissing) + " packets from " + firstMissing + " to " + (endSeq - 1);
                    if (parser.shouldWarnOnMissingPackets(firstMissing, endSeq)) {
                        PlatformUIUtils.reportErrorMsg(msg);
                    } else {
                        log.warn(msg);
                    }
                }

                // Even if gaps remain, the main stream resumes from endSeq.
                lastPacketReceived = endSeq;
            }
        }

        /**
         * Logs the cached sequence numbers collapsed into ranges, for example 3, 4, 5 and 8 give
         * "3 - 5" and "8".
         */
        protected void printSequencesInCache() {
            log.info("------------------Sequence in backup--------------------");
            List<Integer> seqList = getSortedSequencesInCache();

            int lastNum = -1;
            int firstNum = 0;
            for (Integer seq : seqList) {
                if (lastNum == -1) {
                    lastNum = seq;
                    firstNum = seq;
                    continue;
                }
                if ((seq - lastNum) > 1) {
                    if (firstNum == lastNum) {
                        log.info(firstNum);
                    } else {
                        log.info(firstNum + " - " + lastNum);
                    }
                    lastNum = seq;
                    firstNum = seq;
                    continue;
                }
                lastNum = seq;
            }
            if (firstNum == lastNum) {
                log.info(firstNum);
            } else {
                log.info(firstNum + " - " + lastNum);
            }
            log.info("------------------Sequence in backup end--------------------");
        }


        /**
         * The backup stream only caches each relevant packet with its messages, for the main
         * stream to use when it falls behind.
         */
        protected Object processMessageBackupStream(Object message) throws IOException {
            if (message == null || !isPacket(message)) {
                log.warn(getName() + " : Unexpected message received in backup stream " + message);
                message = readNext();
            } else {
                boolean isRelevant = isPacketRelevant(message);
                if (isRelevant) {
                    int packetSeqNum = getPacketSeqNum(message);
                    if (shouldCheckLatencyVsExchange(message, packetSeqNum)) {
                        log.info(getName() + " backup handling packet #" + packetSeqNum);
                        checkLatencyVsExchange(message, false);
                    }
                    message = storePacketMessages(packetSeqNum, message);  // Store next packet and its messages
                } else
                    message = skipPacketMessages();
            }
            return message;
        }

        /**
         * An exception while still connected is reported to the user as recoverable; one after
         * disconnect was requested is expected and only logged at debug.
         */
        protected void handleException(Exception e) {
            if (isConnected()) { // If we are connected and still got exception, this probably is serious bug. We want to let client know
                String message = (getName() + " exception in parse caused it to disconnect. See log for details.");
                log.error(message, e);
                PlatformEnvironment.getInstance().dispatchRecoverableMessage(message);
            } else {
                String message = (getName() + " exception because of re/disconnection request");
                log.debug(message, e);
            }
        }
    }


    /**
     * Drops both entries for a sequence number so it cannot be replayed twice.
     */
    private void removeFromCache(int sequenceNum) {
        packetsCache.invalidate(sequenceNum); // Remove from backup packets cache
        messagesCache.invalidate(sequenceNum);
    }

    /**
     * Keys are taken from the packets cache only, sorted ascending.
     */
    protected List<Integer> getSortedSequencesInCache() {
        ArrayList<Integer> seqList = new ArrayList<>(packetsCache.asMap().keySet());
        Collections.sort(seqList);
        return seqList;
    }

    /**
     * Runs on the saveToCache thread for the backup stream; recording lastPacketStoredInCache
     * tells the main stream's recovery loop how far the backup has reached.
     */
    protected void storeInCache(int sequenceNumber, Object packet, List<Object> messages) {
        packetsCache.put(sequenceNumber, packet);
        messagesCache.put(sequenceNumber, messages);
        lastPacketStoredInCache = sequenceNumber;
    }

    protected Object getPacketFromCacheIfPresent(Object sequenceNumber) {
        return packetsCache.getIfPresent(sequenceNumber);
    }

    protected List<Object> getMessagesFromCacheIfPresent(Object sequenceNumber) {
        return messagesCache.getIfPresent(sequenceNumber);
    }



    /**
     * Example: sequence number 3000 is checked, 3001 is not.
     */
    protected boolean shouldCheckLatencyVsExchange(Object message, int sequenceNum) {
        return sequenceNum%MESSAGE_MONITOR_FREQUENCY == 0;
    }

    /**
     * isConnected is read before disconnect so the choice to reconnect depends on whether the feed
     * was still reading when it stopped.
     */
    protected void reconnectIfNeeded() {
        boolean wanted2KeepReading = isConnected();
        try {
            disconnect();
        } catch (Exception e) {
            log.error(e, e);
        }

        if (wanted2KeepReading && shouldReconnect()) {
            reconnectManager.reconnect(this);
        }
    }


    protected void addLatencySample(Object message) {
        if (feedHandler != null && feedHandler.shouldCheckFeedLatency()) {
            feedHandler.addLatencySample(getExchangeTimeNanos(message));
        }
    }


    /**
     * The first relevant main packet records local time. The first packet seen at least 20 s later
     * sets the market time from its exchange time and stores the gap between local and exchange
     * time.
     */
    protected void setMarketTimeIfNeeded(Object message) {
        if (!initTime) {
            if (-1 == firstMessage) {
                firstMessage = System.currentTimeMillis();
            } else if (System.currentTimeMillis() >= firstMessage + 1000 * NUMBER_OF_SECONDS_TO_SKIP) {
                initTime = true;
                long millisSince1970 = getExchangeTime(message);
                MarketTimeManager.instance.marketTimeChanged(millisSince1970);
                long currTime = System.currentTimeMillis();
                // Example: local 12:00:00.500 and exchange 12:00:00.200 give a delta of 300 ms.
                timeDeltaVsExchange = currTime - millisSince1970;
                String init = getName() + " main: ";
                PlatformUIUtils.reportInfoMsg(init + "initializing exchange time. Exchange time: " + DateUtils.dateToString(new Date(millisSince1970), "HH:mm:ss.SSS") + ", local time: " + DateUtils.dateToString(new Date(currTime), "HH:mm:ss.SSS") + ", delta: " + timeDeltaVsExchange);
            }
        }
    }

    protected abstract long getExchangeTime(Object message);

    protected abstract long getExchangeTimeNanos(Object message);

    /**
     * Only after the market time is set, and only with info logging on, it compares the current
     * local-minus-exchange gap with the initial one.
     */
    protected void checkLatencyVsExchange(Object message, boolean isMain) {
        if (initTime && log.isInfoEnabled()) {
            if (-1 == firstMessage) {
                firstMessage = System.currentTimeMillis();
            } else if (System.currentTimeMillis() >= firstMessage + 1000 * NUMBER_OF_SECONDS_TO_SKIP) {
                long millisSince1970 = getExchangeTime(message);
                long currTime = System.currentTimeMillis();
                // Example: initial delta 300 ms and current delta 330 ms give a delta change of
                // 30.
                long deltaChange = Math.abs(currTime - millisSince1970 - timeDeltaVsExchange);
                String init = getName() + " " + (isMain ? "Main" : "Backup") + ": ";
                String msg = "Exchange time: " + DateUtils.dateToString(new Date(millisSince1970), "HH:mm:ss.SSS") +
                        ", local time: " + DateUtils.dateToString(new Date(currTime), "HH:mm:ss.SSS") + ", current delta: " + (currTime - millisSince1970) + ", initial delta: " + timeDeltaVsExchange + ", delta change: " + deltaChange;
                log.debug(init + msg);
            }
        }
    }


    /**
     * Example with lastPacketReceived 6: sequence 6 or lower is DUPLICATE, 7 is OK and becomes the
     * new last, and 9 is MISSING with the last left at 6.
     */
    protected SeqOrder checkSequenceOrder(int sequenceNum) {
        if (lastPacketReceived >= sequenceNum) {
            return SeqOrder.DUPLICATE;
        }

        // Before the first packet (-1) any number is OK, so a stream may start at any sequence
        // number.
        if (-1 != lastPacketReceived  && lastPacketReceived+1 < sequenceNum) {
            return SeqOrder.MISSING;
        }

        // Only the OK case advances lastPacketReceived; a MISSING packet moves it only through
        // recovery.
        lastPacketReceived = sequenceNum;
        return SeqOrder.OK;
    }

    protected abstract int getPacketSeqNum(Object message);

    public String getID() {
        return getName();
    }
}
