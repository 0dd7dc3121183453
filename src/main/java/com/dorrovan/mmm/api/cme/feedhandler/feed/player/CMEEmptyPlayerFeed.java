package com.dorrovan.mmm.api.cme.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.EmptyPlayerFeed;

/**
 * This Class is dummy PlayerFeed class:<br>
 * For every PlayerFeed used, we have to have <br>
 * 1- Parser - CME
 * 2- PlayerFeed - CME 
 * 3. livePlayerFeed  
 * The problem is that not all feed types exist in all Parsers/PlayerFeeds/livePlayerFeeds<br>
 * The class will be created in None existing place just to fill the gap (registering it to the feed)
 */
public abstract class CMEEmptyPlayerFeed extends EmptyPlayerFeed {
	
	public int feedChannelId = 0; // <<< If (feedChannelId != 0) we are creating fixed data playerfeed
	/**
	 * Set only from outside this class; CMEPlayerFeed.readNextMsg logs an error if it is still
	 * false when a fixed-data file ends.
	 */
	public boolean 	finishedFixedDataProcess = false;
	
	/**
	 * The channel id is stored as given, so zero marks a feed that is not fixed data.
	 */
	protected CMEEmptyPlayerFeed(int channelId) {
		this.feedChannelId = channelId;
	}
	
	
}
