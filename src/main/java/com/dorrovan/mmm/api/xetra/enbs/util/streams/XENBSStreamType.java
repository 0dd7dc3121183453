/*
 * Three stream kinds coded '1', '2' and '3'; translate maps those chars to them and returns null
 * for any other char, so callers must check.
 */
package com.dorrovan.mmm.api.xetra.enbs.util.streams;

public enum XENBSStreamType {
    Snapshot,               //1
    DeltaIncremental,       //2
    AllTradePrice;          //3

    public static XENBSStreamType translate(final char streamType) {
        if (streamType == '1') {
            return Snapshot;
        } else if (streamType == '2') {
            return DeltaIncremental;
        } else if (streamType == '3') {
            return AllTradePrice;
        } else {
            return null;
        }
    }
}
