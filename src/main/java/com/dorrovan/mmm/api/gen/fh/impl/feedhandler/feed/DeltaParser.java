/*
 * Parser that is told when a snapshot refresh has taken place.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;

public interface DeltaParser extends Parser {
    void refreshFromSnapshotOccurred();
}
