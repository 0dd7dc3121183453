/*
 * Stand-in for com.jniwrapper.Int32 of the commercial JNIWrapper library (no registry serves it): 32-bit signed integer.
 */
package com.jniwrapper;

public class Int32 extends IntegerParameter {

    public Int32() {
        this(0);
    }

    public Int32(long value) {
        super(4, true, value);
    }
}
