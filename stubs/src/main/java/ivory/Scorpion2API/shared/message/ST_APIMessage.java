package ivory.Scorpion2API.shared.message;

import ivory.Scorpion2API.shared.ST_API_Consts;

/**
 * Stands in for the Scorpion API message base: every message has a type.
 */
public abstract class ST_APIMessage {

	private final ST_API_Consts.EMessageTypes messageType;

	protected ST_APIMessage(ST_API_Consts.EMessageTypes messageType) {
		this.messageType = messageType;
	}

	public ST_API_Consts.EMessageTypes getMessageType() {
		return messageType;
	}

	@Override
	public String toString() {
		return String.valueOf(messageType);
	}
}
