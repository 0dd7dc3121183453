/*
 * Callbacks marking a snapshot transmission's start and end, forwarded to snapshot feeds.
 */
package com.dorrovan.mmm.api.mx.feedHandler;

public interface SnapshotTransmitListener {
	
	void snapshotTransmitBegin();
	
	void snapshotTransmitEnd();
}
