/*
 * Records each subscribed news stream to its own CSV file per day under ./Recordings. main
 * configures log4j from ./log4j.xml, registers the shutdown helper and builds the client, whose
 * base constructor subscribes the queues. The constructor then opens one append-mode writer per
 * prefixed routing key for each message kind. Every arriving message is written on a shared
 * single-thread executor as a timestamped CSV line to the writer matching its routing key.
 */
package com.dorrovan.mmm.api.reuters.messageRouter;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.reuters.messages.NewsAnalytics;
import com.dorrovan.mmm.api.reuters.messages.NewsItem;
import com.dorrovan.mmm.api.reuters.messages.ReutersMessage;
import com.dorrovan.mmm.api.reuters.util.ShutdownUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class ReutersRecorderClient extends ReutersClient {
	public static void main(String[] args) {
		DOMConfigurator.configure("./log4j.xml");
		ShutdownUtils.addTimeToShutDown(log);

		new ReutersRecorderClient();
	}

	private static final Logger log = Logger.getLogger(ReutersRecorderClient.class);
	/**
	 * Static and single-threaded, so writes from all instances are serialized in arrival order.
	 */
	private static final ExecutorService writeToFileExecutor = Executors.newFixedThreadPool(1);
	private Map<String, BufferedWriter> fileWriters = new HashMap<String, BufferedWriter>();
	
	public ReutersRecorderClient() {
		super();
		File recordingsDir = new File("./Recordings");
		if (!recordingsDir.exists())
			recordingsDir.mkdir();

		String dateStr = DateUtils.getTimeDate(DateUtils.getDate(), DateUtils.dateFormat);
		File newsAnalyticsFile;
		File newsItemFile;
		try {
			// The map is keyed by the prefixed routing key, for example NewsAnalyticsA, which is
			// exactly the key ReutersClient passes to messageArrived. File names follow that key
			// plus the date.
			for (String rKey : routingKeys.keySet()) {
				String newsAnalyticsQueue = "NewsAnalytics" + rKey;
				newsAnalyticsFile = new File(recordingsDir + "/" + newsAnalyticsQueue + "." + dateStr + ".csv");
				if (!newsAnalyticsFile.exists())
					newsAnalyticsFile.createNewFile();

				// Appends with an 800 KiB buffer. An IOException stops opening the remaining
				// files, and only the error is logged.
				this.fileWriters.put(newsAnalyticsQueue, new BufferedWriter(new FileWriter(newsAnalyticsFile, true), 800 * 1024));
				
				String newsItemsQueue = "NewsItem" + rKey;
				newsItemFile = new File(recordingsDir + "/" + newsItemsQueue + "." + dateStr + ".csv");
				if (!newsItemFile.exists())
					newsItemFile.createNewFile();

				this.fileWriters.put(newsItemsQueue, new BufferedWriter(new FileWriter(newsItemFile, true), 800 * 1024));				
			}
		} catch (IOException e) {
			log.error("Could not start Reuters Feed Client", e);
		}
	}

	@Override
	protected void messageArrived(final String routingKey, final NewsItem newsItem) {
		// The cast selects the ReutersMessage overload. Without it the call would resolve back to
		// this method and recurse.
		messageArrived(routingKey, (ReutersMessage) newsItem);
	}

	@Override
	protected void messageArrived(String routingKey, final NewsAnalytics newsAnalytics) {
		messageArrived(routingKey, (ReutersMessage) newsAnalytics);
	}

	protected void messageArrived(final String routingKey, final ReutersMessage message) {
		writeToFileExecutor.submit(new Callable<NewsItem>() {
			@Override
			public NewsItem call() throws Exception {
				// The writer is looked up on the executor thread when the task runs. Each line
				// starts with the current milliseconds and is flushed at once.
				BufferedWriter writer = fileWriters.get(routingKey);
				writer.append(System.currentTimeMillis() + "," + message.toCSVString() + "\n");
				writer.flush();
				return null;
			}
		});
	}
}
