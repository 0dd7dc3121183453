package ivory.Scorpion2API.shared.message;

import ivory.Scorpion2API.shared.ST_API_Consts;

/**
 * Stands in for the Scorpion API's ST_APITradeMessage base.
 */
public abstract class ST_APITradeMessage extends ST_APIMessage {

	protected ST_APITradeMessage(ST_API_Consts.EMessageTypes messageType) {
		super(messageType);
	}
}
