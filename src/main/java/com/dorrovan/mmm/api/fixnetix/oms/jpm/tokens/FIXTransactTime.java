/*
 * Holds the transact time as an undecoded string view over the body bytes, and the nested Mutator
 * writes a token's position into the message.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXStringTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXTransactTime extends FIXStringTokenValue {

    public FIXTransactTime(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        @Override
        public void setValue(JPMMessage message, int offset, int length) {
            // The timestamp stays as raw text, and this call records only where it lies.
            message.transactTime.set(offset, length);
        }
    }
}
