package com.dorrovan.mmm.api.fix.messageCracker;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;

/**
 * Routes incoming FIX messages for one FIX version.
 */
public interface MyMessageCracker {
    String getFixVersion();

    void crack(Message message, SessionID sessionID) throws UnsupportedMessageType, FieldNotFound, IncorrectTagValue;

    /**
     * Handles session-level messages separately from crack.
     */
    void crackAdminMessage(Message message) throws FieldNotFound;
}
