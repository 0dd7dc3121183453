/*
 * Describes a TCP feed, adding a channel id and login credentials to the base descriptor.
 */
package com.dorrovan.mmm.api.itch.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class TCPFeedDesc extends FeedDesc {

	public final int channelId;
	public final String userName;
	public final String password;

	public TCPFeedDesc(FeedType type, FeedService service, String address, int port, int channelId, String userName, String password) {
		// The fifth base argument is always 0 here. GlimpseTCPFeed uses these credentials in place
		// of the ones in the properties.
		super(type, service, address, port, 0);

		this.channelId = channelId;
		this.userName = userName;
		this.password = password;

	}
}
