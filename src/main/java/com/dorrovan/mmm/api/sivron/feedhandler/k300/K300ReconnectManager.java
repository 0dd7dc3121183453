/*
 * Schedules delayed reconnects of a K300 feed on the global timer, and gives up with a fatal
 * platform message once too many consecutive attempts have failed. A successful attempt reconnects
 * the feed, starts the listener task on a new k300Listener thread and resets the counter. A failed
 * attempt calls reconnect again, so attempts chain until one succeeds or the limit is passed.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300Feed;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

public class K300ReconnectManager {

	private static final Logger log = Logger.getLogger(K300ReconnectManager.class);

	private final int maxNoOfReconnects;
	private final long delayBetweenReconnects;
	private int noOfReconnects;

	K300ReconnectManager() {
		maxNoOfReconnects = GlobalProperties.getInstance().getK300NoOfReconnects();
		delayBetweenReconnects = GlobalProperties.getInstance().getK300DelayBetweenReconnects();
		// The counter starts at 1. With a limit of 3, the first two calls raise it to 2 and 3 and
		// schedule attempts, and the third call reaches 4 and gives up.
		noOfReconnects = 1;
	}

	public boolean reconnect(K300Feed feed, Runnable listenTask) {
		// Reset after each successful reconnect, so only consecutive failures count toward the limit.
		noOfReconnects++;

		if (noOfReconnects > maxNoOfReconnects) {
			String err = "K300 could not reconnect after " + maxNoOfReconnects + " trys. Close the application!";
			PlatformEnvironment.getInstance().dispatchFatalMessage(err);
			log.error(err);
			return false;
		} else {
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
				@Override
				public void onTimer() {
					try {
						feed.reconnect();
						new Thread(listenTask, "k300Listener").start();
						noOfReconnects = 1;
					} catch (Exception ex) {
						log.error("Error trying to reconnect to K300 Feed. Will Try again soon.", ex);
						reconnect(feed, listenTask);
					}
				}
			}, delayBetweenReconnects);
			return true;
		}
	}
}
