/*
 * Parses a token as a float on the first get(), caches the result, and uses -1 to mark a value
 * that has not been parsed yet.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen;

import javolution.text.TypeFormat;

public abstract class FIXPositiveFloatTokenValue extends FIXTokenValue {

    private float value = -1f;

    protected FIXPositiveFloatTokenValue(byte[] body) {
        super(body);
    }

    public float get() {
        if (value != -1f) {
            return value;
        }
        // For example, the bytes "12.5" give 12.5, while a parsed -1 is never cached and is parsed
        // again on each call.
        value = TypeFormat.parseFloat(bodyCharSeq);
        return value;
    }

    @Override
    public void clear() {
        super.clear();
        // Call clear() before set() reuses this object, because set() leaves the cached value in
        // place.
        this.value = -1f;
    }
}
