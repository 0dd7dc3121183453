/*
 * Translates numeric market-state codes into TradingPhase values. Each constant pairs a code with
 * a phase, and a map built once at class initialisation lets getTTPhase find the constant for a
 * code.
 */
package com.dorrovan.mmm.api.tt;

import com.dalrolio.capital.model.enums.TradingPhase;

import java.util.HashMap;
import java.util.Map;

public enum TTMarketPhase {
    TradingHalted(2, TradingPhase.TradingBreak),
    /**
     * A null phase means the code is known but maps to no TradingPhase, so getTradingPhase can
     * return null.
     */
    ITSPreOpen(14, null),
    ReadyToTrade(17, TradingPhase.Normal),
    UnavailableForTrade(18, TradingPhase.Closed),
    NotTradedInThisMarket(19, null),
    UnknownOrInvalidState(20, TradingPhase.TradingBreak),
    PreOpen(21, TradingPhase.BeforePreTrade),
    FastMarket(23, TradingPhase.Normal),
    Auction(96, TradingPhase.Auction),
    InsufficientPermissions(97, null),
    PostTrade(98, TradingPhase.Closing),
    PreTrade(99, TradingPhase.PreTrade);

    private static Map<Integer, TTMarketPhase> ttPhaseMap = new HashMap<Integer, TTMarketPhase>();

    static {
        for (TTMarketPhase ttMarketPhase : TTMarketPhase.values()) {
            ttPhaseMap.put(ttMarketPhase.getTtState(), ttMarketPhase);
        }
    }

    private final int ttState;

    private final TradingPhase tradingPhase;

    TTMarketPhase(int ttState, TradingPhase tradingPhase) {
        this.ttState = ttState;
        this.tradingPhase = tradingPhase;
    }

    public int getTtState() {
        return ttState;
    }

    public TradingPhase getTradingPhase() {
        return tradingPhase;
    }

    /**
     * Returns null for any code not listed, such as 15. Codes must stay unique, or a later
     * constant would replace an earlier one in the map.
     */
    public static TTMarketPhase getTTPhase(int ttState){
        return ttPhaseMap.get(ttState);
    }
}
