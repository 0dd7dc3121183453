package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's Summary event: the day's open, high, low and close and the previous close.
 */
public class Summary extends Event {

	private double dayOpenPrice;
	private double dayHighPrice;
	private double dayLowPrice;
	private double dayClosePrice;
	private double prevDayClosePrice;

	public double getDayOpenPrice() {
		return dayOpenPrice;
	}

	public double getDayHighPrice() {
		return dayHighPrice;
	}

	public double getDayLowPrice() {
		return dayLowPrice;
	}

	public double getDayClosePrice() {
		return dayClosePrice;
	}

	public double getPrevDayClosePrice() {
		return prevDayClosePrice;
	}
}
