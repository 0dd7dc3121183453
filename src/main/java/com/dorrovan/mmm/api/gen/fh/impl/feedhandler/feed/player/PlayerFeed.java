/*
 * Represents one recorded channel, read message by message for MultiPlayerFeed. Subclasses read
 * raw messages and extract sequence numbers and timestamps. readNextMsg keeps the current message
 * and its nanosSinceMidnight, closes the channel at end of stream or on any error, and warns on
 * sequence gaps. Helpers turn server timestamps stored in the recording into nanoseconds since
 * midnight, either from epoch millis or through a millis/nanos pair read at the start of the file.
 * processMessage, selectFeed, setLastMessageTime and disconnect do nothing here.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.parallel.ParallelFeed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;

public abstract class PlayerFeed implements ParallelFeed {
    private final static Logger log = Logger.getLogger(PlayerFeed.class);


    /**
     * This equals 24 × 60 × 60 × 10^9 nanoseconds.
     */
    public final static long NANOS_PER_DAY = 86400000000000L;

    public final String feedIPAndPort;

    protected final Parser parser;

    public InputStream channelIS;

    public boolean open = false;
    /**
     * -1 means no message has been seen yet, so the first sequence number is never reported as a
     * gap.
     */
    protected int lastPacketReceived = -1;

    /**
     * These flags are read from GlobalProperties once, when each instance is constructed.
     */
    public boolean readServerTime = GlobalProperties.getInstance().readServerTimeFromRecordings();
    public boolean useServerTime = GlobalProperties.getInstance().useServerTimeForRecordings();
    public boolean serverTimeNano = GlobalProperties.getInstance().useServerTimeNano();
    public Map<String, Date> serverTimeNanoMap = GlobalProperties.getInstance().getServerTimeNanoByDate();
    public Object message = null;
    public long nanosSinceMidnight = 0;
    /**
     * This is fixed by the first epoch timestamp converted. Later values are measured from the
     * same midnight, so times after a day boundary exceed NANOS_PER_DAY instead of wrapping.
     */
    private Long nanosAtMidnight = null;
    protected long nanosDiff = 0;
    private ByteBuffer bb = ByteBuffer.allocate(8);



    public PlayerFeed(String feedIPAndPort, Parser parser) {
        this.feedIPAndPort = feedIPAndPort;
        this.parser = parser;
    }

    /**
     * A per-name entry overrides the global flag: nanosecond server times are used only if that
     * entry's date is before the current market time.
     */
    public void init() {
        if (serverTimeNanoMap.containsKey(getName()))
            serverTimeNano = serverTimeNanoMap.get(getName()).before(
                new Date(MarketTimeManager.instance.getMarketTime()));
        this.initInner();
    }

    protected abstract void initInner();

    protected abstract Object readNextMsgInner() throws Exception;

    protected abstract int extractSeqNumFromMessage(Object message);

    protected abstract long extractNanosSinceMidnight(Object message);

    protected abstract FeedType getFeedType();

    @Override
    public void readNextMsg() {
        try {
            message = readNextMsgInner();
            if (message == null) {
                open = false;
                log.info("Reached the end of feed " + getName() + " " + getFeedType() + ": " + feedIPAndPort);
            } else {
                this.nanosSinceMidnight = extractNanosSinceMidnight(message);
                this.checkMissedPackets(extractSeqNumFromMessage(message));
            }
        } catch (Exception ex) {
            open = false;
            log.error("PlayerFeed - Error reading msg. Closing " + getName() + " channel " + feedIPAndPort, ex);
        }
    }

    @Override
    public void disconnect() throws IOException {
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public long getNanosSinceMidnight() {
        return nanosSinceMidnight;
    }

    @Override
    public void processMessage() {
    }

    @Override
    public boolean selectFeed() {
        return false;
    }

    @Override
    public void setLastMessageTime(long lastMessageTime) {
    }

    private void checkMissedPackets(int sequenceNum) {
        // Example: last is 10 and the new number is 14, which warns that 3 packets (11 to 13) were
        // missed. Repeated or lower numbers only reset the tracker.
        if (-1 != lastPacketReceived && lastPacketReceived + 1 < sequenceNum) {
            log.warn(getName() + " " + getFeedType() + " stream " + feedIPAndPort + " missed " + (sequenceNum - lastPacketReceived - 1) + " packets between "
                + (lastPacketReceived + 1) + " and " + (sequenceNum - 1) + ", be careful!");
        }
        lastPacketReceived = sequenceNum;
    }

    public void processMessageInner(Object message, String feedIPAndPort) {
        parser.parse(message);
    }

    protected long convertNanosSince1970ToNanosSinceMidnight(long nanosSince1970) {
        if (nanosAtMidnight == null)
            nanosAtMidnight = nanosSince1970 - (nanosSince1970 % NANOS_PER_DAY);
        return nanosSince1970 - nanosAtMidnight;
    }

    protected long convertToNanosSinceMidnight(long nanos) {
        return nanos - nanosDiff;
    }

    protected void readServerTime() throws Exception {
        // This consumes an 8-byte big-endian prefix whenever readServerTime is set. A short read,
        // or useServerTime being off, leaves nanosSinceMidnight unchanged.
        if (readServerTime) {
            bb.clear();
            int read = channelIS.read(bb.array());
            if (read == 8 && useServerTime)
                if (serverTimeNano) {
                    long nanos = bb.getLong();
                    nanosSinceMidnight = convertToNanosSinceMidnight(nanos);
                } else {
                    long serverTimeMillis = bb.getLong();
                    long nanosSince1970 = TimeUnit.MILLISECONDS.toNanos(serverTimeMillis);
                    nanosSinceMidnight = convertNanosSince1970ToNanosSinceMidnight(nanosSince1970);
                }
        }
    }

    public abstract String getName();

    /**
     * The file header holds 8 bytes of epoch millis, then 8 bytes of server nanos. A -1 read on
     * the first value closes the channel as empty. Other short reads are logged, and decoding
     * continues.
     */
    protected void initializeServerRecordingTimes() {
        try {
            ByteBuffer bbTimes = ByteBuffer.allocate(8);
            bbTimes.clear();
            bbTimes.limit(8);
            int readBytes = channelIS.read(bbTimes.array());
            if (readBytes != 8) {
                log.error("Could not read milliseconds from beginning of file for " + getName() + ". Only Read " + readBytes + " bytes out of " + 8);
                if (readBytes == -1) {
                    open = false;
                    log.error("Empty File: " + getName());
                    return;
                }
            }
            long millis = bbTimes.getLong();

            bbTimes.clear();
            bbTimes.limit(8);
            if (channelIS.read(bbTimes.array()) != 8)
                log.error("Could not read nanoseconds from beginning of file for " + getName());
            long nanos = bbTimes.getLong();

            calculateNanosDiff(millis, nanos);

            log.info("Initialized recording " + getName() + " / " + feedIPAndPort + " server times with millis: " + millis + ", nanos: " + nanos);
        } catch (IOException e) {
            log.error("Failed initializing from recording " + getName(), e);
        }
    }

    /**
     * This is static, so every PlayerFeed measures from the UTC midnight of whichever instance
     * calls calculateNanosDiff first.
     */
    static Long midnight;

    protected void calculateNanosDiff(long millis, long nanos) {
        if (midnight == null) {
            midnight = new DateMidnight(millis, DateTimeZone.UTC).getMillis();
        }
        long millisSinceMidnight = millis - midnight;
        long nanosSinceMidnight = TimeUnit.MILLISECONDS.toNanos(millisSinceMidnight);
        // Example: millis is midnight + 1000 and nanos is 5,000,000,000. That gives 1,000,000,000
        // since midnight and a diff of 4,000,000,000, so a later 6,000,000,000 converts to
        // 2,000,000,000.
        nanosDiff = nanos - nanosSinceMidnight;
    }
}
