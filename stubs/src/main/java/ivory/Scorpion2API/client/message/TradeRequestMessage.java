package ivory.Scorpion2API.client.message;

/**
 * Stands in for the Scorpion API's base of the order requests a client sends.
 */
public abstract class TradeRequestMessage {

	private String clientOrderNo;

	public void setClientOrderNo(String clientOrderNo) {
		this.clientOrderNo = clientOrderNo;
	}

	public String getClientOrderNo() {
		return clientOrderNo;
	}
}
