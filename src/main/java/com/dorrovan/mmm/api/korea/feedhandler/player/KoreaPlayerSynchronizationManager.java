/*
 * Replays several recorded market-data files as one time-ordered stream. Files are registered as
 * KoreaPlayerSingleMarketFeed entries, and start opens each one and schedules parse on the global
 * timer. parse reads the first message of every feed, then repeatedly takes the feed with the
 * earliest pending timestamp, advances feed time through handleSimFeedTasks, processes the message
 * and reads that feed's next one. disconnect stops the loop and closes channels, and reset also
 * forgets the registered feeds.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedMessage;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class KoreaPlayerSynchronizationManager {
	private static final	Logger log	= Logger.getLogger(KoreaPlayerSynchronizationManager.class);
	
	/**
	 * Iterated from feeds.next() until isNotHeader() is false, which visits each registered feed
	 * in registration order.
	 */
	private final Header<KoreaPlayerSingleMarketFeed> feeds = new Header<KoreaPlayerSingleMarketFeed>();
	/**
	 * Set by parse and cleared by disconnect, which is how disconnect stops the merge loop.
	 */
	private boolean reading;
	private KoreaPlayerSingleMarketFeed activeFeed;
	private RecordingsManagerState s;
	private final KoreaFeedHandler feedHandler;
	
	public KoreaPlayerSynchronizationManager(KoreaFeedHandler feedHandler) {
		this.feedHandler = feedHandler;
	}
	
	/**
	 * Opens all feeds first, then runs parse as a timer task with delay 0 so start returns without
	 * waiting for replay.
	 */
	public void start(RecordingsManagerState s) throws Exception {
		this.s = s;
		
		for(Node<KoreaPlayerSingleMarketFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
			KoreaPlayerSingleMarketFeed feed = node.value; 
			feed.start();
		}
		
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				parse();
			}
		}, 0);
	}
	
	public void parse() {
		reading = true;

		log.info("Starting to listen to Korea-MarketPlayerFeed");
		for(Node<KoreaPlayerSingleMarketFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
			node.value.readNextMsg();
		}
		try {
			// Ends when disconnect() clears reading, when every feed has closed, or when an
			// exception exits the loop.
			while (reading) {
				activeFeed = getSelectedFeed();
				// getSelectedFeed returns a closed feed only when every feed is closed, so this
				// ends replay once all files are used up.
				if (!activeFeed.open) break;
				processMessage();
				activeFeed.readNextMsg();
			}
		} catch (Exception e) {
			PlatformUIUtils.reportErrorMsg("KoreaPlayerFeed: exception in parse caused it to disconnect", e);
		} finally {
			try {
				disconnect();
			} catch (Exception e) {
				log.error(e,e);
			}
		}
	}
	
    /**
     * Does nothing unless parse is running, so reset before replay starts leaves the channels
     * alone.
     */
    public void disconnect() throws IOException {
        if (reading) {
            reading = false; // close down loop

            for(Node<KoreaPlayerSingleMarketFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
    			KoreaPlayerSingleMarketFeed feed = node.value; 
    			if(feed.channelIS != null) {
    				feed.channelIS.close();
    			}
    		}
        }
    }
    
    public boolean isOpen() {
        return activeFeed.isOpen();
    }
    
    /**
     * Picks the open feed with the smallest messageNanoseconds, and a feed at -1 takes precedence;
     * for pending times 500, 300 and 400 it picks the 300 feed. The first feed is returned only if
     * it wins or if no feed is open.
     */
    private KoreaPlayerSingleMarketFeed getSelectedFeed() {
    	KoreaPlayerSingleMarketFeed selectedFeed = feeds.next().value;
    	
    	for(Node<KoreaPlayerSingleMarketFeed> node = feeds.next().next(); node.isNotHeader(); node = node.next()) {
			KoreaPlayerSingleMarketFeed feed = node.value; 
			if(feed.open) {
				if(!selectedFeed.open || feed.messageNanoseconds == -1 || feed.messageNanoseconds < selectedFeed.messageNanoseconds) {
					selectedFeed = feed;
				}
			}
		}
    	
    	return selectedFeed;
    }
    
	public void registerFeed(File file) {
		feeds.addLast(new KoreaPlayerSingleMarketFeed(file));
	}
	
	public void processMessage() {
		if (!activeFeed.open) return;
		KoreaFeedMessage message = activeFeed.message;
		handleSimFeedTasks(activeFeed.messageNanoseconds);
		message.process(feedHandler, false);
	}

	/**
	 * Blocks while playback is paused, then advances simulated feed time to this message's
	 * timestamp. It dispatches events that are due by then and counts the message.
	 */
	private void handleSimFeedTasks(long messageNanoseconds) {
        while (s.feedState.paused)
            Stuff.zzz(100);

        // time adjustments
        if (messageNanoseconds > 0) {
        	// A timestamp at or below the last one (or not positive) leaves feed time where it is,
        	// but msgCount still rises.
        	if(messageNanoseconds > s.feedState.lastTimeNano) {
        		// A lastTimeNano of -1 means nothing has played yet; market time is then set from
        		// the file's launch millis.
        		boolean first = (s.feedState.lastTimeNano == -1);
        		if (first) {
        			s.feedState.lastTimeNano = activeFeed.nanos; // first event time
        			
                	TimeZone koreaTimeZone = TimeZone.getTimeZone("Asia/Seoul");
                	TimeZone myTimeZone = TimeZone.getDefault();
                	
                	// Shifts the launch time by the Seoul offset minus the local offset; with a
                	// UTC default zone, 32,400,000 ms (9 h) is added.
                	int millisToAdd = koreaTimeZone.getOffset(activeFeed.millis) - myTimeZone.getOffset(activeFeed.millis);
        			MarketTimeManager.instance.marketTimeChanged(activeFeed.millis + millisToAdd);
        			
        			s.feedState.lastTimeNano = messageNanoseconds;
        		}
        		s.feedState.advanceFeedTimeAndDispatchMatureEvents(messageNanoseconds);
            }
        }
        s.msgCount++;
    }
	
	/**
	 * Stops replay and closes channels before clearing, so no feed keeps reading a file that is no
	 * longer registered.
	 */
	public void reset() throws IOException {
		disconnect();
		feeds.clear();
	}
}
