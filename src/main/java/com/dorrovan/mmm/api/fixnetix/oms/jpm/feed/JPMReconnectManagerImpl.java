/*
 * Reconnects the JPM feed with a limited number of tries. Each reconnect call counts one try.
 * While the count stays within the configured maximum, it schedules a connect on the global timer
 * after the configured delay, then starts a new listener thread that runs the supplied task. If
 * the connect throws, the error is logged and reconnect is called again, so retries chain until
 * one succeeds or the limit dispatches a fatal platform message.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.feed;

import com.dorrovan.mmm.api.fixnetix.oms.jpm.util.JPMProperties;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.ReconnectManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

public class JPMReconnectManagerImpl implements ReconnectManager {
    private static final Logger log = Logger.getLogger(JPMReconnectManagerImpl.class);

    private final int maxNoOfReconnects = JPMProperties.instance.getNoOfReconnects();
    private final long delayBetweenReconnects = JPMProperties.instance.getDelayBetweenReconnects();

    private final JPMFeed feed;
    private final Runnable listenTask;
    /**
     * Starts at 1, but resetReconnects sets it to 0. With a maximum of 3, a new manager allows two
     * scheduled tries and a reset one allows three.
     */
    private int noOfReconnects = 1;

    public JPMReconnectManagerImpl(final JPMFeed feed, final Runnable listenTask) {
        this.feed = feed;
        this.listenTask = listenTask;
    }

    @Override
    public boolean isReconnectExhausted() {
        return noOfReconnects > maxNoOfReconnects;
    }

    @Override
    public boolean reconnect() {
        // The count goes up before the check, so the call that passes the maximum schedules
        // nothing and returns false.
        noOfReconnects++;
        if (noOfReconnects > maxNoOfReconnects) {
            String err = "JPM could not reconnect after " + maxNoOfReconnects + " trys. Close the application!";
            PlatformEnvironment.getInstance().dispatchFatalMessage(err);
            log.error(err);
            return false;
        }

        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                try {
                    feed.connect(new ConnectionListener() {

                        @Override
                        public void connected() {
                        }
                    });
                    new Thread(listenTask, "JPMListener").start();
                } catch (Exception ex) {
                    log.error("Error trying to reconnect to JPM Feed. Will Try again soon.", ex);
                    // Retries from inside the timer callback, and each retry counts toward the
                    // limit.
                    reconnect();
                }
            }
        }, delayBetweenReconnects);
        return true;
    }

    @Override
    public void resetReconnects() {
        noOfReconnects = 0;
    }

}
