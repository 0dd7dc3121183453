package com.dorrovan.mmm.api.simlight.light.privatefeed;

import java.util.concurrent.Callable;

/**
 * Strategy for delivering private feed tasks after a simulated latency.
 */
public interface PrivateFeedConnector {

    /**
     * Dispatch the private feed events to the right target.
     * @param privateFeedTask the task to schedule for execution.
     * @param latencyMicros the latency in microseconds of the task.
     */
    void dispatch(Callable<Object> privateFeedTask, long latencyMicros);

}
