/*
 * Translates numeric exchange status codes into the platform's trading phases through a lookup
 * array that is filled from the constants when the class loads. Code 0 maps to Normal, codes 73
 * and 74 to TradingBreak, and every other listed code to Closed. getName reports the constant's
 * own name.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.osaka;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDOsakaInstrumentStatus implements IDInstrumentStatus {
    Normal(TradingPhase.Normal, 0),
    AllHalted(TradingPhase.Closed, 51),
    AllHaltedCanCancel(TradingPhase.Closed, 52),
    CanCancelAndAuction(TradingPhase.Closed, 53),
    AllHaltedCanCancel2(TradingPhase.Closed, 54),
    CanCancelAndAuction2(TradingPhase.Closed, 55),
    AllHalted2(TradingPhase.Closed, 56),
    HaltedOrdersAndAuctionExecutions(TradingPhase.Closed, 57),
    HaltedAuctionExecutions(TradingPhase.Closed, 58),
    HaltedAuctionExecutionsSessionDependent(TradingPhase.Closed, 59),
    HaltedAuctionExecutionsSessionDependent2(TradingPhase.Closed, 62),
    AllHaltedCanCancel3(TradingPhase.Closed, 63),
    AllHaltedCanCancelExceptItayose(TradingPhase.Closed, 64),
    AllHaltedCanCancel4(TradingPhase.Closed, 65),
    AllHaltedCanCancel5(TradingPhase.Closed, 66),
    AllHaltedCanCancel6(TradingPhase.Closed, 67),
    AllHaltedCanCancel7(TradingPhase.Closed, 68),
    AllHaltedCanCancel8(TradingPhase.Closed, 69),
    AllHaltedCanCancel9(TradingPhase.Closed, 72),
    DynamicCircuitBreaker(TradingPhase.TradingBreak, 73),
    StaticCircuitBreaker(TradingPhase.TradingBreak, 74),
    ;

    /**
     * Indexed directly by code, so codes 0 to 149 fit; entries for unlisted codes stay null.
     */
    private static IDOsakaInstrumentStatus[] phasesById = new IDOsakaInstrumentStatus[150];
    static {
        for (IDOsakaInstrumentStatus status : values()) {
            phasesById[status.code] = status;
        }
    }

    private TradingPhase tradingPhase;
    private final int code;

    IDOsakaInstrumentStatus(TradingPhase tradingPhase, int code) {
        this.tradingPhase = tradingPhase;
        this.code = code;
    }

    @Override
    public TradingPhase getTradingPhase() {
        return tradingPhase;
    }

    @Override
    public String getName() {
        return this.name();
    }

    /**
     * Returns null for an in-range code that no constant uses, and throws
     * ArrayIndexOutOfBoundsException for a negative id or one of 150 or more.
     */
    public static IDOsakaInstrumentStatus fromId(int id) {
        return phasesById[id];
    }
}
