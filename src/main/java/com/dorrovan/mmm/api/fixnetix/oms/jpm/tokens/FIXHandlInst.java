/*
 * Holds the FIX HandlInst field as a one-byte FIXByteTokenValue, with a Mutator that sets a
 * JPMMessage's handlInst slot by offset and length.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXByteTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXHandlInst extends FIXByteTokenValue{

    public FIXHandlInst(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
       /**
        * The mutator holds no fields, so one instance can serve every message.
        */
       public void setValue(final JPMMessage msg,int offset,int length) {
            msg.handlInst.set(offset,length);
        }
    }
}
