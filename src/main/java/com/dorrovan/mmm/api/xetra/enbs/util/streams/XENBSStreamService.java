/*
 * Two service sides; translate maps 'A' and 'B' to them and gives null for any other char.
 */
package com.dorrovan.mmm.api.xetra.enbs.util.streams;

public enum XENBSStreamService {
    ServiceA,
    ServiceB,
    ;

    public static XENBSStreamService translate(final char streamType) {
        if (streamType == 'A') {
            return ServiceA;
        } else if (streamType == 'B') {
            return ServiceB;
        } else {
            return null;
        }
    }
}
