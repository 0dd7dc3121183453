/*
 * Stand-in for com.jniwrapper.Int of the commercial JNIWrapper library (no registry serves it): C int.
 */
package com.jniwrapper;

public class Int extends IntegerParameter {

    public Int() {
        this(0);
    }

    public Int(long value) {
        super(4, true, value);
    }
}
