/*
 * Turns the configured Sivron K300 feed source into a list of feeds for a KReader. Most sources
 * yield one feed, while LiveAndMulticast yields two. The Manager source also wires the recordings
 * manager, its player and a UI before returning the changer's initial feed. Any exception while
 * building is rethrown as a fatal PlatformException, so callers see one failure type.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.dictionary.SequentialPlayBack;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.AcademyRecordingUI;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.KReader;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.file.K300FileV1Feed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.file.K300FileV2Feed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.live.K300FMRFeed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.live.K300LiveFeed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.live.K300LiveMulticastFeed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.manager.K300Recording;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.manager.K300RecordingsChanger;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.manager.K300RecordingsLoader;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class K300FeedFactory {
	private static final Logger log = Logger.getLogger(K300FeedFactory.class);
	
	public static List<K300Feed> create(KReader kReader, ModuleManager moduleManager){
		K300FeedSource feedSource = GlobalProperties.getInstance().getK300FeedSource(FeedHandlerType.FeedHandlerTypeEnum.Sivron);
		
		// Logged at error level, so the chosen source shows even when lower levels are filtered.
		log.error("Creating K300Feed for source : " + feedSource);

		
		List<K300Feed> feeds = new ArrayList<K300Feed>();
		try{
			// A null source throws inside the switch and is wrapped like any other failure.
			switch (feedSource){
				case Live				: 	feeds.add(createLiveFeed(kReader.marketsManager)); 					break;
				case LiveMulticast		: 	feeds.add(createLiveMulticastFeed(kReader.marketsManager)); 		break;
				// Multicast is added before live, so list order follows this construction order.
				case LiveAndMulticast	:   feeds.add(createLiveMulticastFeed(kReader.marketsManager));
											feeds.add(createLiveFeed(kReader.marketsManager));					break;
				case File				:	feeds.add(createFileFeed(kReader.marketsManager)); 					break;
				case Manager			:	feeds.add(createManagerFeed(kReader, moduleManager)); 				break;
				case FMR				:	feeds.add(createFMRFeed(kReader, kReader.marketsManager)); 			break;
				// Server has no case of its own and lands here, getting a plain live feed.
				default					: 	feeds.add(createLiveFeed(kReader.marketsManager));					break;
			}
			return feeds;
		}catch(Exception e){
			throw new PlatformException("Error Setting up K300 Feed. ", ExceptionSeverity.fatal, e);
		}
	}

	private static K300Feed createLiveFeed(MarketsManager marketsManager) throws Exception {
		return new K300LiveFeed(marketsManager);
	}
	
	private static K300Feed createLiveMulticastFeed(MarketsManager marketsManager) throws Exception {
		return new K300LiveMulticastFeed(marketsManager);
	}
	
	private static K300Feed createFileFeed(MarketsManager marketsManager) throws Exception {
		String k300RecordingFile = GlobalProperties.getInstance().getK300RecordingFile();
		// A path containing "V2" anywhere selects the V2 recording format; any other path is
		// opened as a raw V1 channel.
		if (k300RecordingFile.contains("V2")){
			return new K300FileV2Feed(marketsManager, new K300Recording(new File(k300RecordingFile)));
		}else{
			// A missing file throws here and ends up as the fatal PlatformException; only the
			// stream's channel is passed on, and the feed's close shuts it.
			FileInputStream fis = new FileInputStream( k300RecordingFile );
			return new K300FileV1Feed(marketsManager, fis.getChannel());
		}
	}
	
	private static K300Feed createManagerFeed(final KReader kReader, ModuleManager moduleManager) {
		final RecordingsManager recordingsManager = RecordingsManager.getInstance(FeedHandlerType.FeedHandlerTypeEnum.Sivron);
		recordingsManager.initialize(new K300RecordingsLoader());
		
		
		// The same changer is given to the player and then asked for the initial feed, so both
		// work through one instance holding this KReader.
		K300RecordingsChanger changer = new K300RecordingsChanger(kReader);
		recordingsManager.player.init(changer, moduleManager, kReader.marketsManager);
		
		
		// Simulation server mode wins over the academy setting: it only registers a UI hook, while
		// otherwise a recordings window is built, the academy variant when isAcademy is set.
		if (GlobalProperties.getInstance().isSimulationServerMode()){
			SequentialPlayBack.instance().createRecordingUIHook(recordingsManager);
		}else{
			if (!GlobalProperties.getInstance().isAcademy()){
				new RecordingsUI(recordingsManager);
			}else{
				new AcademyRecordingUI(recordingsManager);
			}
		}
					
		return changer.initialFeed();
	}
	
	private static K300Feed createFMRFeed(final KReader kReader, MarketsManager marketsManager) throws Exception {
		return new K300FMRFeed(kReader, marketsManager);
	}
}
