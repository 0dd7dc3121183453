/*
 * Translates numeric instrument status ids into Warsaw status constants and their TradingPhase
 * values. The ids fall in two runs, 3 and 8 to 10, then 101 to 110, so the static block assigns
 * slots explicitly and fromId indexes the array directly.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.warsaw;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDWarsawInstrumentStatus implements IDInstrumentStatus {
	Closed(TradingPhase.Closed),
	Halted(TradingPhase.TradingBreak),
	Uncrossing(TradingPhase.Auction),
	Suspended(TradingPhase.TradingBreak),
	EarlyMonitoring(TradingPhase.BeforePreTrade),
	CoreCall(TradingPhase.Open),
	CoreAuction(TradingPhase.Open),
	CoreContinuous(TradingPhase.Normal),
	CoreTradingAtLast(TradingPhase.Open),
	CoreMonitoring(TradingPhase.TradingBreak),
	ClosingCall(TradingPhase.Closing),
	ClosingAuction(TradingPhase.Closing),
	LateTradingAtLast(TradingPhase.Closing),
	LateMonitoring(TradingPhase.Closed); 

	/**
	 * Size 150 covers the largest id, 110. Unassigned slots such as 4 or 100 stay null.
	 */
	private static IDWarsawInstrumentStatus[] phasesById = new IDWarsawInstrumentStatus[150];
	static {
		phasesById[3] = Closed;
		phasesById[8] = Halted;
		phasesById[9] = Uncrossing;
		phasesById[10] = Suspended;
		phasesById[101] = EarlyMonitoring;
		phasesById[102] = CoreCall;
		phasesById[103] = CoreAuction;
		phasesById[104] = CoreContinuous;
		phasesById[105] = CoreTradingAtLast;
		phasesById[106] = CoreMonitoring;
		phasesById[107] = ClosingCall;
		phasesById[108] = ClosingAuction;
		phasesById[109] = LateTradingAtLast;
		phasesById[110] = LateMonitoring;
	}

	private TradingPhase tradingPhase;

	private IDWarsawInstrumentStatus(TradingPhase tradingPhase) {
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
	 * For example, fromId(104) gives CoreContinuous with phase Normal. Ids below 0 or above 149
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static IDWarsawInstrumentStatus fromId(int value) {
		return phasesById[value];
	}
}
