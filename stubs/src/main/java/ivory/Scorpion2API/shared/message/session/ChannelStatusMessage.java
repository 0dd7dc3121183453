package ivory.Scorpion2API.shared.message.session;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.message.ST_APISessionMessage;

/**
 * Stands in for the Scorpion API's report of a channel going up or down.
 */
public class ChannelStatusMessage extends ST_APISessionMessage {

	private final String channelName;
	private final ST_API_Consts.EChannelStatus status;

	public ChannelStatusMessage(String channelName, ST_API_Consts.EChannelStatus status) {
		super(ST_API_Consts.EMessageTypes.CHANNEL_STATUS);
		this.channelName = channelName;
		this.status = status;
	}

	public String getChannelName() {
		return channelName;
	}

	public ST_API_Consts.EChannelStatus getStatus() {
		return status;
	}
}
