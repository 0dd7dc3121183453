/*
 * Callback taking a product id and sequence number once a snapshot is processed.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers;

public interface SnapshotProcessedListener {
    void snapshotProcessed(int productId, int seqNo);
}
