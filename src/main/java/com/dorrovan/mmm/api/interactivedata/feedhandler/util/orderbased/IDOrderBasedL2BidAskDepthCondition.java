package com.dorrovan.mmm.api.interactivedata.feedhandler.util.orderbased;

/**
 * Depth conditions carried on order-based level 2 updates; translate maps a feed key back to its
 * constant.
 */
public enum IDOrderBasedL2BidAskDepthCondition {

    Limit(0, false),
    Market(1, true),
    Named(2, false),
    Quote(3, true);

    /**
     * The key of the condition.
     */
    public final int key;

    /**
     * Whether a depth with this condition should be ignored -
     * true for Market
     * false for Limit
     */
    public final boolean ignore;

    private static IDOrderBasedL2BidAskDepthCondition[] depthCondArr = new IDOrderBasedL2BidAskDepthCondition[10];
    static {
        for (IDOrderBasedL2BidAskDepthCondition depthCond : values()) {
            depthCondArr[depthCond.key] = depthCond;
        }
    }

    IDOrderBasedL2BidAskDepthCondition(int key, boolean ignore) {
        this.key = key;
        this.ignore = ignore;
    }

    /**
     * Keys 0 to 9 index a ten-slot table; an out-of-range key or an unassigned slot such as 4
     * yields null, so callers must handle null.
     */
    public static IDOrderBasedL2BidAskDepthCondition translate(int key) {
        return (key >= 0 && key <= 9) ? depthCondArr[key] : null;
    }
}
