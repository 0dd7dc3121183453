/*
 * Exposes the platform TradingPhase that a BME code maps to.
 */
package com.dorrovan.mmm.api.bme.tradingphase;

import com.dalrolio.capital.model.enums.TradingPhase;

public interface BMETradingPhaseIfc {

	public TradingPhase getTradingPhase();
}
