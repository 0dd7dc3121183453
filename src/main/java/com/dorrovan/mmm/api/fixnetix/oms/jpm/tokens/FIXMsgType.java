/*
 * Holds the FIX MsgType field as a FIXStringTokenValue. Its Mutator sets a JPMMessage's msgType
 * slot, and JPMPrivateFeedParser dispatches on the first character of that slot.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXStringTokenValue;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen.FIXTokenMutator;

public class FIXMsgType extends FIXStringTokenValue{
    public FIXMsgType(byte[] body) {
        super(body);
    }

    public static class Mutator implements FIXTokenMutator {
        /**
         * JPMPrivateFeedParser.parse reads this slot before any other field.
         */
        public void setValue(final JPMMessage msg,final int offset,final int length) {
            msg.msgType.set(offset, length);
        }
    }
}
