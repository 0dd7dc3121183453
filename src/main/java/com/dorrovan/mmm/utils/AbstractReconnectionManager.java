/*
 * Retries a connection on the shared GlobalTimer until it succeeds or a retry limit is reached.
 * reconnect() bumps the shared counter and, while under maxNoOfReconnects, schedules a task after
 * the configured delay that calls the subclass's tryToConnect(). A failure or exception in that
 * task calls reconnect() again, forming a chain of timer tasks; a success resets the counter. Once
 * the limit is passed, a fatal message goes to PlatformEnvironment and no further attempt is
 * scheduled. The counter is read and written from both the caller's thread and the timer's task.
 */
package com.dorrovan.mmm.utils;

import org.apache.log4j.Logger;

public abstract class AbstractReconnectionManager {

    private static final Logger log = Logger.getLogger(AbstractReconnectionManager.class);

    private final String   name;
    private final int      maxNoOfReconnects;
    private final long     delayBetweenReconnectsMillis;
    /**
     * Starts at 1 and is incremented before the check, so with maxNoOfReconnects 3 only two
     * attempts are scheduled. It is reset to 1 after a successful connect.
     */
    private       int      noOfReconnects = 1;


    public AbstractReconnectionManager(String name, int maxNoOfReconnects, long delayBetweenReconnectsMillis) {
        this.name = name;
        this.maxNoOfReconnects = maxNoOfReconnects;
        this.delayBetweenReconnectsMillis = delayBetweenReconnectsMillis;
    }

    /**
     * Returns true when an attempt was scheduled, not when a connection was made; false means the
     * limit was passed and the fatal message has already been sent.
     */
    public boolean reconnect() {

        //failed and waiting to schedule new reconnection
        noOfReconnects++;
        if (noOfReconnects > maxNoOfReconnects) {
            String err = name + " could not reconnect after " + maxNoOfReconnects + " tries. Close the application!";
            PlatformEnvironment.getInstance().dispatchFatalMessage(err);
            log.error(err);
            return false;
        }

        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                boolean success;
                try {
                    // An exception from the subclass counts as a failed attempt, so it goes
                    // through the same retry count instead of leaving onTimer.
                    success = tryToConnect();
                } catch (Exception ex) {
                    success = false;
                }
                if (!success) {
                    log.error("Error trying to reconnect to " + name + ". Will Try again in " + delayBetweenReconnectsMillis + " millis.");
                    // The boolean returned here is ignored; if the limit is passed, the nested
                    // call has already dispatched the fatal message and logged it.
                    reconnect();
                } else {
                    noOfReconnects = 1;
                    log.info(name + " reconnected successfully!");
                }
            }
        }, delayBetweenReconnectsMillis);

        return true;
    }

    protected abstract boolean tryToConnect();
}
