/*
 * Holds the symbol as a string view over the body bytes, and the nested Mutator writes a token's
 * offset and length into the message.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXStringTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXSymbol extends FIXStringTokenValue {

    public FIXSymbol(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        @Override
        public void setValue(JPMMessage message, int offset, int length) {
            // This is a position-only update, so the body array must stay unchanged while the
            // value is in use.
            message.symbol.set(offset, length);
        }
    }
}
