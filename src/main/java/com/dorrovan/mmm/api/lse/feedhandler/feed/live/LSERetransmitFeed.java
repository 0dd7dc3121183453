/*
 * Keeps a TCP session to the exchange's retransmission service and uses it to pull back missed
 * messages and, one TradableType at a time, fixed data for fixedDataParser. connect opens a
 * blocking channel, starts ParseFeedTask on its own thread and sends the login; that thread passes
 * each message read to handleMessage. collectFixedData requests chunks of 400 messages per type,
 * and the retransmitBegin and retransmitEnd listener callbacks bracket each reply and trigger the
 * next request. Key definitions are parsed on a one-thread executor, and fixedDataParser is told
 * collection is finished once the last type is done and that executor has processed the last key
 * definition received.
 */
package com.dorrovan.mmm.api.lse.feedhandler.feed.live;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.lse.feedhandler.LSEFeedHandler;
import com.dorrovan.mmm.api.lse.feedhandler.parsers.LSEFixedDataParser;
import com.dorrovan.mmm.api.lse.feedhandler.util.LSEProperties;
import com.dorrovan.mmm.api.mx.feedHandler.RetransmitFeedListener;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader.MXHSVFeedReader;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader.MXHSVFeedRetransmissionReader;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessageType;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class LSERetransmitFeed implements Feed, RetransmitFeedListener {
    protected static final Logger log = Logger.getLogger(LSERetransmitFeed.class);
    public boolean isConnected;
    /** True while the feed is getting data */
    protected boolean reading;
    protected boolean reportErrors = LSEProperties.instance.reportErrors();

    protected InetSocketAddress socketAddress;
    protected AtomicInteger msgSeq;
    private final LSEFeedHandler feedHandler;
    private final ParseFeedTask parseFeedTask = new ParseFeedTask();
    private Executor messageParsingExec = Executors.newFixedThreadPool(1);
    protected ByteChannel channel;
    protected LSEFixedDataParser fixedDataParser;
    private boolean collectingFixedData;
    /**
     * Set by retransmitBegin and cleared by retransmitEnd; while it is set, collectFixedData()
     * holds back the next chunk request.
     */
    private boolean isRetransmitting = false;
    private boolean parseMessages;
    /**
     * Last sequence number seen for each type while it was the collecting type; the next chunk
     * request starts one after it, or at 1 for a type not seen yet.
     */
    private Map<TradableType, Integer> lastRetransmittedMsg;
    private Set<TradableType> fixedDataToCollect;
    private Set<TradableType> collectedTypes;
    private TradableType currentCollectingType;
    private boolean fixedDataCollected;
    private static final int DEFAULT_CHUNK_SIZE = 400;
    /**
     * requestedMessages counts messages asked for since the last retransmitBegin, which moves that
     * count into messagesLeftToRetransmit; handleMessage then takes one off per non-administrative
     * message. Example: two requests of 400 followed by retransmitBegin leave 800 owed.
     */
    private int requestedMessages;
    private int messagesLeftToRetransmit;
    /**
     * Compared with lastFixedDataMessageProcessed: equal values mean the parsing executor has
     * caught up with every key definition read so far.
     */
    private int lastKeyDefinitionReceived;
    private int lastFixedDataMessageProcessed;
    /**
     * On a snapshot server every retransmitted message is parsed rather than only recovered, until
     * the 4-second timer in retransmitBegin turns this off.
     */
    private boolean parseAllRetransmittedMessages = LSEProperties.instance.isSnapshotServer();
    private final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture retransmitDone;
    protected MXHSVFeedReader feedReader;
    /**
     * Generate the message for the login command once, when the class loads.
     */
    private static final String loginMessage = getLoginMessage();

    /**
     * Concatenates the user and password passed through pad with width 16, the current time from
     * DateUtils and the protocol padded to 2. It runs once at class load, so later property
     * changes do not reach the login.
     */
    private static String getLoginMessage() {
        String user = MXHSVParsingUtils.pad(LSEProperties.instance.getUser(), 16);
        String pwd = MXHSVParsingUtils.pad(LSEProperties.instance.getPassword(), 16);
        String protocol = MXHSVParsingUtils.pad(LSEProperties.instance.getProtocol(), 2);
        return (user + pwd + DateUtils.getSimpleTime() + protocol);
    }

    public LSERetransmitFeed(LSEFeedHandler feedHandler, LSEFixedDataParser parser, String ipAddress, int port) {
        this.feedHandler = feedHandler;
        fixedDataParser = parser;
        socketAddress = new InetSocketAddress(ipAddress, port);
        msgSeq = new AtomicInteger();
        lastRetransmittedMsg = new HashMap<>();
    }

    /**
     * Connect this feed to the Exchange. This will start listening for replies
     * from the Exchange, then send the Login Command, but not demand a reply
     * to the Login.
     */
    @Override
    public void connect() throws IOException {
        this.isConnected = false;
        // The reader and parse thread are set up before the login is sent, so the reply can be
        // read; a failed connect throws before any thread starts.
        channel = createChannelToServer(socketAddress);
        feedReader = new MXHSVFeedRetransmissionReader(channel);
        new Thread(parseFeedTask, "LSE Feed TCP parse task").start();
        this.sendMessage(MXHSVMessageType.Login, loginMessage);
    }

    protected ByteChannel createChannelToServer(InetSocketAddress socketAddress) throws IOException {
        SocketChannel retransmitFeedChannel = SocketChannel.open();
        retransmitFeedChannel.connect(socketAddress);
        // Calls finishConnect with 10 ms sleeps while a connection is pending; an interrupt is
        // logged and the loop carries on.
        while (retransmitFeedChannel.isConnectionPending()) {
            retransmitFeedChannel.finishConnect();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                log.error(e, e);
            }
        }
        retransmitFeedChannel.configureBlocking(true); // dont think can do nb since we aren't using a selector.
        // unless we wrap in a selector?
        return retransmitFeedChannel;
    }

    /**
     * @see com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed#shouldReconnect()
     */
    @Override
	public boolean shouldReconnect() {
        return true;
    }

    /**
     * @return True if the feed is connected to the host.
     */
    @Override
	public boolean isConnected() {
        return this.isConnected;
    }

    @Override
	public void disconnect() throws IOException {
        // Logout is sent only while the parse loop is running. Clearing reading ends that loop
        // after its current read, and the loop's finally block then sees reading false and does
        // not reconnect.
        if (this.reading) {
            sendMessage(MXHSVMessageType.Logout, "");
            this.reading = false;
        }
    }

    /**
     * Closing the channel also ends the parse loop, whose condition checks channel.isOpen(); an
     * IOException on close is printed, not thrown.
     */
    public void closeChannel() {
        this.isConnected = false;
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessage(MXHSVMessageType msgType, String message) throws IOException {
        // Writes nothing and reports nothing when the channel is closed.
        if (!channel.isOpen()) return;

        // header is msgSeq and the Type.
        String header = nextMessageSeqNr() + msgType.getCode();
        // Room is STX, the header, the type's fixed message length and ETX. flip keeps only the
        // bytes actually put, so a shorter body, such as the empty Logout, writes fewer bytes.
        ByteBufferWrapper bbw = new ByteBufferWrapper(2 + header.length() + msgType.getMessageFixedLength()); // 2 for stx&etx.
        bbw.bb.clear();
        bbw.bb.put((byte) 2).put(header.getBytes()).put(message.getBytes()).put((byte) 3);
        bbw.bb.flip();
        channel.write(bbw.bb);
    }

    private String nextMessageSeqNr() {
        // With incrementAndGet, the first message sent (the login) is number 1. connect does not
        // reset the counter, so a reconnect continues the sequence.
        return MXHSVParsingUtils.pad(msgSeq.incrementAndGet());
    }

    @Override
    public void retransmitBegin() {
        isRetransmitting = true;
        // Adds to, rather than replaces, the outstanding count, so messages still owed from an
        // earlier request stay counted.
        messagesLeftToRetransmit += requestedMessages;
        requestedMessages = 0;
        // On a snapshot server, a 4-second timer ends the retransmission on its own and turns
        // parsing off; retransmitEnd cancels the timer if the end arrives first.
        if (parseAllRetransmittedMessages)
            retransmitDone = scheduledExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    parseMessages = false;
                    parseAllRetransmittedMessages = false;
                    currentCollectingType = null;
                    retransmitEnd();
                    log.info("All daily messages retransmitted. ");
                }
            }, 4000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void retransmitEnd() {
        // Only the first end after a begin acts, and cancel(false) lets a timer task that is
        // already running finish. collectFixedData() then asks for the next chunk of the current
        // type, or moves on to the next type.
        if (isRetransmitting) {
            isRetransmitting = false;
            if (retransmitDone != null && !retransmitDone.isDone())
                retransmitDone.cancel(false);
            collectFixedData();
        }
    }

    public void collectFixedData(TradableType... types) {
        Set<TradableType> typesToCollect = new HashSet<>();
        Collections.addAll(typesToCollect, types);
        collectFixedData(typesToCollect);
    }

    public void collectFixedData(Set<TradableType> types) {
        fixedDataToCollect = types;
        // The caller's set itself is kept and changed: option is removed now, and each finished
        // type is removed later, so the set empties as collection proceeds.
        fixedDataToCollect.remove(TradableType.option);
        fixedDataCollected = false;
        collectedTypes = new HashSet<>();
        collectFixedData();
    }

    private void collectFixedData() {
        // A new type is taken only when none is in progress; HashSet iteration order decides which
        // type comes next.
        if (!fixedDataToCollect.isEmpty() && currentCollectingType == null) {
            currentCollectingType = fixedDataToCollect.iterator().next();
            collectingFixedData = true;
        }
        if (!isRetransmitting && currentCollectingType != null) {
            // Example: if the last message seen for this type was 800, the request covers 801 to
            // 1200.
            int msgIndex = lastRetransmittedMsg.containsKey(currentCollectingType) ? lastRetransmittedMsg.get(currentCollectingType) : 0;
            requestRetransmit(currentCollectingType, msgIndex + 1, msgIndex + DEFAULT_CHUNK_SIZE);
        }
    }

    public void requestRetransmit(TradableType type, int from, int to) {
        currentCollectingType = type;
        String line = LSEProperties.instance.getFeed(type);
        requestRetransmit(line, from, to);
    }

    public void requestRetransmit(String line, int from, int to) {
        // The request body is the line string from LSEProperties followed by the padded from and
        // to numbers.
        String message = line + MXHSVParsingUtils.pad(from) + MXHSVParsingUtils.pad(to);
        try {
            log.info("Requesting Retransmission of messages " + from + " to " + to + " from line " + line);
            parseMessages =true;
            sendMessage(MXHSVMessageType.RetransmissionRequest, message);
            // Counted only after the write succeeds; an IOException is printed and leaves the
            // count unchanged, although parseMessages is already true.
            requestedMessages += to - from + 1;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads messages from the retransmission channel and hands each one to
     * {@link #handleMessage(MXHSVMessage)}.
     */
    private class ParseFeedTask implements Runnable {
        @Override
        public void run() {
            FeedReconnect reconnectManager = new FeedReconnect(LSEProperties.instance);
            reading = true;
            boolean wanted2KeepReading = false;
            try {
                // Reuses the channel opened by connect(); a new one is created here only when none
                // exists.
                if (channel == null) channel = createChannelToServer(socketAddress);
                log.info("Starting to listen to LSE TCP retransmission channel");

                while (reading && channel.isOpen()) {
                    MXHSVMessage message = feedReader.readMessage(reportErrors);
                    handleMessage(message);
                }
            } catch (Exception e) {
                log.error(e, e);
                PlatformEnvironment.getInstance().dispatchRecoverableMessage(getName() + ": Exception in parse caused it to disconnect.");
            } finally {
                // reading is still true only when the loop stopped on an exception or a closed
                // channel, not on a disconnect() call; only in that case does the task reconnect.
                wanted2KeepReading = reading;
                try {
                    disconnect();
                } catch (Exception e) {
                    log.error(e, e);
                }
                if (wanted2KeepReading && shouldReconnect()) {
                    reconnectManager.reconnect(LSERetransmitFeed.this);
                }
            }
        }
    }

    private void handleMessage(final MXHSVMessage message) {
        if (!message.isHeartbeat()) log.info((parseMessages ? "Parsing: " : "Not Parsing: ") + message);
        // While a retransmission is owed, administrative messages are dropped and each other
        // message counts one off. When nothing is owed, every message is parsed with the false
        // flag; a negative count parses nothing.
        if (!message.isAdministrative() && messagesLeftToRetransmit > 0) {
            if (currentCollectingType != null)
                lastRetransmittedMsg.put(currentCollectingType, message.getSeqNumber());
            if (collectingFixedData) {
                // A key definition continues collecting the current type; the first message of any
                // other kind ends it through fixedDataCollected().
                if (message.isKeyDefinition()) {
                    lastKeyDefinitionReceived = message.getSeqNumber();
                    // Parsed on the single-thread executor so contracts are added in order, off
                    // the reader thread. Once the final type is done, the task that processes the
                    // last key definition reports completion.
                    messageParsingExec.execute(new Runnable() {
                        @Override
                        public void run() {
                            fixedDataParser.addContract(message.parseMessage(feedHandler));
                            lastFixedDataMessageProcessed = message.getSeqNumber();
                            if (fixedDataCollected && lastFixedDataMessageProcessed == lastKeyDefinitionReceived)
                                fixedDataParser.fixDataCollected(collectedTypes);
                        }
                    });
                } else fixedDataCollected();
            }
            // Checked after the branch above, so the message that ends a type's collection is
            // itself handled here when parseMessages is still on. Snapshot servers parse on the
            // executor; otherwise the message goes to recoverLostMessage.
            if (!collectingFixedData && parseMessages) {
                if (parseAllRetransmittedMessages)
                    messageParsingExec.execute(new Runnable() {
                        @Override
                        public void run() {
                            message.parseMessage(feedHandler);
                        }
                    });
                else feedHandler.recoverLostMessage(message);
            }
            messagesLeftToRetransmit -= 1;
        }
        else if (messagesLeftToRetransmit == 0) message.parseMessage(feedHandler, false);

    }

    /**
     * Unless every message is being parsed, parsing stops and the type is cleared so
     * collectFixedData() picks the next one. Completion is reported here only if the executor has
     * already processed the last key definition; otherwise its task reports it.
     */
    private void fixedDataCollected() {
        collectingFixedData = false;
        fixedDataToCollect.remove(currentCollectingType);
        collectedTypes.add(currentCollectingType);
        if (!parseAllRetransmittedMessages) {
            parseMessages = false;
            currentCollectingType = null;
        }
        if (fixedDataToCollect.isEmpty()) {
            fixedDataCollected = true;
            if (lastFixedDataMessageProcessed == lastKeyDefinitionReceived)
                fixedDataParser.fixDataCollected(collectedTypes);
        }

    }

    @Override
	public String getName() {
        return "LSE retransmit";
    }

    public void fixDataCollected() {
        // Only logs how many tradables the markets manager's master list holds.
        log.info("Fix data collected for "+feedHandler.getMarketsManager().getAllTradablesFromMasterOfTradables().size()+" tradables");
    }

}
