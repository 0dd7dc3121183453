/*
 * Fans Reuters news messages out to a RabbitMQ direct exchange and appends them to per-day CSV
 * files under ./logs. The routing keys and exchange name come from NFDRabbit.properties.
 * processMessage queues two jobs, each on its own single-thread executor. The first publishes the
 * message under the kind prefix plus every routing key whose id list it matches. The second
 * appends a timestamped CSV line to the analytics or items file, depending on the message type.
 * Other message types are neither sent nor written.
 */
package com.dorrovan.mmm.api.reuters.messageRouter;

import com.dalrolio.capital.util.DateUtils;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.dorrovan.mmm.api.reuters.messages.AnalyticsScore;
import com.dorrovan.mmm.api.reuters.messages.NewsAnalytics;
import com.dorrovan.mmm.api.reuters.messages.NewsItem;
import com.dorrovan.mmm.api.reuters.messages.ReutersMessage;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.RabbitUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class MessageRouter {
	private static final Logger log = Logger.getLogger(MessageRouter.class);

	/**
	 * Each pool has one thread, so dispatches run in submission order, and so do file writes, each
	 * independently of the other.
	 */
	private final ExecutorService dispatchMessageExecutor = Executors.newFixedThreadPool(1);
	private final ExecutorService writeToFileExecutor = Executors.newFixedThreadPool(1);
	private BufferedWriter newsAnalyticsFileWriter;
	private BufferedWriter newsItemsFileWriter;
	private File newsAnalytics;
	private File newsItems;
	private Multimap<String, String> routingKeys;
	private String exchangeName;
	private BasicChannel sendChannel;

	public MessageRouter() {
		File logsFolder = new File("./logs/");
		if (!logsFolder.exists())
			logsFolder.mkdir();

		String dateStr = DateUtils.getTimeDate(DateUtils.getDate(), DateUtils.dateFormat);
		newsAnalytics = new File(logsFolder + "/" + "NewsAnalytics" + "." + dateStr + ".csv");
		newsItems = new File(logsFolder + "/" + "NewsItems" + "." + dateStr + ".csv");
		try {
			if (!newsAnalytics.exists())
				newsAnalytics.createNewFile();

			// Opens the file in append mode with an 800 KiB buffer. If creating or opening a file
			// fails, the error is logged and Rabbit setup still runs, leaving any writer not yet
			// opened as null.
			this.newsAnalyticsFileWriter = new BufferedWriter(new FileWriter(newsAnalytics, true), 800 * 1024);

			if (!newsItems.exists())
				newsItems.createNewFile();

			this.newsItemsFileWriter = new BufferedWriter(new FileWriter(newsItems, true), 800 * 1024);

		} catch (IOException e) {
			log.error("Could not start Reuters Feed Recorder", e);
		}

		initialize();
	}

	private void initialize() {
		Properties props = RabbitUtils.loadProperties("NFDRabbit.properties");
		this.routingKeys = MessageRouter.parseRoutingKeys(props.getProperty("routingKeys"));
		this.exchangeName = props.getProperty("exchangeName");

		this.sendChannel = RabbitUtils.createChannel(props, this.exchangeName);
		// With a direct exchange, a message reaches only queues bound with exactly its routing
		// key. That is why senders and clients both build keys as the kind prefix plus the
		// configured key.
		this.sendChannel.exchangeDeclare(this.exchangeName, "direct");
	}

	/**
	 * Parses the format key:id,id;key:id and keeps insertion order and duplicates. Example:
	 * "A:x,y;B:ALL" gives A→[x, y] and B→[ALL]. A route with no colon throws on arrSplit[1].
	 */
	public static Multimap<String, String> parseRoutingKeys(String routes) {
		Multimap<String, String> multimap = LinkedListMultimap.create();
		String[] keysSplit = routes.split(";");
		String[] arrSplit;

		for (String route : keysSplit) {
			arrSplit = route.split(":");
			for (String code : arrSplit[1].split(","))
				multimap.put(arrSplit[0], code);
		}
		return multimap;
	}

	public void processMessage(final ReutersMessage message) {
		// Dispatch is queued before the file write, but they run on different threads, so their
		// completion order is not fixed.
		dispatchMessage(message);

		if (message instanceof NewsAnalytics)
			dumpToFile(newsAnalyticsFileWriter, message);
		else if (message instanceof NewsItem)
			dumpToFile(newsItemsFileWriter, message);
	}

	private void dispatchMessage(final ReutersMessage message) {
		// The message is serialized on the caller's thread, so the text sent is what toString
		// returned at submission.
		final String serializedMessage = message.toString();

		dispatchMessageExecutor.submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// A message matching several keys is produced once per key, for example under
				// NewsAnalyticsA and NewsAnalyticsB.
				if (message instanceof NewsAnalytics) {
					for (String rKey : MessageRouter.this.routingKeys.keySet())
						if (isInteresting((NewsAnalytics) message, MessageRouter.this.routingKeys.get(rKey)))
							MessageRouter.this.sendChannel.produce(MessageRouter.this.exchangeName, "NewsAnalytics" + rKey, serializedMessage.getBytes());
				} else if (message instanceof NewsItem) {
					for (String rKey : MessageRouter.this.routingKeys.keySet())
						if (isInteresting((NewsItem) message, MessageRouter.this.routingKeys.get(rKey)))
							MessageRouter.this.sendChannel.produce(MessageRouter.this.exchangeName, "NewsItem" + rKey, serializedMessage.getBytes());
				}

				log.info(serializedMessage);
				return null;
			}
		});
	}

	private void dumpToFile(final BufferedWriter writer, final ReutersMessage message) {
		final String csvMessage = message.toCSVString();
		writeToFileExecutor.submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				try {
					// The millisecond timestamp is taken when the write runs, not when
					// processMessage was called. Flushing after every line keeps the file current
					// despite the large buffer.
					writer.append(System.currentTimeMillis() + "," + csvMessage + "\n");
					writer.flush();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		});
	}

	private static boolean isInteresting(NewsAnalytics message, Collection<String> interestingIds) {
		// ALL in a key's list matches every message of that kind.
		if (interestingIds.contains("ALL"))
			return true;

		for (AnalyticsScore score : message.getAnalyticsScores())
			if (interestingIds.contains(score.getId()))
				return true;

		return false;
	}

	private static boolean isInteresting(NewsItem message, Collection<String> interestingIds) {
		if (interestingIds.contains("ALL"))
			return true;

		for (String subject : message.getSubjects())
			if (interestingIds.contains(subject.substring(subject.indexOf(":") + 1)))
				return true;

		return false;
	}
}
