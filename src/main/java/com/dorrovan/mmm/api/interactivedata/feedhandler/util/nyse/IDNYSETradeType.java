/*
 * Lists NYSE trade types by feed id, each built with a useTrade flag, and indexes them by id in
 * tradeTypes when the class loads.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.nyse;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDNYSETradeType implements IDTradeType {
	/**
	 * The first eleven constants are built with useTrade true and the rest with false.
	 */
	OrdinaryTrade(0, true),
	AutomaticTrade(5, true),
	InternMarketSweepTrade(6, true),
	Rule127Trade(10, true),
	Rule155Trade(11, true),
	SoldLast(12, true),
	StockOptionTrade(22, true),
	CrossTrade(24, true),
	MarketCenterReopeningTrade(53, true),
	MarketCenterClosingTrade(54, true),
	ConsolidatedLastPrice(57, true),
	AveragePriceTrade(2, false),
	CashTrade(3, false),
	PriceViolationTrade(8, false),
	OddLotTrade(9, false),
	MarketCenterOfficialClose(13, false),
	NextDayTrade(14, false),
	MarketCenterOpeningTrade(15, false),
	PriorReferencePrice(16, false),
	MarketCenterOfficialOpen(17, false),
	Seller(18, false),
	ExtendedHoursTrade(20, false),
	preAndPostMarket(21, false),
	Sold(26, false),
	DerivativelyPriced(52, false),
	Reserved(55, false),
	Reserved2(56, false),
	;

	public final int id;
	public final boolean useTrade;

	@Override
	public boolean isUseTrade() {
		return true;
	}

	private IDNYSETradeType(int id, boolean useTrade) {
		this.id=id;
		this.useTrade=useTrade;
	}

	/**
	 * Keyed by id and filled from values() in the static block; an unlisted id such as 1 returns
	 * null, and duplicate ids would keep the later constant.
	 */
	public static Map<Integer, IDNYSETradeType> tradeTypes = new HashMap<Integer, IDNYSETradeType>();
	static {
		for (IDNYSETradeType tradeType: values()) {
			tradeTypes.put(tradeType.id, tradeType);
		}
	}

}
