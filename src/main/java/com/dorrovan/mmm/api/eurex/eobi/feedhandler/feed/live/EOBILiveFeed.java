/*
 * Runs a live EOBI feed over a main and a backup source. The constructor asks a LiveHelper, built
 * from the two feed descriptors, for each source's address and hands it to the matching parse
 * task. connect() opens the helper's connection and then starts one listener thread per task. The
 * connected flag is what isConnected() reports and what disconnect() checks before closing the
 * helper.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.live;

import com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.EOBIAbstractFeed;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBIProperties;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBITemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import java.io.IOException;

import org.apache.log4j.Logger;

public class EOBILiveFeed extends EOBIAbstractFeed {

	protected static final Logger log = Logger.getLogger(EOBILiveFeed.class);

	private final LiveHelper liveHelper;

	private boolean connected = false;

	public EOBILiveFeed(EOBITemplatesProvider templatesProvider, FeedType feedType, Parser parser, FeedDesc feedA, FeedDesc feedB, AbstractFeedHandler feedHandler) {
		super(templatesProvider, feedType, parser, feedHandler, feedA, feedB);
		this.liveHelper = new LiveHelper(this, EOBIProperties.instance, feedA, feedB);
		parseMainFeedTask.ipAndPort = liveHelper.getMainIpAndPort();
		parseBackupFeedTask.ipAndPort = liveHelper.getBackupIpAndPort();
	}

	@Override
	public void connect() throws IOException {
		// The flag is cleared first so that if liveHelper.connect() throws, it stays false and no
		// listener thread is started.
		connected = false;
		liveHelper.connect();
		connected = true;
		// In single-feed mode only the main listener runs; otherwise the backup listener starts
		// before it. Each call starts fresh threads.
		if (!EOBIProperties.instance.isSingleFeed()) {
			new Thread(parseBackupFeedTask, getName() + " backup listener").start();
		}
		new Thread(parseMainFeedTask, getName() + " main listener").start();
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

	public LiveHelper getLiveHelper() {
		return liveHelper;
	}

}
