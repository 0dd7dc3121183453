/*
 * Extends the generic feed descriptor with a CME channel id and dictionary version, both final.
 * The base class always receives 0 as its last constructor argument.
 */
package com.dorrovan.mmm.api.cme.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class CMEFeedDesc extends FeedDesc {

	public final int channelId; 
	public final String dictionaryVersion;

	public CMEFeedDesc(final FeedType type, final FeedService service, final String address, final int port,
		final int channelId, final String dictionaryVersion
	) {
		super(type, service, address, port, 0);
		this.channelId = channelId;
		this.dictionaryVersion = dictionaryVersion;
	}
}
