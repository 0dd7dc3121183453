/*
 * Holds the FIX OrdStatus field as a single byte through FIXByteTokenValue, with a Mutator that
 * sets a JPMMessage's ordStatus slot.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXByteTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXOrdStatus extends FIXByteTokenValue {
    public FIXOrdStatus(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        /**
         * handleExecutionReport indexes its 256-entry status table with this byte; for example,
         * '4' gives Canceled.
         */
        public void setValue(JPMMessage msg,final int offset,final int length){
            msg.ordStatus.set(offset,length);
        }
    }
}
