/*
 * Schedules a feed reconnect on the global timer after a configured delay, then starts the listen
 * task on a new thread. A failed connect schedules another try.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

/**
 * Tries to reconnect. Takes care of retries and delay between reconnect trys. <br>
 * Starts the listen task in a new thread once reconnected.
 */
public class ENBSReconnectManagerImpl implements ENBSReconnectManager {

	private final static Logger log = Logger.getLogger(ENBSReconnectManagerImpl.class);
	private final int maxNoOfReconnects = ENBSProperties.instance.getNoOfReconnects();
	private final long delayBetweenReconnects = ENBSProperties.instance.getDelayBetweenReconnects();
	/**
	 * Starts at 1 and is raised before the limit check. With a limit of 3, the first two calls
	 * schedule tries and the third call fails.
	 */
	private int noOfReconnects = 1;
	
	@Override
	public boolean reconnect(final ENBSFeed feed, final Runnable listenTask) {
		noOfReconnects++;
		if (noOfReconnects > maxNoOfReconnects) {
			final String err = "ENBS could not reconnect after " + maxNoOfReconnects + " trys. Close the application!";
			PlatformEnvironment.getInstance().dispatchFatalMessage(err);
			log.error(err);
			return false;
		}
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				try {
					feed.connect();
					Thread listenThread = new Thread(listenTask, "ENBSListener");
					listenThread.start();
				} catch (Exception ex) {
					log.error("Error trying to reconnect to ENBS Feed. Will Try again soon.", ex);
					// Retries count against the same limit, so repeated failures end in the fatal
					// message.
					ENBSReconnectManagerImpl.this.reconnect(feed, listenTask);
				}
			}
		}, delayBetweenReconnects);
		
		// True only means a try was scheduled, not that the connect worked.
		return true;
	}
}
