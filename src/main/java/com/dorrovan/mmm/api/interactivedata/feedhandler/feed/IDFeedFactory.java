/*
 * Builds the InteractiveData feed chosen by the configured feed source: either a live feed or a
 * feed driven by the recordings player.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.dictionary.SequentialPlayBack;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandler;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.live.IDLiveFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.player.IDRecordingsChanger;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.player.IDRecordingsLoader;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDTickerAndTCChangedProcessor;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.utils.GlobalProperties;

import org.apache.log4j.Logger;

public class IDFeedFactory {
	
	private final static Logger log = Logger.getLogger(IDFeedFactory.class);

	/**
	 * The Live source, and any source not listed, gives a live feed; Manager gives a player-backed
	 * feed. Any exception while building becomes a fatal PlatformException. The chosen source is
	 * logged at error level.
	 */
	public static IDFeed create(IDTickerAndTCChangedProcessor tcParser, IDFeedHandler fh) {
		final K300FeedSource feedSource = GlobalProperties.getInstance().getK300FeedSource(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData);
		log.error("Creating IDFeed " + feedSource );

		try{
			switch (feedSource) {
			case Live: 		
				return createLiveFeed(tcParser);
			case Manager: 	
				return createManagerFeed(tcParser, fh);
			default: 		
				return createLiveFeed(tcParser);
			}
		}catch( Exception e ){
			throw new PlatformException("Error Setting up Interactive Data Feed. ", ExceptionSeverity.fatal, e);
		}
		
		
	}
	
	private static IDFeed createLiveFeed(IDTickerAndTCChangedProcessor tcParser)
			throws Exception {
		return new IDLiveFeed(tcParser);
	}

	/**
	 * Gets the recordings manager for this handler type and initializes it with a loader, then
	 * hands the player the changer plus the module and markets managers, and then sets its history
	 * model. It next attaches a UI: the sequential playback hook in simulation server mode,
	 * otherwise a RecordingsUI whose reference is not kept. The feed returned is whatever the
	 * changer gives as its first.
	 */
	private static IDFeed createManagerFeed(IDTickerAndTCChangedProcessor tcParser, IDFeedHandler fh){
		RecordingsManager recordingsManager = RecordingsManager.getInstance(fh.getFeedHandlerType());
		recordingsManager.initialize(new IDRecordingsLoader());
		IDRecordingsChanger changer = new IDRecordingsChanger(tcParser, fh);
		recordingsManager.player.init(changer, fh.getModuleManager(), fh.getMarketsManager());
		recordingsManager.player.initHistoryModel(fh);		
		
		if (GlobalProperties.getInstance().isSimulationServerMode()) {
			SequentialPlayBack.instance().createRecordingUIHook(recordingsManager);
		} else {
			new RecordingsUI(recordingsManager);
		}

		return changer.initialFeed();
	}

}
