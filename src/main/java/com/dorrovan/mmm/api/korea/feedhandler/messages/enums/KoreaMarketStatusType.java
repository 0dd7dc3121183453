/*
 * Maps two-digit market status codes to constants, and each constant carries the TradingPhase it
 * represents. Raw feed bytes or a string are looked up in a static HashMap built once during class
 * initialization.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

import com.dalrolio.capital.model.enums.TradingPhase;

import java.util.HashMap;
import java.util.Map;

public enum KoreaMarketStatusType {
    beforeRegularSession("00", TradingPhase.BeforePreTrade),
    openingSinglePrice("10", TradingPhase.PreTrade),
    delayOfOpeningSinglePrice("11", TradingPhase.PreTrade),
    regularSessionSinglePrice("20", TradingPhase.PreTrade),
    closingSinglePrice("30", TradingPhase.Closing),
    delayOfRegularSessionSinglePrice("21", TradingPhase.TradingBreak),
    regularSession("40", TradingPhase.Normal),
    unitTradingExecution("80", TradingPhase.Normal),
    tradingHalt("90", TradingPhase.TradingBreak),
    closingMarket("99", TradingPhase.Closed);

    private final String innerValue;
    /**
     * Several statuses share one phase, for example "10", "11" and "20" all map to PreTrade, so a
     * phase cannot be mapped back to a single status.
     */
    private final TradingPhase tradingPhase;

    private static Map<String, KoreaMarketStatusType> map = new HashMap<>();

    static {
        for (KoreaMarketStatusType type : values()) {
            map.put(type.innerValue, type);
        }
    }

    KoreaMarketStatusType(String innerValue, TradingPhase tradingPhase) {
        this.innerValue = innerValue;
        this.tradingPhase = tradingPhase;
    }

    public TradingPhase getTradingPhase() {
        return tradingPhase;
    }

    /**
     * Decodes the byte range with the platform default charset and does not trim it, so a padded
     * field such as "4 " finds nothing and returns null; a range outside the array throws
     * IndexOutOfBoundsException.
     */
    public static KoreaMarketStatusType getMarketStatusType(byte[] message, int offset, int length) {
        return getMarketStatusType(new String(message, offset, length));
    }

    /**
     * Exact match: "40" returns regularSession, whose phase is Normal; unknown text or null
     * returns null.
     */
    public static KoreaMarketStatusType getMarketStatusType(String message) {
        return map.get(message);
    }
}
