/*
 * Callback invoked when a time registered with TimeEventScheduler arrives.
 */
package com.dorrovan.mmm.utils.schedule.time;

public interface TimeEventSubject {

    void timeEventHappened();

}
