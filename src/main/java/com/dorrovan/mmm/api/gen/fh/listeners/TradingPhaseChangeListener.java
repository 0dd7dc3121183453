package com.dorrovan.mmm.api.gen.fh.listeners;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;

/**
 * Has two callbacks: one for a market-wide phase change and one for a single tradable's phase
 * change.
 */
public interface TradingPhaseChangeListener extends FeedHandlerListener {
	
	/**
	 * when market trading phase changes to newTradingPhase
	 */
	public void tradingPhaseChanged(
			final TradableRegistry market,
			final TradingPhase newTradingPhase,
			final TradableType marketType);
	
	/**
	 * the instance tradable changed it's trading phase
	 */
	public void tradingPhaseChanged(final Tradable tradable);
}
