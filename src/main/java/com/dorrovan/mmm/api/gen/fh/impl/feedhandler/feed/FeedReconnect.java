/*
 * Schedules delayed reconnect attempts for a feed on the global timer and gives up once the
 * attempt budget is spent. Each call to reconnect raises the counter before checking it. Past the
 * limit, reconnect dispatches a fatal platform message and returns false. Otherwise it schedules
 * feed.connect after the configured delay. A failed connect calls reconnect again from the timer
 * task, which chains attempts until one succeeds or the limit is hit.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

/**
 * Counts reconnect attempts for one feed; the counter starts at 1 and is reset to 1 after a
 * successful connect, so only consecutive failed attempts use up the budget.
 */
public class FeedReconnect {
	private static final Logger log = Logger.getLogger(FeedReconnect.class);
	private final int maxNoOfReconnects;
	private final long delayBetweenReconnects;
	private int noOfReconnects=1;

	public FeedReconnect(FeedProperties prop){
		this.maxNoOfReconnects = prop.getNoOfReconnects();
		this.delayBetweenReconnects = prop.getDelayBetweenReconnects();		
	}

	public boolean reconnect(Feed feed){

		// Incrementing before the check means that with a limit of 3 the first call reaches 2 and
		// the second reaches 3, and both schedule. The third call reaches 4 and fails, so only
		// limit minus one attempts are scheduled.
		noOfReconnects++;
		if (noOfReconnects > maxNoOfReconnects) {
			final String err = feed.getName() + " could not reconnect after " + maxNoOfReconnects + " tries. Close the application!";
			PlatformEnvironment.getInstance().dispatchFatalMessage(err);
			log.error(err);
			return false;
		}

		GlobalTimer.getInstance().scheduleTask( new ScheduledTask(){

			public void onTimer() {
				try{
					feed.connect();
					noOfReconnects = 1;
				}  catch (Exception ex) {
					log.error("Error trying to reconnect to " + feed.getName() + ". Will Try again soon.", ex);
					
					// The recursive call's boolean result is ignored here; when the budget is
					// exhausted, the fatal message sent inside it is the only signal.
					reconnect(feed);
				}

			}}, delayBetweenReconnects);

		return true;
	}
}
