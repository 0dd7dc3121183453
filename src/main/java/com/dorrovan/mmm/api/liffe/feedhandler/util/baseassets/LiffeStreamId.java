/*
 * Groups the three Liffe stream ids used for one product group: fixed data, snapshot and high-low.
 * The values are set once at construction.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets;

public class LiffeStreamId {

	public final int fixedDataStreamId;
	public final int snapshotStreamId;
	public final int highLowStreamId;

	public LiffeStreamId(int fixedDataStreamId, int snapshotStreamId, int highLowStreamId) {
		this.fixedDataStreamId = fixedDataStreamId;
		this.snapshotStreamId = snapshotStreamId;
		this.highLowStreamId = highLowStreamId;
	}
}
