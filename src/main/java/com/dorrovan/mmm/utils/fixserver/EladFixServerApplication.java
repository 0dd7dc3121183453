package com.dorrovan.mmm.utils.fixserver;

import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;

import org.apache.log4j.Logger;

import quickfix.Application;
import quickfix.ConfigError;
import quickfix.FieldConvertError;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.SessionSettings;

/**
 * The QuickFIX/J application of the {@link EladFixServer} acceptor: logs the sessions and the
 * messages, and tells the login listener of each session that logs on.
 */
public class EladFixServerApplication implements Application {

    private static final Logger log = Logger.getLogger(EladFixServerApplication.class);

    private final FixApplicationLoginListener<Object> loginListener;

    public EladFixServerApplication(SessionSettings settings, FixApplicationLoginListener<Object> loginListener)
            throws ConfigError, FieldConvertError {
        this.loginListener = loginListener;
    }

    public void onCreate(SessionID sessionID) {
        log.info("Created session: " + sessionID);
    }

    public void onLogon(SessionID sessionID) {
        log.info("Logged on session: " + sessionID);
        loginListener.loginSucceeded(sessionID);
    }

    public void onLogout(SessionID sessionID) {
        log.info("Logged out session: " + sessionID);
    }

    public void toAdmin(Message message, SessionID sessionID) {
        log.debug("toAdmin: " + message);
    }

    public void fromAdmin(Message message, SessionID sessionID) {
        log.debug("fromAdmin: " + message);
    }

    public void toApp(Message message, SessionID sessionID) {
        log.info("Sent: " + message);
    }

    public void fromApp(Message message, SessionID sessionID) {
        log.info("Received: " + message);
    }
}
