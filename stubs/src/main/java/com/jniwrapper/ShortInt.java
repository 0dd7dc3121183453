/*
 * Stand-in for com.jniwrapper.ShortInt of the commercial JNIWrapper library (no registry serves it): C short.
 */
package com.jniwrapper;

public class ShortInt extends IntegerParameter {

    public ShortInt() {
        this(0);
    }

    public ShortInt(long value) {
        super(2, true, value);
    }
}
