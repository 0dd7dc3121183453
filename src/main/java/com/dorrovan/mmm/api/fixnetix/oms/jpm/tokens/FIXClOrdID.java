/*
 * Holds the FIX ClOrdID field as a FIXStringTokenValue; the nested Mutator sets a JPMMessage's
 * clOrdID slot from an offset and length.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXStringTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXClOrdID extends FIXStringTokenValue {
    public FIXClOrdID(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        /**
         * The parser passes clOrdID into each Order it builds from an execution report.
         */
        public void setValue(final JPMMessage msg,int offset,int length) {
            msg.clOrdID.set(offset,length);
        }
    }
}
