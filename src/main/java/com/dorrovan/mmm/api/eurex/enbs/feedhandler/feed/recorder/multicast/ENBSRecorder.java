/*
 * Standalone entry point that starts one recorder for each multicast group listed in two property
 * lists, the main groups and the reference groups. The main recorders are stopped at a configured
 * wall-clock time, after which the process exits. The reference recorders are stopped after a
 * configured time-to-live without exiting. Both shutdowns are scheduled before any recorder
 * starts.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.recorder.multicast;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.schedule.time.TimeEventScheduler;
import com.dorrovan.mmm.utils.schedule.time.TimeEventSubject;

import java.io.IOException;
import java.util.Date;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class ENBSRecorder {

	@SuppressWarnings("unused")
	private static final Logger log = Logger.getLogger(ENBSRecorder.class);

	private final ENBSLiveMulticastRecorderFeed feed;

	public ENBSRecorder(String address, int port) {
		feed = new ENBSLiveMulticastRecorderFeed(address, port);
	}

	/**
	 * The socket must be joined before the thread starts, because the task reads from it right
	 * away.
	 */
	public void start() throws IOException {
		feed.connect();
		new Thread(feed.getParseFeedTask(), "ENBSListener").start();
	}

	public void stop() throws IOException {
		feed.disconnect();
	}

	public static void main(String[] args) throws Exception {
		DOMConfigurator.configure("./log4j.xml");

		Header<ENBSRecorder> recorders = createRecorders(ENBSProperties.instance.getRecorderGroups());
		Header<ENBSRecorder> refRecorders = createRecorders(ENBSProperties.instance.getRecorderRefGroups());

		scheduleTimedRecordersShutdown(recorders);
		scheduleTimedRefRecordersShutdown(refRecorders);

		for (Node<ENBSRecorder> node = recorders.next(); node.isNotHeader(); node = node.next()) {
			node.value.start();
		}

		for (Node<ENBSRecorder> node = refRecorders.next(); node.isNotHeader(); node = node.next()) {
			node.value.start();
		}
	}

	private static Header<ENBSRecorder> createRecorders(String groups) {
		Header<ENBSRecorder> recorders = new Header<ENBSRecorder>();
		String[] groupsArr = groups.split(";");
		for (String group : groupsArr) {
			String[] addressAndPort = group.split("/");
			String address = addressAndPort[0];
			int port = TypeFormat.parseInt(addressAndPort[1]);
			recorders.addLast(new ENBSRecorder(address, port));
		}
		return recorders;
	}

	private static void scheduleTimedRecordersShutdown(final Header<ENBSRecorder> recorders) {
		Date shutdownDate = ENBSProperties.instance.getRecorderGroupsTimeToShutdown();
		TimeEventScheduler.signupSubject(new TimeEventSubject() {

			@Override
			public void timeEventHappened() {
				for (Node<ENBSRecorder> node = recorders.next(); node.isNotHeader(); node = node.next()) {
					try {
						// A failure to stop one recorder does not stop the loop from stopping the
						// others.
						node.value.stop();
					} catch (IOException e) {
						// Nothing we can do about it.
					}
				}
				// Exiting with status 0 also ends any reference recorders that are still running.
				System.exit(0);
			}
		}, shutdownDate.getTime());
	}

	private static void scheduleTimedRefRecordersShutdown(final Header<ENBSRecorder> refRecorders) {
		long timeToLive = ENBSProperties.instance.getRecorderRefGroupsTimeToLive();
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				for (Node<ENBSRecorder> node = refRecorders.next(); node.isNotHeader(); node = node.next()) {
					try {
						node.value.stop();
					} catch (IOException e) {
						// Nothing we can do about it.
					}
				}
			}
		}, timeToLive);
	}

}
