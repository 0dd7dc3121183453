/*
 * Holds the price as a float that is parsed on demand from the body bytes, and the nested Mutator
 * passes a token's position to the message.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveFloatTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXPrice extends FIXPositiveFloatTokenValue {

    public FIXPrice(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        @Override
        public void setValue(JPMMessage message, int offset, int length) {
            // This only marks the slice of the body that holds the number and leaves the number
            // unparsed.
            message.price.set(offset, length);
        }
    }
}
