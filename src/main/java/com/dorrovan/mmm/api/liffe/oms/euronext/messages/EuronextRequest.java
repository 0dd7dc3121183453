package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;

public abstract class EuronextRequest extends EuronextMessage {
    /**
     * Leaves the message and the buffer position untouched, so content passed here is not
     * consumed.
     */
    @Override
    public void deSerialize(ByteBuffer content) {
        // We do not support deserialize for request!
    }
}
