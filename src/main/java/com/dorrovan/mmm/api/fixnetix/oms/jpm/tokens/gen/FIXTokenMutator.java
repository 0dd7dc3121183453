package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;

/**
 * A FIX Token mutators are applied to the {@link JPMMessage}
 */
public interface FIXTokenMutator {

    /**
     * Shared no-op mutator for fields that are parsed but not stored on the message.
     */
    FIXTokenMutator empty = new FIXTokenMutator() {
        @Override
        public void setValue(JPMMessage message, int offset, int length) {
            // this is the empty mutation
        }
    };

    /**
     * offset and length locate the value inside the message body; implementations only record
     * them, not copy.
     */
    void setValue(JPMMessage message, int offset, int length);
}
