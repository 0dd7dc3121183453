/*
 * Holds the FIX LastQty field, the quantity of the latest fill, as a FIXPositiveIntTokenValue,
 * with a Mutator for a JPMMessage's lastQty slot.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveIntTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXLastQty extends FIXPositiveIntTokenValue {
    public FIXLastQty(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        /**
         * The parser takes an order's open amount from orderQty minus cumQty, not from this value.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length) {
            msg.lastQty.set(offset,length);
        }
    }
}
