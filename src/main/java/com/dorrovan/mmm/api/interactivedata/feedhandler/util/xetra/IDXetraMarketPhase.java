/*
 * Translates numeric Xetra market phase ids into constants and their TradingPhase values. Unlike
 * the hand-filled tables, the static block fills the lookup array from each constant's id, so
 * adding a phase only needs the constructor argument. fromId then indexes the array directly.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.xetra;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDXetraMarketPhase implements IDInstrumentStatus {
	otcOrMarketTrading(0, TradingPhase.Normal), // unknown what exactly "OTC or market trading" means, ie how it
												// affects order matching
	auction(1, TradingPhase.Auction), // different auction algorithm than "Opening Auction"?
	betweenAuction(2, TradingPhase.Auction),
	continuousTrading(3, TradingPhase.Normal),
	delete(4, TradingPhase.Closed), // deleted, halted, suspended?
	endOfDayAuction(5, TradingPhase.Closing),
	closing(6, TradingPhase.Closing),
	endOfTrading(7, TradingPhase.Closed),
	tradingHalted(10, TradingPhase.TradingBreak),
	preTrading(11, TradingPhase.PreTrade),
	callUnfreeze(12, TradingPhase.TradingBreak),
	auctionFreeze(15, TradingPhase.Auction), // unknown how "auction freeze" is different from "auction"
	drivenIPOFreeze(16, TradingPhase.TradingBreak),
	openingAuction(17, TradingPhase.Open),
	PostTrading(20, TradingPhase.Closed),
	PreOrderBookBalancing(21, TradingPhase.PreTrade),
	PreCall(22, TradingPhase.PreTrade),
	TradingSuspended(23, TradingPhase.TradingBreak),
	Start(24, TradingPhase.PreTrade),
	Add(25, TradingPhase.PreTrade),
	volatilityInteruption(26, TradingPhase.VolatilityInteruption),
	ClosingPeriod(30, TradingPhase.Closing),
	BeginningOfBCAuction(31, TradingPhase.Auction),
	EndOfBCAuction(32, TradingPhase.Auction)
	;

	/**
	 * Ids run from 0 to 32 with gaps such as 8, 9, 13 and 27 to 29, and those slots stay null. A
	 * constant with an id of 150 or more would make class loading fail in this loop.
	 */
	private static IDXetraMarketPhase[] phasesById = new IDXetraMarketPhase[150];
	static {
		for (IDXetraMarketPhase value : IDXetraMarketPhase.values()) {
			phasesById[value.id] = value;
		}
	}

	private final int id;
	private TradingPhase tradingPhase;

	private IDXetraMarketPhase(int id, TradingPhase tradingPhase) {
		this.id = id;
		this.tradingPhase = tradingPhase;
	}

	@Override
	public TradingPhase getTradingPhase() {
		return tradingPhase;
	}
	
	public String getName() {
		return this.name();
	}

	/**
	 * For example, fromId(26) gives volatilityInteruption with phase VolatilityInteruption, and
	 * fromId(8) gives null.
	 */
	public static IDXetraMarketPhase fromId(int id) {
		return phasesById[id];
	}
}
