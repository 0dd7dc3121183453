/*
 * Holds the order ID of a message as a string view over the shared body bytes, and the nested
 * Mutator writes a token's position into the message.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXStringTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXOrderID extends FIXStringTokenValue {

    public FIXOrderID(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        @Override
        public void setValue(JPMMessage message, int offset, int length) {
            // Only the offset and length within the body are passed on, and no bytes are copied
            // here.
            message.orderID.set(offset, length);
        }
    }
}
