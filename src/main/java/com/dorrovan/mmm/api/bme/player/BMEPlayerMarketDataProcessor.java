/*
 * Replays a recorded binary market data file in the format given in the class comment, driving a
 * simulated clock from the recorded timestamps. initWithRecording opens the file and reads the
 * 16-byte header; calculateNanosDiff uses it to convert recorded nanosecond stamps into
 * nanoseconds since UTC midnight. subscribeForMarketData starts playback in one of two ways. If
 * the parallel feed manager is off, parse loops over every message on the global timer. Otherwise
 * the manager drives this object through selectFeed, getNanosSinceMidnight, processMessage and
 * readNextMsg. For each message, handleSimFeedTasks waits while the shared state is paused,
 * advances the feed time and counts the message; the message is then dispatched by MsgType.
 * disconnect closes the channel and file.
 */
package com.dorrovan.mmm.api.bme.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.bme.marketdata.BMEMarketDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerMarketDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.parallel.ParallelFeed;
import com.dorrovan.mmm.api.parallel.ParallelFeedManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ProcessExecutor;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;

import quickfix.DataDictionary;
import quickfix.field.MsgType;
import quickfix.field.Symbol;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.SecurityStatus;
import quickfix.fix50.TradingSessionStatus;

/**
 * File format:
 * {8 bytes start time Long in milliseconds}{8 bytes start time Long in nanoseconds}
 * then for each message: {8 bytes timestamp Long in nanoseconds}{4 bytes message length}{message bytes}
 */
public class BMEPlayerMarketDataProcessor extends BMEMarketDataProcessor implements FixPlayerMarketDataProcessor, ParallelFeed {
    private static final Logger log = Logger.getLogger(BMEPlayerMarketDataProcessor.class);
    private DataDictionary dataDictionary;
    private DataDictionary transportDictionary;
    /**
     * Shared playback state: the paused flag, lastTimeNano and msgCount are read and written here.
     */
    private RecordingsManagerState recordingsManagerState;

    private RandomAccessFile recordingMarketDataFile;
    private BufferedByteChannel marketDataChannel;
    private static final int timestampSize = Long.SIZE / 8;
    private static final int msgLengthSize = Integer.SIZE / 8;
    private ByteBufferWrapper msgTimestamp;
    private ByteBufferWrapper msgLength;
    private ByteBufferWrapper msgBody;
    /**
     * Cleared by a short read, a read exception or disconnect; the parse loop, selectFeed and
     * isOpen all follow it.
     */
    private boolean reading = false;

    /**
     * Raw recorded nanosecond stamp of the most recently read message, before conversion.
     */
    private long messageNanoseconds = 0L;

    private long millis;
    private long nanos;
    /**
     * Offset from the recording's nanosecond clock to nanoseconds since UTC midnight; 0 until the
     * header is read.
     */
    private long nanosDiff = 0L;

    /**
     * Capacity of msgBody, which is used both for the 16-byte header and for each message body.
     */
    private static final int maxBufferSize = 200000;

    @Override
    public void initWithRecording(
            FixRecording recording,
            DataDictionary transportDictionary,
            DataDictionary dataDictionary,
            RecordingsManagerState recordingsManagerState) {
        try {
            this.dataDictionary = dataDictionary;
            this.transportDictionary = transportDictionary;
            this.recordingsManagerState = recordingsManagerState;

            recordingMarketDataFile = new RandomAccessFile(recording.marketDataFile, "r");
            reading = true;

            marketDataChannel = new BufferedByteChannel(recordingMarketDataFile.getChannel());

            msgTimestamp = new ByteBufferWrapper(timestampSize);
            msgLength = new ByteBufferWrapper(msgLengthSize);
            msgBody = new ByteBufferWrapper(maxBufferSize);
            msgBody.bb.clear();

            // A limit of 16 makes the read take exactly the two header longs and no message bytes.
            msgBody.bb.limit(16);
            int size = marketDataChannel.read(msgBody.bb);
            if (size != 16) {
                log.error("Could not read nanoseconds and milliseconds from beginning of file");
                // With no header, nanosDiff stays 0, so later stamps are used unconverted.
                reading = false;
            } else {
                msgBody.bb.flip();
                millis = msgBody.bb.getLong();
                nanos = msgBody.bb.getLong();
                calculateNanosDiff();
            }
        } catch (IOException e) {
            log.error("Failed initializing from recording " + recording.marketDataFile.getAbsolutePath(), e);
        }
    }

    @Override
    public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
        this.fixResource = fixResource;
        // Uses the market time current at subscription, such as the midnight set by the fix data
        // replay, to pick the zone offset.
        this.spainOffset = GlobalProperties.getInstance().getTimeZone().toTimeZone().getOffset(MarketTimeManager.instance.getMarketTime());
        startMarketDataMessagesPlayer();
    }

    private void startMarketDataMessagesPlayer() {
        if (ParallelFeedManager.instance().isOff()) {
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                public void onTimer() {
                    parse();
                }
            }, 0);
        } else {
            // Reads the first message ahead so its time is available before the manager compares
            // feeds.
            readNextMsg();

            ParallelFeedManager.instance().registerToParallelFeedManager(this);
        }
    }

    /**
     * Message read ahead by readNextMsg; processMessage() handles it without reading, so the two
     * calls must alternate.
     */
    private String lastMessage = null;

    @Override
    public boolean selectFeed() {
        return reading;
    }

    @Override
    public void processMessage() {
        processMessage(lastMessage);
    }

    @Override
    public void readNextMsg() {
        try {
            lastMessage = handleNextMessage();
        } catch (Exception e) {
            log.error("Could not read next message", e);
            reading = false;
        }
    }

    @Override
    public boolean isOpen() {
        return reading;
    }

    @Override
    public long getNanosSinceMidnight() {
        // Reports the pending message's time as nanoseconds since UTC midnight.
        return convertToNanosSinceMidnight(messageNanoseconds);
    }

    @Override
    public void setLastMessageTime(long lastMessageTime) {
        recordingsManagerState.feedState.lastTimeNano = lastMessageTime;
    }

    @Override
    public void disconnect() {
        // Guarded by the file reference, which is cleared once closed, so resources are closed at
        // most once.
        if (recordingMarketDataFile != null) {
            // Clearing the flag first ends the parse loop and makes selectFeed return false.
            reading = false;

            if (marketDataChannel != null) {
                try {
                    marketDataChannel.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (recordingMarketDataFile != null) {
                try {
                    recordingMarketDataFile.close();
                } catch (IOException e) {
                    // ignore
                }
                // Nulling the reference makes any later disconnect a no-op.
                recordingMarketDataFile = null;
            }
        }
    }

    private void parse() {
        // The loop runs until a read failure or a disconnect clears the flag.
        reading = true;

        log.info("Starting to listen to BME Market data feed");

        try {
            while (reading) {
                try {
                    // An exception from any single message ends the whole loop, not just that
                    // message.
                    processMessage(handleNextMessage());
                } catch (Exception e) {
                    log.error("Could not read next message", e);
                    reading = false;
                }
            }
        } catch (Exception e) {
            PlatformUIUtils.reportErrorMsg("BMEPlayerMarketData: exception in parse caused it to disconnect", e);
        } finally {
            try {
                // Runs after every loop exit, so the file is closed even when processing throws.
                disconnect();
            } catch (Exception e) {
                log.error(e, e);
            }

            if (GlobalProperties.getInstance().autoPlay()) {
                // In auto-play mode the process exits with the OK code's ordinal once the
                // recording ends.
                System.exit(ProcessExecutor.ExitCode.OK.ordinal());
            }
        }
    }

    /**
     * Reads one record: an 8-byte stamp, a 4-byte length, then the body. A short read logs and
     * clears the flag but does not return early. For example, a record of 8 + 4 + 120 bytes yields
     * msgSize 120 and a string built from those 120 bytes.
     */
    private String handleNextMessage() throws Exception {
        msgTimestamp.bb.clear();
        msgTimestamp.bb.limit(timestampSize);
        int size = marketDataChannel.read(msgTimestamp.bb);
        if (size != timestampSize) {
            log.error("Could not read message timestamp");
            reading = false;
        }

        msgTimestamp.bb.flip();
        try {
            // If fewer than 8 bytes were read, getLong throws; the error is logged and the
            // previous stamp is kept.
            messageNanoseconds = msgTimestamp.bb.getLong();
        } catch (Exception e) {
            log.error(e);
        }

        msgLength.bb.clear();
        msgLength.bb.limit(msgLengthSize);
        size = marketDataChannel.read(msgLength.bb);
        if (size != msgLengthSize) {
            log.error("Could not read message size");
            reading = false;
        }

        msgLength.bb.flip();
        // If fewer than 4 bytes were read, getInt throws, and both callers catch this and clear
        // the flag.
        int msgSize = msgLength.bb.getInt();

        msgBody.bb.clear();
        msgBody.bb.limit(msgSize);
        size = marketDataChannel.read(msgBody.bb);
        if (size != msgSize) {
            log.error("Could not read message body");
            reading = false;
        }
        msgBody.bb.flip();
        // Decodes the body with the platform default charset.
        return new String(msgBody.ba, 0, msgSize);
    }

    public void processMessage(String messageStr) {
        // Pausing and clock advance happen before the message takes effect.
        handleSimFeedTasks();

        Map<String, String> fieldsMap = SerializationHelper.createMapFromMessage(messageStr, "@1@");

        // A message with no MsgType field gives null here, and the following equals call then
        // throws.
        String msgType = fieldsMap.get(String.valueOf(MsgType.FIELD));
        if (msgType.equals(MsgType.MARKET_DATA_SNAPSHOT_FULL_REFRESH)) {
            handleMarketFullRefresh(fieldsMap);
        } else if (msgType.equals(MsgType.TRADING_SESSION_STATUS)) {
            handleTradingSessionStatus(fieldsMap);
        } else if (msgType.equals(MsgType.SECURITY_STATUS)) {
            handleSecurityStatus(fieldsMap);
        } else {
            log.error("Not parsing message of type " + msgType + ": " + fieldsMap.toString());
        }
    }

    /**
     * Set by the first full refresh or trading session status; until then, security statuses go to
     * the fix data processor.
     */
    private boolean marketDataStarted = false;

    private void handleMarketFullRefresh(Map<String, String> fieldsMap) {
        marketDataStarted = true;
        try {
            MarketDataSnapshotFullRefresh message = new MarketDataSnapshotFullRefresh();
            // The stopper cuts parsing short for symbols that are not known tradables.
            FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, transportDictionary, dataDictionary, symbolNotMatchingStopper);
            parseMarketData(message);
        } catch (Exception e) {
            log.error("Could not handle market full refresh message", e);
        }
    }

    private final FixMessageSerializationHelper.ParseStopper symbolNotMatchingStopper = new FixMessageSerializationHelper.ParseStopper() {
        @Override
        public boolean shouldStopParsingAfter(int key, String valStr) {
            // stop parsing if the currently registered feed is not subscribed in the recorded feed
           return key == Symbol.FIELD && fixResource.getMarketsManager().getTradable(valStr) == null;
        }
    };

    private void handleTradingSessionStatus(Map<String, String> fieldsMap) {
        marketDataStarted = true;
        try {
            TradingSessionStatus message = new TradingSessionStatus();
            FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, transportDictionary, dataDictionary);
            parseTradingSessionStatus(message);
        } catch (Exception e) {
            log.error("Could not handle trading session status message", e);
        }
    }

    private void handleSecurityStatus(Map<String, String> fieldsMap) {
        try {
            SecurityStatus message = new SecurityStatus();
            FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, transportDictionary, dataDictionary);

            if (!marketDataStarted) {
                fixResource.getFixDataProcessor().parseSecurityStatus(message);
            } else {
                parseSecurityStatus(message);
            }
        } catch (Exception e) {
            log.error("Could not handle security status message", e);
        }
    }

    private void handleSimFeedTasks() {
        // Blocks the playing thread until the shared paused flag clears, polling with
        // Stuff.zzz(100).
        while (recordingsManagerState.feedState.paused) {
            Stuff.zzz(100);
        }

        long messageNanoseconds = convertToNanosSinceMidnight(this.messageNanoseconds);

        // The clock moves only for positive stamps later than lastTimeNano; repeated or earlier
        // stamps leave it unchanged, but they are still counted.
        if (messageNanoseconds > 0L && messageNanoseconds > recordingsManagerState.feedState.lastTimeNano) {
            // A lastTimeNano of -1 means no message has advanced the clock yet.
            boolean first = recordingsManagerState.feedState.lastTimeNano == -1;
            if (first) {
                // The clock is first set to the recording start while the market time is updated
                // from the header millis, and then moved to this message's time.
                recordingsManagerState.feedState.lastTimeNano = convertToNanosSinceMidnight(this.nanos);
                MarketTimeManager.instance.marketTimeChanged(this.millis);
                recordingsManagerState.feedState.lastTimeNano = messageNanoseconds;
            }

            recordingsManagerState.feedState.advanceFeedTimeAndDispatchMatureEvents(messageNanoseconds);
        }

        recordingsManagerState.msgCount++;
    }

    private void calculateNanosDiff() {
        // Example: header millis of 1 hour after UTC midnight gives 3,600,000 ms, which is
        // 3,600,000,000,000 ns. With header nanos of 5,000,000,000,000, nanosDiff is
        // 1,400,000,000,000. A stamp 2 s after the header nanos then converts to
        // 3,602,000,000,000, which is 1 h 2 s since midnight.
        long midnight = new DateMidnight(millis, DateTimeZone.UTC).getMillis();
        long millisSinceMidnight = millis - midnight;
        long nanosSinceMidnight = TimeUnit.MILLISECONDS.toNanos(millisSinceMidnight);
        nanosDiff = nanos - nanosSinceMidnight;
    }

    private long convertToNanosSinceMidnight(long nanos) {
        // Plain subtraction, so stamps taken before the header's nanos come out lower, and can be
        // negative.
        return nanos - nanosDiff;
    }
}
