/*
 * Stand-in for com.jniwrapper.Int64 of the commercial JNIWrapper library (no registry serves it): 64-bit signed integer.
 */
package com.jniwrapper;

public class Int64 extends IntegerParameter {

    public Int64() {
        this(0);
    }

    public Int64(long value) {
        super(8, true, value);
    }
}
