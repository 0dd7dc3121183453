package com.dorrovan.mmm.api.korea.oms.messages.outgoing;

import com.dorrovan.mmm.api.korea.oms.messages.KoreaOMSHeaderMessage;
import com.dorrovan.mmm.api.korea.oms.messages.KoreaOMSInHeaderMessage;
import com.dorrovan.mmm.api.korea.oms.messages.KoreaOMSMessage;
import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOMSMessageKind;

/**
 * Base class for all outgoing messages sent to Korea OMS: the header followed by the body that
 * createMessage lays out.
 */
public abstract class KoreaOMSOutgoingMessage extends KoreaOMSMessage {
    /**
     * Encryption flag of the inner header; outgoing messages are sent in clear.
     */
    public static final String NOT_ENCRYPTED = "0";

    protected final KoreaOMSHeaderMessage header = new KoreaOMSHeaderMessage();

    protected KoreaOMSOutgoingMessage(KoreaOMSMessageKind kind, int dataSize, int dataCount, String messageId, String uid, long seq, char clientChar) {
        // Runs before the subclass constructor body, so only the values passed in can reach the
        // header.
        header.updateHeadMessage(messageId, new KoreaOMSInHeaderMessage(uid, clientChar, kind, seq, NOT_ENCRYPTED), dataCount, dataSize);
    }

    public abstract byte[] createMessage();
}
