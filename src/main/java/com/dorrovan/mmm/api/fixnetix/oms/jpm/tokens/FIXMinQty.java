/*
 * Holds the FIX MinQty field as a FIXPositiveIntTokenValue, with a Mutator that sets a
 * JPMMessage's minQty slot from an offset and length.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveIntTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXMinQty extends FIXPositiveIntTokenValue{
    public FIXMinQty(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        /**
         * The mutator holds no fields, so a single instance can be shared across messages.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length) {
            msg.minQty.set(offset, length);
        }
    }
}
