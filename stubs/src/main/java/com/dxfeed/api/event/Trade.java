package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's Trade event: the last trade and the day's volume.
 */
public class Trade extends Event {

	private final double price;
	private final long size;
	private final long dayVolume;

	public Trade(String eventSymbol, double price, long size, long dayVolume) {
		super(eventSymbol);
		this.price = price;
		this.size = size;
		this.dayVolume = dayVolume;
	}

	public double getPrice() {
		return price;
	}

	public long getSize() {
		return size;
	}

	public long getDayVolume() {
		return dayVolume;
	}
}
