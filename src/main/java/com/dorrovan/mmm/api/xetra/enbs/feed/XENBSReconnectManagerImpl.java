/*
 * Schedules reconnection attempts on the global timer, each after a fixed delay from properties,
 * until a configured cap is passed, then reports a fatal message. A scheduled attempt calls
 * connect() and, on success, starts the parse task on a new thread; on failure it schedules
 * another attempt through this same manager.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed;

import com.dorrovan.mmm.api.xetra.enbs.util.XENBSProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

/**
 * A Basic Reconnection manager
 */
public class XENBSReconnectManagerImpl implements XENBSReconnectManager {

    private final static Logger log = Logger.getLogger(XENBSReconnectManagerImpl.class);

    private final int maxNoOfReconnects = XENBSProperties.instance.getNoOfReconnects();
	private final long delayBetweenReconnects = XENBSProperties.instance.getDelayBetweenReconnects();
    /**
     * Starts at 1 and rises before the check, so with a cap of 3 only two attempts are scheduled
     * and the third call fails.
     */
    private int noOfReconnects = 1;

    public boolean reconnect(final XENBSFeed feed, final Runnable listenTask) {

        noOfReconnects++;
        if (noOfReconnects > maxNoOfReconnects) {
            final String err = 
            		"XENBS could not reconnect after "+maxNoOfReconnects+" trys. Close the application!";
            PlatformEnvironment.getInstance().dispatchFatalMessage(err);
            log.error(err);
            return false;
        }

        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            public void onTimer() {
                try {
                    feed.connect();
                    new Thread(listenTask, "XENBSListener").start();
                } catch (Exception ex) {
                    log.error("Error trying to reconnect to XENBS Feed. Will Try again soon.", ex);
                    reconnect(feed, listenTask);
                }
            }
        }, delayBetweenReconnects);
        return true;
    }

}
