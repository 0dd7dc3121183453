/*
 * Replays several recorded channel files as one stream, merged in timestamp order. registerFeed
 * adds one channel per address, and start opens each channel's recorded file and runs
 * ParseFeedTask on its own thread. That task builds a FAST MessageInputStream per channel and
 * primes each channel with one message. It then repeatedly picks the open channel whose pending
 * message is earliest, processes that message and reads the channel's next one. Processing waits
 * while the shared RecordingsManagerState is paused, advances its simulated clock and hands the
 * message to the FASTMessageParser. Channels must be registered before start.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player.multi;

import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.FASTMessageParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player.ENBSRecording;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSFeedType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageTemplate;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.parallel.ParallelFeed;
import com.dorrovan.mmm.api.parallel.ParallelFeedManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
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

public class ENBSTimeSimMultiPlayerFeed implements ENBSFeed, ParallelFeed {

	private static final Logger log = Logger.getLogger(ENBSTimeSimMultiPlayerFeed.class);
	
	private final ParseFeedTask parseFeedTask = new ParseFeedTask();
	
	private final ENBSTemplatesProvider templatesProvider;
	private final ENBSFeedType feedType;
	private final FASTMessageParser fastMsgParser;
	
	private final Header<ENBSTimeSimFeed> feeds = new Header<ENBSTimeSimFeed>();
	/**
	 * Set true by the parse task and cleared by disconnect, which ends the replay loop at its next
	 * check.
	 */
	private boolean reading;
	
	/**
	 * The channel chosen by the latest selectFeed. processMessage, readNextMsg, isOpen and
	 * getNanosSinceMidnight all delegate to it, so selectFeed must run before them.
	 */
	private ENBSTimeSimFeed feed;
	private RecordingsManagerState state;
	
	public ENBSTimeSimMultiPlayerFeed(ENBSTemplatesProvider templatesProvider,
			ENBSFeedType feedType, FASTMessageParser fastMsgParser) {
		this.templatesProvider = templatesProvider;
		this.feedType = feedType;
		this.fastMsgParser = fastMsgParser;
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
	public void processMessage() {
		if (!feed.open) return;
		
		Message message = feed.message;
		
		// A reset message resets the decoding stream of its own channel. It neither moves the
		// clock nor reaches the parser.
		if (ENBSMessageTemplate.FastReset.name().equals(message.getTemplate().getName())) {
			feed.mis.reset(); 		
		} else {
			handleSimFeedTasks(feed.messageTimestamp);
			fastMsgParser.parse(message);
		}
	}
	
	@Override
	public void connect() throws IOException {

		
	}
	
	@Override
	public void disconnect() throws IOException {

		if (reading) {
		
			reading=false;
			
			// Closes each channel's file stream. The check on reading makes a repeated call do
			// nothing.
			for (Node<ENBSTimeSimFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
				ENBSTimeSimFeed feed = node.value;
				if (feed.channelIS != null) {
					feed.channelIS.close();
				}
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
	public boolean isLoggedIn() {
		return true;
	}
	
	@Override
	public long getNanosSinceMidnight() {
		return feed.getNanosSinceMidnight();
	}
	
	@Override
	public void setLastMessageTime(long lastMessageTime) {
		// Writes into the state passed to start, so it needs start to have run.
		state.feedState.lastTimeNano = lastMessageTime;
	}

	@Override
	public boolean selectFeed() {
		ENBSTimeSimFeed selectedFeed = feeds.next().value;
		boolean atLeastOneFeedOpen = selectedFeed.open;
		for (Node<ENBSTimeSimFeed> node = feeds.next().next(); node.isNotHeader(); node = node.next()) {
			ENBSTimeSimFeed feed = node.value;

			// A later open channel replaces the current choice if the current one is closed, if
			// its own timestamp is -1 (untimed messages go first), or if its timestamp is earlier.
			// For example, with open channels at 5000, 3000 and 4000 the second one wins. The
			// result is false only when no channel is open.
			if (feed.open && (!selectedFeed.open || feed.messageTimestamp == -1 || feed.messageTimestamp < selectedFeed.messageTimestamp)) {
				selectedFeed = feed;
				atLeastOneFeedOpen = true; 
			}
		}
		
		feed = selectedFeed;
		return atLeastOneFeedOpen;
	}
	

	public void registerFeed(String feedIPAndPort) {
		feeds.addLast(new ENBSTimeSimFeed(feedIPAndPort));
	}
	
	public void start(ENBSRecording enbsRecording, RecordingsManagerState state, MarketTimeManager mtm) throws FileNotFoundException {
		this.state = state;
		
		for (Node<ENBSTimeSimFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
	        ENBSTimeSimFeed feed = node.value;
			File recFile = enbsRecording.retrieveRecFile(feed.feedIPAndPort);
			// Each channel reads through its own 512000-byte buffer.
			feed.channelIS = new BufferedInputStream(new FileInputStream(recFile), 512000);
			feed.open = true;
		}
		// Zeroing the clock lets the first timed message of the recording advance it.
		state.feedState.lastTimeNano = 0;

		Date recDate = DateUtils.stringToDate("yyyyMMdd", enbsRecording.recDate);
		// Market time starts at the recording date, parsed from its yyyyMMdd form.
		mtm.marketTimeChanged(recDate.getTime());
		
		new Thread(getParseFeedTask(), "ENBS-" + feedType + "-Listener").start();
	}

	private class ParseFeedTask implements Runnable {
		@Override
		public void run() {
			ENBSTimeSimMultiPlayerFeed.this.reading = true;

			log.info("Starting to listen to ENBS-MultiPlayerFeed");
			initMISForFeeds();

			// Priming every channel with one message gives selectFeed a timestamp to compare for
			// each of them.
			for (Node<ENBSTimeSimFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
				ENBSTimeSimFeed feed = node.value;
				feed.readNextMsg();
			}
			

			selectFeed();
			// When the parallel manager is off, this thread drives the replay itself. Otherwise
			// the feed is registered with the manager and the thread ends.
			if (ParallelFeedManager.instance().isOff()) {
				try {
					while (reading && selectFeed()) {
						processMessage();
						feed.readNextMsg();
					}
					// As the generic player feeds do, an auto-played recording ends the run with its date.
					if (GlobalProperties.getInstance().autoPlay()) {
						// The first eight characters of the selected recording, read as an
						// integer, become the process exit status.
						Integer date = new Integer(RecordingsManager.getDefaultInstance().s().selectedRecording.toString().substring(0, 8));
						log.error("No more open channels. Exiting execution for date " + date);
						RecordingsManager.getDefaultInstance().stopCSV();
						System.exit(date);
					}
				} catch (Exception e) {
					log.error(e, e);
					PlatformEnvironment.getInstance().dispatchRecoverableMessage(
							"ENBS-" + feedType + " : Exception in parse caused it to disconnect. See log for details.");
				} finally {
					try {
						// Closes all channel files after the loop, whether it ended normally or by
						// an exception.
						ENBSTimeSimMultiPlayerFeed.this.disconnect();
					} catch (Exception e) {
						log.error(e, e);
					}
				}
			} else {
				ParallelFeedManager.instance().registerToParallelFeedManager(ENBSTimeSimMultiPlayerFeed.this);
			}
		}
	}
	
	private void initMISForFeeds() {
		for (Node<ENBSTimeSimFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
			ENBSTimeSimFeed feed = node.value;
			feed.mis = new MessageInputStream(feed.channelIS);
			for (MessageTemplate template : templatesProvider.templates) {
			    // Templates without an id are not registered.
			    if (template.getId() != null) {
			        feed.mis.registerTemplate(new Integer(template.getId()), template);
			    }
			}
		}
	}
	
	private void handleSimFeedTasks(long nanosSinceMidnight) {
		// Blocks the replay thread, polling every 100 ms until the state is unpaused.
		while (state.feedState.paused) {
			Stuff.zzz(100);
		}
		// The clock only moves forward. Timestamps of -1 or 0, or not later than the last time
		// (for example 1,500 after 2,000), are counted but do not advance it.
		if (nanosSinceMidnight > 0 && nanosSinceMidnight > state.feedState.lastTimeNano) {
			state.feedState.advanceFeedTimeAndDispatchMatureEvents(nanosSinceMidnight);
		}
		state.msgCount++;
	}
}
