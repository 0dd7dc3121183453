/*
 * Drives playback through two shared MultiPlayerFeed instances, one for fixed data and one for
 * deltas. The create methods register a parser in the matching shared feed under an "address_port"
 * key and return that shared feed itself. The first start call starts only the fixed-data feeds;
 * any later call, or startDeltaFeeds, starts the delta feeds with the stored recording, state and
 * time manager. stop disconnects the feed handler.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

public class RecordingsChangerImpl implements RecordingsChanger {

	private static final Logger log = Logger.getLogger(RecordingsChangerImpl.class);

	private final AbstractFeedHandler fh;
	private RecordingImpl recording = null;
	private RecordingsManagerState rms = null;
	private MarketTimeManager mtm = null;
	private MultiPlayerFeed fixedDataFeeds = null;
	private MultiPlayerFeed deltaFeeds = null;

	public RecordingsChangerImpl(AbstractFeedHandler fh, MultiPlayerFeed fixedDataFeeds, MultiPlayerFeed deltaFeeds) {
		this.fh = fh;
		this.fixedDataFeeds = fixedDataFeeds;
		this.deltaFeeds = deltaFeeds;
	}

	public Feed createFixedDataFeed(AbstractFixedDataParser parser, String address, int port) {
		
		// For example, address "A" and port 5000 register under "A_5000"; a second registration
		// with the same pair uses the same key.
		fixedDataFeeds.registerFeed(address + '_' + port, parser);
		
		return fixedDataFeeds;
	}

	public Feed createDeltaInfoFeed(Parser fastMsgParser, String address, int port) {

		deltaFeeds.registerFeed(address + '_' + port, fastMsgParser);
		
		return deltaFeeds;
	}

	@Override
	public void start(Recording recording, RecordingsManagerState rms, MarketTimeManager mtm) throws FileNotFoundException {

		// This is checked before the field is overwritten, so only the very first call starts the
		// fixed data; every later call goes to the delta branch.
		boolean firstTime = (this.recording == null);
		
		// Casting means any Recording that is not a RecordingImpl fails here with
		// ClassCastException.
		this.recording = (RecordingImpl)recording;
		this.rms = rms;
		this.mtm = mtm;
		
		if (firstTime) {

			try {
				
				fixedDataFeeds.start(this.recording, rms, mtm);
				
			} catch (FileNotFoundException ex) {
				
				// A missing recording file is only logged, so start still returns normally.
				log.error(ex, ex);
			}

		} else 
			startDeltaFeeds();
	}
	
	/**
	 * Uses the fields stored by the latest start call, so it depends on start having run first.
	 */
	public void startDeltaFeeds() {
		try {

			deltaFeeds.start(recording, rms, mtm);

		} catch (FileNotFoundException ex) {

			log.error(ex, ex);
		}
	}

	@Override
	public void stop() {
		
		try {
			// Any exception from disconnect is logged, not rethrown.
			fh.disconnect();
		} catch (Exception ex) {
			log.error(ex, ex);
		}
	}
}
