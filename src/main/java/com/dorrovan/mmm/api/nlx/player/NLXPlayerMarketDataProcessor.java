/*
 * Replays a binary market-data recording into the NLX market data handling, pacing a simulated
 * clock from the timestamp stored with each message. initWithRecording opens the file and reads
 * its 16-byte header, then subscribeForMarketData starts playback in one of two modes. With the
 * parallel feed off, a timer task runs parse, which reads and processes messages until reading
 * turns false and then disconnects. With it on, one message is read ahead and the instance
 * registers with ParallelFeedManager, which drives it through selectFeed, processMessage and
 * readNextMsg. Every message passes through handleSimFeedTasks before it is decoded by type and
 * handed to the inherited parsers.
 */
package com.dorrovan.mmm.api.nlx.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerMarketDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.nlx.marketdata.NLXMarketDataProcessor;
import com.dorrovan.mmm.api.parallel.ParallelFeed;
import com.dorrovan.mmm.api.parallel.ParallelFeedManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.research.database.preBulk.MarketDataDBPreBulkWriter;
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
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import quickfix.DataDictionary;
import quickfix.field.MsgType;
import quickfix.fix50.MarketDataIncrementalRefresh;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.SecurityStatus;

public class NLXPlayerMarketDataProcessor extends NLXMarketDataProcessor implements FixPlayerMarketDataProcessor, ParallelFeed {

    /**
     * These fields are static, so every instance shares them. readNextMsg sets them once, from the
     * first message it reads, and nothing resets them; in the timer-driven path both stay -1.
     */
    private static long startUpNanoTime = -1;
    private static long firstNanoTime = -1;

    private final static Logger log = Logger.getLogger(NLXPlayerMarketDataProcessor.class);

    private DataDictionary transportDictionary;
    private DataDictionary dataDictionary;
    private RecordingsManagerState s;
    private RandomAccessFile recordingMarketDataFile;
    private BufferedByteChannel marketDataChannel;

    /**
     * After the header, each record is an 8-byte recorded nanosecond timestamp, then a 4-byte body
     * length, then the body bytes.
     */
    private static final int timestampSize = 8; // long (nanos)
    private static final int msgLengthSize = 4; // int
    private ByteBufferWrapper msgTimestamp;
    private ByteBufferWrapper msgLength;
    private ByteBufferWrapper msgBody;
    /**
     * Cleared by a short header, by any failed read and by disconnect; it ends the parse loop and
     * makes selectFeed and isOpen report false.
     */
    private boolean reading = false;
    private long messageNanoseconds = 0L;
    /**
     * Header values: millis is sent to MarketTimeManager when simulated time first advances; nanos
     * is read but not used in this class.
     */
    private long millis;
    private long nanos;

    @Override
    public void initWithRecording(FixRecording recording, DataDictionary transportDictionary, DataDictionary dataDictionary,
            RecordingsManagerState s) {
        try {
            this.transportDictionary = transportDictionary;
            this.dataDictionary = dataDictionary;
            this.s = s;
            // An IOException here, such as a missing file, is swallowed by the catch below,
            // leaving reading in whatever state it had reached.
            recordingMarketDataFile = new RandomAccessFile(recording.marketDataFile, "r");
            reading = true;
            marketDataChannel = new BufferedByteChannel(recordingMarketDataFile.getChannel());

            msgTimestamp = new ByteBufferWrapper(timestampSize);
            msgLength = new ByteBufferWrapper(msgLengthSize);
            // The body buffer holds 20000 bytes and is borrowed here to read the header's two
            // longs before any message is read.
            msgBody = new ByteBufferWrapper(20000);
            msgBody.bb.clear();
            msgBody.bb.limit(16);
            int size = marketDataChannel.read(msgBody.bb);
            if (size != 16) {
                log.error("Could not read nanoseconds and milliseconds from beginning of file");
                // After a short header the instance stays usable only for disconnect, which still
                // closes the file.
                reading = false;
            }
            else {
                msgBody.bb.flip();
                millis = msgBody.bb.getLong();
                nanos = msgBody.bb.getLong();
            }
        }
        catch (IOException e) {
        }
    }

    @Override
    public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
        super.subscribeForMarketData(fixResource, tradablePredicate);
        // Playback starts only after the superclass has handled the subscription.
        startMarketDataMessagesPlayer();
    }

    @Override
    protected void sendApplicationMessageRequest(AbstractFixResource fixResource) {
    }

    @Override
    protected long decideOnTradeApplicationSequence() {
        return 1L;
    }

    private void startMarketDataMessagesPlayer() {
        // If a bulk writer exists, waits in 100 ms steps until it is connected, so playback never
        // starts before then.
        if (MarketDataDBPreBulkWriter.hasInstance()) {
            while (!MarketDataDBPreBulkWriter.getInstance().isConnected()) {
                Stuff.zzz(100);
            }
        }
        if (ParallelFeedManager.instance().isOff()) {
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    parse();
                }
            }, 0);
        }
        else {
            // Reads one message ahead, so lastMessage and the timing statics are ready before the
            // manager first asks for a message.
            readNextMsg();
            ParallelFeedManager.instance().registerToParallelFeedManager(this);
        }
    }

    /**
     * The message read ahead by readNextMsg and consumed by processMessage() in the parallel path.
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
            // Any failure, including running out of data, stops the feed by clearing reading.
            lastMessage = handleNextMessage();
            if (startUpNanoTime == -1) {
                // Takes the 21 characters after the FIX SendingTime tag (52), which matches the
                // 21-character pattern yyyyMMdd-HH:mm:ss.SSS.
                String startTime = lastMessage.substring(lastMessage.indexOf("@52=") + 4, lastMessage.indexOf("@52=") + 25);
                DateTime date = new DateTime(DateUtils.stringToDate("yyyyMMdd-HH:mm:ss.SSS", startTime, TimeZone
                        .getTimeZone("GMT")), DateTimeZone.UTC);
                // For example, a sending time of 09:30:00.000 GMT gives 34,200,000 ms of day, so
                // startUpNanoTime becomes 34,200,000,000,000.
                startUpNanoTime = (long)(date.getMillisOfDay() * 1e6);
                firstNanoTime = messageNanoseconds;
            }
        }
        catch (Exception e) {
            log.error("Could not read next message", e);
            reading = false;
        }
    }

    @Override
    public void setLastMessageTime(long lastMessageTime) {
        // Stored in the shared feed state and compared against in handleSimFeedTasks.
        s.feedState.lastTimeNano = lastMessageTime;
    }

    @Override
    public void disconnect() {
        if (recordingMarketDataFile != null) {
            reading = false;
            if (marketDataChannel != null) {
                try {
                    marketDataChannel.close();
                }
                catch (IOException e) {
                }
            }
            if (recordingMarketDataFile != null) {
                try {
                    recordingMarketDataFile.close();
                }
                catch (IOException e) {
                }
                // Nulling the file makes a repeated call do nothing.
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
        // Maps recorded timestamps onto time of day as the offset from the first message plus that
        // message's sending time. With startUpNanoTime at 34,200,000,000,000 and a message
        // recorded 2,000,000,000 ns after the first, the result is 34,202,000,000,000, which is
        // 09:30:02. While both statics are -1, the result equals the recorded timestamp.
        return (messageNanoseconds - firstNanoTime) + startUpNanoTime;
    }

    private void parse() {
        reading = true;
        log.info("Starting to listen to NLX Market data feed");
        try {
            // The inner catch ends the loop on the first failed read or message, and the finally
            // block then disconnects.
            while (reading) {
                try {
                    processMessage(handleNextMessage());
                }
                catch (Exception e) {
                    log.error("Could not read next message", e);
                    reading = false;
                }
            }
        }
        catch (Exception e) {
            PlatformUIUtils.reportErrorMsg("NLXPlayerMarketData: exception in parse caused it to disconnect", e);
        }
        finally {
            try {
                disconnect();
            }
            catch (Exception e) {
                log.error(e, e);
            }
            // In auto-play mode the whole process exits with the OK code once playback ends.
            if (GlobalProperties.getInstance().autoPlay()) {
                System.exit(ProcessExecutor.ExitCode.OK.ordinal());
            }
        }
    }

    private String handleNextMessage() throws Exception {
        // Calling clear and then limit makes each read fill exactly the wanted byte count; flip
        // then exposes those bytes for getLong or getInt.
        msgTimestamp.bb.clear();
        msgTimestamp.bb.limit(timestampSize);
        int size = marketDataChannel.read(msgTimestamp.bb);
        if (size != timestampSize) {
            log.error("Could not read message timestamp");
            reading = false;
        }
        msgTimestamp.bb.flip();
        messageNanoseconds = msgTimestamp.bb.getLong();

        msgLength.bb.clear();
        msgLength.bb.limit(msgLengthSize);
        size = marketDataChannel.read(msgLength.bb);
        if (size != msgLengthSize) {
            log.error("Could not read message size");
            reading = false;
        }
        msgLength.bb.flip();
        int msgSize = msgLength.bb.getInt();

        msgBody.bb.clear();
        // A length above the 20000-byte capacity makes limit throw, and the callers catch this and
        // stop playback.
        msgBody.bb.limit(msgSize);
        size = marketDataChannel.read(msgBody.bb);
        if (size != msgSize) {
            log.error("Could not read message body. Expecting " + msgSize + " but found " + size);
            reading = false;
        }
        msgBody.bb.flip();
        // Decodes from the backing array using the platform default charset.
        return new String(msgBody.ba, 0, msgSize);
    }

    public void processMessage(String messageStr) {
        // Time is advanced and due events are dispatched before the message itself is applied.
        handleSimFeedTasks();
        Map<String, String> fieldsMap = SerializationHelper.createMapFromMessage(messageStr, "@1@");
        String msgType = fieldsMap.get(String.valueOf(MsgType.FIELD));
        if (msgType.equals(MsgType.MARKET_DATA_SNAPSHOT_FULL_REFRESH)) {
            handleMarketFullRefresh(fieldsMap);
        }
        else if (msgType.equals(MsgType.MARKET_DATA_INCREMENTAL_REFRESH)) {
            handleMarketIncrementalRefresh(fieldsMap);
        }
        else if (msgType.equals(MsgType.SECURITY_STATUS)) {
            handleSecurityStatus(fieldsMap);
        }
        else {
            // Other message types are logged and skipped.
            log.error("Unexpected message type received: " + msgType);
        }
    }

    private void handleMarketFullRefresh(Map<String, String> fieldsMap) {
        try {
            MarketDataSnapshotFullRefresh message = new MarketDataSnapshotFullRefresh();
            FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, transportDictionary, dataDictionary);
            parseMarketData(message);
        }
        catch (Exception e) {
            log.error("Could not handle market full refresh message", e);
        }
    }

    private void handleMarketIncrementalRefresh(Map<String, String> fieldsMap) {
        try {
            MarketDataIncrementalRefresh message = new MarketDataIncrementalRefresh();
            FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, transportDictionary, dataDictionary);
            parseMarketData(message);
        }
        catch (Exception e) {
            log.error("Could not handle market incremental refresh message", e);
        }
    }

    private void handleSecurityStatus(Map<String, String> fieldsMap) {
        try {
            SecurityStatus message = new SecurityStatus();
            FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, transportDictionary, dataDictionary);
            parseSecurityStatus(message);
        }
        catch (Exception e) {
            log.error("Could not handle security status message", e);
        }
    }

    private void handleSimFeedTasks() {
        // Blocks the playing thread while the feed is paused, polling every 100 ms.
        while (s.feedState.paused) {
            Stuff.zzz(100);
        }
        long nanosSinceMidnight = getNanosSinceMidnight();
        // Time only moves forward: a non-positive time, or one not after lastTimeNano, leaves the
        // clock alone. The first advance, when lastTimeNano is still -1, also sets market time
        // from the header millis.
        if ((nanosSinceMidnight > 0) && (nanosSinceMidnight > s.feedState.lastTimeNano)) {
            if (s.feedState.lastTimeNano == -1) {
                MarketTimeManager.instance.marketTimeChanged(millis);
            }
            s.feedState.advanceFeedTimeAndDispatchMatureEvents(nanosSinceMidnight);
        }
        // Counted for every message, whether or not time advanced.
        s.msgCount++;
    }
}
