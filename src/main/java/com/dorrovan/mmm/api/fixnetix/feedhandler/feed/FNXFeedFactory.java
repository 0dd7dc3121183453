/*
 * Builds the feed for FNXFeedHandler according to the K300 feed source property: a live feed, or a
 * recording player driven by RecordingsManager. Live is used for any source other than Manager.
 * Any failure while building is rethrown as a fatal PlatformException.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.dictionary.SequentialPlayBack;
import com.dorrovan.mmm.api.fixnetix.feedhandler.FNXFeedHandler;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.live.FNXLiveFeed;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.player.FNXRecordingsChanger;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.player.FNXRecordingsLoader;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.utils.GlobalProperties;

import org.apache.log4j.Logger;

public class FNXFeedFactory {
	
	private static final Logger log = Logger.getLogger(FNXFeedFactory.class);

	/**
	 * Set from the handler on each create call and read by createManagerFeed, so it holds the type
	 * from the most recent call.
	 */
	private static FeedHandlerType feedHandlerType; 
	
	public static FNXFeed create(FNXSubscribedDataParser tcParser, FNXFeedHandler fh) {
		K300FeedSource feedSource = GlobalProperties.getInstance().getK300FeedSource();
		log.error("Creating FNXFeed. ");
		feedHandlerType = fh.getFeedHandlerType();
		try {
			switch (feedSource) {
			case Live:
				return createLiveFeed(tcParser);

			case Manager:
				return createManagerFeed(tcParser, fh);

			default:
				return createLiveFeed(tcParser);
			}
		}
		catch(Exception e) {
			throw new PlatformException("Error Setting up FNX Feed. ", ExceptionSeverity.fatal, e);
		}
	}

	private static FNXFeed createLiveFeed(FNXSubscribedDataParser tcParser) throws Exception {
		return new FNXLiveFeed(tcParser);
	}

	/**
	 * The recordings manager is loaded first, then its player is bound to a changer that holds the
	 * parser and handler. A UI is attached according to whether simulation-server mode is on, and
	 * the changer supplies the feed to return.
	 */
	private static FNXFeed createManagerFeed(FNXSubscribedDataParser tcParser, FNXFeedHandler fh) {
		
		RecordingsManager recordingsManager = RecordingsManager.getInstance(feedHandlerType);
		// load all known recordings
		recordingsManager.initialize(new FNXRecordingsLoader());
		
		// create a recording changer, shared by the player and whatever drives it (UI etc.).
		FNXRecordingsChanger changer = new FNXRecordingsChanger(tcParser, fh);
		// initialize the player - the player will listen to changer events, to start / resume / etc the chosen recording.
		recordingsManager.player.init(changer, fh.getModuleManager(), fh.getMarketsManager());
		
		// create a UI for the player.
		if (GlobalProperties.getInstance().isSimulationServerMode()) {
			// In simulation-server mode playback is hooked into SequentialPlayBack instead of
			// opening a RecordingsUI.
			SequentialPlayBack.instance().createRecordingUIHook(recordingsManager);
		}
		else {
			new RecordingsUI(recordingsManager);
		}
		
		return changer.initialFeed();
	}
	
}
