/*
 * Maps NASDAQ OMX market period codes from the feed to enum constants that carry both a
 * TradingPhase and a TradingStatus. fromId turns a raw code into a constant through an array built
 * from values() at class load. getTradingPhase serves the IDInstrumentStatus contract, while
 * getTradingStatus is an extra accessor kept on this enum alone.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.nasdaqomx;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDNasdaqOMXMarketPeriodCode implements IDInstrumentStatus {

	Closed(1, TradingPhase.Closed, TradingStatus.NotTraded),
	PreTrading(2, TradingPhase.PreTrade, TradingStatus.TradingBreakPreTrade),
	Trading(3, TradingPhase.Normal, TradingStatus.Traded),
	Terminating(4, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
	PostTrading(5, TradingPhase.Closed, TradingStatus.NotTraded),
	CallInteraction(7, TradingPhase.Closed, TradingStatus.NotTraded),
	ExtendedTrading(10, TradingPhase.Normal, TradingStatus.Traded),
	MidPriceAuction(11, TradingPhase.Auction, TradingStatus.Traded),
	OpeningAuction(12, TradingPhase.Open, TradingStatus.Traded),
	ClosingAuction(13, TradingPhase.Closing, TradingStatus.Traded),
	EndOfTrading(14, TradingPhase.Closing, TradingStatus.Traded),
	Statistics(15, TradingPhase.Closed, TradingStatus.NotTraded),
	OrdersCleared(16, TradingPhase.Closed, TradingStatus.NotTraded),
	ScheduledIntraDayAuction(17, TradingPhase.Auction, TradingStatus.Traded),
	;

	private final int code;
	private TradingPhase tradingPhase;
	private TradingStatus tradingStatus;

	private IDNasdaqOMXMarketPeriodCode(int code, TradingPhase tradingPhase, TradingStatus tradingStatus) {
		this.code = code;
		this.tradingPhase = tradingPhase;
		this.tradingStatus = tradingStatus;
	}

    @Override
    public String getName() {
        return name();
    }

    @Override
	public TradingPhase getTradingPhase() {
		return tradingPhase;
	}

	/**
	 * Codes 0..99 index the array directly, so unassigned codes such as 6 or 8 return null, and
	 * codes of 100 or more throw ArrayIndexOutOfBoundsException.
	 */
	public static IDNasdaqOMXMarketPeriodCode fromId(int id) {
        return phasesById[id];
    }

	private static IDNasdaqOMXMarketPeriodCode[] phasesById;

	static {
		// The length 100 must exceed the largest code, now 17, or the static loop fails when the
		// class loads.
		phasesById = new IDNasdaqOMXMarketPeriodCode[100];
		for (IDNasdaqOMXMarketPeriodCode phase: values()) {
			phasesById[phase.code] = phase;
		}
	}

	public TradingStatus getTradingStatus() {
		return tradingStatus;
	}

}
