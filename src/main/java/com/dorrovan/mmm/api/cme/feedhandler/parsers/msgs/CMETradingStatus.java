/*
 * Translates numeric trading-status codes into the platform's trading phase and status, with a
 * static table for lookup by code.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;

import java.util.HashMap;
import java.util.Map;

public enum CMETradingStatus {
    /**
     * Only ReadyForTrade maps to a traded state. The halt and pre-open codes map to break states,
     * and every other code maps to Closed and NotTraded.
     */
    TradingHalt(2, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    ReadyForTrade(17, TradingPhase.Normal, TradingStatus.Traded),
    NotAvailableForTrading(18, TradingPhase.Closed, TradingStatus.NotTraded),
    UnknownOrInvalid(20, TradingPhase.Closed, TradingStatus.NotTraded),
    PreOpen(21, TradingPhase.PreTrade, TradingStatus.TradingBreakPreTrade),
    PreCross(24, TradingPhase.Closed, TradingStatus.NotTraded),
    Cross(25, TradingPhase.Closed, TradingStatus.NotTraded),
    NoCancel(26, TradingPhase.Closed, TradingStatus.NotTraded);

    private final int cmeId;
    public final TradingPhase phase;
    public final TradingStatus status;
    /**
     * Built in the static block, which runs after all constants exist.
     */
    private static Map<Integer, CMETradingStatus> tradingSessionMap = new HashMap<>();

    static {
        for (CMETradingStatus tradingSession : CMETradingStatus.values()) {
            tradingSessionMap.put(tradingSession.cmeId, tradingSession);
        }
    }

    CMETradingStatus(int cmeId, TradingPhase phase, TradingStatus status) {
        this.cmeId = cmeId;
        this.phase = phase;
        this.status = status;
    }

    /**
     * Returns null for any code with no constant, such as 19. This int overload sits beside the
     * built-in valueOf(String).
     */
    public static CMETradingStatus valueOf(int id) {
        return tradingSessionMap.get(id);
    }
}
