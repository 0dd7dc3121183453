/*
 * The contract for objects that supply market price, spot, step and type data.
 */
package com.dalrolio.capital.model.entity;

public interface MarketProvider {
	float getMarketValue();
	float getSpot();
	boolean isBidAskProvider();

	void reInitMarket();
	float getMarketStep(float currentPrice);
	String getName();
	com.dalrolio.capital.model.entity.MarketType getMarketType();
}
