/*
 * Holds the FIX MsgSeqNum field, the message sequence number, as a FIXPositiveIntTokenValue; its
 * Mutator sets a JPMMessage's msgSeqNum slot.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveIntTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXMsgSeqNum extends FIXPositiveIntTokenValue{
    public FIXMsgSeqNum(final byte[] data){ super(data); }

    public static class Mutator implements FIXTokenMutator {
        /**
         * Takes a position in the message, not a parsed number.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length){
            msg.msgSeqNum.set(offset, length);
        }
    }
}
