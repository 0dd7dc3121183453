package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's Quote event: best bid and ask.
 */
public class Quote extends Event {

	private double bidPrice;
	private long bidSize;
	private double askPrice;
	private long askSize;

	public double getBidPrice() {
		return bidPrice;
	}

	public long getBidSize() {
		return bidSize;
	}

	public double getAskPrice() {
		return askPrice;
	}

	public long getAskSize() {
		return askSize;
	}
}
