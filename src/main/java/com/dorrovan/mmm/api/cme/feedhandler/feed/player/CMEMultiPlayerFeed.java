/*
 * Groups the CME player feeds of one feed type. Each player feed it creates gets the single
 * templates provider passed to the constructor. It is named "CME" followed by the feed type.
 * getFeeds exposes the inherited feed list, so the factory can walk it and assign channel ids.
 */
package com.dorrovan.mmm.api.cme.feedhandler.feed.player;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class CMEMultiPlayerFeed
	extends
		MultiPlayerFeed {

	private CMETemplatesProvider templatesProvider;

	public CMEMultiPlayerFeed(FeedType feedType, CMETemplatesProvider templatesProvider) {
		super(feedType);
		this.templatesProvider = templatesProvider;
	}

	@Override
	protected PlayerFeed createPlayerFeed(String feedIPAndPort, Parser parser) {
		return new CMEPlayerFeed(templatesProvider, feedIPAndPort, parser, feedType);
	}

	@Override
	public String getName() {
		return "CME" + feedType;
	}

	/**
	 * Returns the inherited field itself, so callers walk the same nodes this feed holds.
	 */
	public Header<PlayerFeed> getFeeds() {
		return feeds;
	}
}
