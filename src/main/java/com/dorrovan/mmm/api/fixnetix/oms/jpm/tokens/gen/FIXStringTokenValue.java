/*
 * Exposes a token as a String that is built from its body bytes on the first get() and reused
 * until clear().
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen;

public abstract class FIXStringTokenValue extends FIXTokenValue {

    private String value = null;

    protected FIXStringTokenValue(byte[] body) {
        super(body);
    }

    public String get() {
        // this is caching which creates garbage
        if (value != null) {
            return value;
        }
        // This decodes with the platform default charset, and it needs set() first because offset
        // -1 makes the String constructor throw.
        value = new String(body, offset, length);
        return value;
    }

    @Override
    public void clear() {
        super.clear();
        // Resetting the cache here matters because set() alone would leave the old String in
        // place.
        this.value = null;
    }
}
