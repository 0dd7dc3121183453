package ivory.Scorpion2API.shared.message;

import ivory.Scorpion2API.shared.ST_API_Consts;

/**
 * Stands in for the Scorpion API's market data message base: the symbol and an error code (0 for none).
 */
public abstract class ST_APIMarketDataMessage extends ST_APIMessage {

	private final String securityID;
	private final int errorCode;

	protected ST_APIMarketDataMessage(ST_API_Consts.EMessageTypes messageType, String securityID, int errorCode) {
		super(messageType);
		this.securityID = securityID;
		this.errorCode = errorCode;
	}

	public String getSecurityID() {
		return securityID;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
