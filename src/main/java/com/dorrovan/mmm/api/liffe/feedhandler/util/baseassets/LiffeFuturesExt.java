/*
 * Holds the Liffe futures symbol, its stream id set and the liffeStep value for one base asset;
 * all fields are fixed at construction.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets;

public class LiffeFuturesExt {

	public final String symbol;
	public final LiffeStreamId streamId;
	public final float liffeStep;

	public LiffeFuturesExt(String symbol, LiffeStreamId streamId, float liffeStep) {
		this.symbol = symbol;
		this.streamId = streamId;
		this.liffeStep = liffeStep;
	}
}
