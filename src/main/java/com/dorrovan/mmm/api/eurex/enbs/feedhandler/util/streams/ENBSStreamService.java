/*
 * Service A or B of a stream; translate maps 'A' and 'B' to these and any other character to null.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.streams;

public enum ENBSStreamService {
    /** Service A **/
    ServiceA,

    /** Service B **/
    ServiceB;

    public static ENBSStreamService translate (char streamType) {
        if (streamType == 'A')
            return ServiceA;
        if (streamType == 'B')
            return ServiceB;
        return null;
    }
}
