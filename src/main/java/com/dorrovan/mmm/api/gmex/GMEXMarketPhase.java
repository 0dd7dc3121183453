/*
 * Maps the feed's market status text to platform TradingPhase values. Each constant pairs a status
 * string with a phase, and a static map built at class initialisation allows lookup by that text.
 */
package com.dorrovan.mmm.api.gmex;

import com.dalrolio.capital.model.enums.TradingPhase;

import java.util.HashMap;
import java.util.Map;

public enum GMEXMarketPhase {

    Available("Available", TradingPhase.PreTrade),
    PreOpen("Pre-Open", TradingPhase.Open),
	Open("Open", TradingPhase.Normal),
    PreClose("Pre-Close", TradingPhase.Closing),
    Close("Close", TradingPhase.Closed),
    Shutdown("Suspended", TradingPhase.TradingBreak);

    /**
     * Keyed by status text and filled in the static block once all constants exist.
     */
    private static Map<String, GMEXMarketPhase> gmexPhaseMap;

    private final String status;
    private final TradingPhase tradingPhase;

    static {
        gmexPhaseMap = new HashMap<String, GMEXMarketPhase>();
        for (GMEXMarketPhase marketPhase : values()) {
            gmexPhaseMap.put(marketPhase.getStatus(), marketPhase);
        }
    }

    private GMEXMarketPhase(String status, TradingPhase tradingPhase) {
        this.status = status;
        this.tradingPhase = tradingPhase;
    }

    public String getStatus() {
        return status;
    }

    public TradingPhase getTradingPhase() {
        return tradingPhase;
    }

    /**
     * An exact, case-sensitive match; unknown text returns null. Shutdown is found by "Suspended",
     * not by its constant name.
     */
    public static GMEXMarketPhase getGMEXPhase(String status) {
        return gmexPhaseMap.get(status);
    }

}
