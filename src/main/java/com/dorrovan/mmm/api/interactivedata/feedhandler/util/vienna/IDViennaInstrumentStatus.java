/*
 * Translates numeric instrument status ids into Vienna status constants, and each constant into a
 * TradingPhase. The ids are sparse, so the static block assigns each array slot by hand instead of
 * reading a field, and fromId indexes that array directly. Many statuses share a phase; for
 * example, ContinuousTrading, Open and Trading all report TradingPhase.Normal.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.vienna;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDViennaInstrumentStatus implements IDInstrumentStatus {
	Closed(TradingPhase.Closed),
	PreTrading(TradingPhase.PreTrade),
	ContinuousTrading(TradingPhase.Normal),
	Open(TradingPhase.Normal),
	OpeningAuction(TradingPhase.Open),
	IntraDayAuction(TradingPhase.Auction),
	ClosingAuction(TradingPhase.Closing),
	BetweenAuction(TradingPhase.Auction),
	VolatilityInterruption(TradingPhase.VolatilityInteruption),
	ExtendedVolatility(TradingPhase.Auction),
	CallPhaseOpeningAuction(TradingPhase.Open),
	PreOrderBookBalancingOpeningAuction(TradingPhase.Open),
	OrderBookBalancingOpeningAuction(TradingPhase.Open),
	CallPhaseIntraDayAuction(TradingPhase.Auction),
	PreOrderBookBalancingIntraDayAuction(TradingPhase.Auction),
	OrderBookBalancingIntraDayAuction(TradingPhase.Auction),
	CallPhaseClosingAuction(TradingPhase.Closing),
	PreOrderBookBalancingClosingAuction(TradingPhase.Closing),
	OrderBookBalancingClosingAuction(TradingPhase.Closing),
	NewInstrument(TradingPhase.Closed),
	DeletedInstrument(TradingPhase.Closed),
	XPreCallPhase(TradingPhase.Closed),
	XCallPhase(TradingPhase.Closed),
	PreTradeMass(TradingPhase.Closed),
	TradeMass(TradingPhase.Closed),
	PreOpening(TradingPhase.PreTrade),
	PostTradingFull(TradingPhase.Closed),
	PostTradingRestricted(TradingPhase.Closed),
	Trading(TradingPhase.Normal),
	MarketHalt(TradingPhase.TradingBreak),
	PostTrading(TradingPhase.Closed); 

	/**
	 * Sized 2000 so that the highest assigned id, 1028, fits, and every other slot stays null. A
	 * new status needs both a constant and a slot assignment below, or fromId never returns it.
	 */
	private static IDViennaInstrumentStatus[] phasesById = new IDViennaInstrumentStatus[2000];
	static {
		phasesById[1] = Closed;
		phasesById[2] = PreTrading;
		phasesById[6] = ContinuousTrading;
		phasesById[32] = Open;
		phasesById[1001] = OpeningAuction;
		phasesById[1002] = IntraDayAuction;
		phasesById[1003] = ClosingAuction;
		phasesById[1004] = BetweenAuction;
		phasesById[1006] = VolatilityInterruption;
		phasesById[1007] = ExtendedVolatility;
		phasesById[1008] = CallPhaseOpeningAuction;
		phasesById[1009] = PreOrderBookBalancingOpeningAuction;
		phasesById[1010] = OrderBookBalancingOpeningAuction;
		phasesById[1011] = CallPhaseIntraDayAuction;
		phasesById[1012] = PreOrderBookBalancingIntraDayAuction;
		phasesById[1013] = OrderBookBalancingIntraDayAuction;
		phasesById[1014] = CallPhaseClosingAuction;
		phasesById[1015] = PreOrderBookBalancingClosingAuction;
		phasesById[1016] = OrderBookBalancingClosingAuction;
		phasesById[1017] = NewInstrument;
		phasesById[1018] = DeletedInstrument;
		phasesById[1019] = XPreCallPhase;
		phasesById[1020] = XCallPhase;
		phasesById[1021] = PreTradeMass;
		phasesById[1022] = TradeMass;
		phasesById[1023] = PreOpening;
		phasesById[1024] = PostTradingFull;
		phasesById[1025] = PostTradingRestricted;
		phasesById[1026] = Trading;
		phasesById[1027] = MarketHalt;
		phasesById[1028] = PostTrading;
	}

	/**
	 * Set once by the constructor and returned unchanged by getTradingPhase.
	 */
	private TradingPhase tradingPhase;

	private IDViennaInstrumentStatus(TradingPhase tradingPhase) {
		this.tradingPhase = tradingPhase;
	}

	@Override
	public TradingPhase getTradingPhase() {
		return tradingPhase;
	}
	
	/**
	 * Returns the constant's declared name, such as PreOrderBookBalancingOpeningAuction, not its
	 * numeric id.
	 */
	public String getName() {
		return this.name();
	}

	/**
	 * For example, fromId(1027) gives MarketHalt, whose phase is TradingBreak. fromId(5) gives
	 * null because slot 5 is never set. Negative ids or ids of 2000 and up throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static IDViennaInstrumentStatus fromId(int value) {
		return phasesById[value];
	}
}
