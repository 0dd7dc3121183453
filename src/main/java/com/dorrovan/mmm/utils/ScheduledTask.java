/*
 * A callback that GlobalTimer invokes on each tick of a scheduled task.
 */
package com.dorrovan.mmm.utils;

public interface ScheduledTask {
    public void onTimer();
}
