/*
 * Replays a recorded feed as if it were a live client feed. start opens the recording's main file
 * as a buffered read channel, marks the feed logged in, publishes the start timestamp from the
 * timestamp file and notifies the connection listeners on a new thread. Each header read first
 * takes an 8-byte nano time and advances the shared RecordingsManagerState feed clock; the parsed
 * message is held until processMessage hands it to handleMsg. Queries are answered from the
 * queries and query-replies files, and subscribing only starts playback once, through the feed
 * handler or the parallel feed manager.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed.player;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.util.feed.BufferedByteChannel;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandler;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDClientFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDSubscribedDataParser;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDToken;
import com.dorrovan.mmm.api.parallel.ParallelFeed;
import com.dorrovan.mmm.api.parallel.ParallelFeedManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.history.RecordingsFilePositionHolder;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.TimeZone;

public class IDPlayerFeed extends IDClientFeed<ReadableByteChannel> implements RecordingsFilePositionHolder, ParallelFeed {

    /**
     * Feed handler told to listen when playback starts or restarts.
     */
    private final IDFeedHandler fh;
    /**
     * Stays false until the first start; later starts only resume listening and do not notify
     * listeners again.
     */
    private boolean loggedIn = false;
    private ConnectionListener[] connListeners;

    private IDRecording recording;
    /**
     * Shared playback state: paused flag, feed clock and message count.
     */
    private RecordingsManagerState s;
    /**
     * Guards the one-time start of playback in the subscribe methods.
     */
    private boolean subscribed = false;
    private RandomAccessFile recFile;

    /**
     * Byte offset in the main file to reopen at; 0 makes shiftFilePointer do nothing.
     */
    private long lastValidBytesPointer = 0l;

    //recording specific
    private ByteBufferWrapper msgHeader = new ByteBufferWrapper(8);
    /**
     * Reused for every message body read from the main file.
     */
    private ByteBufferWrapper msgBody = new ByteBufferWrapper(4096);
    /**
     * Message read ahead by readNextMsg and consumed by processMessage.
     */
    private IDMessage nextMessage;
    private long messageTimeNano;
    /**
     * Both stay -1 until publishInitTimestampBeacon runs after a message time is known.
     */
    private long startUpNanoTime = -1, firstNanoTime = -1;


    public IDPlayerFeed(IDSubscribedDataParser parser, IDFeedHandler fh) {
        // No channel yet; start creates it from the recording.
        super(null, parser);
        this.fh = fh;
    }


    /**
     * Playback begins only through start, and a finished recording is never reopened by
     * reconnecting.
     */
    @Override
    public boolean autoInit() {
        return false;
    }

    @Override
    public boolean shouldReconnect() {
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Only stores the listeners; the thread in start loops over them, so connect must be called
     * before the first start.
     */
    @Override
    public void connect(ConnectionListener... listeners) throws IOException {
        connListeners = listeners;
    }

    public void start(IDRecording recording, RecordingsManagerState s) throws FileNotFoundException {
        this.recording = recording;
        this.s = s;
        // The read channel must exist before anything else; on the first start messageTimeNano is
        // still 0, so the beacon at 91 only sets market time and leaves the nano offsets for the
        // first header.
        createNewChannel();
        if (loggedIn)
            fh.listen();
        else {
            loggedIn = true;
            publishInitTimestampBeacon();
            // Listeners run on their own thread so start does not wait for them; one listener's
            // exception is logged and the rest still run.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionListener listener : connListeners) {
                        try {
                            listener.connected();
                        } catch (Exception ex) {
                            log.error(ex, ex);
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public boolean selectFeed() {
        return reading;
    }

    @Override
    public void processMessage() {
        handleMsg(nextMessage);
    }

    @Override
    public void readNextMsg() {
        try {
            readNextMsgHeader(readChannel, msgHeader.bb);
            msgHeader.bb.flip();
            // Absolute getInt ignores the position, so the body size is the int in bytes 2 to 5 of
            // the header.
            int msgSize = msgHeader.bb.getInt(2);
            nextMessage = parseMsgBody(readChannel, msgBody, msgSize);
            if (nextMessage == null) {
                log.error("Null message, stop reading");
                reading = false;
            }
        } catch (IOException e) {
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
        // Maps recorded time onto the start timestamp: with firstNanoTime 1,000, startUpNanoTime
        // 5,000,000 and a message at 1,500 it gives 5,000,500; while both are -1 it returns
        // messageTimeNano unchanged.
        return (messageTimeNano - firstNanoTime + startUpNanoTime);
    }

    @Override
    public void setLastMessageTime(long lastMessageTime) {
        // readNextMsgHeader treats -1 here as meaning no message has been read yet.
        this.s.feedState.lastTimeNano = lastMessageTime;
    }

    private void createNewChannel() {
        // Opens the main file read-only from its start; channel and readChannel are the same
        // object, and I/O failures become RuntimeException.
        try {
            recFile = new RandomAccessFile(recording.mainFile, "r");
            channel = new BufferedByteChannel(recFile.getChannel());
            readChannel = channel;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void createNewChannelFromPointer(long position) {
        try {
            recFile = new RandomAccessFile(recording.mainFile, "r");
            // A FileChannel from a RandomAccessFile shares its position, so reading starts at the
            // seeked offset.
            recFile.seek(position);
            channel = new BufferedByteChannel(recFile.getChannel());
            readChannel = channel;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void queryWildCard(String source, String symbolRegExp, IDQueryReplyListener replyListener, IDFeed.FeedType feedType) throws IOException {
        // Source and symbol must match a recorded query exactly; if not, one retry replaces each
        // double backslash in the symbol with a single one, and the feed type is not used.
        int queryTag = findQueryTagInQueriesFile(source, symbolRegExp);
        if (queryTag < 0 && symbolRegExp.contains("\\\\")) { //test for a 2nd attempt
            symbolRegExp = symbolRegExp.replace("\\\\", "\\");
            queryTag = findQueryTagInQueriesFile(source, symbolRegExp);
        }
        if (queryTag < 0)
            throw new PlatformException("Could not find fixed data for query : " +
                    "src=" + source + ", symbol=" + symbolRegExp);

        dispatchMatchingQueryReplies(queryTag, replyListener);
    }

    @Override
    public void querySnap(String source, String symbol, IDQueryReplyListener replyListener, IDFeed.FeedType feedType) throws IOException {
        // Snapshot and depth queries always throw in playback.
        throw new PlatformException("'querySnap'  is Unsupported by the IDPlayerFeed currently.");
    }

    @Override
    public void queryDepth(String source, String symbol, IDQueryReplyListener replyListener, IDFeed.FeedType feedType) throws IOException {
        throw new PlatformException("'depthSnap'  is Unsupported by the IDPlayerFeed currently.");
    }

    @Override
    public void snapAndSubscribe(String source, String symbol, IDFeed.FeedType feedType) throws IOException {
        // Source and symbol are ignored: the first subscription of any kind starts replaying the
        // whole recording.
        if (!subscribed) {
            subscribed = true;
            //'Subscribe' is performed in a different way in the Player FH
            fh.listen();
        }
    }

    @Override
    public void queryDepthAndSubscribe(String source, String symbol, IDFeed.FeedType feedType) throws IOException {
        if (!subscribed) {
            subscribed = true;
            //'Subscribe' is performed in a different way in the Player FH
            fh.listen();
        }
    }

    @Override
    public void subscribe(String source, String symbol, IDFeed.FeedType feedType) throws IOException {
        if (!subscribed) {
            subscribed = true;
            //'Subscribe' is performed in a different way in the Player FH
            if (ParallelFeedManager.instance().isOff())
                fh.listen();
            else {
                // Reads ahead so a message is already held in nextMessage when the feed is
                // registered.
                readNextMsg();
                ParallelFeedManager.instance().registerToParallelFeedManager(this);
            }
        } //else do nothing
    }

    @Override
    public void setFilePointer(long position) {
        // Only records the offset; shiftFilePointer applies it by reopening the file.
        lastValidBytesPointer = position;
    }

    @Override
    public long getFilePointer() {
        return lastValidBytesPointer;
    }

    @Override
    protected void saveLastValidFilePointer() {
        try {
            BufferedByteChannel byteChannel = (BufferedByteChannel) channel;
            // Example: file pointer 3,145,728 and read position 200 give 3,145,728 - 1,048,576 +
            // 200 = 2,097,352.
            lastValidBytesPointer = recFile.getFilePointer() - 1048576L + byteChannel.getReadPosition();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    protected void shiftFilePointer() {
        //we need to re-open the file and set its filePointer
        try {
            // If closing throws, the catch skips reopening and the old channel stays in use.
            if (lastValidBytesPointer != 0) {
                if (channel != null)
                    channel.close();
                // Normally the same object as channel, so it is already closed and not closed
                // twice.
                if (readChannel != null && readChannel.isOpen())
                    readChannel.close();
                createNewChannelFromPointer(lastValidBytesPointer);
            }
        } catch (IOException e) {
            //IGNORE
        }
    }

    @Override
    public void readNextMsgHeader(ReadableByteChannel channel, ByteBuffer msgHeaderBB, boolean reportErrors) throws IOException {
        // Blocks in 100 ms sleeps while playback is paused.
        while (s.feedState.paused)
            Stuff.zzz(100L);
        // 1. read nano time
        msgHeaderBB.clear();
        // Limits the read to the 8-byte nano time even if the buffer is larger.
        msgHeaderBB.limit(8);
        int size = channel.read(msgHeaderBB);
        if (size == -1)
            System.out.print("");
        msgHeaderBB.flip();

        messageTimeNano = msgHeaderBB.getLong();
        // The first message only sets the clock; later ones also dispatch events that are due by
        // the new time.
        boolean first = s.feedState.lastTimeNano == -1;
        if (first)
            s.feedState.advanceFeedTime(messageTimeNano);
        else
            s.feedState.advanceFeedTimeAndDispatchMatureEvents(messageTimeNano);
        s.msgCount++;
        if (first)
            publishInitTimestampBeacon();


        // The same buffer is reused for the regular header, whose size readNextMsg reads at offset
        // 2.
        super.readNextMsgHeader(channel, msgHeaderBB, reportErrors);
    }


    /**
     * Scans the queries file from its start and returns the tag of the first matching query. The
     * loop ends only by a match or an exception, and any exception, including a bad tag number,
     * yields -1.
     */
    private int findQueryTagInQueriesFile(String source, String symbolRegExp) {
        FileChannel fc = null;
        try {
            fc = new FileInputStream(recording.queriesFile).getChannel();
            ByteBufferWrapper msgHeader = new ByteBufferWrapper(6);
            ByteBufferWrapper msgBody = new ByteBufferWrapper(1024);
            while (fc.isOpen()) {
                super.readNextMsgHeader(fc, msgHeader.bb, false);
                msgHeader.bb.flip();
                // Queries file headers are 6 bytes, with the body size at offset 2.
                int msgSize = msgHeader.bb.getInt(2);
                IDMessage msg = parseMsgBody(fc, msgBody, msgSize);
                if (msg != null) {
                    int qTag = tryToMatchQuery(msg.keyvals, source, symbolRegExp);
                    if (qTag >= 0)
                        return qTag;
                }
            }
            return -1;
        } catch (Exception ex) {
            return -1;
        } finally {
            try {
                if (fc != null)
                    fc.close();
            } catch (IOException e) {
                //IGNORE
            }
        }
    }

    /**
     * @return -1 - unsuccessful, >=0 - successful (>= is the Query Tag)
     */
    private int tryToMatchQuery(Header<IDKeyVal> msgData, String source, String symbolRegExp) {
        // Walks the key-vals until it returns to the list's header node; symbolRegExp is compared
        // as plain text, not as a pattern. If source and symbol match but no QueryTag key is
        // present, -1 is returned.
        boolean srcMatch = false, symbolMatch = false;
        int qTag = -1;
        Node<IDKeyVal> node = msgData.next();
        while (node.isNotHeader()) {
            IDKeyVal kv = node.value;
            if (kv.safeToken != null)
                switch (kv.safeToken) {
                    case SrcID:
                        srcMatch = source.equals(kv.value);
                        break;
                    case Symbol:
                        symbolMatch = symbolRegExp.equals(kv.value);
                        break;
                    case QueryTag:
                        qTag = Integer.parseInt(kv.value);
                        break;
                    default:
                        break;
                }
            node = node.next();
        }
        if (srcMatch && symbolMatch)
            return qTag;
        return -1;
    }


    /**
     * Replays the replies file from its start, passing each reply carrying the tag to the
     * listener, and stops at the first one that also holds a QueryStatus; failures are logged, not
     * thrown.
     */
    private void dispatchMatchingQueryReplies(int qTag, IDQueryReplyListener replyListener) {
        FileChannel fc = null;
        try {
            fc = new FileInputStream(recording.queryRepliesFile).getChannel();
            ByteBufferWrapper msgHeader = new ByteBufferWrapper(6);
            ByteBufferWrapper msgBody = new ByteBufferWrapper(4096);
            while (fc.isOpen()) {
                super.readNextMsgHeader(fc, msgHeader.bb, false);
                msgHeader.bb.flip();
                int msgSize = msgHeader.bb.getInt(2);
                IDMessage msg = parseMsgBody(fc, msgBody, msgSize);
                if (msg != null && tryToMatchQueryReply(msg, qTag, replyListener))
                    return;
            }
        } catch (Exception ex) {
            log.error("Exception in IDPlayerFeed.dispatchMatchingQueryReplies", ex);
        } finally {
            try {
                if (fc != null)
                    fc.close();
            } catch (IOException e) {
                //IGNORE
            }
        }
    }


    /**
     * Key order matters: a QueryStatus after a matching QueryTag returns true, one before it
     * returns false, and a matching reply without QueryStatus is delivered but scanning continues.
     */
    private boolean tryToMatchQueryReply(IDMessage msg, int qTag, IDQueryReplyListener replyListener) {
        boolean qTagFound = false;
        Node<IDKeyVal> node = msg.keyvals.next();
        while (node.isNotHeader()) {
            IDKeyVal kv = node.value;
            if (kv.safeToken == IDToken.QueryTag) {
                qTagFound = qTag == Integer.parseInt(kv.value);
                if (qTagFound)
                    replyListener.replyReceived(msg);
            } else if (kv.safeToken == IDToken.QueryStatus) {
                //finish call
                return qTagFound;
            }
            node = node.next();
        }
        return false;
    }

    private void publishInitTimestampBeacon() {
        FileChannel fc = null;
        try {
            fc = new FileInputStream(recording.timestampFile).getChannel();
            // 23 bytes is the length of the "yyyy-MM-dd HH:mm:ss.SSS" pattern parsed below, read
            // in the configured time zone.
            ByteBufferWrapper bbw = new ByteBufferWrapper(23);
            fc.read(bbw.bb);
            TimeZone timeZone = GlobalProperties.getInstance().getTimeZone().toTimeZone();
            long timestamp;
            timestamp = DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss.SSS", new String(bbw.ba), timeZone).getTime();
            MarketTimeManager.instance.marketTimeChanged(timestamp);
            // Only once a message time exists are the offsets fixed: for example 1,000 ms gives
            // startUpNanoTime 1,000,000,000. Any failure is ignored and leaves them at -1.
            if (messageTimeNano > 0) {
                // milli -> nano = 1e6
                startUpNanoTime = (long) ((double) timestamp * 1e6);
                firstNanoTime = messageTimeNano;
            }
        } catch (Exception e) {
            //IGNORE
        } finally {
            try {
                if (fc != null)
                    fc.close();
            } catch (IOException e) {
                //IGNORE
            }
        }
    }


    // every reply in a recording is treated as a subscribe response
    @Override
    protected boolean isSubscribeResponse(int queryTag) {
        return true;
    }
}
