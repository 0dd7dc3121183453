/*
 * Parses a token as an int on the first get() and caches it, with -1 marking a value that has not
 * been parsed yet.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen;

import javolution.text.TypeFormat;

public abstract class FIXPositiveIntTokenValue extends FIXTokenValue {

    private int value = -1;

    protected FIXPositiveIntTokenValue(byte[] body) {
        super(body);
    }

    public int get() {
        if (value != -1) {
            return value;
        }
        // For example, the bytes "250" give 250, while a parsed -1 is not kept and gets parsed
        // again on each call.
        value = TypeFormat.parseInt(bodyCharSeq);
        return value;
    }

    @Override
    public void clear() {
        super.clear();
        // A later set() does not reset this cache, so clear() has to run first.
        this.value = -1;
    }
}
