/*
 * Connects a FNXPlayerFeed to the recordings framework. A single player feed is built per changer,
 * and it serves both as the initial feed and as the feed restarted for each recording. stop
 * disconnects the feed handler and logs any failure instead of throwing it.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed.player;

import com.dorrovan.mmm.api.fixnetix.feedhandler.FNXFeedHandler;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXFeed;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXSubscribedDataParser;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

public class FNXRecordingsChanger implements RecordingsChanger
{
	private static final Logger log = Logger.getLogger(FNXRecordingsChanger.class);
	private final FNXFeedHandler fh;
	private final FNXPlayerFeed playerFeed;

	public FNXRecordingsChanger(FNXSubscribedDataParser tcParser, FNXFeedHandler fh)
	{
		this.fh = fh;
		playerFeed = new FNXPlayerFeed(tcParser, fh);
	}

	@Override
	public void start(Recording recording, RecordingsManagerState recordingState,
					  MarketTimeManager mtm) throws FileNotFoundException
	{
		// The cast accepts only FNXRecording instances and throws ClassCastException for others;
		// the mtm argument is not used.
		playerFeed.start((FNXRecording)recording, recordingState);
	}

	@Override
	public void stop()
	{
		try
		{
			fh.disconnect();
		}
		catch (Exception ex)
		{
			log.error(ex,ex);
		}
	}

	public FNXFeed initialFeed() { return playerFeed; }
}
