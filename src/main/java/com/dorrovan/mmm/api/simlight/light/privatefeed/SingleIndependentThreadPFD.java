/*
 * Runs private-feed tasks on its own single-thread scheduled executor, created per instance in the
 * initializer. Each task is delayed by the latency at full microsecond precision, and tasks never
 * run concurrently with each other.
 */
package com.dorrovan.mmm.api.simlight.light.privatefeed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SingleIndependentThreadPFD implements PrivateFeedConnector {

        private final ScheduledExecutorService privateFeedPool;

        {
            privateFeedPool = Executors.newScheduledThreadPool(1);
        }

        public void dispatch(Callable<Object> privateFeedTask, long latencyMicros) {
            privateFeedPool.schedule(privateFeedTask, latencyMicros, TimeUnit.MICROSECONDS);
        }
}
