/*
 * Connects to an ICE FIX trade capture session as a QuickFIX/J socket initiator and requests trade
 * capture reports from it. initServerInner loads session settings from a file, takes the first
 * session in them, and wires an ICETradeCaptureMessageCracker and a login listener into a
 * FixApplication before starting the initiator. Each successful login schedules work on the global
 * timer. The first login subscribes to today's reports, and every later login sends a one-off
 * query starting from lastReceivedTradeDate, which the cracker updates as reports arrive. Each
 * request is stored in tradeRequestsByID under its generated ID so the cracker can log it if the
 * request is rejected.
 */
package com.dorrovan.mmm.api.ice.oms.tradecapture;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.fix.FixApplication;
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServer;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.userref.JPUserRefGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateMidnight;

import quickfix.ConfigError;
import quickfix.DefaultMessageFactory;
import quickfix.FileStoreFactory;
import quickfix.Group;
import quickfix.LogFactory;
import quickfix.Message;
import quickfix.MessageFactory;
import quickfix.MessageStoreFactory;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.TradeDate;
import quickfix.field.TradeRequestID;
import quickfix.field.TradeRequestType;
import quickfix.field.TransactTime;
import quickfix.fix44.TradeCaptureReportRequest;

/**
 * Fix Based InDayTradesServer Implementation for ICE.
 *
 */
public class ICEInDayTradesServer extends InDayTradesServer {

    private static final String quickFixPathSettings = "quickfix.ICE.Trade.Capture.cfg";
    /**
     * Both generator and counter are static, so request IDs from every instance come from one
     * incrementing sequence.
     */
    private static final JPUserRefGenerator requestIDGenerator = new JPUserRefGenerator();
    private static final AtomicLong requestIDCounter = new AtomicLong(0);

    private SessionSettings sessionSettings;
    private SessionID activeSession;
    private SocketInitiator initiator;
    /**
     * Chooses between subscribing and catching up in loginSucceeded; it is cleared on the first
     * login and never set again.
     */
    private boolean firstConnect = true;
    /**
     * Holds the TransactTime of the latest trade capture report, written by the cracker. While it
     * is null, catch-up queries start from midnight today.
     */
    protected Date lastReceivedTradeDate = null;
    /**
     * Entries are added by timer tasks and read by the cracker when an acknowledgement reports a
     * rejection.
     */
    protected Map<String,TradeCaptureReportRequest> tradeRequestsByID = new ConcurrentHashMap<String,TradeCaptureReportRequest>();

    public ICEInDayTradesServer() {
        super(ICEInDayTradesServerProperties.instance, true);
    }

    @Override
    protected void initServerInner() {
        // Settings must be loaded first because resolveActiveSessionID reads sessionSettings.
        // Either step can throw before any FIX object is built.
        sessionSettings = loadSettings();
        activeSession = resolveActiveSessionID();
        ICETradeCaptureMessageCracker messageCracker = new ICETradeCaptureMessageCracker(this, services);
        try {
            // Incoming messages go to the cracker, and each successful login is routed back to
            // loginSucceeded.
            FixApplication fixFFApplication = new FixApplication(sessionSettings, messageCracker, "InDayTradesServer", new FixApplicationLoginListener<AbstractFixResource>(){
                @Override
                public void loginSucceeded(AbstractFixResource loginData) {
                    ICEInDayTradesServer.this.loginSucceeded();
                }});
            MessageStoreFactory messageStoreFactory = new FileStoreFactory(sessionSettings);
            boolean verbose = GlobalProperties.getInstance().jpOMSFixIsVerbose();
            // The verbose flag turns logging of incoming and outgoing messages on or off together;
            // session events are always logged and heartbeats never are.
            LogFactory logFactory = new ScreenLogFactory(verbose, verbose, true, false);
            MessageFactory messageFactory = new DefaultMessageFactory();
            initiator = new SocketInitiator(fixFFApplication, messageStoreFactory, sessionSettings, logFactory, messageFactory);
            connectToFix();
        }
        catch (Exception e) {
            throw new PlatformException("Error configuring ICEInDayTradesServer fix connection: "+e.getMessage(), e);
        }
    }

    @Override
    protected void shutdownServerInner() {
        initiator.stop();
    }

    private void connectToFix() throws ConfigError {
        initiator.start();
    }

    /**
     * Work is handed to GlobalTimer with zero delay instead of running inside the login callback.
     */
    private void loginSucceeded() {
        if (this.firstConnect) {
            this.firstConnect = false;
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask(){
                @Override
                public void onTimer() {
                    subscribeToTradeReports();
                }}, 0);
        }
        else {
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask(){
                @Override
                public void onTimer() {
                    queryMissingTradeReports();
                }}, 0);
        }
    }

    /**
     * Stores the request under its ID before sending so that a later acknowledgement can be
     * matched to it. In FIX, SubscriptionRequestType '1' asks for a snapshot plus updates, so
     * reports keep arriving after the initial batch.
     */
    private void subscribeToTradeReports() {
        TradeCaptureReportRequest request = new TradeCaptureReportRequest();
        String requestID = requestIDGenerator.generate(requestIDCounter.incrementAndGet());
        request.set(new TradeRequestID(requestID));
        this.tradeRequestsByID.put(requestID, request);
        request.set(new TradeRequestType(TradeRequestType.ALL_TRADES));
        request.set(new SubscriptionRequestType('1'));
        DateMidnight midnight = new DateMidnight(System.currentTimeMillis());
        // This is the repeating group counted by tag 580, with TradeDate as its first field. Its
        // single entry carries local midnight today both as a yyyyMMdd string and as the
        // TransactTime instant.
        Group noDatesGroup = new Group(580, TradeDate.FIELD);
        noDatesGroup.setField(new TradeDate(DateUtils.dateToString(midnight.toDate(),"yyyyMMdd")));
        noDatesGroup.setField(new TransactTime(midnight.toDate()));
        request.addGroup(noDatesGroup);
        sendMessage(request);
    }

    /**
     * Builds the same request as subscribeToTradeReports but with type '0', a one-off snapshot,
     * starting from the last report seen. For example, if the last report had TransactTime 14:05
     * today, TradeDate is today's date and TransactTime is 14:05. With no report yet, both fall
     * back to midnight today.
     */
    private void queryMissingTradeReports() {
        TradeCaptureReportRequest request = new TradeCaptureReportRequest();
        String requestID = requestIDGenerator.generate(requestIDCounter.incrementAndGet());
        request.set(new TradeRequestID(requestID));
        this.tradeRequestsByID.put(requestID, request);
        request.set(new TradeRequestType(TradeRequestType.ALL_TRADES));
        request.set(new SubscriptionRequestType('0'));
        Date startDate = this.lastReceivedTradeDate;
        if (startDate == null) {
            startDate = new DateMidnight(System.currentTimeMillis()).toDate();
        }
        Group noDatesGroup = new Group(580, TradeDate.FIELD);
        noDatesGroup.setField(new TradeDate(DateUtils.dateToString(startDate,"yyyyMMdd")));
        noDatesGroup.setField(new TransactTime(startDate));
        request.addGroup(noDatesGroup);
        sendMessage(request);
    }

    private void sendMessage(Message message) {
        try {
            // Routed by the session ID resolved at startup. If that session is not registered, the
            // message is dropped after logging and is not retried.
            Session.sendToTarget(message, activeSession);
        } catch (SessionNotFound e) {
            log.error("FIX session was not found.", e);
        }
    }

    private SessionSettings loadSettings() throws PlatformException {
        try {
            // The path is relative, so it resolves against the JVM working directory.
            InputStream inputStream = FileUtils.openInputStream(new File(quickFixPathSettings));
            SessionSettings settings = new SessionSettings(inputStream);
            inputStream.close();
            return settings;
        }
        catch (IOException e) {
            throw new PlatformException("Can't read from: "+quickFixPathSettings, e);
        }
        catch (ConfigError e) {
            throw new PlatformException("Can't create FIX SessionSettings from: "+quickFixPathSettings, e);
        }
    }

    private SessionID resolveActiveSessionID() {
        // Uses the first session section the settings iterate. A file with no sections stops
        // initialisation with FixFeedException.
        if (sessionSettings.sectionIterator().hasNext()) {
            return sessionSettings.sectionIterator().next();
        }
        throw new FixFeedException("No active session was resolved.");
    }

}
