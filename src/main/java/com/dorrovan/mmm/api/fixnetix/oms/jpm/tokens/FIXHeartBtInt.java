/*
 * Holds the FIX HeartBtInt field, the heartbeat interval in seconds, as a
 * FIXPositiveIntTokenValue; its Mutator sets it on a JPMMessage.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveIntTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXHeartBtInt extends FIXPositiveIntTokenValue{
    public FIXHeartBtInt(final byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator{
        /**
         * The parser replies to each '0' message without reading this interval.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length){
            msg.heartBtInt.set(offset,length);
        }
    }
}
