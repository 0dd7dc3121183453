package com.fmr.dataObject;

/**
 * Stands in for the FMR API's report of whether a trade type is open for trading.
 */
public class TradeAvailability {

	private final OrderMessage.Order.OrderTradeType orderTradeType;
	private final boolean available;

	public TradeAvailability(OrderMessage.Order.OrderTradeType orderTradeType, boolean available) {
		this.orderTradeType = orderTradeType;
		this.available = available;
	}

	@Override
	public String toString() {
		return "TradeAvailability{" + "orderTradeType=" + orderTradeType + ", available=" + available + "}";
	}
}
