/*
 * Holds the FIX ExecType field as a single byte through FIXByteTokenValue; its Mutator points a
 * JPMMessage's execType slot at the value.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXByteTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXExecType extends FIXByteTokenValue{
    public FIXExecType(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator{
        /**
         * JPMPrivateFeedParser routes execution reports on OrdStatus, not on ExecType.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length) {
            msg.execType.set(offset,length);
        }
    }
}
