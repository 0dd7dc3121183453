/*
 * Holds the FIX Account field as a FIXStringTokenValue; its Mutator points a JPMMessage's account
 * slot at a value by offset and length.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXStringTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXAccount extends FIXStringTokenValue {
    public FIXAccount(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator{
        /**
         * JPMPrivateFeedParser reads the account text to look up the OMSAccount, and drops reports
         * whose account is unknown.
         */
        public void setValue(JPMMessage message,int offset,int length) {
            message.account.set(offset,length);
        }
    }
    
}
