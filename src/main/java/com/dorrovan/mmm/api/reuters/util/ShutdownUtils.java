/*
 * Schedules a one-time process exit when the global properties ask for it. The configured shutdown
 * time is turned into a positive delay from now. A shared global timer then runs a task that first
 * prepares the platform environment for closing and then exits the JVM.
 */
package com.dorrovan.mmm.api.reuters.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.Date;

import org.apache.log4j.Logger;

public class ShutdownUtils {

    /**
     * Add time until application will close it self
     */
    public static void addTimeToShutDown(final Logger log) {

        // When shutdownApp is false nothing is scheduled and the process keeps running.
        if(GlobalProperties.getInstance().shutdownApp()) {

            Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
            long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();
            // Only the time of day effectively matters once the date has passed: a target 2 hours
            // ago gives -7,200,000 ms, and one added day turns it into 79,200,000 ms (22 hours
            // from now).
            while(timeToTarget < 0) {
                // The shut down time has passed so add a day
                timeToTarget = timeToTarget + (1000 * 60 * 60 * 24);
            }

            log.info("Will shut down process in " + timeToTarget + " millis (" + (timeToTarget / 1000.0f / 60.0f / 60.0f) + " hours)");

            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    log.info("Application will shutdown because of timeToShutdown from Global Properties");
                    try {
                        // Closing preparation must run before System.exit, because exit never
                        // returns; the exit status is 1.
                        PlatformEnvironment.getInstance().prepareToClose(null);
                        System.exit(1);

                    } catch (Exception e) {
                        // Any failure in preparation is rethrown as a PlatformException on the
                        // timer's thread, so the exit is skipped.
                        throw new PlatformException("Failed while trying to init itself  because of exception" + e.getMessage(),
                                        ExceptionSeverity.error, e);
                    }
                }
            },timeToTarget);
        }

    }

}
