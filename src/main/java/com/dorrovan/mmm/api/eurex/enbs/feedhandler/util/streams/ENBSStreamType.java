/*
 * Snapshot or delta-incremental stream type; translate maps '1' and '2' to these and returns null
 * for any other character.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.streams;

public enum ENBSStreamType {
    /** Snapshot = 1 **/
    Snapshot,

    /** Delta/Incremental = 2 **/
    DeltaIncremental;

    public static ENBSStreamType translate (char streamType) {
        if (streamType == '1')
            return Snapshot;
        if (streamType == '2')
            return DeltaIncremental;
        return null;
    }
}
