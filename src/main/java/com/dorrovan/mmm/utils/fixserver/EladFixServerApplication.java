/*
 * Each session event and message is logged. Admin traffic is logged at debug level and application
 * traffic at info level. A logon is also passed to the server. Of the application messages,
 * fromApp answers only new, replace and cancel orders. For each, it builds an execution report in
 * the session's own FIX version, copies the order's identifying fields into it and sends it back
 * to the same session. The server's activeProtocol is read again on every order, so the order ids
 * come from whichever protocol is active at that moment.
 */
package com.dorrovan.mmm.utils.fixserver;

import org.apache.log4j.Logger;

import quickfix.Application;
import quickfix.ConfigError;
import quickfix.DefaultMessageFactory;
import quickfix.FieldConvertError;
import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.SessionSettings;
import quickfix.field.AvgPx;
import quickfix.field.ClOrdID;
import quickfix.field.CumQty;
import quickfix.field.ExecID;
import quickfix.field.ExecTransType;
import quickfix.field.ExecType;
import quickfix.field.LeavesQty;
import quickfix.field.MsgType;
import quickfix.field.OrdStatus;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.Price;
import quickfix.field.Side;
import quickfix.field.Symbol;

/**
 * The QuickFIX/J application of the {@link EladFixServer} acceptor: logs the sessions and the
 * messages, tells the server of each session that logs on, and answers each order (new, replace,
 * cancel) with an execution report in the session's FIX version, its order id taken from the
 * server's order id provider.
 */
public class EladFixServerApplication implements Application {

    private static final Logger log = Logger.getLogger(EladFixServerApplication.class);

    /**
     * Needed both on logon, for loginSucceeded, and on every order, for the id provider of
     * activeProtocol.
     */
    private final EladFixServer server;
    /**
     * Creates the report for the session's begin string, so the message class matches the FIX
     * version the counterparty logged on with.
     */
    private final DefaultMessageFactory messageFactory = new DefaultMessageFactory();

    public EladFixServerApplication(SessionSettings settings, EladFixServer server)
            throws ConfigError, FieldConvertError {
        this.server = server;
    }

    public void onCreate(SessionID sessionID) {
        log.info("Created session: " + sessionID);
    }

    /**
     * Runs on every logon of a session, re-logons included, so loginSucceeded can be called more
     * than once for the same SessionID.
     */
    public void onLogon(SessionID sessionID) {
        log.info("Logged on session: " + sessionID);
        server.loginSucceeded(sessionID);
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

    /**
     * getString throws FieldNotFound when the header has no MsgType. Any type other than the three
     * order requests returns here without an answer.
     */
    public void fromApp(Message message, SessionID sessionID) throws FieldNotFound {
        log.info("Received: " + message);
        String msgType = message.getHeader().getString(MsgType.FIELD);
        char execType;
        // The FIX codes map this way: D (new order single) gives NEW, G (cancel/replace) gives
        // REPLACE, and F (cancel) gives CANCELED.
        if (MsgType.ORDER_SINGLE.equals(msgType)) {
            execType = ExecType.NEW;
        } else if (MsgType.ORDER_CANCEL_REPLACE_REQUEST.equals(msgType)) {
            execType = ExecType.REPLACE;
        } else if (MsgType.ORDER_CANCEL_REQUEST.equals(msgType)) {
            execType = ExecType.CANCELED;
        } else {
            return;
        }
        Message report = messageFactory.create(sessionID.getBeginString(), MsgType.EXECUTION_REPORT);
        // OrderID and ExecID each take their own generateId call. A fresh OrderID is therefore
        // issued for every request, replaces and cancels included.
        report.setString(OrderID.FIELD, server.activeProtocol.getOrderIdProvider().generateId());
        report.setString(ExecID.FIELD, server.activeProtocol.getOrderIdProvider().generateId());
        // Begin strings compare as text. "FIX.4.0" to "FIX.4.2" sort below "FIX.4.3", so only
        // those versions get ExecTransType, a field that later versions dropped. "FIXT.1.1" sorts
        // above, since 'T' > '.'.
        if (sessionID.getBeginString().compareTo("FIX.4.3") < 0) {
            report.setChar(ExecTransType.FIELD, ExecTransType.NEW);
        }
        report.setChar(ExecType.FIELD, execType);
        // OrdStatus reuses the exec type char: new (0), canceled (4) and replaced (5) have the
        // same codes in both fields.
        report.setChar(OrdStatus.FIELD, execType);
        // Copied as strings only when present, so the values echo back exactly as received.
        // OrigClOrdID appears only on replace and cancel requests.
        for (int tag : new int[] {ClOrdID.FIELD, OrigClOrdID.FIELD, Symbol.FIELD, Side.FIELD, OrderQty.FIELD, Price.FIELD}) {
            if (message.isSetField(tag)) {
                report.setString(tag, message.getString(tag));
            }
        }
        // Nothing is ever filled. A new order of 100 leaves 100 open, while a cancel, or a request
        // without OrderQty, leaves 0.
        report.setDouble(LeavesQty.FIELD, execType == ExecType.CANCELED || !message.isSetField(OrderQty.FIELD) ? 0 : message.getDouble(OrderQty.FIELD));
        report.setDouble(CumQty.FIELD, 0);
        report.setDouble(AvgPx.FIELD, 0);
        try {
            // Routed by the session id. SessionNotFound, raised when no session has that id, is
            // logged rather than passed back to QuickFIX/J.
            Session.sendToTarget(report, sessionID);
        } catch (SessionNotFound e) {
            log.error("Could not answer " + message, e);
        }
    }
}
