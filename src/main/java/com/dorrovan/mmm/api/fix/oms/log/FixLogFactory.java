/*
 * Hands QuickFIX the same FixLogger for every log request, with or without a session, so all
 * sessions share one logger and one verbosity setting.
 */
package com.dorrovan.mmm.api.fix.oms.log;

import quickfix.Log;
import quickfix.LogFactory;
import quickfix.SessionID;

public class FixLogFactory implements LogFactory {
    private FixLogger instance;

    public FixLogFactory(final boolean verbose) {
        instance = new FixLogger(verbose);
    }

    public Log create() {
        return instance;
    }

    public Log create(final SessionID sessionID) {
        return instance;
    }
}
