package ivory.Scorpion2API.shared.message.trade;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.message.ST_APITradeMessage;

/**
 * Stands in for the Scorpion API's order status report.
 */
public class OrderStatusMessage extends ST_APITradeMessage {

	private final int account;
	private final int orderNo;
	private final String clientOrderNo;
	private final ST_API_Consts.EOrderStatus orderStatus;
	private final String securityID;
	private final String buySell;
	private final int quantity;
	private final double limit;
	private final String rejectionReason;

	public OrderStatusMessage(int account, int orderNo, String clientOrderNo, ST_API_Consts.EOrderStatus orderStatus, String securityID,
			String buySell, int quantity, double limit, String rejectionReason) {
		super(ST_API_Consts.EMessageTypes.ORDER_STATUS);
		this.account = account;
		this.orderNo = orderNo;
		this.clientOrderNo = clientOrderNo;
		this.orderStatus = orderStatus;
		this.securityID = securityID;
		this.buySell = buySell;
		this.quantity = quantity;
		this.limit = limit;
		this.rejectionReason = rejectionReason;
	}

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
