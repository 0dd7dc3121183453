/*
 * Holds the original client order ID as a string view over the body bytes, and the nested Mutator
 * stores a token's position into the message.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXStringTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXOrigClOrdID extends FIXStringTokenValue {

    public FIXOrigClOrdID(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        @Override
        public void setValue(JPMMessage message, int offset, int length) {
            // The offset and length refer to the same body array that the message's token views
            // read from.
            message.origClOrdID.set(offset, length);
        }
    }
}
