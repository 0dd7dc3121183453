/*
 * Translates Euronext equity status codes into enum constants, each carrying the TradingPhase used
 * elsewhere. fromId reads a 250-slot array filled in the static block, where codes 1 and 10 and
 * the block from 201 to 211 are mapped. getTradingPhase on the result gives the phase, so
 * fromId(205) yields ClosingCall with TradingPhase.Closing.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.euronext;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDEuronextEquityInstrumentStatus implements IDInstrumentStatus {
	Auction(TradingPhase.Auction),
	Halted(TradingPhase.TradingBreak),
	EarlyMonitoring(TradingPhase.Closed),
	/**
	 * CoreCall and CoreAuction both report TradingPhase.Open, while the early, core and late
	 * monitoring states and TradingAtLast all report Closed.
	 */
	CoreCall(TradingPhase.Open),
	CoreAuction(TradingPhase.Open),
	CoreContinuous(TradingPhase.Normal),
	ClosingCall(TradingPhase.Closing),
	ClosingAuction(TradingPhase.Closing),
	TradingAtLast(TradingPhase.Closed),
	CoreMonitoring(TradingPhase.Closed),
	LateMonitoring(TradingPhase.Closed),
	Closed(TradingPhase.Closed);
	
	/**
	 * Size 250 covers the highest code, 211. Any code from 0 to 249 without a mapping returns
	 * null, and codes outside that range throw ArrayIndexOutOfBoundsException.
	 */
	private static IDEuronextEquityInstrumentStatus[] phasesById = new IDEuronextEquityInstrumentStatus[250];
	
	static {
		phasesById[1] = IDEuronextEquityInstrumentStatus.Auction;
		phasesById[10] = IDEuronextEquityInstrumentStatus.Halted;
		phasesById[201] = IDEuronextEquityInstrumentStatus.EarlyMonitoring;
		phasesById[202] = IDEuronextEquityInstrumentStatus.CoreCall;
		phasesById[203] = IDEuronextEquityInstrumentStatus.CoreAuction;
		phasesById[204] = IDEuronextEquityInstrumentStatus.CoreContinuous;
		phasesById[205] = IDEuronextEquityInstrumentStatus.ClosingCall;
		phasesById[206] = IDEuronextEquityInstrumentStatus.ClosingAuction;
		phasesById[207] = IDEuronextEquityInstrumentStatus.TradingAtLast;
		phasesById[208] = IDEuronextEquityInstrumentStatus.CoreMonitoring;
		phasesById[209] = IDEuronextEquityInstrumentStatus.LateMonitoring;
		// Codes 10 and 210 both resolve to Halted, so the two feed codes cannot be told apart
		// after lookup.
		phasesById[210] = IDEuronextEquityInstrumentStatus.Halted;
		phasesById[211] = IDEuronextEquityInstrumentStatus.Closed;
	}
	
	private TradingPhase tradingPhase;
	
	IDEuronextEquityInstrumentStatus(TradingPhase tradingPhase){
		this.tradingPhase = tradingPhase;
	}

	@Override
	public TradingPhase getTradingPhase() {
		return this.tradingPhase;
	}

	@Override
	public String getName() {
		return name();
	}
	public static IDEuronextEquityInstrumentStatus fromId(int id){
		return phasesById[id];
	}
}
