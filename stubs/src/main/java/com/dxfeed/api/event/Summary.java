package com.dxfeed.api.event;

/**
 * Stands in for dxFeed's Summary event: the day's open, high, low and close and the previous close.
 */
public class Summary extends Event {

	private final double dayOpenPrice;
	private final double dayHighPrice;
	private final double dayLowPrice;
	private final double dayClosePrice;
	private final double prevDayClosePrice;

	public Summary(String eventSymbol, double dayOpenPrice, double dayHighPrice, double dayLowPrice, double dayClosePrice, double prevDayClosePrice) {
		super(eventSymbol);
		this.dayOpenPrice = dayOpenPrice;
		this.dayHighPrice = dayHighPrice;
		this.dayLowPrice = dayLowPrice;
		this.dayClosePrice = dayClosePrice;
		this.prevDayClosePrice = prevDayClosePrice;
	}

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
