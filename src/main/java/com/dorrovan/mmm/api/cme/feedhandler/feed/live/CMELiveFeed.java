/*
 * Connects a CME delta stream live. A LiveHelper built from the A and B descriptors supplies the
 * main and backup addresses to the two parse tasks and opens the connection. One listener thread
 * is then started per stream, and the backup thread only when the properties do not ask for a
 * single feed. The connected flag is set only after the helper connects and the threads start, and
 * disconnect acts only while the flag is set.
 */
package com.dorrovan.mmm.api.cme.feedhandler.feed.live;

import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEAbstractFeed;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMEProperties;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import java.io.IOException;

import org.apache.log4j.Logger;

public class CMELiveFeed extends CMEAbstractFeed {

	private final LiveHelper liveHelper;
	/**
	 * True only after connect completes without an exception; disconnect clears it before closing
	 * the helper.
	 */
	private boolean connected = false;

	protected static final Logger log = Logger.getLogger(CMELiveFeed.class);
	
	public CMELiveFeed(CMETemplatesProvider templatesProvider, FeedType feedType, Parser parser, FeedDesc feedDescA, FeedDesc feedDescB, AbstractFeedHandler feedHandler ) {
		
		super(templatesProvider, feedType, parser , feedHandler);
		
		this.liveHelper = new LiveHelper(this, CMEProperties.instance, feedDescA, feedDescB);

		// The parse tasks get their addresses here, before connect starts the threads that run
		// these tasks.
		this.parseMainFeedTask.ipAndPort = liveHelper.getMainIpAndPort();
		this.parseBackupFeedTask.ipAndPort = liveHelper.getBackupIpAndPort();
		
	}
	
	@Override
	public boolean shouldReconnect() {
		// Always true, so callers that consult it will reconnect this feed.
		return true;
	}


	@Override
	public boolean isConnected() {
		return connected;
	}
	@Override
	public void disconnect() throws IOException {
		if(isConnected()) {
			connected = false;
			liveHelper.disconnect();
		}
	}

	@Override
	public void connect() throws IOException {
		// Cleared first, so if liveHelper.connect throws, the feed stays marked as not connected
		// and no listener thread is started.
		connected = false;
		
		// Perform Socket pre-connect, init, etc
		liveHelper.connect();
		
		// only start a backup if all is done well
		if(!CMEProperties.instance.isSingleFeed()) {
			new Thread(parseBackupFeedTask, getName() + " backup listener").start();
		}
		
		new Thread(parseMainFeedTask, getName() + " main listener").start();
		
		// finally mark the feed as connect (only if the two lines above where successfull..
		connected = true;
	}
}
