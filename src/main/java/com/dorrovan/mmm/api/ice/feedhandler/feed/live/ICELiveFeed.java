/*
 * Wraps a live ICE multicast feed with a main and a backup line, both described by the two
 * FeedDesc values passed in. The constructor hands both addresses to the main and backup parse
 * tasks inherited from ICEAbstractFeed. connect opens the lines through LiveHelper and then starts
 * one listener thread per line. The connected flag guards disconnect, so a second disconnect call
 * does nothing.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed.live;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.ice.feedhandler.feed.ICEAbstractFeed;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ICELiveFeed extends ICEAbstractFeed {

	protected static final Logger log = Logger.getLogger(ICELiveFeed.class);

	private final LiveHelper liveHelper;
	private boolean connected = false;

	public ICELiveFeed(FeedType feedType, Parser parser, FeedDesc feedDescA, FeedDesc feedDescB, AbstractFeedHandler feedHandler) {
		super(feedType, parser, feedHandler);
		liveHelper = new LiveHelper(this, ICEProperties.instance, feedDescA, feedDescB);

		// The parse tasks must get their addresses here, before connect starts their threads,
		// because the listeners read ipAndPort when they run.
		parseMainFeedTask.ipAndPort = liveHelper.getMainIpAndPort();
		parseBackupFeedTask.ipAndPort = liveHelper.getBackupIpAndPort();
	}

	@Override
	public boolean shouldReconnect() {
		return true;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void disconnect() throws IOException {
		if (isConnected()) {
			connected = false;
			liveHelper.disconnect();
		}
	}

	@Override
	public void connect() throws IOException {
		connected = false;
		liveHelper.connect();
		// In single-feed mode only the main listener thread is started, so the backup address is
		// set but never read.
		if (!ICEProperties.instance.isSingleFeed()) {
			new Thread(parseBackupFeedTask, getName() + " backup listener").start();
		}
		new Thread(parseMainFeedTask, getName() + " main listener").start();
		// The flag is set only after both threads have started; if liveHelper.connect throws, it
		// stays false and disconnect skips the helper.
		connected = true;
	}
}
