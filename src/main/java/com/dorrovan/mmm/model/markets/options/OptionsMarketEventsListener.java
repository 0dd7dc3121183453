package com.dorrovan.mmm.model.markets.options;

public interface OptionsMarketEventsListener {

 
	/**
	 * Called after the markets and BS of all strike groups were recalculated
	 */
	void marketAndBSCalculated(OptionsMarket optionsMarket);
	
	void skewReloaded(OptionsMarket optionsMarket);
}
