/*
 * Contract for computing an adjusted factor for a strike, and adjusted delta and gamma for a stock
 * option, at a given price.
 */
package com.dorrovan.mmm.model.markets.options;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;

public interface AdjustedGreeksFactorCalculator {
	public double calcAdjustedFactor(float price, Strike strike);
	public double calcAdjustedDelta(float price, StockOption option);
	public double calcAdjustedGamma(float price, StockOption option);
}
