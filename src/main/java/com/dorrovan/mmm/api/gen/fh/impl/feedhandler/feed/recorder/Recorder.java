/*
 * Records feed traffic through two lists of RecorderFeed built from configured group strings:
 * fixed-data "ref" recorders and delta recorders. start first schedules their shutdowns, then
 * connects every feed in both lists. In single-thread mode it also starts one RecordTask thread
 * that polls only the delta recorders. At the configured clock time the delta recorders are
 * disconnected and the JVM exits. The ref recorders are disconnected after their time to live,
 * without ending the process.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.util.Date;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class Recorder {

	private static final Logger log = Logger.getLogger(Recorder.class);
	protected final String name;
	protected final FeedProperties prop;
	private final Header<RecorderFeed> refRecorders;
	private final Header<RecorderFeed> recorders;
	/**
	 * Field initializers run before the constructor body, so this value is already set when the
	 * constructor tests it.
	 */
	protected boolean singleThreadMultipleChannels = GlobalProperties.getInstance().getSingleThreadMultipleChannels();
	protected Runnable recordTask;

	public Recorder(String name, FeedProperties prop) {
		this.name = name;
		this.prop = prop;
		this.refRecorders = createRecorders(true, prop.getRecorderRefGroups());
		this.recorders = createRecorders(false, prop.getRecorderGroups());

		// When the flag is off, recordTask stays null and start launches no thread.
		if (singleThreadMultipleChannels) {
			this.recordTask = new RecordTask(name);
			
		}
	}

	public void start() throws IOException {
		// Both timers are set before any feed connects.
		scheduleTimedRecordersShutdown(recorders);
		scheduleTimedRefRecordersShutdown(refRecorders);

		log.info("Will connect recorder feeds, recorders size=" + recorders.size() + ", refRecorders size=" + refRecorders.size());
		for (Node<RecorderFeed> node = recorders.next(); node.isNotHeader(); node = node.next()) {
			node.value.connect();
		}
		for (Node<RecorderFeed> node = refRecorders.next(); node.isNotHeader(); node = node.next()) {
			node.value.connect();
		}

		if (singleThreadMultipleChannels) {
			// one thread reads all delta recorders
			new Thread(recordTask, "RecorderTask").start();
		}
	}

	// execution loop that runs on all delta recorders with a single thread
	protected class RecordTask implements Runnable {

		protected String name;
		
		public RecordTask(String name) {
			this.name = name;
		}

		@Override
		public void run() {
			for (Node<RecorderFeed> node = recorders.next(); node.isNotHeader(); node = node.next()) {
				node.value.initRecorderTask();
			}

			boolean toContinue;
			// Each pass asks every delta recorder to read. The loop repeats while at least one of
			// them read data, and ends after the first pass in which none did.
			do {
				toContinue = false;
				for (Node<RecorderFeed> node = recorders.next(); node.isNotHeader(); node = node.next()) {
					if (node.value.tryToReadData()) {
						toContinue = true;
					}
				}

			} while (toContinue);

			// Each delta recorder is closed only after polling has stopped for all of them.
			for (Node<RecorderFeed> node = recorders.next(); node.isNotHeader(); node = node.next()) {
				node.value.closeRecorderTask();
			}
		}
	}

	protected Header<RecorderFeed> createRecorders(boolean isFixedData, String groups) {
		Header<RecorderFeed> recorders = new Header<RecorderFeed>();
		// An empty string yields an empty list. Otherwise ";" separates groups and "/" separates
		// address, port and network, e.g. "A/5000/N1;B/5001/N2" gives two feeds. A group with
		// fewer than three parts, such as "A/5000", throws ArrayIndexOutOfBoundsException.
		if (!groups.isEmpty()) {
			String[] groupsArr = groups.split(";");
			for (String group : groupsArr) {
				String[] addressPortNetwork = group.split("/");
				String address = addressPortNetwork[0];
				int port = TypeFormat.parseInt(addressPortNetwork[1]);
				String network = addressPortNetwork[2];
				FeedType type = isFixedData ? FeedType.FixedData : FeedType.Delta;
				// The same group string and list order are kept, and every feed is tagged with
				// FeedService.ServiceA.
				recorders.addLast(new RecorderFeed(name, prop, new FeedDesc(type, FeedService.ServiceA, address, port, 0), network));
			}
		}
		return recorders;
	}

	protected void scheduleTimedRecordersShutdown(final Header<RecorderFeed> recorders) {
		//schedules disconnecting the recorders and exiting the process at the next
		//occurrence of the configured shutdown time
		Date shutdownDate = prop.getRecorderGroupsTimeToShutdown();
		// For example, a shutdown time of 18:00 read at 20:00 gives minus 2 hours, and adding one
		// day gives 22 hours. A date several days in the past gets a day added until the delay is
		// no longer negative. A delay of exactly zero stays zero.
		long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();
		while (timeToTarget < 0) {
			timeToTarget += 24*60*60*1000;	//add a day
		}
		log.info("Will shut down process in " + timeToTarget + " millis (" + ((float)timeToTarget)/1000/60/60 + " hours)");
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {

			@Override
			public void onTimer() {
				try {
					log.info("Application will shutdown because of timeToShutdown from Global Properties");
					for (Node<RecorderFeed> node = recorders.next(); node.isNotHeader(); node = node.next()) {
						try {
							// An IOException from one recorder is swallowed, so the loop still
							// disconnects the rest.
							node.value.disconnect();
						} catch (IOException e) {

						}
					}
					// Waits for the flush and close that disconnect schedules 500 ms later, then ends
					// the whole JVM, not just this recorder.
					Stuff.zzz(1000L);
					System.exit(0);
				} catch (Exception e) {
					// Any other failure, including an interrupted wait, is rethrown wrapped in a
					// PlatformException of error severity.
					throw new PlatformException("Exception on time to shutdown, " + e.getMessage(), ExceptionSeverity.error, e);
				}
			}
		}, timeToTarget);
	}

	protected void scheduleTimedRefRecordersShutdown(final Header<RecorderFeed> refRecorders) {
		//schedules disconnecting the refRecorders after the configured time to live
		long timeToLive = prop.getRecorderRefGroupsTimeToLive();
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {

			@Override
			public void onTimer() {
				for (Node<RecorderFeed> node = refRecorders.next(); node.isNotHeader(); node = node.next()) {
					try {
						node.value.disconnect();
					} catch (IOException e) {

					}
				}
			}
		}, timeToLive);
	}
}
