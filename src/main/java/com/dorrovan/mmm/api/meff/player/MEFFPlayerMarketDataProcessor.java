/*
 * Replays recorded MEFF market data from a binary file. The file opens with a 16-byte header: a
 * millisecond wall-clock time, then a nanosecond clock reading taken at the same instant. From
 * these an offset is derived that turns each record's nanosecond stamp into nanoseconds since UTC
 * midnight. Each record is an 8-byte stamp, a 4-byte body length and the body text, which is split
 * into fields, rebuilt as a FIX message and routed by type to the inherited parsers. Playback runs
 * as one loop on the global timer or, when the parallel feed manager is on, record by record as
 * that manager calls selectFeed, processMessage and readNextMsg.
 */
package com.dorrovan.mmm.api.meff.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerMarketDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.meff.fixdata.MEFFFixDataProcessor;
import com.dorrovan.mmm.api.meff.marketdata.MEFFMarketDataProcessor;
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
import quickfix.field.SendingTime;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.SecurityStatus;
import quickfix.fix50.TradingSessionStatus;

public class MEFFPlayerMarketDataProcessor extends MEFFMarketDataProcessor implements FixPlayerMarketDataProcessor, ParallelFeed {
    private static final Logger log = Logger.getLogger(MEFFPlayerMarketDataProcessor.class);

    /**
     * These are set by initWithRecording, which must run before subscription, because every decode
     * and time update uses them.
     */
    private DataDictionary dataDictionary;
    private DataDictionary transportDictionary;
    private RecordingsManagerState s;

    private RandomAccessFile recordingMarketDataFile;
    private BufferedByteChannel marketDataChannel;

    /**
     * A body length above maxBufferSize exceeds the body buffer's capacity, so setting the limit
     * throws, and the callers treat that as the end of reading.
     */
    private static final int timestampSize = 8;
    private static final int msgLengthSize = 4;
    private static final int maxBufferSize = 200000;

    private ByteBufferWrapper msgTimestamp;
    private ByteBufferWrapper msgLength;
    private ByteBufferWrapper msgBody;
    /**
     * True while records can be read; cleared on a header, read or decode failure and by
     * disconnect, and reported by selectFeed and isOpen.
     */
    private boolean reading = false;
    /**
     * Stamp of the most recently read record, still in the recorder's raw nanosecond clock.
     */
    private long messageNanoseconds = 0;
    private long millis;
    private long nanos;
    /**
     * Raw nanosecond reading minus nanoseconds since UTC midnight at the header instant;
     * subtracting it maps raw stamps to time of day.
     */
    private long nanosDiff = 0;

    @Override
    public void initWithRecording(FixRecording recording, DataDictionary transportDictionary,
                                  DataDictionary dataDictionary, RecordingsManagerState s) {
        try {
            this.dataDictionary = dataDictionary;
            this.transportDictionary = transportDictionary;
            this.s = s;

            recordingMarketDataFile = new RandomAccessFile(recording.marketDataFile, "r");
            reading = true;
            marketDataChannel = new BufferedByteChannel(recordingMarketDataFile.getChannel());

            msgTimestamp = new ByteBufferWrapper(timestampSize);
            msgLength = new ByteBufferWrapper(msgLengthSize);
            msgBody = new ByteBufferWrapper(maxBufferSize);

            // the file starts with the recording's milliseconds followed by its nanoseconds
            msgBody.bb.clear();
            // Limiting to 16 bytes makes this read consume only the header, leaving the channel at
            // the first record.
            msgBody.bb.limit(2 * timestampSize);

            int size = marketDataChannel.read(msgBody.bb);
            // On a short header nanosDiff stays 0, so later stamps would pass through unconverted.
            if (size != 2 * timestampSize) {
                log.error("Could not read nanoseconds and milliseconds from beginning of file");
                reading = false;
            } else {
                msgBody.bb.flip();
                millis = msgBody.bb.getLong();
                nanos = msgBody.bb.getLong();
                calculateNanosDiff();
            }
        } catch (IOException e) {
            // If opening succeeded and the header read threw, reading stays true with partially
            // set fields.
            log.error("Failed initializing from recording " + recording.marketDataFile.getAbsolutePath(), e);
        }
    }

    @Override
    public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
        this.fixResource = fixResource;
        // The cast requires the resource's fix data processor to be a MEFF one.
        this.fixDataProcessor = (MEFFFixDataProcessor) fixResource.getFixDataProcessor();
        startMarketDataMessagesPlayer();
    }

    private void startMarketDataMessagesPlayer() {
        // When the manager is off, parse plays the whole file on the timer. Otherwise the first
        // record is read ahead so the manager can see its time before asking for processMessage.
        if (ParallelFeedManager.instance().isOff()) {
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    MEFFPlayerMarketDataProcessor.this.parse();
                }
            }, 0);
        } else {
            readNextMsg();
            ParallelFeedManager.instance().registerToParallelFeedManager(this);
        }
    }

    @Override
    protected void sendMarketDataRequest(AbstractFixResource fixResource, Tradable tradable) {
    }

    /**
     * Record read ahead by readNextMsg and consumed by processMessage(); the manager alternates
     * the two calls.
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
    public void setLastMessageTime(long lastMessageTime) {
        // The manager's time is written straight into the shared feed state used by
        // handleSimFeedTasks.
        s.feedState.lastTimeNano = lastMessageTime;
    }

    @Override
    public void disconnect() {
        // Nulling the file after closing makes repeat calls do nothing; close errors are ignored.
        if (recordingMarketDataFile != null) {
            reading = false;
            if (marketDataChannel != null) {
                try {
                    marketDataChannel.close();
                } catch (IOException e) {
                }
            }
            if (recordingMarketDataFile != null) {
                try {
                    recordingMarketDataFile.close();
                } catch (IOException e) {
                }
                recordingMarketDataFile = null;
            }
        }
    }

    @Override
    public boolean isOpen() {
        return reading;
    }

    @Override
    public long getNanosSinceMidnight() {
        return convertToNanosSinceMidnight(messageNanoseconds);
    }

    private void parse() {
        // The loop ends once reading is cleared, either by a short read inside handleNextMessage
        // or by an exception.
        reading = true;
        log.info("Starting to listen to MEFF Market data feed");
        try {
            while (reading) {
                try {
                    processMessage(handleNextMessage());
                } catch (Exception e) {
                    log.error("Could not read next message", e);
                    reading = false;
                }
            }
        } catch (Exception e) {
            PlatformUIUtils.reportErrorMsg("MEFFPlayerMarketData: exception in parse caused it to disconnect", e);
        } finally {
            // Closing always follows the loop, and with autoPlay set the process exits using the
            // ordinal of ExitCode.OK as its status.
            try {
                disconnect();
            } catch (Exception e) {
                log.error(e, e);
            }
            if (GlobalProperties.getInstance().autoPlay()) {
                System.exit(ProcessExecutor.ExitCode.OK.ordinal());
            }
        }
    }

    private String handleNextMessage() throws Exception {
        // Clearing and limiting to 8 bytes makes the read take exactly one stamp from the channel.
        msgTimestamp.bb.clear();
        msgTimestamp.bb.limit(timestampSize);
        int size = marketDataChannel.read(msgTimestamp.bb);
        if (size != timestampSize) {
            log.error("Could not read message timestamp");
            reading = false;
        }
        // After a short read getLong throws and is only logged, so messageNanoseconds keeps the
        // previous record's value.
        msgTimestamp.bb.flip();
        try {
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
        // msgSize decides how many body bytes are read and how many bytes of the backing array
        // become the string.
        int msgSize = msgLength.bb.getInt();

        msgBody.bb.clear();
        msgBody.bb.limit(msgSize);
        size = marketDataChannel.read(msgBody.bb);
        if (size != msgSize) {
            log.error("Could not read message body");
            reading = false;
        }
        msgBody.bb.flip();

        // The body is decoded from the first msgSize bytes of msgBody.ba with the platform default
        // charset.
        return new String(msgBody.ba, 0, msgSize);
    }

    public void processMessage(String messageStr) {
        // Pausing and the clock advance happen before decoding, so events due up to this record's
        // time fire before the record is parsed.
        handleSimFeedTasks();

        // Fields are separated by "@1@" and keyed by tag number as text, for example "35" for
        // MsgType and "52" for SendingTime.
        Map<String, String> fieldsMap = SerializationHelper.createMapFromMessage(messageStr, "@1@");
        String sendingTime = fieldsMap.get(String.valueOf(SendingTime.FIELD));
        if (sendingTime.length() == 17) {
            fieldsMap.put(String.valueOf(SendingTime.FIELD), sendingTime);
        }

        String msgType = fieldsMap.get(String.valueOf(MsgType.FIELD));
        // Types other than these three are logged and dropped.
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
     * Set by the first full refresh or trading session status. Until then, security status
     * messages also reach the fix data processor, so early phases update the reference data as
     * well.
     */
    boolean marketDataStarted = false;
    private void handleMarketFullRefresh(Map<String, String> fieldsMap) {
        marketDataStarted = true;
        try {
            MarketDataSnapshotFullRefresh message = new MarketDataSnapshotFullRefresh();
            FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, transportDictionary, dataDictionary);

            parseMarketData(message);
        } catch (Exception e) {
            log.error("Could not handle market full refresh message", e);
        }
    }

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

            parseSecurityStatus(message);

            if (!marketDataStarted)
                fixResource.getFixDataProcessor().parseSecurityStatus(message);
        } catch (Exception e) {
            log.error("Could not handle security status message", e);
        }
    }

    /**
     * For example, offsetNano 123456789 is padded to "000000000123456789", and taking the
     * characters from nine to six before the end gives ".123".
     */
    private String getMilliOffset(long offsetNano) {
        String offsetNanoStr = "000000000" + offsetNano;
        return "." + offsetNanoStr.substring(offsetNanoStr.length() - 9, (offsetNanoStr.length() - 6));
    }

    private void handleSimFeedTasks() {
        // Playback holds here while the shared state is paused, re-checking after each
        // Stuff.zzz(100).
        while (s.feedState.paused)
            Stuff.zzz(100);

        long messageNanoseconds = convertToNanosSinceMidnight(this.messageNanoseconds);

        // Only positive, strictly later times move the clock. Records with equal or earlier times
        // are still dispatched, and msgCount counts every record.
        if (messageNanoseconds > 0 && messageNanoseconds > s.feedState.lastTimeNano) {
            // A lastTimeNano of -1 means no record has moved the clock yet. On that first record,
            // marketTimeChanged runs while lastTimeNano holds the header's time of day, and then
            // lastTimeNano is set to the record time before the advance.
            boolean first = s.feedState.lastTimeNano == -1;

            if (first) {
                s.feedState.lastTimeNano = convertToNanosSinceMidnight(nanos);
                MarketTimeManager.instance.marketTimeChanged(millis);
                s.feedState.lastTimeNano = messageNanoseconds;
            }

            s.feedState.advanceFeedTimeAndDispatchMatureEvents(messageNanoseconds);
        }

        s.msgCount++;
    }

    private void calculateNanosDiff() {
        // For example, header millis at 09:00:00.250 UTC give 32,400,250 ms since midnight, or
        // 32,400,250,000,000 ns. A record stamped 1,000,000 ns after the header's nanos then
        // converts to 32,400,251,000,000, which is 09:00:00.251.
        long midnight = new DateMidnight(millis, DateTimeZone.UTC).getMillis();
        long millisSinceMidnight = millis - midnight;
        long nanosSinceMidnight = TimeUnit.MILLISECONDS.toNanos(millisSinceMidnight);

        nanosDiff = nanos - nanosSinceMidnight;
    }

    private long convertToNanosSinceMidnight(long nanos) {
        return nanos - nanosDiff;
    }
}
