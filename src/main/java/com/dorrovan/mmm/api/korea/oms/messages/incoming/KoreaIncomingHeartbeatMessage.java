/*
 * Represents an incoming heartbeat of length 1: the constructor stores the first character of the
 * raw text, and processing it leaves the OMS untouched.
 */
package com.dorrovan.mmm.api.korea.oms.messages.incoming;

import com.dorrovan.mmm.api.korea.oms.KoreaOMS;

public class KoreaIncomingHeartbeatMessage extends KoreaOMSIncomingMessage {
    public static int length = 1;

    // members
    private char heartbeat;

    public KoreaIncomingHeartbeatMessage(String message) {
        parseMessage(message);
    }

    public void parseMessage(String message) {
        // An empty message throws StringIndexOutOfBoundsException here.
        heartbeat = message.charAt(0);
    }

    public char getHeartbeat() {
        return heartbeat;
    }

    @Override
    public void process(KoreaOMS oms) {
        // do nothing
    }

    @Override
    public String getName() {
        return "heartbeat incoming";
    }
}
