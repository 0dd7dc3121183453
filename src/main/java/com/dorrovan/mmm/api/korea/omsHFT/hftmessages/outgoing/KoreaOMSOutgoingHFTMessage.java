package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing;

import com.dorrovan.mmm.api.korea.oms.messages.KoreaOMSMessage;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.KoreaOMSHeaderHFTMessage;

/**
 * Base class for all messages sent to Korea OMS HFT: the 20-character header followed by the body
 * that createMessage lays out.
 */
public abstract class KoreaOMSOutgoingHFTMessage extends KoreaOMSMessage {
    protected final KoreaOMSHeaderHFTMessage header = new KoreaOMSHeaderHFTMessage();

    protected KoreaOMSOutgoingHFTMessage(String bodyLength, char msgType, String responseCode, String msgSeqNum, char msgCount) {
        header.updateHeadMessage(bodyLength, msgType, responseCode, msgSeqNum, msgCount);
    }

    public abstract byte[] createMessage();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality rests on the header alone: two messages of the same class with equal headers
        // are equal whatever their bodies.
        return header.equals(((KoreaOMSOutgoingHFTMessage) o).header);
    }

    @Override
    public int hashCode() {
        // Header only, consistent with equals.
        return header.hashCode();
    }
}
