/*
 * Stand-in for com.jniwrapper.UInt8 of the commercial JNIWrapper library (no registry serves it): 8-bit unsigned integer.
 */
package com.jniwrapper;

public class UInt8 extends IntegerParameter {

    public UInt8() {
        this(0);
    }

    public UInt8(long value) {
        super(1, false, value);
    }
}
