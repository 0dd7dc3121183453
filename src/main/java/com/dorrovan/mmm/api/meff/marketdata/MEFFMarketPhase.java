/*
 * Maps the numeric market-state codes the MEFF feed sends to named phases, each paired with the
 * platform's TradingPhase. A static table built from all the constants lets getPhase resolve a
 * code.
 */
package com.dorrovan.mmm.api.meff.marketdata;

import com.dalrolio.capital.model.enums.TradingPhase;

import java.util.HashMap;
import java.util.Map;

public enum MEFFMarketPhase {
    ReadyToTrade(17, TradingPhase.Normal),
    UnavailableForTrade(18, TradingPhase.Closed),
    NotTradedInThisMarket(19, null),
    UnknownOrInvalidState(20, null),
    PreOpen(21, TradingPhase.BeforePreTrade),
    FastMarket(23, TradingPhase.Normal);

    private static Map<Integer, MEFFMarketPhase> ttPhaseMap =
        new HashMap<Integer, MEFFMarketPhase>();

    private final int state;
    private final TradingPhase tradingPhase;

    static {
        for(MEFFMarketPhase ttMarketPhase : values()) {
            ttPhaseMap.put(ttMarketPhase.getState(), ttMarketPhase);
        }
    }

    private MEFFMarketPhase(int state, TradingPhase tradingPhase) {
        this.state = state;
        this.tradingPhase = tradingPhase;
    }

    public int getState() {
        return state;
    }

    public TradingPhase getTradingPhase() {
        return tradingPhase;
    }

    /**
     * Returns null for a code with no constant, such as 22. Callers must also handle a null
     * trading phase for states 19 and 20.
     */
    public static MEFFMarketPhase getPhase(int state) {
        return ttPhaseMap.get(state);
    }
}
