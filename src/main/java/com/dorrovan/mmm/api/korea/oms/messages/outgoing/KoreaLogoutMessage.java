package com.dorrovan.mmm.api.korea.oms.messages.outgoing;

import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOMSMessageKind;

/**
 * Logout request carries no body; it is answered by the same G002 acknowledgement as the login.
 */
public class KoreaLogoutMessage extends KoreaOMSOutgoingMessage {
    public static int length = 0;

    public KoreaLogoutMessage(String messageId, String uid, long seq, char clientChar) {
        // Data size 0 and data count 0, so the header is the whole message.
        super(KoreaOMSMessageKind.G004, length, 0, messageId, uid, seq, clientChar);
    }

    public byte[] createMessage() {
        return header.getHeaderMessage().getBytes();
    }

    public String getName() {
        return "logout";
    }
}
