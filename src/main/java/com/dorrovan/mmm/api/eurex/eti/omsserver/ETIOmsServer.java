package com.dorrovan.mmm.api.eurex.eti.omsserver;

import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.util.Pair;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.data.Sequence;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;
import com.dorrovan.mmm.api.eurex.eti.util.ETIAbstractOms;
import com.dorrovan.mmm.api.eurex.eti.util.ETIBinaryFixMessageDecoder;
import com.dorrovan.mmm.api.eurex.eti.util.ETIBinaryFixMessageEncoder;
import com.dorrovan.mmm.api.eurex.eti.util.ETIMessageType;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.utils.AbstractReconnectionManager;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.jetbrains.annotations.Nullable;

import quickfix.SessionID;
import quickfix.SessionSettings;

public class ETIOmsServer extends ETIAbstractOms {
    protected final static Logger log = Logger.getLogger(ETIOmsServer.class);

    /**
     * Name of the session ID that this server should listen to
     * (selects the configured session from quickfix.oms.*.cfg file, section with this SessionID)
     */
    public static String suffix = "ETI";
    protected final SessionID activeSession;
    // common functionalities

    /**
     * Handler of messages from Eurex using parsing result from ETIMessageFactory
     */
    protected final MyMessageCracker eurexParser;
    /**
     * binary fix dictionary, used by ETIParser for parsing messages
     */
    protected Dictionary dictionary;

    /* server stuff */
    /**
     * Sender component
     */
    protected final ETIServerToEurex sender;
    /**
     * socket dedicated for communications with Eurex, opened after login and closed at disconnect
     */
    protected SocketChannel eurexSocket;
    /**
     * listening socket for new app logon (#1 phase)
     */
    protected ServerSocketChannel appsFirstPhaseListenerSocket;
    /**
     * listening socket for new app logon (#2 phase)
     */
    protected ServerSocketChannel appsSecondPhaseListenerSocket;
    /**
     * app& eurex communication data
     */
    protected Map<Long, ETIBinaryFixMessageEncoder> toApps = new ConcurrentHashMap<Long, ETIBinaryFixMessageEncoder>();
    protected Map<Long, ETIBinaryFixMessageDecoder> fromApps = new ConcurrentHashMap<Long, ETIBinaryFixMessageDecoder>();
    protected Map<Long, AppParserTask> appParserTasks = new ConcurrentHashMap<Long, AppParserTask>();
    protected Map<Long, ExecutorService> appExecs = new ConcurrentHashMap<Long, ExecutorService>();
    protected Map<Long, String> appPass = new ConcurrentHashMap<Long, String>();
    protected ETIBinaryFixMessageEncoder toEurex;
    protected ETIBinaryFixMessageDecoder fromEurex;
    protected AtomicLong msgSeq;
    protected Group gatewayResponse;
    protected Group sessionResponse;
    /**
     * Threads for interaction control:
     * listening socket for app logon,
     * socket for communication with eurex,
     * 1 thread per loged in app for reading messages from that app
     */
    protected ExecutorService exec;
    /**
     * 1 thread for sending heartbeat messages to connected apps every heartbeat interval seconds (received from config file)
     */
    protected ScheduledExecutorService heartbeatToApps;
    /**
     * 1 thread for sending heartbeat messages to eurex every heartbeat interval seconds (received from config file)
     */
    protected ScheduledExecutorService heartbeatToEurex;

    protected EurexParserTask eurexParserTask;
    protected AppFirstListenerTask appsFirstPhaseListenerTask;
    protected AppSecondListenerTask appsSecondPhaseListenerTask;
    protected EurexReconnectManager eurexReconnectManager;
    /**
     * flag denoting whether communication with eurex is ok or not (false == disconnected or just started and not connected yet )
     */
    protected boolean isEurexConnected = false;
    /**
     * mapping from the msgSeq sent to eurex to the app that originated the message
     */
    protected Map<Long, Long> eurexSeqNumToAppIdMapping = new ConcurrentHashMap<Long, Long>();
    protected Map<Long, Long> logonEurexSeqNumToAppIdMapping = new ConcurrentHashMap<Long, Long>();
    protected Map<Long, Long> eurexSeqNumToAppSeqNumMapping = new ConcurrentHashMap<Long, Long>();
    /**
     * a map from an order id sent to Eurex to the original ID provided by the App
     * used for mapping messages received from Eurex and are sent back to the app with the original ID
     */
    protected Map<Long, Long> eurexToAppOrderQuoteIDMapping = new ConcurrentHashMap<Long, Long>();
    /**
     * a map from App ID to a map from app order Id to our internal order ids
     * used for mapping the IDs when receiving new/update/cancel order
     */
    protected Map<Long, Map<Long, Long>> appToEurexOrderQuoteIDMapping = new ConcurrentHashMap<Long, Map<Long, Long>>();
    /**
     * This is an aggregated map reflecting all orders which are live on the system
     * it should have the order ID is a key and the associated data if exists (like user ID associated with that order)
     * 1. This should be added to after sending a new order / modify order
     * 2. This should be removed from after sending a cancel order
     * 3. This should be removed from for all orders belonging to a user after his logout
     */
    protected Map<Long, OrderData> liveOrdersRegistry = new ConcurrentHashMap<Long, OrderData>();
    /**
     * This is an aggregated map reflecting which user sent a quote containing which product name
     * This should be added to after sending ANY quote
     * This should be removed from after sending a quote cancellation
     */
    protected Multimap<Integer, Long> quoteProductToAppIds = HashMultimap.create();
    /**
     * This map will contain security id for security number mapping
     */
    protected Map<Long, Integer> securityIdToProductNum = new ConcurrentHashMap<Long, Integer>();
    /**
     * This map will contain cancel all seq number and the product for which the cancel all was sent (used to clear the data of orders being cancelled)
     */
    protected Map<Long, Integer> cancelAllSeqToProductNum = new ConcurrentHashMap<Long, Integer>();
    /**
     * The following fields are used for the history container
     */
    protected ETIThrottleGuard throttle = new ETIThrottleGuard();
    protected ScheduledThreadPoolExecutor delayedExec = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
    protected CHeader<Group> delayedMessages = new CHeader<Group>();
    protected AtomicLong orderQuoteIdCounter = new AtomicLong(1);
    private boolean setTCPNoDelay = GlobalProperties.getInstance().setTcpNoDelay();

    public static void main(String... args) {
        DOMConfigurator.configure("./log4j.xml");
        ETIOmsServer server = null;
        try {
            server = ETIOmsServer.create();
            boolean connected = server.connectEurex();
            if (connected) {
                scheduleTimedShutdown(server);
            } else {
                log.fatal("Failed connecting to eurex, restart the server manually");
                closeServerAndShutdown(server);
            }
        } catch (Exception e) {
            log.fatal("Exception while running ETI Server, restart the server manually", e);
            try {
                if (null != server) {
                    server.close();
                }
            } catch (Exception ce) {
                log.error("Exception while closing ETI Server", ce);
            }
        }
    }

    private static void scheduleTimedShutdown(final ETIOmsServer server) {
        Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
        long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();
        // Example: with shutdown set for 02:00 and the time now 03:00, the difference is -1 h, and
        // adding 24 h gives 23 h.
        if (timeToTarget < 0) { // assuming target time is a daily time, thus if the calculated time is negative, it means the target time is tomorrow
            timeToTarget += 1000 * 60 * 60 * 24;
        }
        log.info("Will shut down process in " + timeToTarget + " millis (" + ((timeToTarget / 1000.0f) / 60.0f / 60.0f) + " hours)");
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                closeServerAndShutdown(server);
            }
        }, timeToTarget);
    }

    private static void closeServerAndShutdown(final ETIOmsServer server) {
        try {
            server.close();
        } catch (Exception e) {
            PlatformUIUtils.reportErrorMsg("Failed while trying to init itself  because of exception" + e.getMessage(), e);
        }
        log.info("Server closed, about to shutdown process");
        System.exit(0);
    }

    public static ETIOmsServer create() {
        try {
            //generic stuff
            SessionSettings settings = JpOms.loadSettings("./quickfix.oms." + suffix + ".cfg");
            SessionID activeSession = JpOms.resolveActiveSessionID(settings, suffix);
            String dictionaryFile = settings.getString(activeSession, "AppDataDictionary");
            Dictionary dictionary = new Dictionary(dictionaryFile);
            FieldFactory ff = new FieldFactory(dictionary);
            return new ETIOmsServer(dictionary, ff, activeSession, settings);
        }
        catch (Exception e) {
            throw new RuntimeException("Can't create binary fix dictionary", e);
        }
    }

    public ETIOmsServer(Dictionary dictionary, FieldFactory ff, SessionID activeSession, SessionSettings settings) {
        super(ff, settings);
        try {
            this.activeSession = activeSession;
            this.dictionary = dictionary;
            this.eurexReconnectManager = new EurexReconnectManager();
            this.sender = new ETIServerToEurex(this, ff);
            exec = Executors.newCachedThreadPool();
            eurexParser = new ETIServerFromEurex(this, ff); // create before opening connection, you never know how fast the stuff will come

            msgSeq = new AtomicLong(1);
            //app facing:
            //listen to app trying to connect
            //1st phase
            InetSocketAddress firstAddress = new InetSocketAddress(settings.getString(activeSession, "SocketLocalHost"), Integer.parseInt(settings.getString(activeSession, "SocketAcceptPort")));
            appsFirstPhaseListenerSocket = ServerSocketChannel.open();
            appsFirstPhaseListenerSocket.configureBlocking(true);
            appsFirstPhaseListenerSocket.socket().bind(firstAddress);
            appsFirstPhaseListenerTask = new AppFirstListenerTask();
            exec.execute(appsFirstPhaseListenerTask);
            //2nd phase
            InetSocketAddress secondAddress = new InetSocketAddress(settings.getString(activeSession, "SocketLocalHost"), Integer.parseInt(settings.getString(activeSession, "SocketLocalPort")));
            appsSecondPhaseListenerSocket = ServerSocketChannel.open();
            appsSecondPhaseListenerSocket.configureBlocking(true);
            appsSecondPhaseListenerSocket.socket().bind(secondAddress);
            appsSecondPhaseListenerTask = new AppSecondListenerTask();
            exec.execute(appsSecondPhaseListenerTask);

            int heartBtInt = Integer.parseInt(this.settings.getString(activeSession, "HeartBtInt")); //Seconds
            //init heartbeat tasks
            heartbeatToApps = Executors.newSingleThreadScheduledExecutor();
            // The heartbeat runs every half HeartBtInt, e.g. 15 s for a HeartBtInt of 30; a
            // HeartBtInt of 0 or 1 gives a period of 0, which scheduleAtFixedRate rejects.
            heartbeatToApps.scheduleAtFixedRate(new sendHeartbeatToAppsTask(), heartBtInt / 2, heartBtInt / 2, TimeUnit.SECONDS);
            heartbeatToEurex = Executors.newSingleThreadScheduledExecutor();
            heartbeatToEurex.scheduleAtFixedRate(new sendHeartbeatToEurexTask(), heartBtInt / 2, heartBtInt / 2, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException("Exception while starting server", e);
        }
    }

    public boolean connectEurex() {
        SocketChannel connSocket = null;
        try {
            // Every new Eurex connection restarts the outgoing sequence at 1; getNextMsgSeq
            // increments first, so the first message sent is 2.
            this.msgSeq.set(1);
            //connect to gateway
            String host = settings.getString(activeSession, "SocketConnectHost");
            int port = Integer.parseInt(settings.getString(activeSession, "SocketConnectPort"));
            log.info("Connecting to gateway: " + host + " port " + port);
            InetSocketAddress address = new InetSocketAddress(host, port);
            connSocket = SocketChannel.open();
            connSocket.connect(address);
            if (this.setTCPNoDelay) {
                connSocket.socket().setTcpNoDelay(true);
            }
            toEurex = new ETIBinaryFixMessageEncoder("toEurex", dictionary, connSocket);
            fromEurex = new ETIBinaryFixMessageDecoder("fromEurex", dictionary, connSocket);
            //send gateway connection request
            Group connReq = createConnectionRequest();
            if (null == connReq) {
                return false;
            }
            toEurex.send(connReq);
            // Connection setup is strictly request then response: the blocking read has to return
            // the gateway response before the session socket is opened.
            Group connResp = fromEurex.read(true);
            if (null == connResp) {
                log.error("ETI connect didn't receive gateway connection response");
                return false;
            }
            InetSocketAddress mainGW = processConnectionResponse(connResp);
            if (null == mainGW) {
                log.error("ETI connect received invalid gateway connection response");
                return false;
            }
            this.gatewayResponse = connResp;
            //connect to session
            log.info("Connecting to session: " + mainGW.getHostName() + " port " + mainGW.getPort());
            eurexSocket = SocketChannel.open();
            eurexSocket.connect(mainGW);
            if (GlobalProperties.getInstance().setTcpNoDelay()) {
                eurexSocket.socket().setTcpNoDelay(true);
            }
            // The same encoder and decoder move from the gateway socket to the session socket;
            // connSocket is then closed in finally whether or not the logon succeeded.
            toEurex.setSocket(eurexSocket);
            fromEurex.setSocket(eurexSocket);
            //send session connection request
            Group sessionReq = createSessionRequest();
            if (null == sessionReq) {
                return false;
            }
            toEurex.send(sessionReq);
            Group sessionResp = fromEurex.read(true);
            if (null == sessionResp) {
                log.error("ETI connect didn't receive session logon response");
                return false;
            }
            this.sessionResponse = sessionResp;
            //save this response and we'll send it as an echo of session logon to every client trying to connect
            if (!processSessionResponse(sessionResp)) {
                log.error("ETI connect received invalid session logon response");
                return false;
            }
            eurexParserTask = new EurexParserTask();
            exec.execute(eurexParserTask);
            // The connected flag is raised only after the parser task is running, so replies to
            // the app logons sent just below can be read.
            setEurexConnected(true);
            if (log.isInfoEnabled()) {
                log.info("Logged in sessionID: " + activeSession);
            }
            PlatformEnvironment.getInstance().dispatchInformationMessage("Connected to Eurex ETI");
            //re-connect clients
            Collection<Long> disconnected = new LinkedList<Long>();
            // Apps still registered from before a disconnect are logged on to Eurex again;
            // failures are collected first and removed afterwards so toApps isn't changed while it
            // is iterated.
            for (Long appId : toApps.keySet()) {
                if (!connectAppToEurex(appId)) {
                    log.error("ETI couldn't connect app " + appId + ", removing");
                    disconnected.add(appId);
                }
            }
            for (Long appId : disconnected) {
                disconnectFromApp(appId, "Failed to connect user to Eurex", true, false);
            }
            return true;
        } catch (Exception e) {
            log.error("ETI connect threw exception", e);
            return false;
        } finally {
            try {
                if (null != connSocket) {
                    connSocket.close();
                }
                // isEurexConnected is read here, so an exception thrown after
                // setEurexConnected(true) keeps the session socket open.
                if (!isEurexConnected() && null != eurexSocket) {
                    eurexSocket.close(); // if login didn't fully succeed close socket immediately, otherwise, it happens at disconnect
                    eurexSocket = null;
                }
            } catch (IOException e) {
                log.error("ETI failed closing sockets", e);
            }
        }
    }

    private boolean connectToAppFirstPhase(SocketChannel gwSocket) {
        try {
            log.info("Connecting to app (first phase) " + gwSocket.socket().getInetAddress().getHostName() + " port " + gwSocket.socket().getPort());
            //connect
            ETIBinaryFixMessageEncoder toApp = new ETIBinaryFixMessageEncoder("toApp", dictionary, gwSocket, ByteOrder.LITTLE_ENDIAN, false);
            ETIBinaryFixMessageDecoder fromApp = new ETIBinaryFixMessageDecoder("fromApp", dictionary, gwSocket, ByteOrder.LITTLE_ENDIAN, false);
            //reply to gateway connection request
            Group connReq = fromApp.read(true);
            if (null == connReq) {
                log.error("ETI expecting gateway connect, but didn't receive anything");
                return false;
            }
            // The gateway response points the app at this server's second-phase port rather than
            // at Eurex, so the app's session logon arrives at AppSecondListenerTask.
            Group connResponse = createConnectionResponse(connReq, new InetSocketAddress(settings.getString(activeSession, "SocketLocalHost"), Integer.parseInt(settings.getString(activeSession, "SocketLocalPort"))));
            toApp.send(connResponse);
            return true;
        } catch (Exception e) {
            log.error("ETI exception thrown while connecting app (first phase)", e);
            return false;
        } finally {
            try {
                // The first phase is a one-shot exchange; its socket is always closed, even on
                // success.
                gwSocket.close();
            } catch (IOException e) {
                log.error("ETI closing app socket", e);
            }
        }
    }

    private boolean connectToAppSecondPhase(SocketChannel appSocket) {
        try {
            log.info("Connecting to app (second phase) " + appSocket.socket().getInetAddress().getHostName() + " port " + appSocket.socket().getPort());
            //connect
            ETIBinaryFixMessageEncoder toApp = new ETIBinaryFixMessageEncoder("toApp", dictionary, appSocket, ByteOrder.LITTLE_ENDIAN, false);
            ETIBinaryFixMessageDecoder fromApp = new ETIBinaryFixMessageDecoder("fromApp", dictionary, appSocket, ByteOrder.LITTLE_ENDIAN, false);
            //reply to session connection request
            Group sessionReq = fromApp.read(true);
            if (null == sessionReq) {
                log.error("ETI expecting session logon, but didn't receive anything");
                return false;
            }
            // sessionResponse is null until connectEurex has finished the session logon and is
            // cleared again by disconnectedFromEurex, so apps can only complete logon while a
            // Eurex session is up; the reject carries sequence number 1.
            if (null == sessionResponse) { // no. more. connection.
                String message = "ETI isn't connected to Eurex yet, so can't connect app";
                log.error(message);
                Group reject = createLogonReject(message, 1);
                toApp.send(reject);
                return false;
            }
            // The Eurex session logon response is echoed unchanged to every app, so each app sees
            // the same session parameters the server negotiated.
            toApp.send(sessionResponse);
            //wait for user to log in
            Group userReq = fromApp.read(true);
            if (null == userReq) {
                log.error("ETI expecting user logon, but didn't receive anything");
                return false;
            }
            Pair<Long, String> newApp = processUserLogonRequest(userReq);
            if (null == newApp) {
                return false;
            }
            Long appId = newApp.getFirst();
            toApp.name = "to" + appId;
            fromApp.name = "from" + appId;
            // An appId counts as connected while it has an entry in appParserTasks; a second logon
            // with the same user id is rejected and leaves the first connection untouched.
            if (isAppConnected(appId)) { //multiple login attempts?!
                String message = "Multiple connection attempt with the same user id";
                log.error(message);
                Group reject = createLogonReject(message, 2);
                toApp.send(reject);
                return false;
            }
            //when first logging in send eurex logon req
            String pass = newApp.getSecond();
            // The app is registered before the Eurex user logon is sent, because the logon goes
            // through the sender and its reply is routed back via toApps and the sequence number
            // mapping.
            addApp(appId, pass, toApp, fromApp);
            if (!isEurexConnected()) {
                // The app is registered and then dropped at once, so it receives a logout
                // notification rather than a silent close.
                disconnectFromApp(appId, "Not connected to Eurex", true, false);
            } else {
                if (!connectAppToEurex(appId)) {
                    disconnectFromApp(appId, "Failed to connect user to Eurex", true, false);
                }
            }
            return true;
        } catch (Exception e) {
            log.error("ETI exception thrown while connecting client (second phase)", e);
            try {
                appSocket.close();
            } catch (IOException ioe) {
                log.error("ETI closing app socket", ioe);
            }
            return false;
        }
    }

    protected void addApp(Long appId, String pass, ETIBinaryFixMessageEncoder toApp, ETIBinaryFixMessageDecoder fromApp) {
        if (isAppConnected(appId)) {
            return;
        }
        AppParserTask parser = new AppParserTask(appId, fromApp);
        exec.execute(parser);
        appParserTasks.put(appId, parser);
        appPass.put(appId, pass);
        // Each app gets its own single-thread executor, so messages to one app are sent in order
        // and a slow app doesn't hold up the others.
        appExecs.put(appId, Executors.newSingleThreadExecutor());
        toApps.put(appId, toApp);
        fromApps.put(appId, fromApp);
    }

    /**
     * param appId
     * param msg     text of the logout notification sent to the app
     * param reportToApp     indicates whether the disconnection should be reported to app
     * param reportToEurex  indicates whether app disconnection should be reported to eurex
     */
    protected void disconnectFromApp(Long appId, String msg, boolean reportToApp, boolean reportToEurex) {
        if (!isAppConnected(appId)) {
            return;
        }
        // Reporting to Eurex cancels the app's orders and quotes and logs the user out before its
        // data structures are removed.
        if (reportToEurex) {
            disconnectAppFromEurex(appId, null);
        }
        if (reportToApp) {
            ETIBinaryFixMessageEncoder toApp = toApps.get(appId);
            if (null != toApp) {
                // sent directly, the app's executor is shut down right after by removeApp
                try {
                    toApp.send(createSessionLogoutNotification(msg));
                } catch (IOException e) {
                    log.error("Failed sending logout notification to app #" + appId, e);
                }
            }
        }
        removeApp(appId);
    }

    /**
     * Remove from datastructures and close all infrastructure for app
     */
    protected boolean removeApp(Long appId) {
        // Returns false when the app was already removed, which makes repeated calls from the
        // parser's finally block and the heartbeat harmless.
        if (!isAppConnected(appId)) {
            return false;
        }
        appPass.remove(appId);
        AppParserTask removedTask = appParserTasks.remove(appId);
        if (null != removedTask) {
            // Stopping the parser only clears its flag; the blocked read ends when the socket is
            // closed below.
            removedTask.setKeepRunning(false);
        }
        ExecutorService appExec = appExecs.remove(appId);
        if (null != appExec) {
            appExec.shutdownNow();
        }
        ETIBinaryFixMessageEncoder removedTo = toApps.remove(appId);
        if (null != removedTo) {
            try {
                removedTo.getSocket().close();
            } catch (IOException e) {
                // ignored, the app is being removed anyway
            }
        }
        ETIBinaryFixMessageDecoder removedFrom = fromApps.remove(appId);
        if (null != removedFrom) {
            try {
                removedFrom.getSocket().close();
            } catch (IOException e) {
                // ignored, the app is being removed anyway
            }
        }
        return true;
    }

    public boolean connectAppToEurex(long appId) {
        try {
            ETIBinaryFixMessageEncoder toApp = toApps.get(appId);
            if (null == toApp) {
                log.error("ETI connect user " + appId + " didn't find to app socket");
                return false;
            }
            ETIBinaryFixMessageDecoder fromApp = fromApps.get(appId);
            if (null == fromApp) {
                log.error("ETI connect user " + appId + " didn't find from app socket");
                return false;
            }
            String pass = appPass.get(appId);
            if (null == pass) {
                log.error("ETI connect user " + appId + " didn't find app password");
                return false;
            }
            //send eurex logon req, even though it is set to react to it as well, but this just makes sure a ready message is returned quickly to client
            log.info("User logon " + appId);
            Group userLogon = createUserLogon(appId, pass);
            if (null == userLogon) {
                return false;
            }
            //just log-that-I-tried-to-send-the-message, and handle callback if would be sent, but wouldn't be able to send (in case we're not logged-in)
            sender.sendMessageToEurex(appId, ETIMessageType.USER_LOGON_REQUEST, userLogon, 2L, true);
            return true;
        } catch (Exception e) {
            log.error("ETI connect user " + appId + " threw exception", e);
            return false;
        }
    }

    public synchronized boolean isEurexConnected() {
        return isEurexConnected;
    }

    public synchronized void setEurexConnected(boolean isConnected) {
        this.isEurexConnected = isConnected;
    }

    public synchronized boolean isAppConnected(long appId) {
        return appParserTasks.containsKey(appId);
    }

    public void disconnectEurex() {
        try {
            // The cleanup only runs if this call changed the state from connected, so concurrent
            // disconnect paths don't send logout twice.
            if (disconnectedFromEurex(false, "Disconnecting from Eurex")) {
                for (Long appId : fromApps.keySet()) {
                    disconnectAppFromEurex(appId, null);
                }
                Group sessionLogout = createSessionLogout();
                if (null != sessionLogout) {
                    sender.sendMessageToEurex(null, ETIMessageType.SESSION_LOGOUT_REQUEST, sessionLogout, null);
                }
            }
        } catch (Exception e) {
            log.error("Failed disconnecting", e);
        } finally {
            try {
                if (null != eurexSocket) {
                    eurexSocket.close();
                    eurexSocket = null;
                }
            } catch (Exception e) {
                log.error("ETI failed closing eurex socket", e);
            }
        }
    }

    protected void disconnectAppFromEurex(Long appId, @Nullable Long origSeqNum) {
        if (!isAppConnected(appId)) {
            return;
        }
        //cancel all orders
        //1st find orders to cancel
        //doing it in 2 phases - and not one way of "cancel&remove from registry" to enforce strict synchronization between registry and eurex
        List<Map.Entry<Long, OrderData>> ordersToCancel = new LinkedList<Map.Entry<Long, OrderData>>();
        for (Map.Entry<Long, OrderData> entry : liveOrdersRegistry.entrySet()) {
            if (entry.getValue().userId.equals(appId)) {
                ordersToCancel.add(entry);
            }
        }
        //2nd send cancel orders
        for (Map.Entry<Long, OrderData> entry : ordersToCancel) {
            Group orderCancel = createCancelOrder(entry.getKey(), entry.getValue());
            if (null != orderCancel) {
                ETIMessageType type = entry.getValue().isSimple ? ETIMessageType.CANCEL_SINGLE_ORDER : ETIMessageType.CANCEL_COMPLEX_ORDER;
                //here we don't care if its sent or queued because if disconnection has already occured, the user won't be able to get it anyway
                sender.sendMessageToEurex(appId, type, orderCancel, null);
            }
        }
        //mass quote cancel
        //1st find all products for which cancel should be sent
        List<Integer> productsToCancel = new LinkedList<Integer>();
        for (Map.Entry<Integer, Long> entry : quoteProductToAppIds.entries()) {
            if (entry.getValue().equals(appId)) {
                productsToCancel.add(entry.getKey());
            }
        }
        //2nd send cancel quotes for all products
        for (Integer productToCancel : productsToCancel) {
            Group massQuoteCancel = createMassQuoteCancel(productToCancel);
            if (null != massQuoteCancel) {
                //here we don't care if its sent or queued because if disconnection has already occured, the user won't be able to get it anyway
                sender.sendMessageToEurex(appId, ETIMessageType.CANCEL_QUOTE_REQUEST, massQuoteCancel, null);
            }
        }
        //send eurex logout
        Group userLogout = createUserLogout(appId);
        if (null != userLogout) {
            sender.sendMessageToEurex(appId, ETIMessageType.USER_LOGOUT_REQUEST, userLogout, origSeqNum);
        }
    }

    public boolean disconnectedFromEurex(boolean keepRunning, String msg) {
        //if eurex is still connected, then disconnect it, and return true
        //otherwise return false to indicate it has already been done
        boolean wasConnected = isEurexConnected();
        if (wasConnected) {
            setEurexConnected(false);
            if (log.isInfoEnabled()) {
                log.info("Logged out sessionID: " + activeSession);
            }
            PlatformEnvironment.getInstance().dispatchFatalMessage("Disconnected from Eurex ETI");
            // With keepRunning false the parser loop stops and its finally block doesn't start a
            // reconnect.
            eurexParserTask.setKeepRunning(keepRunning);
            //send logout notification to clients
            for (Long appId : toApps.keySet()) {
                sendMessageToApp(appId, createSessionLogoutNotification(msg));
            }
            // Clearing the stored responses makes apps connecting during the outage get a logon
            // reject.
            this.gatewayResponse = null; //so we won't send the response to app after reconnection, without it having logged-in again
            this.sessionResponse = null; //so we won't send the response to app after reconnection, without it having logged-in again
            eurexSeqNumToAppIdMapping.clear();
            logonEurexSeqNumToAppIdMapping.clear();
            eurexSeqNumToAppSeqNumMapping.clear();
            eurexToAppOrderQuoteIDMapping.clear();
            appToEurexOrderQuoteIDMapping.clear();
            liveOrdersRegistry.clear();
            this.throttle.clear();
            // Queued delayed messages are dropped so nothing built under the old session is sent
            // after reconnecting.
            this.delayedMessages.clear();//this will prevent sending messages to eurex after moments of disconnection
        }
        return wasConnected;
    }

    public void close() {
        log.info("Closing ETI Server");
        //close threads for sending heartbeats
        heartbeatToApps.shutdownNow();
        heartbeatToEurex.shutdownNow();
        //close the threads handling app connections
        appsFirstPhaseListenerTask.setKeepRunning(false);
        appsSecondPhaseListenerTask.setKeepRunning(false);
        //close eurex connection, answer mandatory disconnections and clear all data
        this.disconnectEurex();
        //close app connections
        Set<Long> apps = new HashSet<Long>();
        apps.addAll(toApps.keySet());
        for (Long appId : apps) {
            this.removeApp(appId);
        }
        exec.shutdownNow();
    }

    public void sendMessageToApp(final long appId, final Group msg) {
        final ETIBinaryFixMessageEncoder toApp = toApps.get(appId);
        final ExecutorService appExec = appExecs.get(appId);
        if (null != toApp && null != appExec) {
            appExec.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        toApp.send(msg);
                        if (log.isDebugEnabled()) {
                            log.debug("Sent to app #" + appId + ": " + ff.print(msg));
                        }
                    } catch (IOException e) {
                        log.error("Failed sending to app #" + appId + ff.print(msg), e);
                    }
                }
            });
        } else {
            log.error("Not ready for sending, App #" + appId + " is not connected");
        }
    }

    public void broadcastMessageToApps(Group msg) {
        // The IDs are rewritten once, in the shared message, before it is queued to every app, so
        // all apps receive the same mapped values.
        replaceEurexToAppOrderQuoteIds(msg);
        Collection<Long> apps = toApps.keySet();
        for (Long app : apps) {
            sendMessageToApp(app, msg);
        }
    }

    public long getNextMsgSeq() {
        return msgSeq.incrementAndGet();
    }

    /**
     * for throttling just after reconnection
     */
    public void decreaseMsgSeq() {
        msgSeq.decrementAndGet();
    }

    public void keepMessage(long seqNum, long appId, Long origSeqNum) {
        eurexSeqNumToAppIdMapping.put(seqNum, appId);
        if (null != origSeqNum) {
            eurexSeqNumToAppSeqNumMapping.put(seqNum, origSeqNum);
        }
    }

    public void keepLogonMessage(long seqNum, long appId) {
        logonEurexSeqNumToAppIdMapping.put(seqNum, appId);
    }

    public void messageProcessed(long seqNum) {
        eurexSeqNumToAppIdMapping.remove(seqNum);
        eurexSeqNumToAppSeqNumMapping.remove(seqNum);
    }

    public void logonProcessed(long seqNum) {
        logonEurexSeqNumToAppIdMapping.remove(seqNum);
    }

    public Long getAppIdBySeqNum(long seqNum) {
        return eurexSeqNumToAppIdMapping.get(seqNum);
    }

    public Long getAppIdByLogonSeqNum(long seqNum) {
        return logonEurexSeqNumToAppIdMapping.get(seqNum);
    }

    public Long getOrigSeqNum(long seqNum) {
        return eurexSeqNumToAppSeqNumMapping.get(seqNum);
    }

    public Long getAppOrderQuoteId(long orderQuoteId) {
        return eurexToAppOrderQuoteIDMapping.get(orderQuoteId);
    }

    public Long getEurexOrderQuoteId(Long appId, long origOrderQuoteId) {
        Map<Long, Long> appMap = appToEurexOrderQuoteIDMapping.get(appId);
        return appMap != null ? appMap.get(origOrderQuoteId) : null;
    }

    public void saveOrder(Long orderId, OrderData orderData) {
        //after sending new order, for live order registry
        liveOrdersRegistry.put(orderId, orderData);
    }

    public void addSecurityIfNotExists(Long securityId, Integer productNum) {
        //just for internal reference list of all securities created
        if (null == securityIdToProductNum.get(securityId)) {
            securityIdToProductNum.put(securityId, productNum);
        }
    }

    public void cancelAllSent(Long seq, Integer productNum) {
        cancelAllSeqToProductNum.put(seq, productNum);
    }

    public Integer cancelAllReceived(Long seq) {
        return cancelAllSeqToProductNum.remove(seq);
    }

    public void saveOrderQuoteMapping(Long orderId, Long origOrderId, Long appId) {
        //sending new order/quotes
        eurexToAppOrderQuoteIDMapping.put(orderId, origOrderId);
        Map<Long, Long> appMap = appToEurexOrderQuoteIDMapping.get(appId);
        if (appMap == null) {
            appMap = new ConcurrentHashMap<Long, Long>();
            appToEurexOrderQuoteIDMapping.put(appId, appMap);
        }
        //even if race condition will occur - worst case they will put the same values in twice
        appMap.put(origOrderId, orderId);
    }

    public Long getAppIdByOrderId(Long orderId) {
        OrderData orderData = liveOrdersRegistry.get(orderId);
        return null != orderData ? (orderData.userId) : null;
    }

    public void orderProcessed(Long orderId) {
        //upon processing any order response from eurex
        //if its ack response - do nothing, remove from pending will handle it
        //if its cancel/execution/expire response - remove from registry
        liveOrdersRegistry.remove(orderId);        //this method handles that msg is not here
    }

    /**
     * Orders listed as not affected in the cancel-all reply stay in the registry; only this app's
     * orders for that product are removed.
     */
    public void clearOpenOrdersForAppAndProductNum(Long appId, Integer productNum, Set<Long> notAffectedOrders) {
        //can't put this into orderProcessed, because the update comes seconds (or more) after cancel all is sent
        //but otherwise, fields 347,348,349 are required only in responses to CANCEL ALL - so it isn't distinguished
        Set<Long> orderIDsToRemove = new HashSet<Long>();
        for (Map.Entry<Long, OrderData> entry : liveOrdersRegistry.entrySet()) {
            if (entry.getValue().userId.equals(appId)) {
                Integer orderProductNum = securityIdToProductNum.get(entry.getValue().securityId);
                if (productNum.equals(orderProductNum) && !notAffectedOrders.contains(entry.getKey())) {
                    orderIDsToRemove.add(entry.getKey());
                }
            }
        }
        for (Long orderId : orderIDsToRemove) {
            liveOrdersRegistry.remove(orderId);
        }
    }

    public void orderQuoteProcessedByAppId(Long origOrderId, Long appId) {
        //remove ID aliasing
        Map<Long, Long> appMap = appToEurexOrderQuoteIDMapping.get(appId);
        if (appMap != null) {
            Long orderId = appMap.remove(origOrderId);
            if (null != orderId) {
                eurexToAppOrderQuoteIDMapping.remove(orderId);
            }
        }
    }

    public void quoteForProductSent(Integer productNum, Long appId) {
        quoteProductToAppIds.put(productNum, appId);
    }

    public Collection<Long> getProductRouting(Integer productNum) {
        return quoteProductToAppIds.get(productNum);
    }

    /******************************************MESSAGE FACTORY**********************/
    public Group createSessionLogoutResponse(Group msg) {
        Group message = ff.createMessage(ETIMessageType.SESSION_LOGOUT_RESPONSE.name);
        Date date = new Date();
        message.add(ff.create("RequestTime", date));
        message.add(ff.create("SendingTime", date));
        //MsgSeqNum is of message recieved (the logout being reacted to from eurex gateway or app)
        message.add(ff.create("MsgSeqNum", ff.getLong(msg, "MsgSeqNum")));
        return message;
    }

    private Group createLogonReject(String msg, long msgSeq) {
        Group message = ff.createMessage(ETIMessageType.REJECT.name);
        Date date = new Date();
        message.add(ff.create("RequestTime", date));
        message.add(ff.create("SendingTime", date));
        message.add(ff.createEnum("LastFragment", "Last_Message"));
        message.add(ff.create("MsgSeqNum", msgSeq));
        message.add(ff.createEnum("SessionRejectReason", "Service_Not_Available"));//later use different rejection codes when needed
        message.add(ff.createEnum("SessionStatus", "Logout"));
        //add free text msg to reply
        message.add(ff.create("VarTextLen", msg.length()));
        Field<String> varText = new Field<String>(dictionary.getFieldNumber("VarText"), msg.length(), msg);
        message.add(varText);
        return message;
    }

    private Group createConnectionResponse(Group msg, InetSocketAddress address) {
        Group message = ff.createMessage(ETIMessageType.GATEWAY_RESPONSE.name);
        Date date = new Date();
        message.add(ff.create("RequestTime", date));
        message.add(ff.create("SendingTime", date));
        message.add(ff.create("MsgSeqNum", ff.getLong(msg, "MsgSeqNum")));
        byte[] ipArr = address.getAddress().getAddress();
        // The four address bytes are read big-endian as one int, then widened to long; an address
        // above 127.x.x.x gives a negative int that is sign-extended into the long.
        long ip = ByteBuffer.wrap(ipArr).getInt();
        message.add(ff.create("GatewayID", ip));
        message.add(ff.create("GatewaySubID", (long) address.getPort()));
        message.add(ff.create("SecondaryGatewayID", ip));
        message.add(ff.create("SecondaryGatewaySubID", (long) address.getPort()));
        if (null == gatewayResponse) {
            return null;
        }
        message.add(gatewayResponse.get(dictionary.getFieldNumber("SessionMode")));
        message.add(gatewayResponse.get(dictionary.getFieldNumber("TradSesMode")));
        return message;
    }

    private Group createMassQuoteCancel(Integer productToCancel) {
        try {
            Group message = ff.createMessage(ETIMessageType.CANCEL_QUOTE_REQUEST.name);
            message.add(ff.create("MarketSegmentID", productToCancel));
            message.add(ff.create("TargetPartyIDSessionID", Long.parseLong(settings.getString("PartyIDSessionID"))));
            return message;
        } catch (Exception e) {
            log.error("Failed creating mass quote cancel for product " + productToCancel + ", quotes stay live at Eurex", e);
            return null;
        }
    }

    private Group createOrderRejectResponse(Long origMsgSeq, String rejectMsg) {
        Group message = ff.createMessage(ETIMessageType.REJECT.name);
        Date date = new Date();
        message.add(ff.create("RequestTime", date));
        message.add(ff.create("SendingTime", date));
        message.add(ff.create("MsgSeqNum", origMsgSeq));
        message.add(ff.create("LastFragment", 1));
        message.add(ff.create("SessionRejectReason", 10000));
        message.add(ff.create("SessionStatus", 0));
        //add free text msg to reply
        message.add(ff.create("VarTextLen", rejectMsg.length()));
        Field<String> varText = new Field<String>(dictionary.getFieldNumber("VarText"), rejectMsg.length(), rejectMsg);
        message.add(varText);
        return message;
    }

    static protected class OrderData {
        public Long userId;
        public Long securityId;
        public boolean isSimple;//is simple or complex, for finding general data when needed outside the scope of a new order

        public OrderData(Long userId, Long securityId, boolean isSimple) {
            this.userId = userId;
            this.securityId = securityId;
            this.isSimple = isSimple;
        }
    }

    /*********************************************** PARSING FUNCTIONS *********************************************************************/
    private Pair<Long, String> processUserLogonRequest(Group msg) {
        ETIMessageType type = ETIMessageType.translate(msg.getKey());
        if (ETIMessageType.USER_LOGON_REQUEST.equals(type)) {
            Long username = ff.getLong(msg, "Username");
            String pass = ff.getString(msg, "Password");
            if (null != username && null != pass) {
                return new Pair<Long, String>(username, pass);
            }
            log.error("Didn't find username or password field in user logon request message");
            return null;
        } else {
            log.error("Expected user logon request but received " + type + " message");
            return null;
        }
    }

    private Group createCancelOrder(Long orderId, OrderData data) {
        Group message;
        if (data.isSimple) {
            message = ff.createMessage(ETIMessageType.CANCEL_SINGLE_ORDER.name);
            message.add(ff.create("SimpleSecurityID", data.securityId));
        } else {
            message = ff.createMessage(ETIMessageType.CANCEL_COMPLEX_ORDER.name);
            message.add(ff.create("SecurityID", data.securityId));
        }
        Integer productNum = securityIdToProductNum.get(data.securityId);
        if (null == productNum) {
            log.error("Couldn't find product num for security ID " + data.securityId + ", failed sending cancel order for order ID " + orderId);
            return null;
        }
        message.add(ff.create("OrderID", orderId));
        message.add(ff.create("MarketSegmentID", productNum));
        return message;
    }
    //history container functions

    public boolean checkThrottle() {
        return this.throttle.checkThrottle();
    }

    public void addMessageToCount() {
        this.throttle.addMessage();
    }

    //addind to delayed message and runnable executing method in one function to synch access to eurex
    public void sendDelayedToEurex(Long appId, Group msg) {
        if (null != msg && null != appId) {
            // The app id travels inside the queued message as SenderSubID, because the drain task
            // reads it back from there to route the send.
            msg.add(ff.create("SenderSubID", appId));
            this.delayedMessages.addLast(msg);
        }
        // A new drain task is scheduled only when no task is pending; otherwise the message just
        // waits in delayedMessages for the task already scheduled.
        if (this.delayedExec.getQueue().isEmpty()) {
            this.delayedExec.schedule(new Runnable() {
                public void run() {
                    // Messages are sent in queue order, and the first throttled message stops the
                    // loop so that later messages never overtake it.
                    boolean runRecursively = false;
                    CNode<Group> node = delayedMessages.next();
                    while (node.isNotHeader()) {
                        Group message = node.value;
                        Long origSeqNum = ff.getLong(message, "MsgSeqNum");
                        if (null == origSeqNum) {
                            log.error("Can't find seq num in message : " + message + ", not forwarding to Eurex");
                            node.remove();
                            node = node.next();
                            continue;
                        }
                        Long appId = ff.getLong(message, "SenderSubID");
                        if (null == appId) {
                            log.error("Can't find app ID in message : " + message + ", not forwarding to Eurex");
                            node.remove();
                            node = node.next();
                            continue;
                        }
                        if (checkThrottle()) {
                            sender.sendMessageToEurex(appId, ETIMessageType.translate(message.getKey()), message, origSeqNum);
                            node.remove();
                            node = node.next();
                        } else {
                            // throttled, the remaining messages are rescheduled below
                            runRecursively = true;
                            break;
                        }
                    }//while
                    // Calling with two nulls adds nothing and only schedules another drain after
                    // the throttle wait, so the remaining messages are retried later.
                    if (runRecursively) {
                        sendDelayedToEurex(null, null);
                    }
                }//run
            }, this.throttle.getTimeToWait(), TimeUnit.MILLISECONDS);
        }
    }

    public Long getNextOrderQuoteId() {
        return this.orderQuoteIdCounter.getAndIncrement();
    }

    /**
     * Replaces ID fields in message received from a client with the ID generated by the server for Eurex
     *
     * @param msgType
     * @param msg
     * @param userId
     * @param origMsgSeq
     * @return false if replace failed (used when replace-update may be received in wrong case - in case we sent the originate order/quote before
     *         disconnection and the update after reconnection
     */
    protected boolean replaceAppToEurexOrderQuoteIds(ETIMessageType msgType, Group msg, @Nullable Long userId, @Nullable Long origMsgSeq) {
        boolean order = true;
        Long origOrderQuoteId = ff.getLong(msg, "ClOrdID");
        if (null == origOrderQuoteId) {
            order = false;
            origOrderQuoteId = ff.getLong(msg, "QuoteID");
        }
        if (null != origOrderQuoteId) {
            Long orderQuoteId;
            // New orders and quote requests always get a fresh server-side ID, so IDs from
            // different apps can't collide at Eurex; the app's own ID is mapped back on replies.
            if (ETIMessageType.NEW_SINGLE_ORDER.equals(msgType) || ETIMessageType.NEW_COMPLEX_ORDER.equals(msgType) || ETIMessageType.QUOTE_REQUEST.equals(msgType)) {
                orderQuoteId = getNextOrderQuoteId();
                saveOrderQuoteMapping(orderQuoteId, origOrderQuoteId, userId);
            } else if (ETIMessageType.REPLACE_SINGLE_ORDER.equals(msgType) || ETIMessageType.REPLACE_COMPLEX_ORDER.equals(msgType)) {
                // A replace refers to the old order by the app's ID; it is looked up in this app's
                // map and swapped for the Eurex ID before a new ID is assigned to the replacement.
                Long oldOrigOrderQuoteId = ff.getLong(msg, "OrigClOrdID");
                if (null == oldOrigOrderQuoteId) {
                    log.error("Failed sending modify order message, cannot locate the previous order Id in message" + msg);
                    if (userId != null && origMsgSeq != null) {
                        sendMessageToApp(userId, createOrderRejectResponse(origMsgSeq, "Replace rejected from ETI server - too late to update"));
                    }//sendReject
                    return false;
                }
                Long oldOrderQuoteId = getEurexOrderQuoteId(userId, oldOrigOrderQuoteId);
                // No mapping exists when the original order was sent before a reconnection, since
                // disconnectedFromEurex clears all ID maps; the app gets a reject carrying its own
                // sequence number.
                if (null == oldOrderQuoteId) {
                    log.error("Failed sending modify order message, cannot find the original order eurex Id for " + oldOrigOrderQuoteId);
                    if (userId != null && origMsgSeq != null) {
                        sendMessageToApp(userId, createOrderRejectResponse(origMsgSeq, "Replace rejected from ETI server - too late to update"));
                    }//sendReject
                    return false;
                }
                msg.add(ff.create("OrigClOrdID", oldOrderQuoteId));//replace and orig order quote are the same field
                orderQuoteId = getNextOrderQuoteId();
                saveOrderQuoteMapping(orderQuoteId, origOrderQuoteId, userId);
            } else {//other types of messages
                // Cancels and other follow-ups reuse the ID already mapped for this app and get no
                // new one.
                orderQuoteId = getEurexOrderQuoteId(userId, origOrderQuoteId);
                if (null == orderQuoteId) {
                    log.error("Failed sending message, not a new order and not a new/update/delete quote, yet cannot locate the eurex order/quote Id for " + origOrderQuoteId);
                    return false;
                }
            }

            // Whether ClOrdID or QuoteID is rewritten depends on which one was found first;
            // ClOrdID wins when both are present.
            if (order) {
                msg.add(ff.create("ClOrdID", orderQuoteId));//replace and orig order quote are the same field
            } else {
                msg.add(ff.create("QuoteID", orderQuoteId));//replace and orig order quote are the same field
            }
        }
        return true;
    }

    //this method DOES NOT check message type, it just reads it and updates id fields, assuming the message type is always an ETI type
    //this is necessary because this function is called both when messaging eurex and apps and may have cases that some parameters may exist in message sent by Eurex,
    //   which are not in the set of fields allowed by the message type document for *every* message type (like field 347 and 349) and so we need to support it from this utility
    protected void replaceEurexToAppOrderQuoteIds(Group msg) {
        // Every ID field that appears is mapped back to the app's value; an unknown ID is logged
        // and left as the Eurex value.
        Long orderId = ff.getLong(msg, "ClOrdID");
        if (null != orderId) {
            Long appOrderId = getAppOrderQuoteId(orderId);
            if (null != appOrderId) {
                msg.add(ff.create("ClOrdID", appOrderId));
            } else {
                log.error("Couldn't find app order id for response from eurex - " + orderId);
            }
        }
        Long origOrderId = ff.getLong(msg, "OrigClOrdID");
        if (null != origOrderId) {
            Long appOrigOrderId = getAppOrderQuoteId(origOrderId);
            if (null != appOrigOrderId) {
                msg.add(ff.create("OrigClOrdID", appOrigOrderId));
            } else {
                log.error("Couldn't find original app order id for response from eurex - " + origOrderId);
            }
        }
        Long quoteId = ff.getLong(msg, "QuoteID");
        if (null != quoteId) {
            Long appQuoteId = getAppOrderQuoteId(quoteId);
            if (null != appQuoteId) {
                msg.add(ff.create("QuoteID", appQuoteId));
            } else {
                log.error("Couldn't find app order id for response from eurex - " + quoteId);
            }
        }
        // The counter field gives the number of entries in the repeating group; both are read
        // under the same field name.
        Short quoteExecCtr = ff.getShort(msg, "NoQuoteEvents");
        if (null != quoteExecCtr) {
            Sequence quoteExecs = ff.getSequence(msg, "NoQuoteEvents");
            for (int i = 0; i < quoteExecCtr; i++) {
                Group quoteExec = (Group) quoteExecs.getGrp(i);
                quoteId = ff.getLong(quoteExec, "QuoteMsgID");
                if (null != quoteId) {
                    Long appQuoteId = getAppOrderQuoteId(quoteId);
                    if (null != appQuoteId) {
                        quoteExec.add(ff.create("QuoteMsgID", appQuoteId));
                    } else {
                        log.error("Couldn't find app order id for response from eurex - " + quoteId);
                    }
                } else {
                        log.error("Couldn't find quote id in quote exec from eurex - " + ff.print(quoteExec));
                }
            }
        }
        Short notAffectedOrdersCtr = ff.getShort(msg, "NoNotAffectedOrders");
        if (null != notAffectedOrdersCtr) {
            Sequence notAffectedOrders = ff.getSequence(msg, "NoNotAffectedOrders");
            for (int i = 0; i < notAffectedOrdersCtr; i++) {
                Group quoteExec = (Group) notAffectedOrders.getGrp(i);
                orderId = ff.getLong(quoteExec, "NotAffectedOrderID");
                if (null != orderId) {
                    Long appQuoteId = getAppOrderQuoteId(orderId);
                    if (null != appQuoteId) {
                        quoteExec.add(ff.create("NotAffectedOrderID", appQuoteId));
                    } else {
                        log.error("Couldn't find app not affected order id for response from eurex - " + orderId);
                    }
                } else {
                        log.error("Couldn't find order id in NoNotAffectedOrders from eurex - " + ff.print(quoteExec));
                }
                orderId = ff.getLong(quoteExec, "NotAffOrigClOrdID");
                if (null != orderId) {
                    Long appQuoteId = getAppOrderQuoteId(orderId);
                    if (null != appQuoteId) {
                        quoteExec.add(ff.create("NotAffOrigClOrdID", appQuoteId));
                    } else {
                        log.error("Couldn't find app not affected orig client id for response from eurex - " + orderId);
                    }
                }
            }
        }
    }

    /******************************************* HEARTBEAT TASKS*****************************************************/
    protected class sendHeartbeatToAppsTask implements Runnable {
        public void run() {
            Group notification = ff.createMessage(ETIMessageType.HEARTBEAT_NOTIFICATION.name);
            notification.add(ff.create("SendingTime", new Date()));
            try {
                Collection<Long> disconnected = new LinkedList<Long>();
                for (Map.Entry<Long, ETIBinaryFixMessageEncoder> app : toApps.entrySet()) {
                    try {
                        app.getValue().send(notification);
                    } catch (Exception e) {
                        log.error("Exception while sending heartbeat notification to app " + app.getKey(), e);
                        disconnected.add(app.getKey());
                    }
                }
                for (Long appId : disconnected) {
                    // Failed apps are collected and removed after the loop, and Eurex is told so
                    // their orders and quotes get cancelled.
                    disconnectFromApp(appId, "Failed sending heartbeat notification", false, true);
                }
            } catch (Exception e) {
                log.error("Exception while sending heartbeat notifications to apps (probably one app just connected/disconnected)", e);
            }
        }
    }

    protected class sendHeartbeatToEurexTask implements Runnable {
        public void run() {
            Group heartbeat = ff.createMessage(ETIMessageType.HEARTBEAT.name);
            try {
                if (isEurexConnected()) {
                    toEurex.send(heartbeat);
                }
            } catch (Exception e) {
                log.error("Exception while sending heartbeat to Eurex", e);
                // A failed heartbeat is handled as a lost connection: disconnect, then start the
                // reconnect loop.
                disconnectEurex();
                eurexReconnectManager.reconnect();
            }
        }
    }

    /******************************************* LISTENER TASKS*****************************************************/
    protected class AppParserTask implements Runnable {
        protected boolean keepRunning = true;
        protected Long appId;
        protected MyMessageCracker appParser;
        protected ETIBinaryFixMessageDecoder fromApp;

        public AppParserTask(Long appId, ETIBinaryFixMessageDecoder fromApp) {
            this.appId = appId;
            this.fromApp = fromApp;
            appParser = new ETIServerFromApp(ETIOmsServer.this, ff, sender, appId);
        }

        public synchronized boolean isKeepRunning() {
            return keepRunning;
        }

        public synchronized void setKeepRunning(boolean keepRunning) {
            this.keepRunning = keepRunning;
        }

        public void run() {
            try {
                while (isKeepRunning()) {
                    Group msg = fromApp.read(true);
                    if (null != msg) {
                        appParser.crack(msg, activeSession);
                    }
                }
            } catch (Exception e) {
                log.error("ETI exception while processing incoming messages, disconnecting ", e);
            } finally {
                //and disconnected from app
                disconnectFromApp(appId, "Exception while processing messages", false, true);
            }
        }
    }

    protected class EurexParserTask implements Runnable {
        protected boolean keepRunning = true;

        public synchronized boolean isKeepRunning() {
            return keepRunning;
        }

        public synchronized void setKeepRunning(boolean keepRunning) {
            this.keepRunning = keepRunning;
        }

        public void run() {
            try {
                while (isKeepRunning()) {
                    Group msg = fromEurex.read(true);
                    if (null != msg) {
                        eurexParser.crack(msg, activeSession);
                    }
                }
            } catch (Exception e) {
                log.error("ETI exception while processing incoming message from Eurex, disconnecting ", e);
            } finally {
                // The flag is read before disconnectEurex, because that call sets it to false
                // while the session is still marked connected.
                boolean keepRunning = isKeepRunning();
                disconnectEurex();
                if (keepRunning) //try to reconnect
                {
                    eurexReconnectManager.reconnect();
                }
            }
        }
    }

    protected class AppFirstListenerTask implements Runnable {
        protected boolean keepRunning = true;

        public synchronized boolean isKeepRunning() {
            return keepRunning;
        }

        public synchronized void setKeepRunning(boolean keepRunning) {
            this.keepRunning = keepRunning;
        }

        public void run() {
            try {
                while (isKeepRunning()) {
                    SocketChannel newApp = appsFirstPhaseListenerSocket.accept();
                    if (null != newApp) {
                        if (setTCPNoDelay) {
                            newApp.socket().setTcpNoDelay(true);
                        }
                        boolean success = connectToAppFirstPhase(newApp);
                        if (!success) {
                            log.error("ETI failed connecting app");
                        }
                    }
                }
            } catch (Exception e) {
                log.fatal("ETI exception while waiting for apps to connect to server, restart the server", e);
            } finally {
                try {
                    appsFirstPhaseListenerSocket.close();
                } catch (IOException e) {
                    log.error("ETI closing app connect socket", e);
                }
            }
        }
    }

    protected class AppSecondListenerTask implements Runnable {
        protected boolean keepRunning = true;

        public synchronized boolean isKeepRunning() {
            return keepRunning;
        }

        public synchronized void setKeepRunning(boolean keepRunning) {
            this.keepRunning = keepRunning;
        }

        public void run() {
            try {
                while (isKeepRunning()) {
                    SocketChannel newApp = appsSecondPhaseListenerSocket.accept();
                    if (null != newApp) {
                        if (setTCPNoDelay) {
                            newApp.socket().setTcpNoDelay(true);
                        }
                        boolean success = connectToAppSecondPhase(newApp);
                        if (!success) {
                            log.error("ETI failed connecting app");
                            try {
                                newApp.close();
                            } catch (IOException e) {
                                log.error("ETI closing app socket", e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                log.fatal("ETI exception while waiting for apps to connect to server, restart the server", e);
            } finally {
                try {
                    appsSecondPhaseListenerSocket.close();
                } catch (IOException e) {
                    log.error("ETI closing app connect socket", e);
                }
            }
        }
    }

    public class EurexReconnectManager extends AbstractReconnectionManager {
        /**
         * Up to 100 attempts, 1 s apart, each running a full connectEurex.
         */
        private static final int maxNoOfReconnects = 100;
        private static final long delayBetweenReconnectsMillis = 1000;

        public EurexReconnectManager() {
            super("ETI OMS Server", maxNoOfReconnects, delayBetweenReconnectsMillis);

        }

        protected boolean tryToConnect() {
            return connectEurex();
        }
    }
}
