/*
 * Base market provider defaulting to no bid/ask support and a reInitMarket that does nothing.
 */
package com.dalrolio.capital.model.entity;

public abstract class AbstractMarketProvider implements MarketProvider {
	@Override
	public boolean isBidAskProvider() {
		return false;
	}

	@Override
	public void reInitMarket() {
	}
}
