/*
 * Retries a feed connection on the global timer with a capped number of attempts, then restarts
 * the listen task on a new thread. Each failed connect schedules the next try from inside the
 * timer callback, and a success resets the count.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.InteractiveDataProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

public class IDReconnectManagerImpl implements IDReconnectManager {

	private final static Logger log = Logger.getLogger(IDReconnectManagerImpl.class);

	private final int maxNoOfReconnects;
	private final long delayBetweenReconnects;
	/**
	 * Starts at 1 and is raised before each check. With a maximum of 3, the first two calls raise
	 * it to 2 and 3 and schedule tries, and the third call gives up at 4.
	 */
	private int noOfReconnects = 1;

	private final IDPostReconnectListener postReconnectListener;

	/**
	 * Takes its settings from InteractiveDataProperties and has no post-reconnect listener.
	 */
	public IDReconnectManagerImpl() {
		this(null, InteractiveDataProperties.getInstance().getNoOfReconnects(),
				InteractiveDataProperties.getInstance().getDelayBetweenReconnects());
	}

	public IDReconnectManagerImpl(IDPostReconnectListener postReconnectListener,
			int maxNoOfReconnects, long delayBetweenReconnects) {
		this.postReconnectListener = postReconnectListener;
		this.maxNoOfReconnects = maxNoOfReconnects;
		this.delayBetweenReconnects = delayBetweenReconnects;
	}

	/**
	 * Returns true when an attempt has been scheduled, not when it succeeds; returns false after
	 * the fatal message once the cap is passed.
	 */
	public boolean reconnect(final IDFeed feed, final Runnable listenTask) {

		// Reset only after a successful connect, so failed connects inside the timer also use up the
		// same budget through the recursive call.
		noOfReconnects++;

		if (noOfReconnects > maxNoOfReconnects) {
			final String err = "Interactive Data could not reconnect after " + maxNoOfReconnects
					+ " trys. Close the application!";
			PlatformEnvironment.getInstance().dispatchFatalMessage(err);
			log.error(err);
			return false;
		}

		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			public void onTimer() {
				try {
					feed.connect(new ConnectionListener() {
						public void connected() {
							PlatformEnvironment.getInstance().dispatchInformationMessage(
									"Reconnected to ID Feed");
							if (postReconnectListener != null) {
								postReconnectListener.happened();
							}
						}
					});
					noOfReconnects = 1;
					new Thread(listenTask, "IDListener").start();
				} catch (Exception ex) {
					log.error("Error trying to reconnect to ID Feed. Will Try again soon.", ex);
					reconnect(feed, listenTask);
				}
			}
		}, delayBetweenReconnects);
		return true;
	}
}
