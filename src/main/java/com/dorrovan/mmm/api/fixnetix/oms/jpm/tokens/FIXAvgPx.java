/*
 * Holds the FIX AvgPx field, the average fill price, as a FIXPositiveFloatTokenValue. Its Mutator
 * sets a JPMMessage's avgPx slot by offset and length.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveFloatTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXAvgPx extends FIXPositiveFloatTokenValue {
    public FIXAvgPx(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        /**
         * The parser copies this value into each Order as its average fill price.
         */
        public void setValue(JPMMessage message,int offset,int length) {
            message.avgPx.set(offset,length);
        }
    }
}
