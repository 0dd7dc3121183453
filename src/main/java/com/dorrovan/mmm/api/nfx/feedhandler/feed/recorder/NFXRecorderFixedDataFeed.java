/*
 * Records NFX fixed data by delegating the connection to a GlimpseTCPRecorderFeed. The constructor
 * builds it over the same feed description and the base class's bfw writer.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.feed.recorder;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.feed.recorder.GlimpseTCPRecorderFeed;
import com.dorrovan.mmm.api.nfx.feedhandler.util.NFXProperties;

import java.io.IOException;

public class NFXRecorderFixedDataFeed extends RecorderFeed{
	
	private final GlimpseTCPRecorderFeed fixDataFeed;
	
	public NFXRecorderFixedDataFeed(String name, FeedProperties prop, FeedDesc feed, String network) {
		super(name, prop, feed, network);
        fixDataFeed = new GlimpseTCPRecorderFeed(FeedType.FixedData, null, feed, bfw, NFXProperties.instance);
	}

	@Override
	public void connect() throws IOException{
		// Only the inner Glimpse feed connects; the base class's connect is not called.
		fixDataFeed.connect();
	}

	@Override
	public void disconnect() throws IOException{
		// The inner feed is closed first, and then the base class's own disconnect runs.
		fixDataFeed.disconnect();
		super.disconnect();
	}
}
