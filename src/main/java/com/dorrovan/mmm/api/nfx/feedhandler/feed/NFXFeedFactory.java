package com.dorrovan.mmm.api.nfx.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.nfx.feedhandler.NFXFeedHandler;
import com.dorrovan.mmm.api.nfx.feedhandler.feed.live.NFXLiveFeedFactory;
import com.dorrovan.mmm.api.nfx.feedhandler.feed.player.NFXManagerFeedFactory;
import com.dorrovan.mmm.api.nfx.feedhandler.util.NFXProperties;

public class NFXFeedFactory
{
	/**
	 * Chosen once, when the class loads, from the configured feed source.
	 */
	public static FeedFactory<NFXFeedHandler> feedFactory = createFeedFactory();
								
	/**
	 * Creates the {@link FeedFactory} that creates the feeds the {@link NFXFeedHandler} uses. 
	 * 
	 * This method reads the feed source from {@link NFXProperties} and creates the right type according to it.
	 * 
	 * @return the right type of {@link FeedFactory} according to the configured feed source
	 */
	private static FeedFactory<NFXFeedHandler> createFeedFactory()
	{
		FeedSource feedSource = NFXProperties.instance.getFeedSource();
		switch (feedSource)
		{
			case Live:
				return new NFXLiveFeedFactory();
				
			case Manager:
				return new NFXManagerFeedFactory();
		
			default:
				// Any other feed source falls back to the live factory.
				return new NFXLiveFeedFactory();
		}
	}
}
