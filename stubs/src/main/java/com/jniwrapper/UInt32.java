/*
 * Stand-in for com.jniwrapper.UInt32 of the commercial JNIWrapper library (no registry serves it): 32-bit unsigned integer.
 */
package com.jniwrapper;

public class UInt32 extends IntegerParameter {

    public UInt32() {
        this(0);
    }

    public UInt32(long value) {
        super(4, false, value);
    }
}
