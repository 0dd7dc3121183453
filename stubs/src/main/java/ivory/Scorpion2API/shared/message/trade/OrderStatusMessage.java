package ivory.Scorpion2API.shared.message.trade;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.message.ST_APITradeMessage;

/**
 * Stands in for the Scorpion API's order status report.
 */
public class OrderStatusMessage extends ST_APITradeMessage {

	private int account;
	private int orderNo;
	private String clientOrderNo;
	private ST_API_Consts.EOrderStatus orderStatus;
	private String securityID;
	private String buySell;
	private int quantity;
	private double limit;
	private String rejectionReason;

	public int getAccount() {
		return account;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public String getClientOrderNo() {
		return clientOrderNo;
	}

	public ST_API_Consts.EOrderStatus getOrderStatus() {
		return orderStatus;
	}

	public String getSecurityID() {
		return securityID;
	}

	/**
	 * "BUY" or "SELL".
	 */
	public String getBuySell() {
		return buySell;
	}

	public int getQuantity() {
		return quantity;
	}

	public double getLimit() {
		return limit;
	}

	public String getRejectionReason() {
		return rejectionReason;
	}
}
