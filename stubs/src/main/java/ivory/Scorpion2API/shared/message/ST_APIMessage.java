package ivory.Scorpion2API.shared.message;

import ivory.Scorpion2API.shared.ST_API_Consts;

/**
 * Stands in for the Scorpion API message base: every message has a type. The stand-in client
 * connects to nothing, so no message ever comes from the server.
 */
public abstract class ST_APIMessage {

	private ST_API_Consts.EMessageTypes messageType;

	public ST_API_Consts.EMessageTypes getMessageType() {
		return messageType;
	}

	@Override
	public String toString() {
		return String.valueOf(messageType);
	}
}
