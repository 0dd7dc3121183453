package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's Quote event: best bid and ask.
 */
public class Quote extends Event {

	private final double bidPrice;
	private final long bidSize;
	private final double askPrice;
	private final long askSize;

	public Quote(String eventSymbol, double bidPrice, long bidSize, double askPrice, long askSize) {
		super(eventSymbol);
		this.bidPrice = bidPrice;
		this.bidSize = bidSize;
		this.askPrice = askPrice;
		this.askSize = askSize;
	}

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
