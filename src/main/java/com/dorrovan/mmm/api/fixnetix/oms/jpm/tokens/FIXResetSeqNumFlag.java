/*
 * Holds the reset sequence number flag as a single raw byte of the body, and the nested Mutator
 * stores the token's position into the message.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXByteTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXResetSeqNumFlag extends FIXByteTokenValue {

    public FIXResetSeqNumFlag(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        @Override
        public void setValue(JPMMessage message, int offset, int length) {
            // The length is stored too, but byte tokens read only the byte at the offset.
            message.resetSeqNumFlag.set(offset, length);
        }
    }
}
