package com.dorrovan.mmm.api.ib.api;

/**
 * Order action as the broker spells it.
 */
public enum IBBuySell {
    BUY("BUY"),
    SELL("SELL");
    /**
     * IBOrder compares this text case-insensitively against an order's action.
     */
    private final String value;

    IBBuySell(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
