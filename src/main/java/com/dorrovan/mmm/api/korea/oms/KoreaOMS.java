/*
 * Runs one order-entry session over a blocking TCP socket. Login starts only after both the feed
 * handler has reported connected and connect() has been called, in either order. All outgoing
 * messages go through one shared single-thread executor, so writes run one at a time in submission
 * order. A dedicated listener thread reads a fixed-length header and then the body, and dispatches
 * by message kind to reusable parser objects. Incoming sequence numbers above zero are checked
 * against lastHandledSeq to drop duplicates, and that value is saved to a file every minute and on
 * disconnect, then reloaded at construction. Listener failures hand over to ReconnectManager,
 * which retries connect() after a delay up to a cap.
 */
package com.dorrovan.mmm.api.korea.oms;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.korea.oms.messages.KoreaOMSHeaderMessage;
import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOMSMessageKind;
import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOrderTransactionCode;
import com.dorrovan.mmm.api.korea.oms.messages.incoming.KoreaIncomingHeartbeatMessage;
import com.dorrovan.mmm.api.korea.oms.messages.incoming.KoreaLoginLogoutAckMessage;
import com.dorrovan.mmm.api.korea.oms.messages.incoming.KoreaOrderAckMessage;
import com.dorrovan.mmm.api.korea.oms.messages.incoming.KoreaOrderConfirmationMessage;
import com.dorrovan.mmm.api.korea.oms.messages.incoming.KoreaOrderExecutionMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaLoginMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaLogoutMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaMassCancelMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaOMSOutgoingMessage;
import com.dorrovan.mmm.api.korea.oms.messages.outgoing.KoreaOutgoingHeartbeatMessage;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public class KoreaOMS extends OMS<FeedHandler> {

    private final static Logger log = Logger.getLogger(KoreaOMS.class);
    /**
     * Evaluated once at class load, so writeToLogAsync ignores any later change to the WARN level.
     */
    private static final boolean isWarnEnabled = log.isEnabledFor(Level.WARN);


    private final ReconnectManager reconnectManager;

    /**
     * Set true only once the login acknowledgement is processed in loginOrLogoutSucceeded, not
     * when the socket opens.
     */
    private boolean connected = false;

    // shows if a login process is started
    private boolean loginProcessStarted = false;

    // shows if a logout process is started
    private boolean logoutProcessStarted = false;

    // connection arguments
    protected final static String ip = KoreaGlobalProperties.getInstance().getOMSIp();
    /**
     * Connection and login settings are read once when the class initializes, so changing the
     * properties needs a restart.
     */
    protected final static int port = KoreaGlobalProperties.getInstance().getOMSPort();

    public final static String messageId = KoreaGlobalProperties.getInstance().getMessageId();
    public final static String clientId = KoreaGlobalProperties.getInstance().getOMSClientId();
    /**
     * Only the first character of the configured value is kept and passed to every outgoing
     * message.
     */
    public final static char clientChar = GlobalProperties.getInstance().getUserRefApplicationUniqueChar().charAt(0);

    protected final static String user = KoreaGlobalProperties.getInstance().getOMSUser();
    protected final static String password = KoreaGlobalProperties.getInstance().getOMSPassword();
    protected final static String account = KoreaGlobalProperties.getInstance().getOMSAccount();
    protected final static String accountPassword = KoreaGlobalProperties.getInstance().getOMSAccountPassword();

    /**
     * Used as both the initial delay and the period of the heartbeat timer, after conversion to
     * milliseconds.
     */
    protected final static int heartbeatSeconds = KoreaGlobalProperties.getInstance().getOMSHeartbeatSeconds();


    private SocketChannel channel;

    /**
     * Starts at 0 and getAndIncrement returns the old value, so the first login message carries
     * sequence 0.
     */
    private AtomicLong sequenceGenerator = new AtomicLong();

    /**
     * Static, so every instance of this class shares the same single write thread.
     */
    private final static ScheduledExecutorService transactionExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Chosen in connect(), which runs again on each reconnect.
     */
    private OMSAccount accountToUse;

    /**
     * feedConnected and omsReadyToConnect must both be true before loginOnFeedAndOMSConnected does
     * anything, so whichever of the two events comes second starts the login.
     */
    private boolean feedConnected = false;

    private boolean omsReadyToConnect = false;

    public Map<String, String> deletionIdToOrderIdMap = new HashMap<String, String>();

    public Map<String, Order> deletedOrderIdTUpdatedOrderMap = new HashMap<String, Order>();

    private final ExecutorService logsExecutor = Executors.newFixedThreadPool(1);

    /**
     * Keeps a second login, for example after a reconnect, from scheduling another heartbeat
     * timer.
     */
    private boolean heartbeatTaskStarted = false;

    /**
     * Caps the size of the buffers in readMessageBody, so a large body is read in pieces of at
     * most this many bytes.
     */
    private static final int READ_CHUNK_SIZE = 8192;


    /**
     * lastHandledSeq is loaded from the file before any connection can deliver messages. The
     * periodic save runs on its own executor, first one minute after construction and then every
     * minute.
     */
    public KoreaOMS(final FeedHandler feedHandler) {
        super(feedHandler);
        feedHandler.registerConnectionListener(new ConnectionListener() {
            @Override
            public void connected() {
                feedConnected = true;
                loginOnFeedAndOMSConnected();
            }
        });
        reconnectManager = new ReconnectManager();
        lastHandledSeq = decideOnLastSeq();

        ScheduledExecutorService saveExecutor = Executors.newSingleThreadScheduledExecutor();
        saveExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                saveLastSeq();
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    @Override
    public OMSType getOMSType() {
        return OMSType.OMSTypeEnum.KRX;
    }

    @Override
    protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
        return new KoreaOrdersExecutor(this);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void connect() {
        // If getAccounts() is empty, next() throws NoSuchElementException before any socket is
        // opened.
        accountToUse = getAccounts().iterator().next();
        omsReadyToConnect = true;
        loginOnFeedAndOMSConnected();
    }

    /**
     * Called from both connect() and the feed listener callback. Each successful call opens a new
     * channel and replaces the field, which the listener and write threads then use.
     */
    private void loginOnFeedAndOMSConnected() {
        if (feedConnected && omsReadyToConnect) {
            log.info("Logging in Korea oms...");
            loginProcessStarted = true;
            try {
                channel = SocketChannel.open();
                // In blocking mode connect() returns only once the connection is established or it
                // throws.
                channel.configureBlocking(true);
                channel.connect(new InetSocketAddress(ip, port));
                while (channel.isConnectionPending()) {
                    channel.finishConnect();
                    Stuff.zzz(10);
                }

                // The listener is started before the login goes out, so it is already reading when
                // the reply arrives.
                startListenThread();

                log.info("OMS socket channel connected, Sending login message...");
                // The login is only queued here; write errors are reported on the executor thread
                // and never reach this catch.
                sendMessage(new KoreaLoginMessage(messageId,
                        user,
                        password,
                        account,
                        accountPassword,
                        clientId,
                        nextSequence(),
                        clientChar));
            } catch (Exception e) {
                // When this runs from a ReconnectManager timer, the exception makes it schedule
                // another attempt.
                throw new PlatformException("Could not login to Korea oms", e);
            }
        }


    }

    @Override
    public void disconnect() {
        log.info("disconnecting korea OMS...");
        // Set before the logout is sent, so the listener treats the server's later end of stream
        // as expected and stops without reconnecting.
        logoutProcessStarted = true;
        sendMessage(new KoreaLogoutMessage(messageId, clientId, nextSequence(), clientChar));
        // Runs at once on the calling thread, possibly before the queued logout has been written.
        saveLastSeq();
    }

    public void sendMassCancelOnEmergency() {
        sendMessage(new KoreaMassCancelMessage(messageId, user, nextSequence(), clientChar));
    }

    /**
     * The two flags decide which acknowledgement this was. If neither is set the call changes
     * nothing. After a login, the heartbeat is started before connected is set and listeners are
     * notified.
     */
    public void loginOrLogoutSucceeded() {
        if (loginProcessStarted) {    //We have logged in
            loginProcessStarted = false;
            PlatformUIUtils.reportInfoMsg("Korea oms logged in successfully!");
            startHeartbeatTask();
            connected = true;
            notifyConnected();
        } else if (logoutProcessStarted) {    //We have logged out
            logoutProcessStarted = false;
            log.info("Korea oms logged out successfully!");
            connected = false;
        }
    }

    private void startHeartbeatTask() {
        if (!heartbeatTaskStarted) {
            // One message object is reused; each tick sets a fresh sequence on it before queuing
            // it.
            final KoreaOutgoingHeartbeatMessage heartbeatMessage = new KoreaOutgoingHeartbeatMessage(messageId, clientId, 0, clientChar);
            // With heartbeatSeconds of 30, the first heartbeat goes out after 30000 ms and then
            // every 30000 ms.
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    try {
                        heartbeatMessage.updateMessage(nextSequence());
                        sendMessage(heartbeatMessage);
                    } catch (Exception e) {
                        PlatformUIUtils.reportFatalMsg("Can't send heartbeat to korea OMS, beware of disconnection", e);
                    }
                }
            }, heartbeatSeconds * 1000, heartbeatSeconds * 1000);

            heartbeatTaskStarted = true;
        }
    }


    /**
     * Failures are reported on the write thread and are not rethrown, so callers never learn that
     * a send failed.
     */
    private void sendMessage(final KoreaOMSOutgoingMessage message) {
        transactionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    channel.write(ByteBuffer.wrap(message.createMessage()));
                } catch (Exception e) {
                    PlatformUIUtils.reportFatalMsg("Error sending message from oms, report to a programmer, message=" + message.getName(), e);
                }
            }
        });

    }

    /**
     * The processor runs on the write thread just before serialization, so whatever it sets on the
     * message is applied in the same order the messages are written.
     */
    public void sendMessageWithProcessing(final KoreaOMSOutgoingMessage message, final MessageProcessorBeforeSend processor) {
        transactionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    processor.processMessage(message);
                    byte[] messageBytes = message.createMessage();
                    channel.write(ByteBuffer.wrap(messageBytes));
                    log.info("Message sent: " + new String(messageBytes));
                } catch (Exception e) {
                    PlatformUIUtils.reportFatalMsg("Error sending message from oms, report to a programmer, message=" + message.getName(), e);
                }
            }
        });
    }


    /**
     * Thread-safe through AtomicLong; login, logout, heartbeat, mass cancel and outside callers
     * all draw from the same counter.
     */
    public long nextSequence() {
        return sequenceGenerator.getAndIncrement();
    }

    public OMSAccount getAccountToUse() {
        return accountToUse;
    }

    private void startListenThread() {
        // One header object and one header buffer are reused for every incoming message on this
        // thread.
        final KoreaOMSHeaderMessage headerMessage = new KoreaOMSHeaderMessage();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] headerBa = new byte[KoreaOMSHeaderMessage.head_length];
                    ByteBuffer header = ByteBuffer.wrap(headerBa);
                    while (channel.isOpen()) {
                        // Resets position to 0 and limit to capacity so the next read fills the
                        // header from its first byte.
                        header.clear();  // make it ready for reading
                        int size = channel.read(header);
                        // End of stream ends the loop; it triggers a reconnect unless we logged out.
                        // A read of 0 skips parsing.
                        if (size < 0) {
                            // An end of stream after a logout, or while neither connected nor
                            // logging in, closes the channel quietly. Otherwise, for example with
                            // connected true and no logout, the IOException reaches the outer
                            // catch and a reconnect is scheduled.
                            if (logoutProcessStarted || !(connected || loginProcessStarted)) {
                                channel.close();
                                break;
                            }
                            throw new IOException("Korea oms connection closed by remote side");
                        }
                        if (size > 0) {
                            // the header may arrive in several parts
                            while (header.hasRemaining() && channel.read(header) >= 0) {
                            }
                            // The inner loop above keeps reading until the header buffer is full,
                            // since one read may return only part of it.
                            headerMessage.setHeaderMessage(headerBa);

                            // The body length comes from the header's data size field.
                            byte[] messageBa = readMessageBody(headerMessage.getDataSize());

                            // process message:
                            try {
                                // Processing errors are reported and the loop goes on; only
                                // exceptions from reading reach the outer catch and end this
                                // thread.
                                processMessage(headerMessage, messageBa);
                            } catch (Exception e) {
                                PlatformUIUtils.reportFatalMsg("Error processing oms message, report to a programmer", e);
                            }

                            // Heartbeats (G003) are left out of the debug log.
                            if (log.isDebugEnabled() && headerMessage.getIn().getKind() != KoreaOMSMessageKind.G003) {
                                log.debug("Message Received and processed, type=" + headerMessage.getIn().getKind() + ", message= " + new String(messageBa));
                            }

                        }
                    }
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("error in korea message listening", ExceptionSeverity.error, e));
                    // This thread ends here; a successful reconnect logs in again, which starts a
                    // new listener thread.
                    reconnectManager.reconnect();
                }
            }
        };

        Thread listenThread = new Thread(runnable, "KoreaOMSListen");
        listenThread.start();
    }

    /**
     * Reads exactly dataSize bytes unless the stream ends first, in which case fewer bytes are
     * returned. With dataSize 20000 the chunk holds 8192 bytes and the reads take 8192, 8192 and
     * 3616. With 0 the loop is skipped and an empty array is returned.
     */
    private byte[] readMessageBody(int dataSize) throws IOException {
        if (dataSize < 0) {
            throw new IOException("Invalid oms message size " + dataSize);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(dataSize, READ_CHUNK_SIZE));
        ByteBuffer chunk = ByteBuffer.allocate(Math.min(dataSize, READ_CHUNK_SIZE));
        int remaining = dataSize;
        // the body may arrive in several parts
        while (remaining > 0) {
            chunk.clear();
            // Limiting the read to the bytes still owed keeps it from consuming the next message's
            // header.
            chunk.limit(Math.min(remaining, chunk.capacity()));
            int read = channel.read(chunk);
            if (read < 0) {
                break;
            }
            body.write(chunk.array(), 0, read);
            remaining -= read;
        }
        return body.toByteArray();
    }

    /**
     * One parser per message layout, reused for every matching block instead of being created per
     * message; only the listener thread uses them.
     */
    private KoreaLoginLogoutAckMessage loginLogoutAckMessage = new KoreaLoginLogoutAckMessage("000");
    private KoreaIncomingHeartbeatMessage heartbeatMessage = new KoreaIncomingHeartbeatMessage("0");
    private KoreaOrderConfirmationMessage orderConfirmationMessage = new KoreaOrderConfirmationMessage(StringUtils.addLeadingZeros("", KoreaOrderConfirmationMessage.length));
    private KoreaOrderExecutionMessage orderExecutionMessage = new KoreaOrderExecutionMessage(StringUtils.addLeadingZeros("", KoreaOrderExecutionMessage.length));
    private KoreaOrderAckMessage orderAckMessage = new KoreaOrderAckMessage(StringUtils.addLeadingZeros("", KoreaOrderAckMessage.length));

    /**
     * Sequence checking applies only to values above 0. With lastHandledSeq 41, a message with
     * sequence 41 is dropped and 42 is accepted and stored. A sequence that fails to parse drops
     * the message through the catch below.
     */
    private void processMessage(final KoreaOMSHeaderMessage headerMessage, final byte[] messageBa) {
        try {
            KoreaOMSMessageKind koreaOMSMessageKind = headerMessage.getIn().getKind();
            long messageSeq = Long.parseLong(headerMessage.getIn().getSeq());
            if (messageSeq > 0) {
                if (messageSeq <= lastHandledSeq) {
                    log.error("Duplicate message, will not process. " + headerMessage);
                    return;
                } else {
                    lastHandledSeq = messageSeq;
                }
            }

            if (koreaOMSMessageKind != KoreaOMSMessageKind.G003) {
                log.info("Received " + koreaOMSMessageKind + ", size=" + headerMessage.getDataSize() + ", count=" + headerMessage.getDataCount());
            }

            // Kinds not listed here are ignored without a log entry.
            switch (koreaOMSMessageKind) {
                case G002:
                    loginLogoutAckMessage.parseMessage(new String(messageBa));
                    loginLogoutAckMessage.process(KoreaOMS.this);
                    break;
                case G003:
                    heartbeatMessage.parseMessage(new String(messageBa));
                    heartbeatMessage.process(KoreaOMS.this);
                    break;
                // F101 and W101 share the ack layout. The body holds getDataCount() fixed-length
                // blocks back to back; with a count of 3 and length L the blocks are [0,L), [L,2L)
                // and [2L,3L). A body too short for the count makes substring throw, and the
                // remaining blocks are skipped.
                case F101:
                case W101:
                    int blocksNum = headerMessage.getDataCount();
                    int index = 0;
                    String msgStr = new String(messageBa);
                    for (int i = 0; i < blocksNum; i++) {
                        orderAckMessage.parseMessage(msgStr.substring(index, index + KoreaOrderAckMessage.length));
                        writeToLogAsync(orderAckMessage.toString());
                        orderAckMessage.process(KoreaOMS.this);
                        index += KoreaOrderAckMessage.length;
                    }
                    break;
                // F102 blocks vary in length. Each block's own transaction code field decides
                // whether it is parsed as a confirmation or an execution, and so how far index
                // moves to reach the next block.
                case F102:
                    blocksNum = headerMessage.getDataCount();
                    index = 0;
                    msgStr = new String(messageBa);
                    for (int i = 0; i < blocksNum; i++) {
                        // transaction code field of the current block decides its layout
                        String transactionCode = msgStr.substring(index + 11, index + 22);
                        KoreaOrderTransactionCode orderTransactionCode = KoreaOrderTransactionCode.getValueFromCode(transactionCode);
                        if (orderTransactionCode != null) {
                            switch (orderTransactionCode) {
                                case Normal:
                                case Rejected:
                                case Cancelled:
                                    String confirmationBlockMessage = msgStr.substring(index, index + KoreaOrderConfirmationMessage.length);
                                    orderConfirmationMessage.parseMessage(confirmationBlockMessage);
                                    writeToLogAsync(orderConfirmationMessage.toString());
                                    orderConfirmationMessage.process(KoreaOMS.this);
                                    index += KoreaOrderConfirmationMessage.length;
                                    break;
                                case Execution:
                                    String executionBlockMessage = msgStr.substring(index, index + KoreaOrderExecutionMessage.length);
                                    orderExecutionMessage.parseMessage(executionBlockMessage);
                                    writeToLogAsync(orderExecutionMessage.toString());
                                    orderExecutionMessage.process(KoreaOMS.this);
                                    index += KoreaOrderExecutionMessage.length;
                                    break;
                            }
                        } else {
                            // An unknown code is reported and that block is not parsed.
                            PlatformUIUtils.reportFatalMsg("Error in OMS parsing - unknown transaction code " + transactionCode);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            PlatformUIUtils.reportFatalMsg("Error processing message from korea oms", e);
        }
    }

    /**
     * Only clears each account's order registry; nothing is fetched from the server here.
     */
    @Override
    public void reloadOpenOrdersFromOMS() {
        for (OMSAccount account : this.getAccounts()) {
            account.getOrderRegistry().clear();
        }
    }

    /**
     * Logging runs on its own single thread so the listener does not wait on log output. With one
     * thread, entries keep their submission order.
     */
    public void writeToLogAsync(final String message) {
        if (isWarnEnabled) {
            logsExecutor.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    log.warn(message);
                    return true;
                }
            });
        }
    }

    /**
     * The counter starts at 1 and is raised before the check, so 99 attempts are scheduled and the
     * 100th call gives up. It is never reset in this class, so the cap covers the whole life of
     * this object, not one outage.
     */
    public class ReconnectManager {
        private static final int maxNoOfReconnects = 100;
        private static final long delayBetweenReconnectsMillis = 1000;
        private int noOfReconnects = 1;

        public boolean reconnect() {
            this.noOfReconnects++;
            if (noOfReconnects > maxNoOfReconnects) {
                final String err = "KRX could not reconnect after " + maxNoOfReconnects + " tries. Close the application!";
                PlatformEnvironment.getInstance().dispatchFatalMessage(err);
                log.error(err);
                return false;
            }
            // connect() runs on the global timer after 1000 ms. If it throws, for example when the
            // login fails, reconnect() schedules the next try.
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    try {
                        connect();
                    } catch (Exception ex) {
                        log.error("Error trying to reconnect to KRX Feed. Will Try again soon.");
                        reconnect();
                    }
                }
            }, delayBetweenReconnectsMillis);
            return true;
        }
    }


    /**
     * Hook run on the write thread just before a message is serialized and written.
     */
    public static interface MessageProcessorBeforeSend {
        public void processMessage(KoreaOMSOutgoingMessage message);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////LAST SEQUENCE/////////

    private long lastHandledSeq;
    /**
     * Together with lastSequenceFileName, defines the file format: the market time, then "$$",
     * then lastHandledSeq. StringTokenizer splits on each '$' character, so the doubled delimiter
     * still yields two tokens.
     */
    private final static String DELIM = "$$";
    /**
     * A relative path, so the file is resolved against the process working directory.
     */
    private final static String lastSequenceFileName = "KRXSeq.txt";


    /**
     * Overwrites the whole file each time; errors are only logged.
     */
    protected void saveLastSeq() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(MarketTimeManager.instance.getMarketTime());
            sb.append(DELIM);
            sb.append(lastHandledSeq);
            FileUtils.writeStringToFile(new File(lastSequenceFileName), sb.toString());
        } catch (Exception e) {
            log.error("Could not save last seq to file " + lastSequenceFileName, e);
        }
    }

    /**
     * Returns -1 when the file is missing, empty, unreadable, missing its second token, or not
     * written after the current market day's midnight. A file stamped earlier today passes, and
     * its sequence is returned. A file from yesterday gives -1, so any positive incoming sequence
     * is then accepted.
     */
    protected long decideOnLastSeq() {
        try {
            File file = new File(lastSequenceFileName);
            if (!file.exists()) return -1;
            String snapshot = FileUtils.readFileToString(file);
            StringTokenizer stGen = new StringTokenizer(snapshot, DELIM);
            if (!stGen.hasMoreTokens()) return -1;
            long fileTime = Long.parseLong(stGen.nextToken());
            boolean fromToday = new DateMidnight(MarketTimeManager.instance.getMarketTime()).isBefore(fileTime);
            if (!fromToday) {
                return -1;
            }
            String seqStr = stGen.nextToken();
            log.error("Loaded from file seq=" + seqStr);
            return Long.parseLong(seqStr);

        } catch (Exception e) {
            log.error("Could not load from file " + lastSequenceFileName, e);
            return -1;
        }
    }


}
