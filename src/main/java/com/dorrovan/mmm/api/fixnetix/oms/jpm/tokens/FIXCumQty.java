/*
 * Holds the FIX CumQty field, the quantity filled so far, as a FIXPositiveIntTokenValue; its
 * Mutator sets it on a JPMMessage.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveIntTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXCumQty extends FIXPositiveIntTokenValue {
    public FIXCumQty(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        /**
         * The parser subtracts cumQty from orderQty to get an order's open amount.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length) {
            msg.cumQty.set(offset,length);
        }
    }
}
