/*
 * Seven feed kinds, from FixedData through AMD, as constants.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util;

public enum FeedType {
    FixedData,
    Snapshot,
    Delta,
    Settlement,
    HighLowSnapshot,
    HighLow,
    AMD

}
