/*
 * Runs a client session with the Euronext order gateway over a blocking TCP socket. connect opens
 * the socket, starts a listener thread and sends a logon, and the session counts as connected only
 * once the gateway's logon reply is processed. Outgoing messages go through one static
 * single-thread executor, which stamps each with the next sequence number and writes them in the
 * order they were submitted, so disconnect can queue the channel close behind its logout. The
 * listener reads an 8-byte header, then the rest of the body, and dispatches on the message type,
 * handing execution reports, order acks and cancel rejects to the parsers. A global timer sends
 * heartbeats once logged on.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextCancelNotificationList;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextExecutionReport;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextHeader;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextHeartbeat;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextLogon;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextLogonReject;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextLogout;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextMassCancelReport;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextMassQuoteAcknowledgement;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextMessage;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextOrderAck;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextOrderCancelReject;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextTestRequest;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextUserNotification;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageTypes;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageUtil;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class EuronextOMS extends OMS<FeedHandler> {

    private static final Logger log = Logger.getLogger(EuronextOMS.class);

    /**
     * Set true only by the gateway's logon reply; cleared by disconnect, a logon reject, a logout
     * from the gateway or end of stream on the socket.
     */
    private boolean connected = false;
    private EuronextExecutionReportParser executionReportParser = new EuronextExecutionReportParser(this);
    private EuronextOrderCancelRejectParser orderCancelRejectParser = new EuronextOrderCancelRejectParser(this);

    /**
     * These are read once when the class loads, so every instance uses the same endpoint and
     * identity, and later changes to the properties are not seen.
     */
    protected static final String ip = EuronextOMSProperties.getInstance().getOMSIp();
    protected static final int port = EuronextOMSProperties.getInstance().getOMSPort();
    protected static final short heartbeatInterval = (short) EuronextOMSProperties.getInstance().getHeartbeatInterval();
    protected static final String senderSubId = EuronextOMSProperties.getInstance().getSenderSubId();
    protected static final String senderCompId = EuronextOMSProperties.getInstance().getSenderCompId();

    private SocketChannel channel;

    private ScheduledTask heartbeatTask;

    /**
     * Starts at 0, so the first message serialized gets sequence 0, the next 1, and so on; connect
     * never resets it, so a new session continues from the last number used.
     */
    private AtomicInteger sequenceGenerator = new AtomicInteger(0);

    /**
     * Static, so all instances share one writer thread; being single-threaded it keeps submission
     * order, which both the sequence numbering and the close queued in disconnect rely on.
     */
    private static final ScheduledExecutorService transactionExecutor = Executors.newSingleThreadScheduledExecutor();

    public EuronextOMS(FeedHandler feedHandler) {
        super(feedHandler);
        // Orders carry the tradable id as their security id, so reports are matched back by it.
        feedHandler.registerConnectionListener(new ConnectionListener() {
            @Override
            public void connected() {
                // Runs each time the feed handler reports a connection, registering every tradable
                // under its id again.
                for (Tradable tradable : marketsManager.getMasterOfTradables().getAllTradables()) {
                    registerTradable(tradable.getId(), tradable);
                }
            }
        });
    }

    @Override
    public OMSType getOMSType() {
        return OMSType.OMSTypeEnum.Euronext;
    }

    @Override
    protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
        // Builds a new executor bound to this OMS on each call.
        return new EuronextOrdersExecutor(this);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }


    @Override
    public void connect() {
        log.info("Logging in Euronext oms...");
        try {
            channel = SocketChannel.open();
            // Blocking mode makes connect return once the TCP connection is up, makes reads wait
            // for data instead of returning zero, and makes writes send every remaining byte
            // before returning.
            channel.configureBlocking(true);
            channel.connect(new InetSocketAddress(ip, port));

            while (channel.isConnectionPending()) {
                channel.finishConnect();
                Stuff.zzz(10);
            }
            // The listener starts before the logon is sent so the gateway's reply is read;
            // connected stays false until that reply reaches processMessage.
            startListenThread();

            log.info("Euronext OMS socket channel connected, Sending login message...");

            sendMessage(new EuronextLogon(heartbeatInterval, senderSubId.toCharArray(), senderCompId.toCharArray()));
        } catch (Exception e) {
            // Any failure, including an unreachable host, is wrapped and thrown to the caller.
            throw new PlatformException("Could not login to Euronext OMS", e);
        }
    }

    @Override
    public void disconnect() {
        log.info("disconnecting Euronext OMS...");
        connected = false;
        // The heartbeat task is released before the logout is queued so no further heartbeat is
        // written after it.
        GlobalTimer.getInstance().releaseIfTaskExist(heartbeatTask);
        sendMessage(new EuronextLogout(true));
        // Queued after the logout, so the channel is closed once the logout has been written.
        final SocketChannel closingChannel = channel;
        transactionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    closingChannel.close();
                } catch (Exception e) {
                    PlatformUIUtils.reportFatalMsg("Error closing Euronext OMS connection", e);
                }
            }
        });
    }

    public void sendMessage(final EuronextMessage message) {
        transactionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sequence number is taken here on the executor thread, so numbers follow
                    // the order messages are written rather than the order sendMessage was called;
                    // flip turns the filled buffer around for writing, assuming serialize leaves
                    // the position after its last byte.
                    ByteBuffer serialized = message.serialize(nextSequence());
                    serialized.flip();
                    // channel is read when the task runs, not when it is queued, so a message
                    // queued across a reconnect goes to whichever channel is current then.
                    channel.write(serialized);
                } catch (Exception e) {
                    // Failures are only reported here; the caller has already returned and is not
                    // told.
                    PlatformUIUtils.reportFatalMsg("Error sending message from oms, report to a programmer, message=" + message, e);
                }
            }
        });
    }

    private void startHeartbeatTask() {
        // One heartbeat object is built per schedule and sent again on every tick.
        final EuronextHeartbeat heartbeatMessage = new EuronextHeartbeat(true);
        GlobalTimer.getInstance().scheduleTask(
                heartbeatTask = new ScheduledTask() {
                    @Override
                    public void onTimer() {
                        try {
                            sendMessage(heartbeatMessage);
                        } catch (Exception e) {
                            PlatformUIUtils.reportFatalMsg("Can't send heartbeat to korea OMS, beware of disconnection", e);
                        }
                    }
                },
                heartbeatInterval * 1000,
                heartbeatInterval * 1000
        );
    }

    private void startListenThread() {
        final EuronextHeader headerMessage = new EuronextHeader();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Allocated once per listener thread and cleared before each message, so no
                    // header bytes carry over.
                    ByteBuffer header = ByteBuffer.allocate(8);
                    while (channel.isOpen()) {
                        header.clear();
                        // readFully returning false means the gateway closed the stream, mapped to
                        // -1; otherwise the position is the 8 bytes just read.
                        int size = readFully(header) ? header.position() : -1;
                        if (size < 0) {
                            connected = false;
                            log.error("Euronext OMS connection closed by remote side");
                            break;
                        }
                        if (size > 0) {
                            header.flip();
                            headerMessage.deSerialize(header);
                            // bodyLength counts the 8 header bytes, so a value of 40 means 32 more
                            // bytes follow; below 8 the allocation would be negative, so the
                            // header is logged and the next 8 bytes are read as a new header.
                            if (headerMessage.bodyLength < 8) {
                                log.error("Invalid Euronext OMS message body length received: " + headerMessage.bodyLength);
                                continue;
                            }
                            ByteBuffer messageBytes = ByteBuffer.allocate(headerMessage.bodyLength - 8);
                            if (!readFully(messageBytes)) {
                                connected = false;
                                log.error("Euronext OMS connection closed by remote side");
                                break;
                            }
                            messageBytes.flip();
                            // Errors while handling one message are reported and the loop goes on
                            // with the next message.
                            try {
                                processMessage(headerMessage, messageBytes);
                            } catch (Exception e) {
                                PlatformUIUtils.reportFatalMsg("Error processing Euronext OMS message: ", e);
                            }
                        }
                    }
                } catch (ClosedChannelException e) {
                    // disconnect closed the channel, which ends this thread
                } catch (Exception e) {
                    // Any other I/O or runtime error ends the listener thread and goes to the
                    // platform handler at fatal severity.
                    PlatformEnvironment.getInstance().handleException(
                            new PlatformException("error in korea message listening, close the application and report to a programmer", ExceptionSeverity.fatal, e));
                }
            }
        };

        // The thread runs until the channel closes, the stream ends or an error ends its loop.
        Thread listenThread = new Thread(runnable, "EuronextOMSListener");
        listenThread.start();

    }

    /*
        All messages we might receive are created in advance so they can be reused.
     */

    private EuronextLogon logonAckMessage = new EuronextLogon();
    /**
     * Only the listener thread deserializes into these, so each is overwritten by the next message
     * of its type; anything kept from one must be copied before the next read.
     */
    private EuronextLogonReject logonRejectMessage = new EuronextLogonReject();
    private EuronextHeartbeat heartbeatMessage = new EuronextHeartbeat(false);
    private EuronextExecutionReport executionReportMessage = new EuronextExecutionReport();
    private EuronextOrderAck orderAckMessage = new EuronextOrderAck();
    private EuronextOrderCancelReject orderCancelRejectMessage = new EuronextOrderCancelReject();
    private EuronextTestRequest testRequestMessage = new EuronextTestRequest(false);
    private EuronextUserNotification userNotificationMessage = new EuronextUserNotification();
    private EuronextMassCancelReport massCancelReport = new EuronextMassCancelReport();
    private EuronextMassQuoteAcknowledgement massQuoteAcknowledgement = new EuronextMassQuoteAcknowledgement();
    private EuronextCancelNotificationList cancelNotificationList = new EuronextCancelNotificationList();

    private void processMessage(EuronextHeader headerMessage, ByteBuffer messageBytes) {
        try {
            // If getByType returns null, the switch throws and the catch below reports it.
            EuronextMessageTypes messageType = EuronextMessageTypes.getByType(headerMessage.msgType);
            switch (messageType) {
                case Logon:
                    logonAckMessage.deSerialize(messageBytes);
                    // Heartbeats start only after the gateway accepts the logon, and connected is
                    // set before listeners are notified so they see the session as up.
                    startHeartbeatTask();
                    connected = true;
                    notifyConnected();
                    PlatformEnvironment.getInstance().dispatchInformationMessage("Connected to Euronext OMS");
                    log.info(logonAckMessage);
                    break;
                case LogonReject:
                    logonRejectMessage.deSerialize(messageBytes);
                    log.error("Euronext OMS login rejection: " + logonRejectMessage.rejectReasonCode + "=" + EuronextMessageUtil.charToString(logonRejectMessage.text));
                    // A rejected logon leaves the heartbeat timer unstarted and the socket open.
                    connected = false;
                    log.info(logonRejectMessage);
                    break;
                case Heartbeat:
                    heartbeatMessage.deSerialize(messageBytes);
                    log.info(heartbeatMessage);

                    break;
                case ExecutionReport:
                    executionReportMessage.deSerialize(messageBytes);
                    executionReportParser.parse(executionReportMessage);
                    log.info(executionReportMessage);

                    break;
                case OrderAck:
                    orderAckMessage.deSerialize(messageBytes);
                    // Order acks go through the execution-report parser, using its overload for
                    // acks.
                    executionReportParser.parse(orderAckMessage);
                    log.info(orderAckMessage);
                    break;
                case CancelNotificationList:
                    cancelNotificationList.deSerialize(messageBytes);
                    log.info(cancelNotificationList);
                    break;
                case OrderCancelReject:
                    orderCancelRejectMessage.deSerialize(messageBytes);
                    orderCancelRejectParser.parse(orderCancelRejectMessage);
                    log.info(orderCancelRejectMessage);
                    break;
                case Logout:
                    connected = false;
                    // The gateway's logout is raised as an error-level platform exception; the
                    // channel is not closed here.
                    PlatformEnvironment.getInstance().handleException(new PlatformException("Disconnected from Euronext OMS", ExceptionSeverity.error));
                    log.info("Logout response");
                    break;
                case TestRequest:
                    testRequestMessage.deSerialize(messageBytes);
                    // A new heartbeat is built because sendMessage serializes it later on the
                    // executor thread, after the listener may already have moved on to the next
                    // message.
                    EuronextHeartbeat heartbeatResponse = new EuronextHeartbeat(true);
                    // Echoing the request's id ties this heartbeat to that test request.
                    heartbeatResponse.testReqID = testRequestMessage.testReqID;
                    sendMessage(heartbeatResponse);
                    log.info(testRequestMessage);
                    break;
                case UserNotification:
                    userNotificationMessage.deSerialize(messageBytes);
                    PlatformEnvironment.getInstance().dispatchInformationMessage("User notification from Euronext: " + userNotificationMessage.userStatus + "=" + EuronextMessageUtil.charToString(userNotificationMessage.text));
                    log.info(userNotificationMessage);
                    break;
                case OrderMassCancelReport:
                    massCancelReport.deSerialize(messageBytes);
                    log.info(massCancelReport);
                    break;
                case MassQuoteAcknowledgement:
                    massQuoteAcknowledgement.deSerialize(messageBytes);
                    log.info(massQuoteAcknowledgement);
                    break;
                default:
                    // Reached only for enum values that have no case above.
                    log.info("Unknown message type received from Euronext OMS: " + messageType);
            }
        } catch (Exception e) {
            PlatformUIUtils.reportFatalMsg("Error processing message from Euronext oms", e);
        }
    }

    public int nextSequence() {
        // Atomic, so concurrent callers never share a number; it returns the current value and
        // then adds one, so after 0, 1 and 2 the next call returns 3.
        return sequenceGenerator.getAndIncrement();
    }

    /**
     * Loops until the buffer is full, since one read may return fewer bytes than asked; returns
     * false at end of stream, and the buffer may then be partly filled. In blocking mode each read
     * waits for data, so the loop does not spin.
     */
    private boolean readFully(ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                return false;
            }
        }
        return true;
    }
}
