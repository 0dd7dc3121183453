/*
 * Stand-in for com.jniwrapper.UInt16 of the commercial JNIWrapper library (no registry serves it): 16-bit unsigned integer.
 */
package com.jniwrapper;

public class UInt16 extends IntegerParameter {

    public UInt16() {
        this(0);
    }

    public UInt16(long value) {
        super(2, false, value);
    }
}
