/*
 * Merges several time-stamped feeds into one stream ordered by time on a single background thread.
 * The constructor counts how many configured feed handlers take their K300 source from the
 * manager. Feeds then register themselves, and once that many have arrived a thread starts. On
 * each pass the thread asks every feed to select, picks the open feed with the earliest
 * nanos-since-midnight value, and advances the shared player state to that time. It then has that
 * feed process its message and read the next one. When no feed is open, or an exception escapes,
 * every feed is disconnected and removed. In autoplay mode with more than one feed, the process
 * then exits.
 */
package com.dorrovan.mmm.api.parallel;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.PlayerFeedState;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.research.database.preBulk.MarketDataDBPreBulkWriter;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import org.apache.log4j.Logger;

public class ParallelFeedManager {
	private static final Logger log = Logger.getLogger(ParallelFeedManager.class);

	private static ParallelFeedManager instance;

	private FeedManagerTask feedManagerTask = new FeedManagerTask();

	private Header<ParallelFeed> feeds = new Header<ParallelFeed>();

	private ParallelFeed feed;

	private int numberOfFeeds;

	private PlayerFeedState state;

	private ParallelFeedManager() {
		FeedHandlerType feedHandlerType;
		// Each semicolon-separated entry names a feed handler type. Only types whose K300 source
		// is Manager are counted, and that count decides when the player thread starts.
		String[] feedHandlerTypes = GlobalProperties.getInstance().getFeedHandler().split(";");
		K300FeedSource k300FeedSource;

		this.numberOfFeeds = 0;

		try {
			for (String feedHandlerTypeStr : feedHandlerTypes) {
				feedHandlerType = FeedHandler.getFeedHandlerType(feedHandlerTypeStr);
				k300FeedSource = GlobalProperties.getInstance().getK300FeedSource(feedHandlerType);

				if (k300FeedSource == K300FeedSource.Manager)
					this.numberOfFeeds++;

			}
		} catch (Exception e) {
			log.error("Error initializing ParallelFeedManager", e);
		}

		this.state = PlayerFeedState.getInstance();

		// Hands the same player state object to the market time manager, so both work from the
		// state this manager advances.
		MarketTimeManager.instance.rtp = this.state;
	}

	public synchronized static ParallelFeedManager instance() {
		if (instance == null)
			instance = new ParallelFeedManager();

		return instance;
	}

	public int getNumberOfFeeds() {
		return this.numberOfFeeds;
	}

	/**
	 * Feeds are pushed to the front, so iteration runs in reverse registration order. The thread
	 * starts only on the registration that makes the size equal the count. With a count of zero it
	 * never starts, and registrations beyond the count start nothing more.
	 */
	public void registerToParallelFeedManager(ParallelFeed feed) {
		this.feeds.addFirst(feed);

		if (feeds.size() == numberOfFeeds) {
			Thread parallelPlayer = new Thread(feedManagerTask);
			parallelPlayer.start();
			parallelPlayer.setName("Parallel Player Thread");
		}
	}

	public boolean isOff() {
		// With one feed or none there is nothing to merge, so the manager counts as off, and the
		// exit at the end of the feeds is skipped.
		return this.numberOfFeeds <= 1;
	}

	private class FeedManagerTask implements Runnable {
		private boolean reading;

		public FeedManagerTask() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Wait for the MD DB Writer to get connected
			if (MarketDataDBPreBulkWriter.hasInstance())
				while (!MarketDataDBPreBulkWriter.getInstance().isConnected())
					Stuff.zzz(100);

			reading = true;

			try {
				log.info("Starting to listen to Parallel feed");

				// As long as there is a feed open, this loop will send the next message from a calculated earliest feed
				while (reading) {
					selectFeed();

					if (ParallelFeedManager.this.feed.isOpen()) {
						// The player state is advanced to the chosen feed's timestamp before that
						// feed's message is processed.
						state.advanceFeedTimeAndDispatchMatureEvents(ParallelFeedManager.this.feed.getNanosSinceMidnight());

						// Process the connector message
						feed.processMessage();

						// Read the next message
						ParallelFeedManager.this.feed.readNextMsg();
					} else {
						// Selection replaces a closed pick with any open feed, so a closed pick
						// means every feed is closed.
						break;
					}
				}
			} catch (Exception e) {
				log.error(e, e);
				PlatformEnvironment.getInstance().dispatchRecoverableMessage("Parallel feed manager : Exception in parse caused it to disconnect. See log for details.");
			} finally {
				try {
					// Runs whether the loop ended by break or by exception, so every registered
					// feed is disconnected and unlinked.
					for (Node<ParallelFeed> node = feeds.next(); node.isNotHeader(); node = node.next()) {
						node.value.disconnect();
						node.remove();
					}

					// No more open feeds.
					if (!ParallelFeedManager.instance().isOff() && GlobalProperties.getInstance().autoPlay()) {
						// The first eight characters of the selected recording's name are parsed
						// as an integer and become the exit status. A shorter or non-numeric name
						// throws, and the exception is only logged.
						Integer date = new Integer(RecordingsManager.getDefaultInstance().s().selectedRecording.toString().substring(0, 8));
						log.error("No more open feeds. Exiting execution for date " + date);
						System.exit(date);
					}
				} catch (Exception e1) {
					log.error(e1, e1);
				}
			}
		}

		/**
		 * Calls selectFeed on every feed, starting with the first in the list, and keeps the open
		 * feed with the smallest timestamp. Ties keep the earlier node because the comparison is
		 * strict. Example: open feeds at 500 and 300 yield 300, and an open feed reporting -1
		 * replaces the current pick outright. At least one feed must be registered.
		 */
		public void selectFeed() {
			ParallelFeed selectedFeed = feeds.next().value;
			ParallelFeed feed;

			selectedFeed.selectFeed();

			for (Node<ParallelFeed> node = ParallelFeedManager.this.feeds.next().next(); node.isNotHeader(); node = node.next()) {
				feed = node.value;

				feed.selectFeed();

				if (feed.isOpen() && (!selectedFeed.isOpen() || feed.getNanosSinceMidnight() == -1 || feed.getNanosSinceMidnight() < selectedFeed.getNanosSinceMidnight()))
					selectedFeed = feed;
			}

			ParallelFeedManager.this.feed = selectedFeed;
		}
	}
}
