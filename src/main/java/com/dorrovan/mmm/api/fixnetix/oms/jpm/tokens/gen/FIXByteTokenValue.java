/*
 * Reads a token as the single raw byte at its offset, with no decoding.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen;

public abstract class FIXByteTokenValue extends FIXTokenValue {

    protected FIXByteTokenValue(byte[] body) {
        super(body);
    }

    public byte get() {
        // This needs set() first, because an offset of -1 throws ArrayIndexOutOfBoundsException.
        return body[offset];
    }
}
