/*
 * Holds the FIX EncryptMethod field, carried in logon messages, as a FIXPositiveIntTokenValue. The
 * Mutator sets a JPMMessage's encryptMethod slot by offset and length.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXPositiveIntTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXEncryptMethod extends FIXPositiveIntTokenValue{
    public FIXEncryptMethod(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator{
        /**
         * No check on offset or length is made in this method.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length){
            msg.encryptMethod.set(offset,length);
        }
    }
}
