/*
 * Mass-cancel request of kind G201 made of the header alone, with no body bytes.
 */
package com.dorrovan.mmm.api.korea.oms.messages.outgoing;

import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOMSMessageKind;

public class KoreaMassCancelMessage extends KoreaOMSOutgoingMessage {
    public static int length = 0;       //no data for mass cancel, just header

    public KoreaMassCancelMessage(String messageId, String uid, long seq, char clientChar) {
        super(KoreaOMSMessageKind.G201, length, 0, messageId, uid, seq, clientChar);
    }

    /**
     * Only the header bytes are returned; updateMessage must run first to set the sequence.
     */
    public byte[] createMessage() {
        return header.getHeaderMessage().getBytes();
    }

    public void updateMessage(long seq) {
        header.updateHeadMessage(seq);
    }

    public String getName() {
        return "MassCancel";
    }
}
