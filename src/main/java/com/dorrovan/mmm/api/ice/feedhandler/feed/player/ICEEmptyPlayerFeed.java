package com.dorrovan.mmm.api.ice.feedhandler.feed.player;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.ice.feedhandler.feed.live.ICETCPFeed;

import java.io.IOException;
import java.util.Map;

/**
 * Dummy feed that is always connected, never reconnects and does nothing on connect or disconnect.
 * It is registered with the fixed data parser while playing recordings.
 */
public abstract class ICEEmptyPlayerFeed extends ICETCPFeed {

	public ICEEmptyPlayerFeed(FeedType feedType, FeedDesc feedDescription, Map<Integer, TradableType> baseAssetMarketIDs) {
		super(feedType, feedDescription, baseAssetMarketIDs);
	}

	/**
	 * Returning false keeps the reconnect logic from ever trying to reopen a feed that has no
	 * socket behind it.
	 */
	public boolean shouldReconnect() {
		return false;
	}


	/**
	 * Always reports connected so the parser treats the registered feed as live while recordings
	 * play.
	 */
	public boolean isConnected() {
		return true;
	}

	/**
	 * Nothing to open; data comes from the recordings, not from this feed.
	 */
	public void connect() throws IOException {
	}

	public void disconnect() throws IOException {
	}

}
