/*
 * Records fixed data by handing the connection to an inner snapshot feed that writes into the
 * recorder's bfw, and then takes that feed's socket for the configured main side.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed.recorder;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeFeedDesc;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;

import java.io.IOException;

public class LiffeRecorderFixedDataFeed extends RecorderFeed {
	private final LiffeRecorderSnapshotFeed fixDataFeed;
	private final String mainFeed = LiffeProperties.instance.getMainFeed();

	public LiffeRecorderFixedDataFeed(String name, FeedProperties prop, LiffeFeedDesc feed, String network) {
		super(name, prop, feed, network);
		// The description fills only the A or the B slot, matching the main feed setting, and the
		// other slot stays null.
		this.fixDataFeed = "A".equals(mainFeed) ? new LiffeRecorderSnapshotFeed(name, null, null, feed, null, bfw)
				: new LiffeRecorderSnapshotFeed(name, null, null, null, feed, bfw);
	}

	@Override
	public void connect() throws IOException {
		fixDataFeed.connect();
		// The socket is read only after the inner feed has connected, and it is taken from the
		// same side that was filled in the constructor.
		socket = "A".equals(mainFeed) ? fixDataFeed.getLiveHelper().getSocketA() : fixDataFeed.getLiveHelper()
				.getSocketB();
	}
}
