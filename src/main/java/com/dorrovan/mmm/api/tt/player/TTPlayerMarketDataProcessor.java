/*
 * Replays a recorded TT market-data file as if it were the live feed. initWithRecording opens the
 * file and reads a 16-byte header of wall-clock millis and a nanosecond counter, and from these
 * derives the offset that maps each record's counter to nanoseconds since local midnight. Each
 * record is an 8-byte counter, a 4-byte length and a body of "@1@"-separated FIX fields, which
 * processMessage turns into snapshot, incremental or security-status messages for the inherited
 * market-data parsing. Playback starts on subscription, either as one timer task looping over the
 * whole file or, when parallel feeds are on, one read-ahead message at a time through the
 * ParallelFeed methods. The reading flag is shared by all of these paths, and clearing it stops
 * playback.
 */
package com.dorrovan.mmm.api.tt.player;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.GroupWrapper;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerMarketDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.parallel.ParallelFeed;
import com.dorrovan.mmm.api.parallel.ParallelFeedManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.tt.marketData.TTMarketDataProcessor;
import com.dorrovan.mmm.api.tt.server.TTSubscriptionServerProperties;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

import quickfix.DataDictionary;
import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MsgType;
import quickfix.fix42.MarketDataIncrementalRefresh;
import quickfix.fix42.MarketDataSnapshotFullRefresh;
import quickfix.fix42.SecurityStatus;

@SuppressWarnings({"LocalVariableOfConcreteClass"})
public class TTPlayerMarketDataProcessor extends TTMarketDataProcessor implements FixPlayerMarketDataProcessor, ParallelFeed
{
    private static final Logger log = Logger.getLogger(TTPlayerMarketDataProcessor.class);

    private DataDictionary dataDictionary;
    private RecordingsManagerState recordingsManagerState;
    private RandomAccessFile recordingMarketDataFile;
    private BufferedByteChannel marketDataChannel;

    // Record layout: every message starts with an 8-byte counter value followed by a 4-byte body
    // length.
    private static final int timestampSize = 8;
    private static final int msgLengthSize = 4;

    // Reusable read buffers; msgBody is sized by the TT server's max buffer size and also holds
    // the 16-byte header during initialisation.
    private ByteBufferWrapper msgTimestamp;
    private ByteBufferWrapper msgLength;
    private ByteBufferWrapper msgBody;

    // True while playback may continue; a short read or read failure clears it, and selectFeed and
    // isOpen report it.
    private boolean reading = false;

    // The message read ahead by readNextMsg and handed to processMessage() in parallel mode; null
    // after a short read.
    private String lastMessage = null;

    // Counter value of the most recently read record, converted by getNanosSinceMidnight.
    private long messageNanoseconds = 0L;

    // Header values: millis is the wall-clock time and nanos the counter reading at the start of
    // the recording; nanosDiff is the counter minus nanoseconds since midnight at that moment.
    private long millis;
    private long nanos;
    private long nanosDiff = 0L;

    @Override
    public void initWithRecording(FixRecording recording, DataDictionary transportDictionary, DataDictionary dataDictionary, RecordingsManagerState recordingsManagerState)
    {
        try
        {
            this.dataDictionary = dataDictionary;
            this.recordingsManagerState = recordingsManagerState;

            recordingMarketDataFile = new RandomAccessFile(recording.marketDataFile, "r");
            reading = true;

            marketDataChannel = new BufferedByteChannel(recordingMarketDataFile.getChannel());

            msgTimestamp = new ByteBufferWrapper(timestampSize);
            msgLength = new ByteBufferWrapper(msgLengthSize);
            msgBody = new ByteBufferWrapper(TTSubscriptionServerProperties.getInstance().getTTServerMaxBufferSize());
            msgBody.bb.clear();
            // Limits the first read to the two 8-byte header longs.
            msgBody.bb.limit(16);

            int size = marketDataChannel.read(msgBody.bb);
            // A short header stops playback before any message is read; reading stays false so
            // selectFeed and isOpen report the feed closed, and auto-play ends as after a recording.
            if (size != 16)
            {
                log.error("Could not read nanoseconds and milliseconds from beginning of file");
                reading = false;
                exitIfAutoPlay();
            }
            else
            {
                // The two longs are read in the buffer's byte order, millis first and then nanos.
                msgBody.bb.flip();
                millis = msgBody.bb.getLong();
                nanos = msgBody.bb.getLong();

                calculateNanosDiff();
            }
        }
        catch (IOException e)
        {
            // Open or read failures are only logged; the caller gets no exception.
            log.error("Failed initializing from recording " + recording.marketDataFile.getAbsolutePath(), e);

        }
    }

    @Override
    public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate)
    {
        // Playback starts only after the inherited subscription has completed.
        super.subscribeForMarketData(fixResource, tradablePredicate);

        startMarketDataMessagesPlayer();
    }

    // Empty overrides, so these hooks send nothing during playback.
    @Override
    protected void sendSecurityStatusMessage(AbstractFixResource fixResource, Tradable tradable)
    {
    }

    @Override
    protected void sendMessage(AbstractFixResource fixResource, List<Tradable> currentTradables)
    {
    }

    private void startMarketDataMessagesPlayer()
    {
        // With parallel feeds off, the whole file is played in one timer task scheduled with zero
        // delay; otherwise the first message is read ahead and this feed is registered with the
        // manager.
        if (ParallelFeedManager.instance().isOff())
        {
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask()
                                                   {
                                                       @Override
                                                       public void onTimer()
                                                       {
                                                           parse();
                                                       }
                                                   }, 0);
        }
        else
        {
            // Reading first sets lastMessage and messageNanoseconds before registration.
            readNextMsg();
            ParallelFeedManager.instance().registerToParallelFeedManager(this);
        }
    }

    @Override
    public boolean selectFeed()
    {
        return reading;
    }

    @Override
    public void processMessage()
    {
        // Processes the read-ahead message, so readNextMsg must have run first.
        processMessage(lastMessage);
    }

    @Override
    public void readNextMsg()
    {
        try
        {
            // After the last record the next call gets a short read, which leaves lastMessage null
            // and reading false.
            lastMessage = handleNextMessage();
        }
        catch (Exception e)
        {
            log.error("Could not read next message", e);
            reading = false;
        }
    }

    @Override
    public void disconnect()
    {
        // Only the first call while reading closes anything; close failures are ignored.
        if (reading)
        {
            reading = false;

            if (marketDataChannel != null)
            {
                try
                {
                    marketDataChannel.close();
                }
                catch (IOException e)
                {
                }
            }

            if (recordingMarketDataFile != null)
            {
                try
                {
                    recordingMarketDataFile.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    @Override
    public boolean isOpen()
    {
        return reading;
    }

    @Override
    public long getNanosSinceMidnight()
    {
        // Maps the recorded counter onto time of day through the header's millis and nanos.
        return convertToNanosSinceMidnight(messageNanoseconds);
    }

    @Override
    public void setLastMessageTime(long lastMessageTime)
    {
        // Writes straight into the shared feed state, which handleSimFeedTasks compares against
        // before advancing time.
        recordingsManagerState.feedState.lastTimeNano = lastMessageTime;
    }

    private void parse()
    {
        reading = true;

        log.info("Starting to listen to TT Market data feed");

        try
        {
            // Each pass reads and processes one record; an exception from either step clears
            // reading and ends the loop, and null results from a short read are skipped.
            while (reading)
            {
                try
                {
                    String message = handleNextMessage();
                    if (message != null)
                    {
                        processMessage(message);
                    }
                }
                catch (Exception e)
                {
                    log.error("Could not read next message", e);
                    reading = false;
                }
            }
        }
        catch (Exception e)
        {
            PlatformUIUtils.reportErrorMsg("TTPlayerMarketData: exception in parse caused it to disconnect", e);
        }
        finally
        {
            // After the loop ends for any reason, the files are closed and, under auto-play, the
            // process exits.
            try
            {
                disconnect();
            }
            catch (Exception e)
            {
                log.error(e,e);
            }
            exitIfAutoPlay();
        }
    }

    private void exitIfAutoPlay()
    {
        // Under auto-play, stops the default recordings manager's CSV output and exits with the OK
        // code's ordinal.
        if (GlobalProperties.getInstance().autoPlay())
        {
            RecordingsManager.getDefaultInstance().stopCSV();
            System.exit(ProcessExecutor.ExitCode.OK.ordinal());
        }
    }

    private String handleNextMessage() throws Exception
    {
        // Clearing and limiting each buffer makes each read cover exactly one field; any count
        // other than the field size ends playback.
        msgTimestamp.bb.clear();
        msgTimestamp.bb.limit(timestampSize);
        int size = marketDataChannel.read(msgTimestamp.bb);
        // A short read (the end of the recording) clears reading and gives no message.
        if (size != timestampSize)
        {
            log.error("Could not read message timestamp");
            reading = false;
            return null;
        }
        msgTimestamp.bb.flip();
        messageNanoseconds = msgTimestamp.bb.getLong();

        msgLength.bb.clear();
        msgLength.bb.limit(msgLengthSize);
        size = marketDataChannel.read(msgLength.bb);
        if (size != msgLengthSize)
        {
            log.error("Could not read message size");
            reading = false;
            return null;
        }
        msgLength.bb.flip();
        int msgSize = msgLength.bb.getInt();

        msgBody.bb.clear();
        // A length beyond msgBody's capacity, or a negative one, makes limit throw, which the
        // callers handle as a failed read.
        msgBody.bb.limit(msgSize);
        size = marketDataChannel.read(msgBody.bb);
        if (size != msgSize)
        {
            log.error("Could not read message body");
            reading = false;
            return null;
        }
        msgBody.bb.flip();

        // Decodes the first msgSize bytes of the wrapper's array with the platform default
        // charset.
        return new String(msgBody.ba, 0, msgSize);
    }

    public void processMessage(String messageStr)
    {
        // Pausing and clock advance happen before parsing, so market time reaches a message's
        // timestamp before its data is applied.
        handleSimFeedTasks();

        // The body is split on "@1@" into tag-to-value strings; only tag 35 selects the handler,
        // and other message types are dropped.
        Map<String, String> fieldsMap = SerializationHelper.createMapFromMessage(messageStr, "@1@");

        String msgType = fieldsMap.get(String.valueOf(MsgType.FIELD));

        if (msgType.equals(MsgType.MARKET_DATA_SNAPSHOT_FULL_REFRESH))
        {
            handleMarketFullRefresh(fieldsMap);
        }
        else if (msgType.equals(MsgType.MARKET_DATA_INCREMENTAL_REFRESH))
        {
            handleMarketIncrementalRefresh(fieldsMap);
        }
        else if (msgType.equals(MsgType.SECURITY_STATUS))
        {
            handleSecurityStatus(fieldsMap);
        }
    }

    // Passed to fillMessageFromMap for market-data messages; it asks to stop parsing right after a
    // tag 48 value for which the markets manager holds no tradable.
    private final FixMessageSerializationHelper.ParseStopper symbolNotMatchingStopper = new FixMessageSerializationHelper.ParseStopper()
    {
        @Override
        public boolean shouldStopParsingAfter(int key, String valStr)
        {
            return key == 48 && fixResource.getMarketsManager().getTradable(valStr) == null;
        }
    };

    private void handleMarketFullRefresh(Map<String, String> fieldsMap)
    {
        try
        {
            MarketDataSnapshotFullRefresh message = new MarketDataSnapshotFullRefresh();
            FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, dataDictionary, symbolNotMatchingStopper);

            parseMarketData(message);
        }
        catch (Exception e)
        {
            log.error("Could not handle market full refresh message", e);
        }
    }

    private void handleMarketIncrementalRefresh(Map<String, String> fieldsMap)
    {
        try
        {
            MarketDataIncrementalRefresh message = new MarketDataIncrementalRefresh();
            FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, dataDictionary, symbolNotMatchingStopper);

            parseMarketData(message);
        }
        catch (Exception e)
        {
            log.error("Could not handle market incremental refresh message", e);
        }
    }

    private void handleSecurityStatus(Map<String, String> fieldsMap)
    {
        try
        {
            SecurityStatus message = new SecurityStatus();
            // Security status messages are filled without the stopper, so all their fields are
            // parsed.
            FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, dataDictionary);

            parseSecurityStatus(message);
        }
        catch (Exception e)
        {
            log.error("Could not handle security status message", e);
        }
    }

    @Override
    protected boolean alertOnUnknownTradable()
    {
        // Unknown tradables in a recording raise no alert.
        return false;
    }

    @Override
    protected boolean validateGroup(GroupWrapper group, Message message)
    {
        try
        {
            // Reads the first repeating group into the wrapper; the group passes only if its
            // tradable resolves, and a missing group rejects it.
            message.getGroup(1, group.getGroup());
            return group.getTradable() != null;
        }
        catch (FieldNotFound fieldNotFound)
        {
            return false;
        }
    }

    @Override
    protected boolean validateTradable(Tradable tradable)
    {
        return tradable != null;
    }

    private void handleSimFeedTasks()
    {
        // Blocks the playing thread while the feed state is paused, calling Stuff.zzz(100) on each
        // pass.
        while (recordingsManagerState.feedState.paused)
        {
            Stuff.zzz(100);
        }

        long nanosSinceMidnight = getNanosSinceMidnight();

        // Only moves the simulated clock forward. A lastTimeNano of -1 marks the first advance,
        // which first sets market time from the header millis at the header's time of day.
        if (nanosSinceMidnight > 0 && nanosSinceMidnight > recordingsManagerState.feedState.lastTimeNano)
        {
            if (recordingsManagerState.feedState.lastTimeNano == -1L)
            {
                recordingsManagerState.feedState.lastTimeNano = convertToNanosSinceMidnight(nanos);
                MarketTimeManager.instance.marketTimeChanged(millis);
            }

            recordingsManagerState.feedState.advanceFeedTimeAndDispatchMatureEvents(nanosSinceMidnight);
        }

        // Counts every message, including those that did not move the clock.
        recordingsManagerState.msgCount++;
    }

    private void calculateNanosDiff()
    {
        // DateMidnight uses the default time zone. Example: header millis at 09:30:00.000 local is
        // 34,200,000 ms past midnight, or 34,200,000,000,000 ns; with nanos 50,000,000,000,000 the
        // diff is 15,800,000,000,000, so a record counter of 50,000,001,000,000 maps to
        // 34,200,001,000,000 ns, one millisecond after 09:30.
        long midnight = new DateMidnight(millis).getMillis();
        long millisSinceMidnight = millis - midnight;
        long nanosSinceMidnight = TimeUnit.MILLISECONDS.toNanos(millisSinceMidnight);

        nanosDiff = nanos - nanosSinceMidnight;
    }

    private long convertToNanosSinceMidnight(long nanos)
    {
        // Counters up to nanosDiff give non-positive results, which handleSimFeedTasks never uses
        // to move the clock.
        return nanos - nanosDiff;
    }
}
