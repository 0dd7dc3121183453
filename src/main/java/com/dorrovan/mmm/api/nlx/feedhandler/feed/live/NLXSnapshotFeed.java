/*
 * Adapts an NLXSnapshotClient to the Feed interface. The client is built from feed A's address and
 * port, and connect opens it and immediately requests a snapshot of every tradable group the
 * markets manager holds. shouldReconnect returns false, unlike the retransmit feed.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.feed.live;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.nlx.feedhandler.NLXFeedHandler;
import com.dorrovan.mmm.api.nlx.snapshotServer.NLXSnapshotClient;

import java.io.IOException;

public class NLXSnapshotFeed implements Feed {

	private NLXSnapshotClient snapshotClient;
	private NLXFeedHandler feedHandler;
	
	public NLXSnapshotFeed(NLXFeedHandler feedHandler, FeedDesc feedDescA, Parser parser) {
		this.feedHandler = feedHandler;
		this.snapshotClient = new NLXSnapshotClient(feedDescA.address, feedDescA.port, feedHandler, parser);
	}

	@Override
	public void connect() throws IOException {
		snapshotClient.connect();
		snapshotClient.requestSnapshot(feedHandler.getMarketsManager().getTradableGroups());
	}

	@Override
	public boolean shouldReconnect() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return snapshotClient.isConnected();
	}

	@Override
	public void disconnect() throws IOException {
		snapshotClient.disconnect();
	}

	@Override
	public String getName() {
		return "NLXSnapshot";
	}

	/**
	 * Performs exactly the same client disconnect as disconnect.
	 */
	public void disconnectAfterDone() throws IOException {
		this.disconnect();
	}

}
