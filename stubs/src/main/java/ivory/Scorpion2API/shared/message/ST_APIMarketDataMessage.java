package ivory.Scorpion2API.shared.message;

/**
 * Stands in for the Scorpion API's market data message base: the symbol and an error code (0 for none).
 */
public abstract class ST_APIMarketDataMessage extends ST_APIMessage {

	private String securityID;
	private int errorCode;

	public String getSecurityID() {
		return securityID;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
