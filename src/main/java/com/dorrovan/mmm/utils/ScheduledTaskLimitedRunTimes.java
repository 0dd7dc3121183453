/*
 * Wraps a timer callback so that the subclass's onTimerInner runs at most maxAttemptsNum times.
 * The first tick after the limit, or an explicit done call, releases the task from GlobalTimer.
 * The default constructor makes the count effectively unlimited.
 */
package com.dorrovan.mmm.utils;

public abstract class ScheduledTaskLimitedRunTimes implements ScheduledTask {

    private final int maxAttemptsNum;
    private int attemptsNum = 0;

    public ScheduledTaskLimitedRunTimes() {
        this(Integer.MAX_VALUE);
    }

    public ScheduledTaskLimitedRunTimes(int maxAttemptsNum) {
        this.maxAttemptsNum = maxAttemptsNum;
    }

    @Override
    public void onTimer() {
        if (attemptsNum < maxAttemptsNum) {
            onTimerInner();
            // The count rises only after onTimerInner returns, so a run that throws does not use
            // up an attempt.
            attemptsNum++;
        } else {
            GlobalTimer.getInstance().releaseIfTaskExist(this);
        }
    }

    protected abstract void onTimerInner();

    protected void done() {
        GlobalTimer.getInstance().releaseIfTaskExist(this);
    }
}
