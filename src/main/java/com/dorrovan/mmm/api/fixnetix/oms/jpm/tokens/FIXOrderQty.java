/*
 * Holds the order quantity as an integer that is parsed on demand from the body bytes, and the
 * nested Mutator hands a token's position to the message.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveIntTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXOrderQty extends FIXPositiveIntTokenValue {

    public FIXOrderQty(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        @Override
        public void setValue(JPMMessage message, int offset, int length) {
            // This records where the digits lie in the body and does not parse them.
            message.orderQty.set(offset, length);
        }
    }
}
