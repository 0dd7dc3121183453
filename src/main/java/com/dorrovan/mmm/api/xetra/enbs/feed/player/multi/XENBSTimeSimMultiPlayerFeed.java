/*
 * Replays the recorded channels of one feed type merged in timestamp order. registerFeed adds
 * channels. start opens each channel's recording file, resets the last feed time, sets market time
 * from the recording date and launches ParseFeedTask on its own thread. The task builds a FAST
 * reader per channel and reads each channel's first message. If the parallel feed manager is off,
 * it loops itself: select the open channel with the earliest pending message, process it, then
 * read that channel's next one. Otherwise it registers this object so the manager makes the same
 * selectFeed, processMessage and readNextMsg calls. Field feed holds the selection these calls
 * share.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.player.multi;

import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.parallel.ParallelFeed;
import com.dorrovan.mmm.api.parallel.ParallelFeedManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.feed.player.XENBSRecording;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedType;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageTemplate;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.MessageTemplate;

public class XENBSTimeSimMultiPlayerFeed implements XENBSFeed, ParallelFeed {

	private static final Logger log = Logger.getLogger(XENBSTimeSimMultiPlayerFeed.class);
	
	private final ParseFeedTask parseFeedTask = new ParseFeedTask();
	
	private final XENBSTemplatesProvider templatesProvider;
	private final XENBSFeedType feedType;	
	 
	/**
	 * Channels in registration order; each traversal starts at feeds.next() and stops on reaching
	 * the header node.
	 */
	private final Header<XENBSTimeSimFeed> feeds = new Header<XENBSTimeSimFeed>();
	/**
	 * Set by the task and cleared by disconnect; the loop checks it before each message.
	 */
	private boolean reading;
	
	private RecordingsManagerState recordingsState;
	
	/**
	 * Set by selectFeed; readNextMsg, isOpen, getNanosSinceMidnight and processMessage all act on
	 * it, so selectFeed must run before them.
	 */
	private XENBSTimeSimFeed feed;
	
	
	
	public XENBSTimeSimMultiPlayerFeed(XENBSTemplatesProvider templatesProvider, XENBSFeedType feedType) {
		this.templatesProvider = templatesProvider;
		this.feedType = feedType;
	}
	

	@Override
	public Runnable getParseFeedTask() {
		return parseFeedTask;
	}
	
	@Override
	public boolean autoInit() {
		return false;
	}	

	@Override
	public boolean shouldReconnect() {
		return false;
	}
	
	@Override
	public boolean isLoggedIn() {
		return true;
	}

	@Override
	public void connect() throws IOException {}

	@Override
	public void disconnect() throws IOException {
		// Only the first call after reading starts closes the channel streams; later calls do
		// nothing.
		if (reading) {
			reading = false;
			
			for (Node<XENBSTimeSimFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
				XENBSTimeSimFeed feed = node.value;
				if (feed.channelIS != null) feed.channelIS.close();
			}
		}
	}


	@Override
	public void readNextMsg() {
		feed.readNextMsg();
	}	

	@Override
	public boolean isOpen() {
		return feed.isOpen();
	}

	@Override
	public long getNanosSinceMidnight() {
		return feed.getNanosSinceMidnight();
	}
	
	@Override
	public void processMessage() {
		// A closed channel's message may be null or stale, so nothing is processed.
		if (!feed.open) return;
		
		Message message = feed.message;
		
		// A FASTReset message only resets this channel's reader; it is neither parsed nor counted.
		if (XENBSMessageTemplate.FASTReset.name().equals(message.getTemplate().getName())) {
			feed.mis.reset();
		} else {
			// Sim tasks run before parsing, so feed time has advanced and any pause has been
			// honoured before the message takes effect.
			handleSimFeedTasks(feed.messageTimestamp);
			
			feed.msgParser.parse(message);
		}
	}	

	@Override
	public boolean selectFeed() {
		// Starts from the first channel and scans the others. An open channel replaces the
		// selection if the selection is closed, if its own timestamp is -1, or if its timestamp is
		// earlier. For example, with A closed, B open at 7000 and C open at 4000, B replaces A and
		// then C replaces B. The return value is false only when the final choice is closed, i.e.
		// every channel has ended.
		XENBSTimeSimFeed selectedFeed = feeds.next().value;
		
		for (Node<XENBSTimeSimFeed> node = feeds.next().next(); node.isNotHeader(); node = node.next()) {
			XENBSTimeSimFeed feed = node.value;
			
			if (feed.open) {
				if ((!selectedFeed.open) || 
						feed.messageTimestamp == -1 ||
						feed.messageTimestamp < selectedFeed.messageTimestamp
						) {
					selectedFeed = feed;
				}
			}		
		}
		
		this.feed = selectedFeed;
		return selectedFeed.open;
	}

	@Override
	public void setLastMessageTime(long lastMessageTime) {
		recordingsState.feedState.lastTimeNano = lastMessageTime;
	}


	public void registerFeed(String feedIPAndPort, XENBSMessageParser msgParser) {
		feeds.addLast(new XENBSTimeSimFeed(feedIPAndPort, msgParser));
	}
	
	public void start(
			XENBSRecording xenbsRecording, 
			RecordingsManagerState recordingsState,
			MarketTimeManager marketTimeManager
			) throws FileNotFoundException		
	{
		this.recordingsState = recordingsState;
		
		for (Node<XENBSTimeSimFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
			XENBSTimeSimFeed feed = node.value;
			
			File recFile = xenbsRecording.retrieveRecFile(feed.feedIPAndPort);
			// A missing recording file throws out of start before the listener thread is launched.
			feed.channelIS = new BufferedInputStream(new FileInputStream(recFile), 512000);
			
			feed.open = true;
		}
		
		// Reset so that the first timed message of this run advances feed time.
		recordingsState.feedState.lastTimeNano = 0;
		
		Date recDate = DateUtils.stringToDate("yyyyMMdd", xenbsRecording.recDate);
		marketTimeManager.marketTimeChanged(recDate.getTime());
		
		// The listener thread is named from the feed type.
		Thread listenerThread = new Thread(getParseFeedTask(), "XENBS-" + feedType + "-Listener");
		listenerThread.start();
	}
	
	
    private class ParseFeedTask implements Runnable {
		@Override
		public void run() {
			XENBSTimeSimMultiPlayerFeed.this.reading = true;
			
			log.info("Starting to listen to XENBS-MultiPlayerFeed");
	    	
	    	// Readers are built on the task thread, after start has opened every stream.
	    	initMISForFeeds();
	    	
	    	// Reads one message from each channel so that selectFeed has timestamps to compare.
	    	for (Node<XENBSTimeSimFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
	    		XENBSTimeSimFeed feed = node.value;
	    		feed.readNextMsg();
	    	}
	    	
	    	selectFeed();
	    	
	    	if (ParallelFeedManager.instance().isOff()) {
				try {
					while (reading && selectFeed()) {
						processMessage();
						feed.readNextMsg();
					}
					// As the generic player feeds do, an auto-played recording ends the run with its date.
					if (GlobalProperties.getInstance().autoPlay()) {
						Integer date = new Integer(RecordingsManager.getDefaultInstance().s().selectedRecording.toString().substring(0, 8));
						log.error("No more open channels. Exiting execution for date " + date);
						RecordingsManager.getDefaultInstance().stopCSV();
						System.exit(date);
					}
				}
				catch (Exception e) {
					log.error(e, e);
    				PlatformEnvironment.getInstance().dispatchRecoverableMessage("XENBS-" + feedType + " : Exception in parse caused it to disconnect. See log for details.");
				}
				finally {
	    	    	// Runs when the loop ends or throws; System.exit on auto-play ends the process
	    	    	// before this block runs.
	    	    	try { disconnect(); } catch (Exception e) { log.error(e, e); }
				}
	    	} else {
	    		ParallelFeedManager.instance().registerToParallelFeedManager(XENBSTimeSimMultiPlayerFeed.this);
	    	}			
		}    	
    }
    
    
	private void initMISForFeeds() {
		for (Node<XENBSTimeSimFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
			XENBSTimeSimFeed feed = node.value;
			
			feed.mis = new MessageInputStream(feed.channelIS);
			
			// Templates without an id are skipped because registration is keyed by id.
			for (MessageTemplate template : templatesProvider.templates)
				if (template.getId() != null)
					feed.mis.registerTemplate(new Integer(template.getId()), template);			
		}
	}
	
	
	/**
	 * Waits in 100-unit sleeps while replay is paused. Feed time advances only for a positive
	 * timestamp later than the last one: with lastTimeNano 5e12, a message at 5e12 or -1 does not
	 * advance it. Every processed message is counted either way.
	 */
	private void handleSimFeedTasks(long nanosSinceMidnight) {
		while (recordingsState.feedState.paused) Stuff.zzz(100);
		
        if (nanosSinceMidnight > 0 && nanosSinceMidnight > recordingsState.feedState.lastTimeNano) {
        	recordingsState.feedState.advanceFeedTimeAndDispatchMatureEvents(nanosSinceMidnight);
		}
		
		recordingsState.msgCount++;
	}
}
