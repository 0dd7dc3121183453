package ivory.Scorpion2API.shared.message.trade;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.message.ST_APITradeMessage;

/**
 * Stands in for the Scorpion API's execution report.
 */
public class ExecutionMessage extends ST_APITradeMessage {

	private final int orderNo;
	private final String clientOrderNo;
	private final String securityID;
	private final int executedQuantity;
	private final double executedPrice;

	public ExecutionMessage(int orderNo, String clientOrderNo, String securityID, int executedQuantity, double executedPrice) {
		super(ST_API_Consts.EMessageTypes.EXECUTION);
		this.orderNo = orderNo;
		this.clientOrderNo = clientOrderNo;
		this.securityID = securityID;
		this.executedQuantity = executedQuantity;
		this.executedPrice = executedPrice;
	}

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
