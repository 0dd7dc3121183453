package com.dorrovan.mmm.utils.guards.throttle;

/**
 * One entry per order or quote counted by a throttle, keyed only by market time in milliseconds.
 */
public class OrderThrottleEntry{
    /**
     * this timestamp is the market time taken before acquiring the lock
     * not at the moment an order was placed - so its a little off but its a trade off
     */
    public final long timestamp;

    public OrderThrottleEntry(long timestamp){
        this.timestamp = timestamp;
    }
}
