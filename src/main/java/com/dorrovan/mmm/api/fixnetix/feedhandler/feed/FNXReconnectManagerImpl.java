/*
 * Restores a dropped FNX feed by scheduling a delayed connect on the global timer, then starting
 * the given listen task on a new thread. A counter limits the attempts; once the limit is
 * exceeded, a fatal message is dispatched and reconnect returns false. The counter is reset, and
 * the optional post-reconnect listener fired, only when the feed calls the ConnectionListener
 * passed to connect. A connect that throws schedules another attempt by calling reconnect again.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FixnetixProperties;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

public class FNXReconnectManagerImpl implements FNXReconnectManager {

    private static final Logger log = Logger.getLogger(FNXReconnectManagerImpl.class);

    private final int maxNoOfReconnects = FixnetixProperties.instance.getNoOfReconnects();
    private final long delayBetweenReconnects = FixnetixProperties.instance.getDelayBetweenReconnects();
    /**
     * Reset after a successful connect, so the limit counts the attempts since the last successful
     * connect.
     */
    private int noOfReconnects = 1;
    private final FNXPostReconnectListener postReconnectListener;

    public FNXReconnectManagerImpl(){
        this(null);
    }

    public FNXReconnectManagerImpl(final FNXPostReconnectListener postReconnectListener){
        this.postReconnectListener = postReconnectListener;
    }

    public boolean reconnect(final FNXFeed feed, final Runnable listenTask) {
        noOfReconnects++;

        // The counter starts at 1 and is raised before the check, so with a maximum of 3 the first
        // two calls schedule attempts (2, 3) and the third fails (4).
        if(noOfReconnects > maxNoOfReconnects){
            String err = "Fixnetix could not reconnect after "+maxNoOfReconnects+" trys. Close the application!";
            PlatformEnvironment.getInstance().dispatchFatalMessage(err);
            log.error(err);
            return false;
        } else {
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                public void onTimer() {
                    try {
                        feed.connect(new ConnectionListener() {
                            @Override
                            public void connected() {
                                noOfReconnects = 1;
                                if (postReconnectListener != null) postReconnectListener.happend();
                            }
                        });
                        new Thread(listenTask, "FNXListener").start();
                    } catch (Exception ex) {
                        log.error("Error trying to reconnect to FNX Feed. Will Try again soon.", ex);
                        reconnect(feed, listenTask);
                    }
                }
            }, delayBetweenReconnects);
            // True only means an attempt was scheduled, not that it succeeded.
            return true;
        }
    }
}
