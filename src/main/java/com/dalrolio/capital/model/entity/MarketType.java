/*
 * The kinds of market a MarketProvider reports through getMarketType.
 */
package com.dalrolio.capital.model.entity;

public enum MarketType {
	Manual,
	OptionSynthetic,
	Future,
	Basket,
	Stock,
	Forex,
	Unknown
}
