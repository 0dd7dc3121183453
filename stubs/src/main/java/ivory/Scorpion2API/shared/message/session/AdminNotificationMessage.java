package ivory.Scorpion2API.shared.message.session;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.message.ST_APISessionMessage;

/**
 * Stands in for the Scorpion API's administrative error notice.
 */
public class AdminNotificationMessage extends ST_APISessionMessage {

	private ST_API_Consts.EGeneralError error;

	public ST_API_Consts.EGeneralError getError() {
		return error;
	}
}
