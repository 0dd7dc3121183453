package ivory.Scorpion2API.shared.message.trade;

import ivory.Scorpion2API.shared.message.ST_APITradeMessage;

/**
 * Stands in for the Scorpion API's execution report.
 */
public class ExecutionMessage extends ST_APITradeMessage {

	private int orderNo;
	private String clientOrderNo;
	private String securityID;
	private int executedQuantity;
	private double executedPrice;

	public int getOrderNo() {
		return orderNo;
	}

	public String getClientOrderNo() {
		return clientOrderNo;
	}

	public String getSecurityID() {
		return securityID;
	}

	public int getExecutedQuantity() {
		return executedQuantity;
	}

	public double getExecutedPrice() {
		return executedPrice;
	}
}
