/*
 * Routes QuickFIX log calls to three log4j loggers named onIncoming, onOutgoing and eventsLog.
 * Incoming, outgoing and ordinary event text is written only when verbose was set at construction,
 * while error events are always written.
 */
package com.dorrovan.mmm.api.fix.oms.log;

import org.apache.log4j.Logger;

import quickfix.Log;

public class FixLogger implements Log {
    protected static final Logger onIncomingLog = Logger.getLogger("onIncoming");
    protected static final Logger onOutgoingLog = Logger.getLogger("onOutgoing");
    protected static final Logger eventsLog = Logger.getLogger("eventsLog");

    private boolean verbose;

    public FixLogger(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * The logger keeps nothing in memory, so there is nothing to clear.
     */
    public void clear() {
    }

    public void onIncoming(String message) {
        if (verbose) {
            onIncomingLog.info(message);
        }
    }

    public void onOutgoing(String message) {
        if (verbose) {
            onOutgoingLog.info(message);
        }
    }

    @Override
    public void onEvent(String text) {
        if (verbose) {
            eventsLog.info(text);
        }
    }

    /**
     * Not gated by verbose, so errors reach eventsLog at error level even when the other calls are
     * silent.
     */
    public void onErrorEvent(String text) {
        eventsLog.error(text);
    }
}
