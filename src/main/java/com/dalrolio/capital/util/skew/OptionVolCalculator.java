/*
 * Strategy for giving an option's volatility from the option and a market value. The nested
 * default ignores the market value and returns the volatility stored on the option's strike, and a
 * shared static instance of it is exposed for callers.
 */
package com.dalrolio.capital.util.skew;

import com.dalrolio.capital.model.entity.StockOption;

public interface OptionVolCalculator {

	public static class DefaultOptionVolCalculator implements OptionVolCalculator {

		@Override
		public double getVol(StockOption option, float marketValue) {
			return option.getStrike().getVolatility();
		}
	}

	public static final DefaultOptionVolCalculator defaultOptionVolCalculator = new DefaultOptionVolCalculator();

	public double getVol(StockOption option, float marketValue);
}
