/*
 * Immutable record of one order's latency measurement. It holds the order's identity, side, size
 * and price, the timestamps taken at send, in-book and approval, and an optional linked tracker
 * for a cover order. getOMSRoundTrip derives the send-to-approval span from two of these
 * timestamps.
 */
package com.dorrovan.mmm.orders.latency;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;

import java.util.Map;

public class OLTResult {

    public final String tradableId;
    public final String userReference;
    public final String orderId;
    public final TradableType tradableType;
    public final BuySell buySell;
    public final int orderAmount;
    public final float orderPrice;
    public final long sendTime;
    public final long sendTimeMillis;
    public final long inBookTime;
    public final long orderApprovedTime;
    public final int tcCount;
    public final OrderAction orderAction;
    /**
     * Unlike the other fields this one is not final, so the map can be swapped after construction.
     */
    public Map<String, Long> timeTags;
    public final OrderLatencyTracker coverOrderTracker;
    public final boolean gracefulFinish;

    /**
     * The parameter order differs from the field order: gracefulFinish comes before tcCount here.
     */
    public OLTResult(String tradableId, String userReference, String orderId, TradableType tradableType, BuySell buySell, int orderAmount, float orderPrice, long sendTime, long sendTimeMillis, long inBookTime, long orderApprovedTime, boolean gracefulFinish, int tcCount, OrderAction orderAction, Map<String, Long> timeTags, OrderLatencyTracker coverOrderTracker) {
        this.tradableId = tradableId;
        this.userReference = userReference;
        this.orderId = orderId;
        this.tradableType = tradableType;
        this.buySell = buySell;
        this.orderAmount = orderAmount;
        this.orderPrice = orderPrice;
        this.sendTime = sendTime;
        this.sendTimeMillis = sendTimeMillis;
        this.inBookTime = inBookTime;
        this.orderApprovedTime = orderApprovedTime;
        this.gracefulFinish = gracefulFinish;
        this.tcCount = tcCount;
        this.orderAction = orderAction;
        this.timeTags = timeTags;
        this.coverOrderTracker = coverOrderTracker;
    }

    public double getOMSRoundTrip()
    {
        // Returns 0 unless both timestamps are positive; otherwise it scales the difference by
        // 0.000001, so approved 5,000,000 and sent 2,000,000 give 3.0.
        return orderApprovedTime > 0 && sendTime > 0 ? ((double)(orderApprovedTime - sendTime))*0.000001 : 0;
    }
}
