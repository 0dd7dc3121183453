/*
 * Stand-in for com.jniwrapper.Bool of the commercial JNIWrapper library (no registry serves it): a one-byte C bool.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

public class Bool extends Parameter {

    public static final Bool FALSE = new Bool(false);

    private boolean value;

    public Bool() {
    }

    public Bool(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public int getLength() {
        return 1;
    }

    public void write(ByteBuffer buffer) {
        buffer.put((byte) (value ? 1 : 0));
    }

    public void read(ByteBuffer buffer) {
        value = buffer.get() != 0;
    }
}
