/*
 * Exposes an instrument status's name and the trading phase it maps to.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import com.dalrolio.capital.model.enums.TradingPhase;

public interface IDInstrumentStatus {
    String getName();
    TradingPhase getTradingPhase();
}
