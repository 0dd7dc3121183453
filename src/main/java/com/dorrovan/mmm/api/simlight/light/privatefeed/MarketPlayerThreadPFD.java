/*
 * Schedules private-feed tasks on the shared PrivateFeedQueue singleton, each delayed by the given
 * latency.
 */
package com.dorrovan.mmm.api.simlight.light.privatefeed;

import com.dorrovan.mmm.api.gen.fh.feed.player.PrivateFeedQueue;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MarketPlayerThreadPFD implements PrivateFeedConnector {

    private final PrivateFeedQueue pfdQueue;

    public MarketPlayerThreadPFD() {
        pfdQueue = PrivateFeedQueue.getInstance();
    }

    public void dispatch(Callable<Object> privateFeedTask, long latencyMicros) {
        // The queue takes milliseconds and toMillis truncates, so 1500 microseconds becomes 1 ms
        // and anything under 1000 becomes 0.
        pfdQueue.scheduleEventIn(privateFeedTask, TimeUnit.MICROSECONDS.toMillis(latencyMicros));
    }
}
