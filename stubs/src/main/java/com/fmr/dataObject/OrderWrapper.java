package com.fmr.dataObject;

/**
 * Stands in for the FMR API's order report: the state of one order as the server tells it.
 */
public class OrderWrapper {

	private final long clientSeq;
	private final long fmrSeq;
	private final OrderMessage.Order.OrderMessageType orderMessageType;
	private final OrderMessage.Order.OrderTradeType orderTradeType;
	private final OrderMessage.Order.Operation operation;
	private final int bno;
	private final double amount;
	private final int accountID;
	private final int sugID;
	private final OrderMessage.Order.OrderTypeEnum orderType;
	private final OrderMessage.Order.OrderStatus orderStatus;
	private final double price;
	private final double lastExecPrice;
	private final double totalExecAmount;
	private final double totalExecValue;
	private final int numOfExec;
	private final long lastTaseSeq;
	private final long lastOMSeq;
	private final double changeAmount;
	private final String errorCode;
	private final String errorStr;
	private final double avgExecPrice;
	private final OrderMessage.Order.ExecConditionEnum execCondition;

	public OrderWrapper(long clientSeq, long fmrSeq, OrderMessage.Order.OrderMessageType orderMessageType,
			OrderMessage.Order.OrderTradeType orderTradeType, OrderMessage.Order.Operation operation, int bno, double amount,
			int accountID, int sugID, OrderMessage.Order.OrderTypeEnum orderType, OrderMessage.Order.OrderStatus orderStatus,
			double price, double lastExecPrice, double totalExecAmount, double totalExecValue, int numOfExec,
			long lastTaseSeq, long lastOMSeq, double changeAmount, String errorCode, String errorStr, double avgExecPrice,
			OrderMessage.Order.ExecConditionEnum execCondition) {
		this.clientSeq = clientSeq;
		this.fmrSeq = fmrSeq;
		this.orderMessageType = orderMessageType;
		this.orderTradeType = orderTradeType;
		this.operation = operation;
		this.bno = bno;
		this.amount = amount;
		this.accountID = accountID;
		this.sugID = sugID;
		this.orderType = orderType;
		this.orderStatus = orderStatus;
		this.price = price;
		this.lastExecPrice = lastExecPrice;
		this.totalExecAmount = totalExecAmount;
		this.totalExecValue = totalExecValue;
		this.numOfExec = numOfExec;
		this.lastTaseSeq = lastTaseSeq;
		this.lastOMSeq = lastOMSeq;
		this.changeAmount = changeAmount;
		this.errorCode = errorCode;
		this.errorStr = errorStr;
		this.avgExecPrice = avgExecPrice;
		this.execCondition = execCondition;
	}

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
