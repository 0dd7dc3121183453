/*
 * Names the numeric message type codes, 702 through 772, and exposes each code through getId; no
 * lookup from a code back to a constant is defined here.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums;

public enum LiffeMessageType {
	MarketUpdate(702),
	SettlementPrices(712),
	OutrightStandingData(722),
	StrategyStandingData(732),
	ProductAvailbility(741),
	MarketStatus(752),
	ValueAddParams(772);
	
	private LiffeMessageType(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	private int id;
}
