/*
 * Stand-in for com.jniwrapper.Parameter of the commercial JNIWrapper library (no registry serves it).
 * A value that is marshalled to native code as a block of little-endian bytes.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

public abstract class Parameter implements Cloneable {

    /** Size of the value in bytes. */
    public abstract int getLength();

    /** Writes the value at the buffer's position. */
    public abstract void write(ByteBuffer buffer);

    /** Reads the value from the buffer's position. */
    public abstract void read(ByteBuffer buffer);

    public byte[] toByteArray() {
        ByteBuffer buffer = ByteBuffer.allocate(getLength());
        write(buffer);
        return buffer.array();
    }

    public void fromByteArray(byte[] bytes) {
        read(ByteBuffer.wrap(bytes));
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
