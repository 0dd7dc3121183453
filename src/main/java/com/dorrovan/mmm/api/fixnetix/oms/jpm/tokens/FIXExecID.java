/*
 * Holds the FIX ExecID field, which identifies one execution report, as a FIXStringTokenValue; its
 * Mutator sets the value on a JPMMessage.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXStringTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXExecID extends FIXStringTokenValue {
    public FIXExecID(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator{
        /**
         * No check on offset or length is made here; both are passed on as given.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length) {
            msg.execID.set(offset,length);
        }
    }
}
