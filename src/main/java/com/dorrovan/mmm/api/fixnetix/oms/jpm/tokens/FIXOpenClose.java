/*
 * Holds the FIX OpenClose field as a single byte through FIXByteTokenValue; the Mutator sets a
 * JPMMessage's openClose slot by offset and length.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXByteTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXOpenClose extends FIXByteTokenValue{
    public FIXOpenClose(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator{
        /**
         * No check on offset or length is made in this method.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length) {
            msg.openClose.set(offset,length);
        }
    }
}
