/*
 * Maintains a trading session with the Korea order gateway over a blocking TCP socket, and logs in
 * only after the feed handler has reported a connection and connect() has also been called.
 * Outgoing messages are queued onto one shared single-thread executor. A dedicated listener thread
 * reads length-framed replies, drops sequence numbers it has already seen, and routes login
 * acknowledgements back to loginOrLogoutSucceeded, which marks the session connected and starts
 * heartbeats. When the listener fails, it closes the channel and ReconnectManager retries
 * connect() on a timer. The last handled incoming sequence number is written to a file every
 * minute and on disconnect, and is reloaded at construction if it was written after midnight of
 * the current market day.
 */
package com.dorrovan.mmm.api.korea.omsHFT;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.korea.oms.messages.incoming.KoreaOrderAckMessage;
import com.dorrovan.mmm.api.korea.oms.messages.incoming.KoreaOrderConfirmationMessage;
import com.dorrovan.mmm.api.korea.oms.messages.incoming.KoreaOrderExecutionMessage;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.KoreaOMSHeaderHFTMessage;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.enums.KoreaOMSMessageTypeHFT;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.incoming.KoreaLoginResponseOrOrderRejectHFTMessage;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing.KoreaLoginHFTMessage;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing.KoreaOMSOutgoingHFTMessage;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing.KoreaOutgoingHFTHeartbeatMessage;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.EOFException;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public class KoreaOMSHFT extends OMS<FeedHandler> {

    private static final Logger log = Logger.getLogger(KoreaOMSHFT.class);

    private final ReconnectManager reconnectManager;

    /**
     * Set to true only by loginOrLogoutSucceeded, and set to false by disconnect or by an
     * order-listener failure; the heartbeat task skips sending while it is false.
     */
    private boolean connected = false;
    /**
     * Set when a login is attempted and cleared by the first acknowledgement, so later
     * acknowledgements do not repeat the connected handling or notifyConnected.
     */
    private boolean loginProcessStarted = false;

    /**
     * These connection settings are read once when the class loads, so later changes to the
     * properties do not affect them.
     */
    protected static final String ip = KoreaGlobalProperties.getInstance().getOMSIp();
    protected static final int orderPort = KoreaGlobalProperties.getInstance().getOMSHFTOrderPort();
    protected static final int executionPort = KoreaGlobalProperties.getInstance().getOMSHFTExecutionPort();
    protected static final String user = KoreaGlobalProperties.getInstance().getOMSUser();
    protected static final String password = KoreaGlobalProperties.getInstance().getOMSPassword();
    protected static final String account = KoreaGlobalProperties.getInstance().getOMSAccount();
    protected static final int heartbeatSeconds = KoreaGlobalProperties.getInstance().getOMSHeartbeatSeconds();


    private SocketChannel orderChannel;
    private SocketChannel executionChannel;

    /**
     * Sequence numbers for outgoing oms messages.
     */
    private AtomicLong sequenceGenerator = new AtomicLong();

    // executor for writing into the socket channel
    private static final ScheduledExecutorService transactionExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Taken from the first element of getAccounts() on each connect() call.
     */
    private OMSAccount accountToUse;

    private boolean feedConnected = false;
    /**
     * This flag also gates reconnection: disconnect() clears it, so the listener failure caused by
     * closing the channel there does not schedule a reconnect.
     */
    private boolean omsReadyToConnect = false;

    // map between deletion id and the actual order id.
    public Map<String, String> deletionIdToOrderIdMap = new HashMap<>();

    // map between original order id and the updated order, filled when an update is sent as a partial cancel.
    public Map<String, Order> deletedOrderIdTUpdatedOrderMap = new HashMap<>();


    /**
     * A single worker keeps the asynchronous log lines in the order they were submitted.
     */
    private final ExecutorService logsExecutor = Executors.newFixedThreadPool(1);
    /**
     * Ensures only one heartbeat timer is ever scheduled for this object, even across reconnects
     * and repeated logins.
     */
    private boolean heartbeatTaskStarted = false;

    public KoreaOMSHFT(FeedHandler feedHandler) {
        super(feedHandler);

        // The feed callback and connect() both call loginOnFeedAndOMSConnected, so whichever of
        // the two happens second performs the login.
        feedHandler.registerConnectionListener(() -> {
            feedConnected = true;
            //Feed is connected now we can connect the oms
            loginOnFeedAndOMSConnected();
        });
        reconnectManager = new ReconnectManager();

        // lastHandledSeq must be restored before any message is read, because processMessage
        // compares every incoming sequence number against it.
        lastHandledSeq = decideOnLastSeq();
        // A separate scheduler saves the sequence once a minute, starting one minute after
        // construction.
        ScheduledExecutorService saveExecutor = Executors.newSingleThreadScheduledExecutor();
        saveExecutor.scheduleAtFixedRate(() -> saveLastSeq(), 1, 1, TimeUnit.MINUTES);

    }

    @Override
    public OMSType getOMSType() {
        return OMSType.OMSTypeEnum.KRX;
    }

    @Override
    protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
        return new KoreaOrdersExecutorHFT(this);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void connect() {
        // With no accounts, iterator().next() throws NoSuchElementException before any socket
        // work; during a retry, ReconnectManager's catch handles that.
        accountToUse = getAccounts().iterator().next();

        omsReadyToConnect = true;
        loginOnFeedAndOMSConnected();

    }

    private void loginOnFeedAndOMSConnected() {
        if (feedConnected && omsReadyToConnect) {
            log.info("Logging in Korea HFT oms...");
            loginProcessStarted = true;
            try {
                // The channel is opened only when it is absent or closed, so a repeated call
                // during an open session does nothing; after a failure the listener closes the
                // channel, which lets the next attempt open a fresh one.
                if (orderChannel == null || !orderChannel.isOpen()) {
                    orderChannel = SocketChannel.open();
                    // In blocking mode, connect() returns only once the connection is established
                    // or has failed, and the listener thread's reads wait until data arrives.
                    orderChannel.configureBlocking(true);
                    orderChannel.connect(new InetSocketAddress(ip, orderPort));
                    while(orderChannel.isConnectionPending()) {
                        orderChannel.finishConnect();
                        Stuff.zzz(10);
                    }
                    // The listener starts before the login is sent, so the login acknowledgement
                    // is read by that thread and routed through processMessage.
                    startListenOrderThread();
                    log.info("OMS order socket connected, Sending login message...");
                    KoreaLoginHFTMessage loginMessage = new KoreaLoginHFTMessage(user, password, "081218032200", nextSequence());
                    sendMessage(loginMessage,channelType.order);
                }
            } catch (Exception e) {
                // Any failure, including a refused connection, is rethrown as PlatformException;
                // when connect() runs from ReconnectManager, that exception triggers another
                // scheduled attempt.
                throw new PlatformException("Could not login to Korea oms", e);
            }
        }
    }

    @Override
    public void disconnect() {
        log.info("disconnecting korea HFT OMS...");
        // omsReadyToConnect is cleared before the channel is closed, so the listener, which fails
        // once its channel closes, does not reconnect.
        connected = false;
        omsReadyToConnect = false;
        try {
            if (orderChannel != null) {
                orderChannel.close();
            }
        } catch (Exception e) {
            log.error("Could not close korea hft order channel", e);
        }

        // Saving here keeps the file at the latest handled sequence rather than one up to a minute
        // old.
        saveLastSeq();

    }

    /**
     * The channel type passed in is the one the acknowledgement arrived on, and it becomes the
     * channel that heartbeats use.
     */
    public void loginOrLogoutSucceeded(channelType type) {
        if (loginProcessStarted) {
            loginProcessStarted = false;
            PlatformUIUtils.reportInfoMsg("Korea HFT oms logged in successfully!");
            startHeartbeatTask(type);


            connected = true;
            notifyConnected();

        }

    }

    /**
     * Schedules on GlobalTimer with both the initial delay and the period set to heartbeatSeconds
     * * 1000 ms; for example, 30 gives a first beat after 30000 ms and then one every 30000 ms,
     * reusing one message instance.
     */
    private void startHeartbeatTask(channelType type) {
        if (!heartbeatTaskStarted) {
            KoreaOutgoingHFTHeartbeatMessage heartbeatMessage = new KoreaOutgoingHFTHeartbeatMessage();
            GlobalTimer.getInstance().scheduleTask(() -> {
                try {
                    if (!connected) {
                        return;
                    }
                    sendMessage(heartbeatMessage,type);
                } catch (Exception e) {
                    PlatformUIUtils.reportFatalMsg("Can't send heartbeat to korea OMS, beware of disconnection", e);
                }
            }, heartbeatSeconds * 1000, heartbeatSeconds * 1000);

            heartbeatTaskStarted = true;
        }
    }

    /**
     * Writes run on the single-thread transactionExecutor, so messages reach the socket in queue
     * order and never interleave; the caller has already returned, so a write failure is reported
     * to the UI rather than thrown.
     */
    private void sendMessage(KoreaOMSOutgoingHFTMessage message, channelType type) {
        transactionExecutor.execute(() -> {
            try {
                switch (type){
                    case order:
                         orderChannel.write(ByteBuffer.wrap(message.createMessage()));
                        break;
                    case execution:
                        executionChannel.write(ByteBuffer.wrap(message.createMessage()));
                        break;
                }

            } catch (Exception e) {
                PlatformUIUtils.reportFatalMsg("Error sending message from oms, report to a programmer, message=" + message.getName(), e);
            }
        });
    }

    /**
     * Lets the caller fill a reused message object on the executor thread just before encoding, so
     * callers that share one instance cannot overwrite each other's fields between filling and
     * writing.
     */
    public interface MessageProcessorBeforeSend {
        void processMessage(KoreaOMSOutgoingHFTMessage message);
    }

    /**
     * Unlike sendMessage, this always writes to the order channel and logs the encoded bytes;
     * sequence numbers taken inside the processor follow the order in which messages are written.
     */
    public void sendMessageWithProcessing(KoreaOMSOutgoingHFTMessage message, MessageProcessorBeforeSend processor) {
        transactionExecutor.execute(() -> {
            try {
                processor.processMessage(message);
                byte[] messageBytes = message.createMessage();
                orderChannel.write(ByteBuffer.wrap(messageBytes));
                log.info("Message sent: " + new String(messageBytes));

            } catch (Exception e) {
                PlatformUIUtils.reportFatalMsg("Error sending message from oms, report to a programmer, message=" + message.getName(), e);
            }
        });
    }

    /**
     * Returns the current counter and then advances it, so numbers start at 0 and stay unique
     * across threads.
     */
    public String nextSequence() {
        return String.valueOf(sequenceGenerator.getAndIncrement());
    }

    public OMSAccount getAccountToUse() {
        return accountToUse;
    }

    private void startListenOrderThread() {
        KoreaOMSHeaderHFTMessage headerMessage = new KoreaOMSHeaderHFTMessage();
        Runnable runnable = () -> {
            try {
                byte[] headerBa = new byte[KoreaOMSHeaderHFTMessage.head_length];
                ByteBuffer header = ByteBuffer.wrap(headerBa);
                // Each pass reads a header into a reused buffer, parses its body-length field, and
                // then reads until exactly that many body bytes arrive; for example, a length of
                // 120 fills a 120-byte buffer before processing.
                while (orderChannel.isOpen()) {
                    header.clear();
                    int size = orderChannel.read(header);
                    // A negative read count means the peer closed the stream; throwing sends
                    // control to the reconnect handling below.
                    if (size < 0) {
                        throw new EOFException("Korea hft order channel closed by remote side");
                    }
                    if(size > 0) {
                        headerMessage.setHeaderMessage(headerBa);
                        String bodyLengthStr = headerMessage.getBodyLength();
                        int bodyLength = Integer.parseInt(bodyLengthStr);
                        byte[] messageBa = new byte[bodyLength];
                        ByteBuffer message = ByteBuffer.wrap(messageBa);
                        while (message.hasRemaining()) {
                            if (orderChannel.read(message) < 0) {
                                throw new EOFException("Korea hft order channel closed by remote side");
                            }
                        }
                        // A failure while processing one message is reported but does not end the
                        // loop, so a single bad message does not drop the session.
                        try {
                            processMessage(headerMessage, messageBa,channelType.order);
                        } catch (Exception e) {
                            PlatformUIUtils.reportFatalMsg("Error processing oms message, report to a programmer", e);
                        }
                        if (log.isInfoEnabled()) {
                            log.info("Message Received and processed, header="+ headerMessage.toString() + ", message= "+ new String(messageBa));
                        }
                    }
                }

            } catch (Exception e) {

                PlatformEnvironment.getInstance().handleException(new PlatformException("Error in korea hft message listening", ExceptionSeverity.error, e));
                // Clearing connected stops heartbeats; the reconnect below runs only if
                // disconnect() did not cause the failure.
                connected = false;
                try {
                    orderChannel.close();
                } catch (Exception ce) {
                    log.error("Could not close korea hft order channel", ce);
                }

                //reconnect again
                if (omsReadyToConnect) {
                    reconnectManager.reconnect();
                }


            }

        };

        Thread listenThread = new Thread(runnable, "KoreaOMSListen");
        listenThread.start();
    }

    /**
     * Mirrors the order listener for executionChannel but logs only non-heartbeat messages; its
     * failure path calls reconnect without closing the channel or checking omsReadyToConnect.
     */
    private void startListenExecutionThread() {
        KoreaOMSHeaderHFTMessage headerMessage = new KoreaOMSHeaderHFTMessage();
        Runnable runnable = () -> {
            try {
                byte[] headerBa = new byte[KoreaOMSHeaderHFTMessage.head_length];
                ByteBuffer header = ByteBuffer.wrap(headerBa);
                while (executionChannel.isOpen()) {
                    header.clear();
                    int size = executionChannel.read(header);
                    if(size > 0) {
                        headerMessage.setHeaderMessage(headerBa);
                        String bodyLengthStr = headerMessage.getBodyLength();
                        int bodyLength = Integer.parseInt(bodyLengthStr);
                        byte[] messageBa = new byte[bodyLength];
                        ByteBuffer message = ByteBuffer.wrap(messageBa);
                        executionChannel.read(message);
                        try {
                            processMessage(headerMessage, messageBa, channelType.execution);
                        } catch (Exception e) {
                            PlatformUIUtils.reportFatalMsg("Error processing oms message, report to a programmer", e);
                        }
                        if (log.isInfoEnabled() && headerMessage.getMsgType()!=KoreaOMSMessageTypeHFT.Heartbeat.getId()) {
                            log.info("Message Received and processed, header="+ headerMessage.toString()   + ", message= "+ new String(messageBa));
                        }
                    }
                }

            } catch (Exception e) {

                PlatformEnvironment.getInstance().handleException(new PlatformException("error in korea hft message listening", ExceptionSeverity.error, e));


                //reconnect again
                reconnectManager.reconnect();


            }

        };

        Thread listenThread = new Thread(runnable, "KoreaOMSListen");
        listenThread.start();
    }

    /**
     * These parser objects are created once and reused for every incoming message; processMessage
     * uses only the login acknowledgement.
     */
    private KoreaLoginResponseOrOrderRejectHFTMessage loginLogoutAckMessage = new KoreaLoginResponseOrOrderRejectHFTMessage("000");

    private KoreaOrderConfirmationMessage orderConfirmationMessage = new KoreaOrderConfirmationMessage(StringUtils.addLeadingZeros("", KoreaOrderConfirmationMessage.length));

    private KoreaOrderExecutionMessage orderExecutionMessage = new KoreaOrderExecutionMessage(StringUtils.addLeadingZeros("", KoreaOrderExecutionMessage.length));

    private KoreaOrderAckMessage orderAckMessage = new KoreaOrderAckMessage(StringUtils.addLeadingZeros("", KoreaOrderAckMessage.length));



    /**
     * Sequence numbers above zero are checked against lastHandledSeq: with 41 stored, a message
     * numbered 41 or lower is dropped, while 42 is processed and stored; 0 or below skips the
     * check. Only Login messages are acted on, and other types just advance the sequence. Any
     * exception, including a non-numeric sequence, is reported here.
     */
    private void processMessage(KoreaOMSHeaderHFTMessage headerMessage, byte[] messageBa,channelType type) {


        try {
            KoreaOMSMessageTypeHFT msgType = KoreaOMSMessageTypeHFT.getByType(headerMessage.getMsgType());


            log.info(headerMessage);
            long messageSeq = Long.parseLong(headerMessage.getMsgSeqNum());
            if (messageSeq > 0) {
                if (messageSeq <= lastHandledSeq) {
                    log.error("Duplicate message, will not process. " + headerMessage);
                    return;
                } else {
                    lastHandledSeq = messageSeq;
                }
            }
            switch (msgType) {
                case Login: {
                    loginLogoutAckMessage.parseMessage(headerMessage.getResponseCode());
                    loginLogoutAckMessage.process(this,type);
                    break;
                }

            }

        } catch (Exception e) {
            PlatformUIUtils.reportFatalMsg("Error processing message from korea oms", e);
        }


    }

    @Override
    public void reloadOpenOrdersFromOMS() {
        // orders are not reloaded; only the registry of every account is cleared
            for (OMSAccount account : getAccounts()) {

                account.getOrderRegistry().clear();
            }

    }

    /**
     * Checking the log level on the caller's thread avoids queueing work when info logging is off,
     * and the write itself happens off the caller's thread.
     */
    public void writeToLogAsync(String message) {
        if (log.isInfoEnabled()) {
            logsExecutor.submit(() -> {
                log.info(message);
                return true;
            });
        }
    }

    /**
     * The counter starts at 1 and is incremented before the check, so calls 1 through 99 schedule
     * an attempt and the 100th reports a fatal message and returns false. The counter is not reset
     * in this class, so the limit covers the object's whole lifetime. Each failed attempt calls
     * reconnect again after 1000 ms.
     */
    public class ReconnectManager {
        private static final int maxNoOfReconnects = 100;
        private static final long delayBetweenReconnectsMillis = 1000L;
        private int noOfReconnects = 1;

        public boolean reconnect() {
            noOfReconnects++;
            if (noOfReconnects > maxNoOfReconnects) {
                String err = "KRX could not reconnect after " + maxNoOfReconnects + " tries. Close the application!";
                PlatformEnvironment.getInstance().dispatchFatalMessage(err);
                log.error(err);
                return false;
            }

            GlobalTimer.getInstance().scheduleTask(() -> {
                try {
                    KoreaOMSHFT.this.connect();
                } catch (Exception ex) {
                    log.error("Error trying to reconnect to KRX Feed. Will Try again soon.");
                    reconnect();
                }
            }, delayBetweenReconnectsMillis);
            return true;
        }
    }


    /**
     * Record the sequence number of the latest message handled by oms
     */
    private long lastHandledSeq;

    /**
     * StringTokenizer treats each character of this string as a separator, so any run of '$'
     * splits the tokens; the saved form is market time, delimiter, sequence.
     */
    private static final String DELIM = "$$";

    /**
     * file to where the last sequence that was handled is kept
     */
    private static final String lastSequenceFileName = "KRXSeq.txt";


    /**
     * Save last sequence to disk, run every minute
     */
    protected void saveLastSeq() {
        // Overwrites the file with the market time, the delimiter and lastHandledSeq, for example
        // T$$42; failures are only logged, because an exception escaping a scheduleAtFixedRate
        // task would cancel all later saves.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(MarketTimeManager.instance.getMarketTime()).append(DELIM).append(lastHandledSeq);
            FileUtils.writeStringToFile(new File(lastSequenceFileName), sb.toString());
        } catch (Exception ex) {
            log.error("Could not save last seq to file " + lastSequenceFileName, ex);
        }
    }

    /**
     * Loads the last handled sequence if the file was saved today, otherwise returns -1.
     */
    protected long decideOnLastSeq() {
        // Returns -1 when no sequence is known, which lets every positive incoming number pass the
        // duplicate check.
        try {

            File file = new File(lastSequenceFileName);
            if (!file.exists()) {
                return -1L;
            }
            String snapshot = FileUtils.readFileToString(file);
            StringTokenizer stGen = new StringTokenizer(snapshot, DELIM);
            if (!stGen.hasMoreTokens()) {
                return -1L;
            }
            long fileTime = Long.parseLong(stGen.nextToken());
            // The saved value counts only if its timestamp is later than midnight of the current
            // market day; a file from an earlier day yields -1.
            boolean fromToday = new DateMidnight(MarketTimeManager.instance.getMarketTime()).isBefore(fileTime);
            if (fromToday) {
                // If the file holds a time but no sequence, nextToken throws, and the catch
                // returns -1.
                String seqStr = stGen.nextToken();
                log.error("Loaded from file seq=" +seqStr);
                return Long.parseLong(seqStr);
            } else {
                return -1L;
            }
        } catch (Exception ex) {
            log.error("Could not load from file " + lastSequenceFileName, ex);
            return -1L;
        }
    }
    /**
     * Selects which socket sendMessage writes to.
     */
    public enum channelType {

        order,
        execution
    }


}
