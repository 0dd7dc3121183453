package com.fmr.dataObject;

/**
 * Stands in for the FMR API's report of whether a trade type is open for trading. The stand-in
 * connector connects to nothing, so no report is ever made.
 */
public class TradeAvailability {

	private OrderMessage.Order.OrderTradeType orderTradeType;
	private boolean available;

	@Override
	public String toString() {
		return "TradeAvailability{" + "orderTradeType=" + orderTradeType + ", available=" + available + "}";
	}
}
