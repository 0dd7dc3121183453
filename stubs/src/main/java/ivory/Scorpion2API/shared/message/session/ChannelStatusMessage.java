package ivory.Scorpion2API.shared.message.session;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.message.ST_APISessionMessage;

/**
 * Stands in for the Scorpion API's report of a channel going up or down.
 */
public class ChannelStatusMessage extends ST_APISessionMessage {

	private String channelName;
	private ST_API_Consts.EChannelStatus status;

	public String getChannelName() {
		return channelName;
	}

	public ST_API_Consts.EChannelStatus getStatus() {
		return status;
	}
}
