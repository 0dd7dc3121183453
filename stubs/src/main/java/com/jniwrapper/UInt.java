/*
 * Stand-in for com.jniwrapper.UInt of the commercial JNIWrapper library (no registry serves it): C unsigned int.
 */
package com.jniwrapper;

public class UInt extends IntegerParameter {

    public UInt() {
        this(0);
    }

    public UInt(long value) {
        super(4, false, value);
    }
}
