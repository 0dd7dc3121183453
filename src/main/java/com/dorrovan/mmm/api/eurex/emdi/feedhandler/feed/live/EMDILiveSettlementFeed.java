/*
 * Keeps the live settlement feed in sequence for each sender comp id. Packets from the main stream
 * are handled when they arrive in order, skipped when they repeat, and trigger a recovery pass
 * when there is a gap. The backup stream only stores packets and their messages in short-lived
 * caches for each sender, and the recovery pass reads from those caches. Both streams share the
 * last-sequence map and the two cache maps, and the main stream alone moves the last-sequence
 * value forward.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.live;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.EMDIAbstractFeed;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageFields;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.openfast.Message;

/**
 * Both the main and the backup task use the settlement task, so the caches filled by one stream
 * are seen by the other.
 */
public class EMDILiveSettlementFeed extends EMDILiveFeed {

    /**
     * Highest sequence accepted from the main stream for each sender; a sender with no entry
     * counts as -1.
     */
    protected Map<Integer, Integer> lastPacketReceivedBySenderCompId = new ConcurrentHashMap<>();
    /**
     * Packet headers keyed first by sender comp id and then by sequence number; each inner cache
     * is created lazily in storePacketMessages.
     */
    private Map<Integer, Cache<Integer, Object>> packetsSenderCache = new ConcurrentHashMap<>();
    /**
     * Message bodies that belong to the headers in packetsSenderCache, under the same keys.
     * Recovery needs both entries for a sequence before it can replay it.
     */
    private Map<Integer, Cache<Integer, List<Object>>> messagesSenderCache = new ConcurrentHashMap<>();

    public EMDILiveSettlementFeed(EMDITemplatesProvider templatesProvider, FeedType feedType, Parser parser,
                                  FeedDesc feedA, FeedDesc feedB,
                                  AbstractFeedHandler handler) {
        super(templatesProvider, feedType, parser, feedA, feedB, handler);
    }

    /**
     * Called for each stream, so isMain decides which of the two process methods the task runs.
     */
    @Override
    protected EMDIAbstractFeed.EMDIParseFeedTask createParseFeedTask(boolean isMain) {
        return new SettlementParseFeedTask(isMain);
    }

    protected class SettlementParseFeedTask extends EMDIAbstractFeed.EMDIParseFeedTask {
        public SettlementParseFeedTask(boolean isMain) {
            super(isMain);
        }

        @Override
        protected Object processMessageMainStream(Object message) throws IOException {

            // Anything that is not a packet header is logged and passed over by reading the next
            // message. A packet that is not relevant has its body skipped.
            if (null != message && isPacket(message)) {
                if (isPacketRelevant(message)) {
                    EMDILiveSettlementFeed.this.setMarketTimeIfNeeded(message);
                    int sequenceNum = EMDILiveSettlementFeed.this.getPacketSeqNum(message);
                    int senderCompId = getPacketSenderCompId((Message) message);
                    // Logs and checks latency on every thousandth sequence only, e.g. 3000 or
                    // 4000, so the log stays small.
                    if (sequenceNum % 1000 == 0) {
                        log.info(EMDILiveSettlementFeed.this.getName() + " main handling packet #" + sequenceNum);
                        EMDILiveSettlementFeed.this.checkLatencyVsExchange(message, true);
                    }

                    final SeqOrder seqOrder = checkSequenceOrder(sequenceNum, senderCompId);

                    switch (seqOrder) {
                        case OK:
                            message = readAndHandlePacketMessages(message);
                            break;
                        case MISSING:
                            // The packet that showed the gap is cached first, so the recovery pass
                            // can replay it in order once the earlier packets have been filled in.
                            message = storePacketMessages(sequenceNum, senderCompId, message);
                            message = recoverMissingPackets(message, getLastPacketSeq(senderCompId) + 1, sequenceNum, senderCompId);
                            break;
                        case DUPLICATE:
                            log.info("Duplicate sequence " + sequenceNum);
                            message = skipPacketMessages();
                            break;
                    }
                } else {
                    message = skipPacketMessages();
                }
            } else {
                log.warn(EMDILiveSettlementFeed.this.getName() + " : Unexpected message received in main stream " + message);
                message = readNext();
            }

            return message;
        }

        /**
         * Fills the range from beginSeq to endSeq for one sender. It replays cached backup packets
         * and keeps reading the main stream, for about 10 ms. Whatever is still open after that is
         * taken from the cache or reported as missed. It returns the next unread main-stream
         * message.
         */
        protected Object recoverMissingPackets(Object message, int beginSeq, int endSeq, int senderCompId) throws IOException {
            // A gap wider than 100 is not recovered: the sequence jumps to endSeq. For example,
            // beginSeq 5 and endSeq 106 gives 105 < 106, and the report says 102 packets.
            if (beginSeq + 100 < endSeq) {
                PlatformUIUtils.reportErrorMsg(EMDILiveSettlementFeed.this.getName() + " : Missed " + (endSeq + 1 - beginSeq) + " packets from " + beginSeq + " to " + endSeq + ", more than max jump allowed");
                setLastPacketSeq(senderCompId, endSeq);
                return message;
            }
            int i = beginSeq;
            long time = System.currentTimeMillis();
            long initialTime = time;
            // The recovery loop stops after 10 ms of wall-clock time. Cache writes go through the
            // saveToCache executor and may land late, so the loop keeps polling until then.
            long end = time + 10;

            while (i <= endSeq && (time < end)) {
                Cache<Integer, Object> packetCache = packetsSenderCache.get(senderCompId);
                Object packet = packetCache != null ? packetCache.getIfPresent(i) : null;
                Cache<Integer, List<Object>> messagesCache = messagesSenderCache.get(senderCompId);
                List<Object> messages = messagesCache != null ? messagesCache.getIfPresent(i) : null;

                // A sequence is replayed only when both the header and the message list are still
                // cached. Cache entries expire one second after they are written.
                if (null != packet && null != messages) {
                    handlePacketMessages(packet, messages);
                    setLastPacketSeq(senderCompId, i++);
                    log.info("****Packet recovered from backup stream, seq=" + i + ", after " + (time - initialTime) + " millis");
                } else {
                    // When the cache has nothing yet, the loop moves the main stream on, so newer
                    // packets are not held back while it waits.
                    if (isPacket(message)) {
                        if (isPacketRelevant(message)) {
                            EMDILiveSettlementFeed.this.setMarketTimeIfNeeded(message);
                            int sequenceNum = EMDILiveSettlementFeed.this.getPacketSeqNum(message);
                            final SeqOrder seqOrder = checkSequenceOrder(sequenceNum, senderCompId);
                            if (sequenceNum % 1000 == 0) {
                                log.info(EMDILiveSettlementFeed.this.getName() + " main handling packet #" + sequenceNum);
                                EMDILiveSettlementFeed.this.checkLatencyVsExchange(message, true);
                            }
                            switch (seqOrder) {
                                // OK here means the live packet is exactly the last sequence + 1,
                                // so it fills slot i itself.
                                case OK:
                                    message = readAndHandlePacketMessages(message);
                                    i++;
                                    break;
                                case MISSING:
                                    // A later gap makes the range larger, so recovery also covers
                                    // the new gap. The packet is cached so the loop can reach it
                                    // in order.
                                    if (sequenceNum > endSeq)
                                        endSeq = sequenceNum;
                                    message = storePacketMessages(sequenceNum, senderCompId, message);
                                    break;
                                case DUPLICATE:
                                    log.info("Duplicate sequence " + sequenceNum);
                                    message = skipPacketMessages();
                                    break;
                            }
                        } else {
                            message = skipPacketMessages();
                        }
                    } else {
                        log.warn(EMDILiveSettlementFeed.this.getName() + " : Unexpected message received in main stream " + message);
                    }

                }
                // next iteration time control data
                time = System.currentTimeMillis();
            }
            if (log.isInfoEnabled())
                printSequencesInCache();
            int firstMissing = i;
            // The time ran out before the range was complete. A last sweep takes whatever is
            // cached and reports each run of gaps. For example, with i=7, endSeq=10 and only 9
            // cached, it reports 7 to 8 as missed, replays 9, then reports 10 to 10.
            if (i <= endSeq) {
                for (int j = i; j <= endSeq; j++) {
                    Cache<Integer, Object> packetCache = packetsSenderCache.get(senderCompId);
                    Object packet = packetCache != null ? packetCache.getIfPresent(j) : null;
                    Cache<Integer, List<Object>> messagesCache = messagesSenderCache.get(senderCompId);
                    List<Object> messages = messagesCache != null ? messagesCache.getIfPresent(j) : null;
                    if (null != packet && null != messages) {
                        if (firstMissing < j) {
                            PlatformUIUtils.reportErrorMsg(EMDILiveSettlementFeed.this.getName() + " : Missed " + ((j - firstMissing)) + " packets from " + firstMissing + " to " + (j - 1));
                        }
                        firstMissing = j + 1;
                        handlePacketMessages(packet, messages);
                    }
                }
                if (firstMissing <= endSeq) {
                    PlatformUIUtils.reportErrorMsg(EMDILiveSettlementFeed.this.getName() + " : Missed " + ((endSeq + 1 - firstMissing)) + " packets from " + firstMissing + " to " + endSeq);
                }

                // The last sequence moves to endSeq even when packets were missed, so later
                // packets compare against the end of the range.
                setLastPacketSeq(senderCompId, endSeq);
            }
            return message;
        }

        /**
         * Does nothing here, so the call after the recovery loop has no effect for this feed.
         */
        @Override
        protected void printSequencesInCache() {
        }

        /**
         * The backup stream never handles packets itself. It only caches them, so the main stream
         * can recover from them.
         */
        @Override
        protected Object processMessageBackupStream(Object message) throws IOException {
            if (null != message && isPacket(message)) {
                if (isPacketRelevant(message)) {
                    int packetSeqNum = EMDILiveSettlementFeed.this.getPacketSeqNum(message);
                    int senderCompId = getPacketSenderCompId((Message) message);
                    if (packetSeqNum % 1000 == 0) {
                        log.info(EMDILiveSettlementFeed.this.getName() + " backup handling packet #" + packetSeqNum);
                        EMDILiveSettlementFeed.this.checkLatencyVsExchange(message, false);
                    }

                    message = storePacketMessages(packetSeqNum, senderCompId, message);

                } else {
                    message = skipPacketMessages();
                }
            } else {
                log.warn(EMDILiveSettlementFeed.this.getName() + " : Unexpected message received in backup stream " + message);
                message = readNext();
            }
            return message;
        }

        /**
         * Reads the messages after a packet header up to the next header and returns that next
         * header. While the stream returns null it keeps polling, as long as the feed is
         * connected. Packets at or below the last accepted sequence are read through and not
         * cached.
         */
        protected Object storePacketMessages(final int sequenceNumber, final int senderCompId, final Object packet) throws IOException {
            Object message = readNext();

            final List<Object> messages = new LinkedList<>();
            int lastPacketReceived = getLastPacketSeq(senderCompId);
            // This is decided once, before reading, against the main stream's last sequence. A
            // backup packet that main has already handled is not cached.
            final boolean addToCache = sequenceNumber > lastPacketReceived;
            // read the packet's messages up to the next packet header
            while ((message == null && EMDILiveSettlementFeed.this.isConnected()) || (message != null && !isPacket(message))) {
                if (null != message && addToCache)
                    messages.add(message);
                message = readNext();
            }

            if (addToCache) {
                // The cache is filled on the saveToCache executor, so a reader may briefly not see
                // the entry yet.
                EMDILiveSettlementFeed.this.saveToCache.execute(new Runnable() {
                    @Override
                    public void run() {
                        Cache<Integer, Object> packetCache = packetsSenderCache.get(senderCompId);
                        if (packetCache == null) {
                            // Each cache holds at most 2000 sequences, and an entry expires one
                            // second after it is written. Recovery therefore works only for recent
                            // packets.
                            packetCache = CacheBuilder.newBuilder().maximumSize(2000L).expireAfterWrite(1L, TimeUnit.SECONDS).build();
                            packetsSenderCache.put(senderCompId, packetCache);
                        }
                        packetCache.put(sequenceNumber, packet);
                        Cache<Integer, List<Object>> messagesCache = messagesSenderCache.get(senderCompId);
                        if (messagesCache == null) {
                            messagesCache = CacheBuilder.newBuilder().maximumSize(2000L).expireAfterWrite(1L, TimeUnit.SECONDS).build();
                            messagesSenderCache.put(senderCompId, messagesCache);
                        }
                        messagesCache.put(sequenceNumber, messages);
                    }
                });
            }
            return message;
        }

        private int getLastPacketSeq(int senderCompId) {
            // Returns -1 for a sender not seen yet, which checkSequenceOrder takes to mean any
            // first sequence is accepted.
            return lastPacketReceivedBySenderCompId.containsKey(senderCompId)
                    ? lastPacketReceivedBySenderCompId.get(senderCompId) : -1;
        }

        private void setLastPacketSeq(int senderCompId, int seq) {
            lastPacketReceivedBySenderCompId.put(senderCompId, seq);
        }

        /**
         * Reads the SenderCompID field from the FAST packet header. The sequence is tracked for
         * each value of this field.
         */
        protected int getPacketSenderCompId(Message packetHeader) {
            return packetHeader.getInt(EMDIMessageFields.SenderCompID.name());
        }

        /**
         * Only an OK result moves the stored sequence forward. For example, with last 41: 41 gives
         * DUPLICATE, 42 gives OK and stores 42, and 45 gives MISSING and leaves 41.
         */
        protected SeqOrder checkSequenceOrder(int sequenceNum, int senderCompId) {
            int lastPacketReceived = getLastPacketSeq(senderCompId);
            if (lastPacketReceived >= sequenceNum)
                return SeqOrder.DUPLICATE;
            if (-1 != lastPacketReceived && (lastPacketReceived + 1) < sequenceNum) {
                return SeqOrder.MISSING;
            }
            setLastPacketSeq(senderCompId, sequenceNum);
            return SeqOrder.OK;
        }

    }

}
