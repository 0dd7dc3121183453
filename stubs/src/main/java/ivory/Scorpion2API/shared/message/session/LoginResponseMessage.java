package ivory.Scorpion2API.shared.message.session;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.message.ST_APISessionMessage;

/**
 * Stands in for the Scorpion API's login answer.
 */
public class LoginResponseMessage extends ST_APISessionMessage {

	private final ST_API_Consts.ELoginStatus loginStatus;

	public LoginResponseMessage(ST_API_Consts.ELoginStatus loginStatus) {
		super(ST_API_Consts.EMessageTypes.LOGIN_RESPONSE);
		this.loginStatus = loginStatus;
	}

	public ST_API_Consts.ELoginStatus getLoginStatus() {
		return loginStatus;
	}

	@Override
	public String toString() {
		return super.toString() + " " + loginStatus;
	}
}
