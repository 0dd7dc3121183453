/*
 * Heartbeat of kind G003: the header followed by a single '*' byte. updateMessage sets the header
 * sequence before each send.
 */
package com.dorrovan.mmm.api.korea.oms.messages.outgoing;

import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOMSMessageKind;

public class KoreaOutgoingHeartbeatMessage extends KoreaOMSOutgoingMessage {
    public static int length = 1;       //just '*' after the header
    private char heartbeat = '*';

    public KoreaOutgoingHeartbeatMessage(String messageId, String uid, long seq, char clientChar) {
        super(KoreaOMSMessageKind.G003, length, 0, messageId, uid, seq, clientChar);
    }

    public byte[] createMessage() {
        // The body is the single '*' character, which matches the declared length of 1.
        return (header.getHeaderMessage() + heartbeat).getBytes();
    }

    public void updateMessage(long seq) {
        header.updateHeadMessage(seq);
    }

    public String getName() {
        return "heartbeat outgoing";
    }
}
