/*
 * Runs the MEFF drop copy FIX connection for the in-day trades server. initServerInner loads
 * session settings from a config file, takes the first session listed in it, wires a
 * FixApplication with the trade message cracker and a file-based message store, and starts a
 * socket initiator; shutdownServerInner stops it. After the first successful login only, a network
 * status subscription request is handed to the global timer and sent on that session.
 */
package com.dorrovan.mmm.api.meff.tradecapture;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.fix.FixApplication;
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServer;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.userref.StandardUserRefGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;

import quickfix.ConfigError;
import quickfix.DefaultMessageFactory;
import quickfix.FileStoreFactory;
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
import quickfix.field.NetworkRequestID;
import quickfix.field.NetworkRequestType;
import quickfix.fix50.NetworkCounterpartySystemStatusRequest;

/**
 * In-day trades server that receives the MEFF drop copy trades over a quickfix FIX session
 */
public class MEFFInDayTradesServer extends InDayTradesServer {

    /**
     * Relative path, resolved against the process working directory.
     */
    private static final String quickFixPathSettings = "quickfix.MEFF.Drop.Copy.cfg";


    private SessionSettings sessionSettings;
    private SessionID activeSession;
    private SocketInitiator initiator;

    /**
     * Only the first login sends the network status subscription; later reconnects do not send it
     * again.
     */
    private boolean firstConnect = true; //flag to indicate if this is the first login since the server started

    private static final StandardUserRefGenerator userRefGenerator = new StandardUserRefGenerator();
    /**
     * Static, so request IDs stay unique across instances; each request takes the next value.
     */
    private static final AtomicLong userReferenceCounter = new AtomicLong(0);

    public MEFFInDayTradesServer() {
        super(MEFFInDayTradesServerProperties.instance , false) ;
    }

    @Override
    protected void initServerInner() {
        // Settings must be loaded before the session ID is resolved, because resolving reads them.
        sessionSettings = loadSettings();
        activeSession = resolveActiveSessionID();

        MEFFInDayTradesMessageCracker messageCracker = new MEFFInDayTradesMessageCracker(services);
        try {
            // The login listener forwards each successful login to loginSucceeded, which acts only
            // on the first one.
            FixApplication fixFFApplication = new FixApplication<AbstractFixResource>(sessionSettings,messageCracker, "MEFFDropCopy" , new FixApplicationLoginListener<AbstractFixResource>() {
                @Override
                public void loginSucceeded(AbstractFixResource loginData) {
                    MEFFInDayTradesServer.this.loginSucceeded();
                }
            }) ;

            MessageStoreFactory messageStoreFactory = new FileStoreFactory(sessionSettings);
            boolean verbose = GlobalProperties.getInstance().jpOMSFixIsVerbose();
            // The verbose flag turns incoming and outgoing message logging on or off; events are
            // always logged and heartbeats never.
            LogFactory logFactory = new ScreenLogFactory(verbose, verbose, true, false);
            MessageFactory messageFactory = new DefaultMessageFactory();

            initiator = new SocketInitiator(fixFFApplication, messageStoreFactory, sessionSettings, logFactory, messageFactory);

            connectToFix();
        } catch (Exception e) {
            // Any setup or start failure is rethrown as PlatformException, so initialization fails
            // instead of carrying on without a connection.
            throw new PlatformException("Error configuring MEFFInDayTradesServer fix connection: "+e.getMessage() ,e);
        }

    }

    @Override
    protected void shutdownServerInner() {
        // initiator is only assigned during initServerInner.
        initiator.stop();
    }

    private void connectToFix() throws ConfigError {
        initiator.start();
    }

    private void loginSucceeded() {
        if (firstConnect) {
            firstConnect = false;

            // The request is handed to the global timer with zero delay instead of being sent
            // inside the login callback.
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    networkSystemStatusRequest();
                }
            }, 0); //no delay
        }
    }


    private void networkSystemStatusRequest() {
        NetworkCounterpartySystemStatusRequest message = new NetworkCounterpartySystemStatusRequest();
        message.setField(new NetworkRequestType(2)); //2 = subscribe
        // IDs come from the shared counter, so the first request uses 1, the next 2, and so on.
        message.setField(new NetworkRequestID(generateNextID()));
        sendMessage(message);
    }

    private String generateNextID() {
        return userRefGenerator.generate(userReferenceCounter.incrementAndGet());
    }

    /**
     * If the session cannot be found the message is dropped and the error logged.
     */
    private void sendMessage(Message message) {
        try {
            Session.sendToTarget(message, activeSession);
        } catch (SessionNotFound e) {
            log.error("FIX session was not found.", e);
        }
    }


    private SessionSettings loadSettings() throws PlatformException {
        try {
            InputStream inputStream = FileUtils.openInputStream(new File(quickFixPathSettings));
            SessionSettings settings = new SessionSettings(inputStream);
            inputStream.close();

            return settings;
        } catch (IOException e) {
            throw new PlatformException("Can't read from: " + quickFixPathSettings, e);
        } catch (ConfigError e) {
            throw new PlatformException("Can't create FIX SessionSettings from: " + quickFixPathSettings, e);
        }
    }

    private SessionID resolveActiveSessionID() {
        // The first section the iterator yields becomes the active session; a settings file with
        // no sessions throws FixFeedException.
        if (sessionSettings.sectionIterator().hasNext()) {
            return sessionSettings.sectionIterator().next();
        }
        throw new FixFeedException("No active session was resolved.");
    }

}
