package com.fmr.dataObject;

/**
 * Stands in for the FMR API's cancel request for one order.
 */
public class CancelOrderRequest extends OrderRequest {

	private final long fmrSeq;

	public CancelOrderRequest(long fmrSeq, OrderMessage.Order.OrderTradeType orderTradeType) {
		this.fmrSeq = fmrSeq;
		setOrderTradeType(orderTradeType);
	}

	@Override
	public String toString() {
		return "CancelOrderRequest{fmrSeq=" + fmrSeq + ", " + super.toString() + "}";
	}
}
