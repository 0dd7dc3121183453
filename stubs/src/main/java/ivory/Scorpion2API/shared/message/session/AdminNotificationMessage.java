package ivory.Scorpion2API.shared.message.session;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.message.ST_APISessionMessage;

/**
 * Stands in for the Scorpion API's administrative error notice.
 */
public class AdminNotificationMessage extends ST_APISessionMessage {

	private final ST_API_Consts.EGeneralError error;

	public AdminNotificationMessage(ST_API_Consts.EGeneralError error) {
		super(ST_API_Consts.EMessageTypes.ADMIN_NOTIFICATION);
		this.error = error;
	}

	public ST_API_Consts.EGeneralError getError() {
		return error;
	}
}
