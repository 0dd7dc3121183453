/*
 * Switches a KReader between recorded K300 files. start builds a file feed for the given recording
 * with the shared playback state, installs it on the reader and starts listening. stop disconnects
 * the reader and only logs a failure. The initial feed is an empty one, and rewind passes the time
 * on when the reader's current feed can rewind.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.manager;

import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.fh.feed.player.RewindableChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RewindableFeed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.KReader;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300Feed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.file.K300FileV2Feed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

public class K300RecordingsChanger implements RecordingsChanger, RewindableChanger {

	private static final Logger log = Logger.getLogger(K300RecordingsChanger.class);

	private final KReader kReader;

	public K300RecordingsChanger(KReader kReader) {
		this.kReader = kReader;
	}

	public void start(Recording recording, RecordingsManagerState recordingState, MarketTimeManager mtm) throws FileNotFoundException {
		// The recording must be a K300Recording, as the K300 loader produces; any other Recording
		// type throws ClassCastException here.
		K300FileV2Feed newFeed = new K300FileV2Feed(kReader.marketsManager, (K300Recording)recording, recordingState);
		kReader.setFeed(newFeed);
		kReader.listen();
	}

	public void stop() {
		try {
			// Any failure is logged and swallowed, so stop never throws to its caller.
			kReader.disconnect();
		} catch (Exception ex) {
			log.error(ex, ex);
		}
	}

	public K300Feed initialFeed() {
		return new K300EmptyFeed();
	}

	public void rewind(long time) {
		K300Feed feed = kReader.getFeed();
		if (feed instanceof RewindableFeed) {
			((K300FileV2Feed)feed).rewind(time);
		}
	}
}
