package com.dorrovan.mmm.utils.guards.throttle;

import com.dalrolio.capital.model.entity.refactor.CHeader;

/**
 * this class contains all of the "real-time" throttle data about all orders throttles
 */
public class RTOrdersThrottleData {
    /**
     * Counter kept beside the list so the limit check needs no traversal; each guard updates both
     * together.
     */
    public int ordersPerSec = 0;
    public final CHeader<OrderThrottleEntry> throttleEntries = new CHeader<>();
}
