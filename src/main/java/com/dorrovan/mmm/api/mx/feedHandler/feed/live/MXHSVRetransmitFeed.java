/*
 * Keeps a TCP session to the retransmission server. connect opens a blocking channel, starts a
 * reader thread and sends a login; that thread passes each message to the synchronized
 * handleMessage until reading stops, then logs out and may reconnect through FeedReconnect. Fixed
 * data is gathered one tradable type at a time in chunks of 400 messages: retransmitBegin moves
 * the requested count into a countdown, and retransmitEnd asks for the next chunk or type. Key
 * definitions are parsed on a one-thread executor, and the parser's fixDataCollected fires once
 * every type is done and that executor has processed the last key definition received.
 */
package com.dorrovan.mmm.api.mx.feedHandler.feed.live;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.RetransmitFeedListener;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MXHSVFixedDataParser;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader.MXHSVFeedReader;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader.MXHSVFeedRetransmissionReader;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessageType;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVProperties;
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

public class MXHSVRetransmitFeed implements Feed, RetransmitFeedListener {
    protected final static Logger log = Logger.getLogger(MXHSVRetransmitFeed.class);
    public boolean isConnected;
    protected boolean reading;
    protected boolean reportErrors = MXHSVProperties.instance.reportErrors();
    protected InetSocketAddress socketAddress;
    protected AtomicInteger msgSeq;
    private final MXHSVFeedHandler feedHandler;

    private final ParseFeedTask parseFeedTask = new ParseFeedTask();
    /**
     * A single worker runs tasks in submission order, so lastFixedDataMessageProcessed only moves
     * forward through key definitions in arrival order.
     */
    private Executor messageParsingExec = Executors.newFixedThreadPool(1);

    protected ByteChannel channel;
    protected MXHSVFixedDataParser fixedDataParser;

    private boolean collectingFixedData;
    private boolean isRetransmitting = false;
    private boolean parseMessages;
    private Map<TradableType, Integer> lastRetransmittedMsg;
    private Set<TradableType> fixedDataToCollect;
    private Set<TradableType> collectedTypes;
    private TradableType currentCollectingType;
    private boolean fixedDataCollected;
    private static final int DEFAULT_CHUNK_SIZE = 400;
    private int requestedMessages;
    private int messagesLeftToRetransmit;
    private int lastKeyDefinitionReceived;
    private int lastFixedDataMessageProcessed;
    private boolean parseAllRetransmittedMessages;
    private final ScheduledExecutorService scheduledExecutor;
    private ScheduledFuture retransmitDone;

    protected MXHSVFeedReader feedReader;
    /**
     * Computed once when the class is initialized: user and password padded to 16, the time from
     * DateUtils.getSimpleTime, then protocol padded to 2. Every later login, including after
     * reconnects, reuses that same time.
     */
    private static final String loginMessage = getLoginMessage();

    private static String getLoginMessage() {
        String user = MXHSVParsingUtils.pad(MXHSVProperties.instance.getUser(), 16);
        String pwd = MXHSVParsingUtils.pad(MXHSVProperties.instance.getPassword(), 16);
        String protocol = MXHSVParsingUtils.pad(MXHSVProperties.instance.getProtocol(), 2);

        return user + pwd + DateUtils.getSimpleTime() + protocol;
    }

    public MXHSVRetransmitFeed(MXHSVFeedHandler feedHandler, MXHSVFixedDataParser parser, String ipAddress, int port) {
        // In snapshot-server mode every retransmitted message is fully parsed instead of being
        // handed to recoverLostMessage, and a 4-second timer closes each retransmission.
        parseAllRetransmittedMessages = MXHSVProperties.instance.isSnapshotServer();
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        this.feedHandler = feedHandler;
        this.fixedDataParser = parser;
        socketAddress = new InetSocketAddress(ipAddress, port);
        msgSeq = new AtomicInteger();
        lastRetransmittedMsg = new HashMap<>();
    }

    public void connect() throws IOException {
        isConnected = false;
        channel = createChannelToServer(socketAddress);

        // feedReader must exist before the reader thread starts, since run reads from it straight
        // away.
        feedReader = new MXHSVFeedRetransmissionReader(channel);

        new Thread(parseFeedTask,"MXHSVFeed TCP parse task").start();

        // The thread is already reading when the login goes out, so the server's reply is not
        // missed.
        sendMessage(MXHSVMessageType.Login, loginMessage );
    }

    protected ByteChannel createChannelToServer(InetSocketAddress socketAddress) throws IOException {
        SocketChannel retransmitFeedChannel = SocketChannel.open();
        retransmitFeedChannel.connect(socketAddress);
        // A freshly opened SocketChannel is blocking, so connect returns connected or throws; this
        // polling loop only runs while a connection is still pending.
        while (retransmitFeedChannel.isConnectionPending()) {
            retransmitFeedChannel.finishConnect();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                log.error(e,e);
            }
        }
        retransmitFeedChannel.configureBlocking(true);
        return retransmitFeedChannel;
    }

    public boolean shouldReconnect() {
        // Always true, so the reader thread hands the feed to FeedReconnect whenever it stops
        // while reading was still wanted.
        return true;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void disconnect() throws IOException {
        // Logout is sent only while the reader loop is marked active. Clearing reading ends the
        // loop after its current read; the channel itself stays open.
        if (reading) {
            sendMessage(MXHSVMessageType.Logout, "");

            reading = false;
        }
    }

    public void closeChannel() {
        isConnected = false;
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessage(MXHSVMessageType msgType, String message) throws IOException {
        // On a closed channel the message is dropped without an error.
        if(!channel.isOpen()){
            return;
        }

        // The frame is byte 2, then the padded sequence number and type code, then the body, then
        // byte 3. The buffer is sized from the type's fixed body length, not from the actual
        // message text.
        String header = nextMessageSeqNr() + msgType.getCode();
        ByteBufferWrapper bbw = new ByteBufferWrapper(2 + header.length() + msgType.getMessageFixedLength());

        bbw.bb.clear();
        bbw.bb.put((byte) 2).put(header.getBytes()).put(message.getBytes()).put((byte) 3);
        bbw.bb.flip();

        channel.write(bbw.bb);
    }

    private String nextMessageSeqNr() {
        // incrementAndGet makes the first message of the session number 1.
        return MXHSVParsingUtils.pad(msgSeq.incrementAndGet());
    }


    //============ ParseFeedTask =========== /
    private class ParseFeedTask implements Runnable{
        public void run() {
            FeedReconnect reconnectManager = new FeedReconnect(MXHSVProperties.instance);
            reading = true;
            try {
                // connect normally sets the channel before this thread starts, so a new one is
                // opened only if none exists.
                if (channel == null) {
                    channel = createChannelToServer(socketAddress);
                }
                log.info("Starting to listen to MXHSV TCP retransmission channel");

                while (reading && channel.isOpen()) {
                    final MXHSVMessage message = feedReader.readMessage(reportErrors);
                    handleMessage(message);
                }
            } catch (Exception e) {
                log.error(e, e);
                PlatformEnvironment.getInstance().dispatchRecoverableMessage(getName() + ": Exception in parse caused it to disconnect.");
            } finally {
                // reading is captured before disconnect clears it. A stop caused by disconnect
                // (reading already false) does not reconnect, while an exception or a closed
                // channel with reading still true does.
                boolean wanted2KeepReading = reading;
                try {
                    disconnect();
                } catch (Exception e) {
                    log.error(e,e);
                }
                if(wanted2KeepReading && shouldReconnect()){
                    reconnectManager.reconnect(MXHSVRetransmitFeed.this);
                }
            }
        }
    }

    /**
     * While the countdown is positive, each non-administrative message decrements it, records its
     * sequence number for the current type, and feeds key definitions to the fixed-data parser;
     * the first other message ends that type. At a countdown of zero every message is parsed
     * directly. An administrative message arriving while the countdown is positive is only logged.
     */
    private synchronized void handleMessage(final MXHSVMessage message) {
        if (!message.isHeartbeat()){
            log.info((parseMessages ? "Parsing: " : "Not Parsing: ") + message);
        }
        if (!message.isAdministrative() && messagesLeftToRetransmit > 0) {
            if (currentCollectingType != null) {
                // The recorded number sets where the next chunk starts for this type.
                lastRetransmittedMsg.put(currentCollectingType, message.getSeqNumber());
            }
            if (collectingFixedData) {
                if (message.isKeyDefinition()) {
                    lastKeyDefinitionReceived = message.getSeqNumber();
                    // Parsing is done off this thread; the monitor is taken again only to compare
                    // counters with handleMessage.
                    messageParsingExec.execute(new Runnable() {
                        public void run() {
                            fixedDataParser.addContract(message.parseMessage(feedHandler));
                            synchronized (MXHSVRetransmitFeed.this) {
                                lastFixedDataMessageProcessed = message.getSeqNumber();
                                // Example: definitions up to 400 were queued and the last type
                                // ended while the worker was at 350. fixedDataCollected skips the
                                // call, and the worker makes it on reaching 400.
                                if (fixedDataCollected && lastFixedDataMessageProcessed == lastKeyDefinitionReceived) {
                                    fixedDataParser.fixDataCollected(collectedTypes);
                                }
                            }
                        }
                    });
                } else {
                    fixedDataCollected();
                }
            }
            // The message that just ended a type also reaches this check. In snapshot mode
            // parseMessages stays true, so that message is parsed too.
            if (!collectingFixedData && parseMessages) {
                if (parseAllRetransmittedMessages) {
                    messageParsingExec.execute(new Runnable() {
                        public void run() {
                            message.parseMessage(feedHandler);
                        }
                    });
                } else {
                    feedHandler.recoverLostMessage(message);
                }
            }
            messagesLeftToRetransmit -= 1;
        } else if (messagesLeftToRetransmit == 0) {
            message.parseMessage(feedHandler, false);
        }
    }

    /**
     * Moves the current type from pending to collected. Outside snapshot mode it clears the
     * current type so retransmitEnd picks the next one. In snapshot mode the type is kept, so
     * later messages still update its last sequence number until the timer clears it.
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
            // Notifies the parser here only if the worker has already caught up; otherwise the
            // worker does it after its last key definition.
            if (lastFixedDataMessageProcessed == lastKeyDefinitionReceived) {
                fixedDataParser.fixDataCollected(collectedTypes);
            }
        }
    }

    public void retransmitBegin() {
        isRetransmitting = true;
        // For example, a request for 1 to 400 adds 400 to the countdown that handleMessage
        // decrements.
        messagesLeftToRetransmit += requestedMessages;
        requestedMessages = 0;
        if(parseAllRetransmittedMessages){
            // The timer clears parsing and the current type, then forces retransmitEnd under the
            // monitor, ending the snapshot-mode pass after 4000 ms.
            retransmitDone = scheduledExecutor.schedule(new Runnable() {
                public void run() {
                    synchronized (MXHSVRetransmitFeed.this) {
                        parseMessages = false;
                        parseAllRetransmittedMessages = false;
                        currentCollectingType = null;
                        retransmitEnd();
                    }
                    log.info("All daily messages retransmitted. ");
                }
            }, 4000, TimeUnit.MILLISECONDS);
        }
    }

    public void retransmitEnd() {
        // Acts only once per retransmitBegin. A pending timer is cancelled without interrupting
        // it, and then the next chunk or type is requested.
        if(isRetransmitting) {
            isRetransmitting = false;
            if(retransmitDone != null && !retransmitDone.isDone()){
                retransmitDone.cancel(false);
            }
            collectFixedData();
        }
    }

    public void collectFixedData(TradableType... types) {
        Set<TradableType> typesToCollect = new HashSet<>();
        Collections.addAll(typesToCollect, types);
        collectFixedData(typesToCollect);
    }

    public void collectFixedData(Set<TradableType> types) {
        // The given set is stored and changed in place: options and each finished type are removed
        // from it. An unmodifiable set would throw here, while the varargs overload passes a fresh
        // HashSet.
        fixedDataToCollect = types;
        fixedDataToCollect.remove(TradableType.option);
        fixedDataCollected = false;
        collectedTypes = new HashSet<>();
        collectFixedData();
    }

    private void collectFixedData() {
        // The next type is whichever the set's iterator yields first; a type already in progress
        // is kept.
        if (!fixedDataToCollect.isEmpty() && currentCollectingType == null) {
            currentCollectingType = fixedDataToCollect.iterator().next();
            collectingFixedData = true;
        }
        // No request is sent during a retransmission; retransmitEnd calls back here to send the
        // next one.
        if (!isRetransmitting && currentCollectingType != null) {
            // A type never seen starts at 0 and asks for 1 to 400; after message 400 the next
            // request is 401 to 800.
            int msgIndex = (lastRetransmittedMsg.containsKey(currentCollectingType)) ? lastRetransmittedMsg.get(currentCollectingType) : 0;
            requestRetransmit(currentCollectingType, msgIndex + 1, msgIndex + DEFAULT_CHUNK_SIZE);
        }
    }

    public void requestRetransmit(TradableType type, int from, int to) {
        // Setting the current type makes incoming messages count against this type's last sequence
        // number.
        currentCollectingType = type;
        String line = MXHSVProperties.instance.getFeed(type);
        requestRetransmit(line, from, to);
    }

    public void requestRetransmit(String line, int from, int to) {
        // The request body is the line code followed by the padded first and last numbers.
        String message = line + MXHSVParsingUtils.pad(from) + MXHSVParsingUtils.pad(to);
        try {
            log.info("Requesting Retransmission of messages " + from + " to " + to + " from line " + line);
            parseMessages = true;
            sendMessage(MXHSVMessageType.RetransmissionRequest, message);
            // The count grows only after sendMessage returns, so an IOException adds nothing; 401
            // to 800 adds 400.
            requestedMessages += to - from + 1;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void fixDataCollected() {
        // Only logs how many tradables the markets manager holds.
        log.info("Fix data collected for " + feedHandler.getMarketsManager().getAllTradablesFromMasterOfTradables().size() + " tradables");
    }

    @Override
    public String getName() {
        return "MXHSV retransmit";
    }

}
