/*
 * Builds a KReader from the feed handler's managers and indices, optionally registers a
 * distributor listener, and defers starting the K300 feed by a configured number of seconds on the
 * global timer. When the timer fires, it first swaps the public tradable and ticker handlers for
 * empty ones and, unless in pure simulation, deactivates the feed handler's subscription. Only
 * then does it start listening, if the feed auto-inits. The KReader is returned without waiting
 * for the timer.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300;

import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.sivron.agent.sml.PushPublicMsgsHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushpublic.TickerChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushpublic.TradableChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.SivronFeedHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.SivronFeedHandlerListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FixDataParsersFactory;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.server.K300DataDistributor;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

public class KReaderInitiator {
	private static final Logger log = Logger.getLogger(KReaderInitiator.class);
	
	public static KReader initiateK300Feed(final SivronFeedHandler sivronFeedHandler
											,SivronFeedHandlerListeners listeners
											,final PushPublicMsgsHandler publicMsgsHandler
											,FixDataParsersFactory fixDataParsersFactory
											,FeedMonitor feedMonitor
											,final boolean pureSim){
		
		final KReader kReader = new KReader(sivronFeedHandler.getModuleManager(), sivronFeedHandler.getMarketsManager(), listeners, fixDataParsersFactory, sivronFeedHandler.getIndicesAndWeights(), feedMonitor);
		
		// The static flag decides whether a K300DataDistributor built on the same feed handler
		// listens to the feed.
		if (KReader.isK300DataDistributor){
			kReader.getFeed().addK300Listener(new K300DataDistributor(sivronFeedHandler));
		}
		
		
		// after the configured delay, silence the public message handlers and start listening to the K300 feed
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask(){
			@Override
			public void onTimer() {
				
				// With no public handler nothing is swapped and the subscription stays active,
				// even outside pure simulation.
				if (publicMsgsHandler != null){
					publicMsgsHandler.tradableChangedMsgHandler = new TradableChangedMsgHandler.EmptyTradableChangedMsgHandler();
					publicMsgsHandler.tickerChangedMsgHandler = new TickerChangedMsgHandler.EmptyTickerChangedMsgHandler();
					
					if (!pureSim){
						sivronFeedHandler.deActivateSubscription();
						log.info("Subscription de activated!");
					}
				}
				
				// K300AbstractFeed answers true by default; a feed answering false is not started
				// here.
				if (kReader.getFeed().autoInit()){
					kReader.listen();
				}
			}
		}, GlobalProperties.getInstance().getK300ListenDelayInSec() * 1000L);

		 
		 return kReader;
	}


}
