/*
 * Runs a subject's callback once at a given wall-clock time. It hands the shared GlobalTimer a
 * task whose delay is the gap between that timestamp and now. Any exception from the callback is
 * rethrown wrapped in an error-severity PlatformException.
 */
package com.dorrovan.mmm.utils.schedule.time;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

public class TimeEventScheduler {

    public static void signupSubject(final TimeEventSubject subject, long timestamp) {
        // Delay in milliseconds; a timestamp already in the past gives a negative delay, which is
        // passed on unchanged.
        long timeToTarget = timestamp - System.currentTimeMillis();
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                    @Override
                    public void onTimer() {
                        try {
                            subject.timeEventHappened();
                        } catch (Exception e) {
                            throw new PlatformException("Failed while trying to init itself " +
                                    " because of exception" + e.getMessage(), ExceptionSeverity.error, e);
                        }
                    }

                }, timeToTarget);
    }

}
