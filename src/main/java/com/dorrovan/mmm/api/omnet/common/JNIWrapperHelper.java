package com.dorrovan.mmm.api.omnet.common;

import com.jniwrapper.IntegerParameter;

/**
 * Helpers for the jniwrapper parameters held by the Omnet native structures.
 */
public class JNIWrapperHelper {

    /**
     * Integer parameters are compared by the numbers they hold, so fields of different widths
     * or different objects with the same value count as equal.
     */
    public static boolean areIntegerParamsEqual(IntegerParameter first, IntegerParameter second) {
        // Either argument being null throws NullPointerException.
        return first.getValue() == second.getValue();
    }
}
