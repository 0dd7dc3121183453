/*
 * Base for all token views: it records a position inside a shared byte body and keeps a
 * char-sequence view over the same region, so subclasses can parse the bytes without copying them.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.tokens.gen;

import com.dorrovan.mmm.utils.javolution.BufferCharSequence;

public abstract class FIXTokenValue {

    /**
     * The body is held by reference, so later writes into this buffer change what get() returns.
     */
    protected final byte[] body;
    protected final BufferCharSequence bodyCharSeq;
    /**
     * An offset of -1 means the token is unset, and isSet() checks only this field.
     */
    protected int offset = -1;
    protected int length = -1;

    protected FIXTokenValue(byte[] body) {
        this.body = body;
        this.bodyCharSeq = new BufferCharSequence(body);
    }

    public void set(int offset, int length) {
        this.offset = offset;
        this.length = length;
        // The char view is moved along with the offset and length so that numeric parsing reads
        // exactly this token.
        this.bodyCharSeq.changeRegion(offset, length);
    }

    public boolean isSet() {
        return offset != -1;
    }

    public void clear() {
        offset = -1;
        length = -1;
        bodyCharSeq.changeRegion(0, 0);
    }
}
