/*
 * Holds the FIX LastPx field, the price of the latest fill, as a FIXPositiveFloatTokenValue; its
 * Mutator sets a JPMMessage's lastPx slot.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveFloatTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXLastPx  extends FIXPositiveFloatTokenValue {
    public FIXLastPx(byte[] body) {
        super(body);
    }


    public static class Mutator implements FIXTokenMutator {
        /**
         * The parser builds Orders from price and avgPx rather than from this field.
         */
        public void setValue(final JPMMessage msg,int offset,int length) {
            msg.lastPx.set(offset,length);
        }
    }
}
