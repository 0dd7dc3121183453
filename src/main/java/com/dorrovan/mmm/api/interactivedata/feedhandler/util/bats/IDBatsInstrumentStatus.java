/*
 * Turns numeric BATS instrument status ids into enum constants, each of which carries the
 * TradingPhase it maps to. fromId looks the id up in a fixed array filled for ids 0 to 4:
 * fromId(1) gives Halted, whose phase is TradingBreak. Ids 5 to 9 return null, and any id below 0
 * or above 9 throws ArrayIndexOutOfBoundsException.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.bats;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDBatsInstrumentStatus implements IDInstrumentStatus {
    Trading(TradingPhase.Normal), Halted(TradingPhase.TradingBreak), QuoteOnly(TradingPhase.Normal), AcceptingOrderForQueuing(TradingPhase.Normal), ExchangeSpecificSuspension(TradingPhase.TradingBreak);

    private TradingPhase tradingPhase;
    private static IDBatsInstrumentStatus[] phasesById = new IDBatsInstrumentStatus[10];

    static {
        phasesById[0] = Trading;
        phasesById[1] = Halted;
        phasesById[2] = QuoteOnly;
        phasesById[3] = AcceptingOrderForQueuing;
        phasesById[4] = ExchangeSpecificSuspension;
    }

    IDBatsInstrumentStatus(TradingPhase a_tradingPhase) {
        tradingPhase = a_tradingPhase;
    }

    @Override
    public TradingPhase getTradingPhase() {
        return tradingPhase;
    }

    @Override
    public String getName() {
        return name();
    }

    public static IDBatsInstrumentStatus fromId(int id) {
        return phasesById[id];
    }
}
