package com.fmr.dataObject;

/**
 * Stands in for the FMR API's order report: the state of one order as the server tells it. The
 * stand-in connector connects to nothing, so no report is ever made.
 */
public class OrderWrapper {

	private long clientSeq;
	private long fmrSeq;
	private OrderMessage.Order.OrderMessageType orderMessageType;
	private OrderMessage.Order.OrderTradeType orderTradeType;
	private OrderMessage.Order.Operation operation;
	private int bno;
	private double amount;
	private int accountID;
	private int sugID;
	private OrderMessage.Order.OrderTypeEnum orderType;
	private OrderMessage.Order.OrderStatus orderStatus;
	private double price;
	private double lastExecPrice;
	private double totalExecAmount;
	private double totalExecValue;
	private int numOfExec;
	private long lastTaseSeq;
	private long lastOMSeq;
	private double changeAmount;
	private String errorCode;
	private String errorStr;
	private double avgExecPrice;
	private OrderMessage.Order.ExecConditionEnum execCondition;

	public long getClientSeq() {
		return clientSeq;
	}

	public long getFmrSeq() {
		return fmrSeq;
	}

	public OrderMessage.Order.OrderMessageType getOrderMessageType() {
		return orderMessageType;
	}

	public OrderMessage.Order.OrderTradeType getOrderTradeType() {
		return orderTradeType;
	}

	public OrderMessage.Order.Operation getOperation() {
		return operation;
	}

	public int getBno() {
		return bno;
	}

	public double getAmount() {
		return amount;
	}

	public int getAccountID() {
		return accountID;
	}

	public int getSugID() {
		return sugID;
	}

	public OrderMessage.Order.OrderTypeEnum getOrderType() {
		return orderType;
	}

	public OrderMessage.Order.OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public double getPrice() {
		return price;
	}

	public double getLastExecPrice() {
		return lastExecPrice;
	}

	public double getTotalExecAmount() {
		return totalExecAmount;
	}

	public double getTotalExecValue() {
		return totalExecValue;
	}

	public int getNumOfExec() {
		return numOfExec;
	}

	public long getLastTaseSeq() {
		return lastTaseSeq;
	}

	public long getLastOMSeq() {
		return lastOMSeq;
	}

	public double getChangeAmount() {
		return changeAmount;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorStr() {
		return errorStr;
	}

	public double getAvgExecPrice() {
		return avgExecPrice;
	}

	public OrderMessage.Order.ExecConditionEnum getExecCondition() {
		return execCondition;
	}

	/**
	 * The order message type's default instance, not this order.
	 */
	public OrderMessage.Order getDefaultInstanceForType() {
		return OrderMessage.Order.getDefaultInstance();
	}
}
