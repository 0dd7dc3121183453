package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's Trade event: the last trade and the day's volume.
 */
public class Trade extends Event {

	private double price;
	private long size;
	private long dayVolume;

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
