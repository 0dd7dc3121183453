/*
 * Holds the FIX CxlRejReason field as a FIXPositiveIntTokenValue. Its Mutator sets the
 * cxlRejReason slot of a JPMMessage from an offset and length.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveIntTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXCxlRejReason extends FIXPositiveIntTokenValue {
    public FIXCxlRejReason(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator{
        /**
         * The cancel-reject handler in the parser reports the Text field, not this code.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length) {
            msg.cxlRejReason.set(offset,length);
        }
    }
}
