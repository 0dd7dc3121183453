package com.fmr.dataObject;

/**
 * Stands in for the FMR API's base of the order requests a client sends.
 */
public abstract class OrderRequest {

	private OrderMessage.Order.OrderTradeType orderTradeType;
	private OrderMessage.Order.OrderTypeEnum orderType;
	private int amount;
	private double price;
	private int clientSeq;
	private int clientTag;

	public void setOrderTradeType(OrderMessage.Order.OrderTradeType orderTradeType) {
		this.orderTradeType = orderTradeType;
	}

	public void setOrderType(OrderMessage.Order.OrderTypeEnum orderType) {
		this.orderType = orderType;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setClientSeq(int clientSeq) {
		this.clientSeq = clientSeq;
	}

	public void setClientTag(int clientTag) {
		this.clientTag = clientTag;
	}

	@Override
	public String toString() {
		return "OrderRequest{" + "orderTradeType=" + orderTradeType + ", orderType=" + orderType + ", amount=" + amount + ", price=" + price + ", clientSeq=" + clientSeq + ", clientTag=" + clientTag + "}";
	}
}
