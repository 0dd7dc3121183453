/*
 * Schedules reconnect attempts on the global timer, using a maximum attempt count and a delay
 * taken from the Omnet properties. A failed attempt calls reconnect again, so the attempt counter
 * is shared across the whole chain for the life of the instance. Going past the maximum dispatches
 * a fatal message and stops retrying.
 */
package com.dorrovan.mmm.api.omnet;

import com.dorrovan.mmm.api.omnet.common.OmnetPollingHelper;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

public class OmnetReconnect {
    private static final Logger log = Logger.getLogger(OmnetReconnect.class);

    final private int maxNoOfReconnects;
    final private long delayBetweenReconnects;

    /**
     * The counter starts at 1 and is incremented before the check. With a maximum of 3, the first
     * two calls schedule an attempt and the third one gives up.
     */
    private int noOfReconnects = 1;

    public OmnetReconnect() {
        maxNoOfReconnects = OmnetProperties.getInstance().getNoOfReconnects();
        delayBetweenReconnects = OmnetProperties.getInstance().getDelayBetweenReconnects();
    }

    /**
     * Returns true when an attempt was scheduled and false when giving up; it never waits for the
     * attempt itself.
     */
    public boolean reconnect(final OmnetPollingHelper.IsConnectedIfc connectedIfc) {
        boolean retVal;
        noOfReconnects++;
        if (noOfReconnects > maxNoOfReconnects) {
            retVal = false;
            String err = connectedIfc.getName() + " could not reconnect after " + maxNoOfReconnects + " tries. Close the application!";
            PlatformEnvironment.getInstance().dispatchFatalMessage( err );
            log.error(err);
        } else {
            retVal = true;
            GlobalTimer.getInstance().scheduleTask( new ScheduledTask() {
                @Override
                public void onTimer() {
                    try {
                        connectedIfc.reconnect();
                    } catch (Exception ex) {
                        log.error("Error trying to reconnect to " + connectedIfc.getName() + ". Will Try again soon.", ex);
                        // Each retry goes back through the counter check; the returned flag is
                        // ignored here.
                        OmnetReconnect.this.reconnect(connectedIfc);
                    }
                }
            }, delayBetweenReconnects);
        }
        return retVal;
    }
}
