/*
 * Holds the FIX OrdType field as a FIXByteTokenValue; the nested Mutator sets a JPMMessage's
 * ordType slot from an offset and length.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXByteTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXOrdType extends FIXByteTokenValue{
    public FIXOrdType(byte[] body) {
        super(body);
    }


    public static class Mutator implements FIXTokenMutator {
        /**
         * Orders built by the parser always use OrderType.LMT, whatever OrdType the report
         * carries.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length) {
            msg.ordType.set(offset,length);
        }
    }
}
