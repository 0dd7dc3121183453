/*
 * Stand-in for com.jniwrapper.LongInt of the commercial JNIWrapper library (no registry serves it): C long (32 bits on Windows).
 */
package com.jniwrapper;

public class LongInt extends IntegerParameter {

    public LongInt() {
        this(0);
    }

    public LongInt(long value) {
        super(4, true, value);
    }
}
