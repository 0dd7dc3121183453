/*
 * Retries a lost feed connection on a timer, up to a configured count, and restarts the feed's
 * listen task after each successful connect. Each reconnect call counts an attempt and schedules a
 * connect after the configured delay; on success it runs the listen task on a new thread. A failed
 * connect calls reconnect again, so attempts chain until the count runs out and a fatal message is
 * sent.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed;

import com.dorrovan.mmm.api.clientserver.protocol.CSProperties;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.ReconnectManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

public class CSReconnectManagerImpl implements ReconnectManager {

    private static final Logger log = Logger.getLogger(CSReconnectManagerImpl.class);
    
    private final int maxNoOfReconnects = CSProperties.instance.getNoOfReconnects();
    private final long delayBetweenReconnects = CSProperties.instance.getDelayBetweenReconnects();
    private final CSFeed feed;
    private final Runnable listenTask;
    public final CSPostReconnectListener postReconnectListener;
    /**
     * Starts at 1, so a fresh manager with a limit of 3 allows 2 attempts; after resetReconnects
     * sets it to 0, all 3 are allowed.
     */
    private int noOfReconnects = 1;
    
    
    public CSReconnectManagerImpl(CSFeed feed, Runnable listenTask) {
        this(feed,listenTask,null);
    }
    
    public CSReconnectManagerImpl(CSFeed feed, Runnable listenTask, CSPostReconnectListener postReconnectListener) {
        this.feed = feed;
        this.listenTask = listenTask;
        this.postReconnectListener = postReconnectListener;
    }
    
    @Override
    public boolean isReconnectExhausted() {
        return noOfReconnects > maxNoOfReconnects;
    }

    @Override
    public boolean reconnect() {            
        // Counted before scheduling, so a true result only means an attempt was queued, not that
        // it succeeded.
        noOfReconnects++;
        if (noOfReconnects > maxNoOfReconnects) {
            String err = "Client-Server could not reconnect after " + maxNoOfReconnects + " trys." +
            " Close the application!";
            PlatformEnvironment.getInstance().dispatchFatalMessage(err);
            log.error(err);
            return false;
        }
        
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {

                try {
                    // Connect runs before the listen thread starts, so a connect exception skips
                    // starting the thread and leads to another reconnect.
                    feed.connect(new ConnectionListener() {
                        @Override
                        public void connected() {
                            if(postReconnectListener != null) {
                                postReconnectListener.happend();
                            }
                        }
                    });
                    new Thread(listenTask, "CSListener").start();
                } catch (Exception ex) {
                	
                    log.error("Error trying to reconnect to CS Feed. Will Try again soon.", ex);
                    // Runs on the timer callback, so the retry is another delayed attempt, counted
                    // like the first.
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
