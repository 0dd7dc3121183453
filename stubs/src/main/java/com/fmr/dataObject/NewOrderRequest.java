package com.fmr.dataObject;

/**
 * Stands in for the FMR API's new order request.
 */
public class NewOrderRequest extends OrderRequest {

	private int accountId;
	private int sugId;
	private int bno;
	private OrderMessage.Order.Operation operation;
	private String jumboCode;
	private String userName;
	private OrderMessage.Order.ExecConditionEnum execCondition;

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setSugId(int sugId) {
		this.sugId = sugId;
	}

	public void setBno(int bno) {
		this.bno = bno;
	}

	public void setOperation(OrderMessage.Order.Operation operation) {
		this.operation = operation;
	}

	public void setJumboCode(String jumboCode) {
		this.jumboCode = jumboCode;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setExecCondition(OrderMessage.Order.ExecConditionEnum execCondition) {
		this.execCondition = execCondition;
	}

	@Override
	public String toString() {
		return "NewOrderRequest{" + "accountId=" + accountId + ", sugId=" + sugId + ", bno=" + bno + ", operation=" + operation + ", jumboCode=" + jumboCode + ", userName=" + userName + ", execCondition=" + execCondition + ", " + super.toString() + "}";
	}
}
