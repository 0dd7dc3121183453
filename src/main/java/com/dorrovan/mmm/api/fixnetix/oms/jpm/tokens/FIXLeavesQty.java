/*
 * Holds the FIX LeavesQty field, the quantity still open, as a FIXPositiveIntTokenValue. The
 * Mutator sets a JPMMessage's leavesQty slot by offset and length.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveIntTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXLeavesQty extends FIXPositiveIntTokenValue{
    public FIXLeavesQty(final byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator{
        /**
         * The parser works out the open amount itself, as orderQty minus cumQty, instead of
         * reading leavesQty.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length){
            msg.leavesQty.set(offset,length);
        }
    }
}
