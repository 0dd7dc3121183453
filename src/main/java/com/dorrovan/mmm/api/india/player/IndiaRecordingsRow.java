/*
 * Holds one quote row of a recording, with its time as epoch milliseconds, and orders rows by that
 * time alone.
 */
package com.dorrovan.mmm.api.india.player;

import com.dalrolio.capital.model.enums.TradableType;

public class IndiaRecordingsRow implements Comparable<IndiaRecordingsRow> {

	public long time;
	public String symbol;
	public TradableType type;
	public float bid;
	public float bidSize;
	public float ask;
	public float askSize;
	/**
	 * Null when the source row had no ticker value.
	 */
	public Float ticker;

	public IndiaRecordingsRow(long time, String symbol, TradableType type, float bid, float bidSize, float ask, float askSize,
							  Float ticker) {
		this.time = time;
		this.symbol = symbol;
		this.type = type;
		this.bid = bid;
		this.bidSize = bidSize;
		this.ask = ask;
		this.askSize = askSize;
		this.ticker = ticker;
	}

	@Override
	public int compareTo(IndiaRecordingsRow o) {
		// Rows with equal times compare as equal, so their relative order depends on the sort
		// used.
		return new Long(time).compareTo(o.time);
	}

}
