/*
 * Connects the recordings manager to the player resource. start passes the recording and its state
 * on to the resource and ignores the time manager. stop disconnects the feed handler and logs any
 * failure instead of throwing it.
 */
package com.dorrovan.mmm.api.fix.feedhandler.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

public class FixRecordingsChanger implements RecordingsChanger {

	private static final Logger log = Logger.getLogger(FixRecordingsChanger.class);

	private final FeedHandler feedHandler;
	private final FixPlayerResource resource;

	public FixRecordingsChanger(FeedHandler feedHandler,
								FixPlayerResource resource) {
		this.feedHandler = feedHandler;
		this.resource = resource;
	}

	@Override
	public void start(Recording rec, RecordingsManagerState rms, MarketTimeManager mtm) throws FileNotFoundException {
        // The recording must be a FixRecording, or the cast throws ClassCastException.
        resource.start((FixRecording) rec, rms);
	}

	@Override
	public void stop() {
		try {
            feedHandler.disconnect();
		} catch (Exception ex) {
			// The exception is logged, so stop always returns normally.
			log.error(ex, ex);
		}
	}
}
