package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;

public abstract class EuronextResponse extends EuronextMessage {
    /**
     * Returns null, so any code that sends messages must never be handed a response.
     */
    @Override
    public ByteBuffer serialize(int msgSeqNum) {
        // We do not support serialize for responses!
        return null;
    }
}
