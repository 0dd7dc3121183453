/*
 * Translates Euronext Liffe instrument status codes into enum constants carrying the TradingPhase
 * they stand for. fromId reads a 50-slot array filled in the static block, and the constants for
 * codes 0, 1, 2, 12 and 39 all report TradingPhase.Closed.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.euronext;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDEuronextLiffeInstrumentStatus implements IDInstrumentStatus {
	Unavailable(TradingPhase.Closed),//This is the same as a Closed state.
	Closed(TradingPhase.Closed),
	Initialization(TradingPhase.Closed),//Same as Closed state
	Open(TradingPhase.Normal),
	PreClose(TradingPhase.Closing),
	PreOpen(TradingPhase.PreTrade),
	RestrictedOpen(TradingPhase.Closed),//This corresponds to the trading in an instrument being stopped by market operations
	Expired(TradingPhase.Closed),
	PreExpiry(TradingPhase.Closing);
	
	/**
	 * Unlike the other status tables in this package, slot 0 is filled (Unavailable). Unmapped
	 * codes up to 49 return null from fromId, and codes of 50 or more throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static IDEuronextLiffeInstrumentStatus[] phasesById = new IDEuronextLiffeInstrumentStatus[50];
	
	static {
		phasesById[0] = IDEuronextLiffeInstrumentStatus.Unavailable;
		phasesById[1] = IDEuronextLiffeInstrumentStatus.Closed;
		phasesById[2] = IDEuronextLiffeInstrumentStatus.Initialization;
		phasesById[7] = IDEuronextLiffeInstrumentStatus.Open;
		phasesById[8] = IDEuronextLiffeInstrumentStatus.PreClose;
		phasesById[9] = IDEuronextLiffeInstrumentStatus.PreOpen;
		phasesById[12] = IDEuronextLiffeInstrumentStatus.RestrictedOpen;
		phasesById[39] = IDEuronextLiffeInstrumentStatus.Expired;
		phasesById[40] = IDEuronextLiffeInstrumentStatus.PreExpiry;
	}
	
	private TradingPhase tradingPhase;
	
	IDEuronextLiffeInstrumentStatus(TradingPhase tradingPhase){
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
	/**
	 * For example, fromId(40) returns PreExpiry, whose phase is Closing.
	 */
	public static IDEuronextLiffeInstrumentStatus fromId(int id){
		return phasesById[id];
	}
}
