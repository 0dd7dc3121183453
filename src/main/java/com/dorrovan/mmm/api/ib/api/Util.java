package com.dorrovan.mmm.api.ib.api;

/**
 * String helpers of the broker API, treating null as the empty string.
 */
public class Util {

    /**
     * Compares as String.compareTo does, with null taken as "".
     */
    public static int StringCompare(String lhs, String rhs) {
        return NormalizeString(lhs).compareTo(NormalizeString(rhs));
    }

    /**
     * Null becomes the empty string; any other string is returned as is.
     */
    public static String NormalizeString(String str) {
        return str != null ? str : "";
    }
}
