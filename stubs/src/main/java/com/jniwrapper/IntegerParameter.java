/*
 * Stand-in for com.jniwrapper.IntegerParameter of the commercial JNIWrapper library (no registry serves it).
 * An integer of a fixed width and signedness; values are cut to that width as native code would.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

public abstract class IntegerParameter extends Parameter {

    private final int length;
    private final boolean signed;
    private long value;

    protected IntegerParameter(int length, boolean signed, long value) {
        this.length = length;
        this.signed = signed;
        setValue(value);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        int bits = length * 8;
        if (bits < 64) {
            value &= (1L << bits) - 1;
            if (signed && (value & (1L << (bits - 1))) != 0) {
                value -= 1L << bits;
            }
        }
        this.value = value;
    }

    public int getLength() {
        return length;
    }

    public void write(ByteBuffer buffer) {
        for (int i = 0; i < length; i++) {
            buffer.put((byte) (value >>> (8 * i)));
        }
    }

    public void read(ByteBuffer buffer) {
        long v = 0;
        for (int i = 0; i < length; i++) {
            v |= (buffer.get() & 0xFFL) << (8 * i);
        }
        setValue(v);
    }

    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    public String toString() {
        return String.valueOf(value);
    }
}
