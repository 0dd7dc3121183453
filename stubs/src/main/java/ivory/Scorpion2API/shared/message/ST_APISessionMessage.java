package ivory.Scorpion2API.shared.message;

import ivory.Scorpion2API.shared.ST_API_Consts;

/**
 * Stands in for the Scorpion API's ST_APISessionMessage base.
 */
public abstract class ST_APISessionMessage extends ST_APIMessage {

	protected ST_APISessionMessage(ST_API_Consts.EMessageTypes messageType) {
		super(messageType);
	}
}
