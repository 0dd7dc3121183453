/*
 * Pairs a byte array with a ByteBuffer that wraps it, so writes through either one show in the
 * other.
 */
package com.dorrovan.mmm.utils;

import java.nio.ByteBuffer;

public class ByteBufferWrapper {
    public final byte[] ba;
    public final ByteBuffer bb;

    public ByteBufferWrapper(int size) {
        ba = new byte[size];
        bb = ByteBuffer.wrap(ba);
    }
}
