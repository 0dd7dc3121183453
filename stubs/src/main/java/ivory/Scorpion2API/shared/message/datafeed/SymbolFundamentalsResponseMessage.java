package ivory.Scorpion2API.shared.message.datafeed;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.message.ST_APIMarketDataMessage;

/**
 * Stands in for the Scorpion API's answer to a symbol fundamentals request.
 */
public class SymbolFundamentalsResponseMessage extends ST_APIMarketDataMessage {

	public SymbolFundamentalsResponseMessage(String securityID, int errorCode) {
		super(ST_API_Consts.EMessageTypes.SYMBOL_FUNDAMENTALS_RESPONSE, securityID, errorCode);
	}
}
