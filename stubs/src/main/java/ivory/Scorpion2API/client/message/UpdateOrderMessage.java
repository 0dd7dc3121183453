package ivory.Scorpion2API.client.message;

import ivory.Scorpion2API.shared.ST_API_Consts;

/**
 * Stands in for the Scorpion API's order update request.
 */
public class UpdateOrderMessage extends TradeRequestMessage {

	private final int orderNo;
	private final String symbol;
	private final int quantity;
	private final double price;
	private ST_API_Consts.ELimitType limitType;

	public UpdateOrderMessage(int orderNo, String symbol, int quantity, double price) {
		this.orderNo = orderNo;
		this.symbol = symbol;
		this.quantity = quantity;
		this.price = price;
	}

	public void setLimitType(ST_API_Consts.ELimitType limitType) {
		this.limitType = limitType;
	}

	@Override
	public String toString() {
		return "Update " + orderNo + " " + quantity + " " + symbol + " " + limitType + " " + price;
	}
}
