/*
 * Stand-in for com.jniwrapper.Char of the commercial JNIWrapper library (no registry serves it): a one-byte C char.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

public class Char extends Parameter {

    private char value;

    public Char() {
    }

    public char getValue() {
        return value;
    }

    public int getLength() {
        return 1;
    }

    public void write(ByteBuffer buffer) {
        buffer.put((byte) value);
    }

    public void read(ByteBuffer buffer) {
        value = (char) (buffer.get() & 0xFF);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
