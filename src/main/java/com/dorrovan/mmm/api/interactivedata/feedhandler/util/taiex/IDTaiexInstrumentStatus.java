/*
 * Maps the numeric instrument status ids 0 to 2 to constants, each tied to the TradingPhase that
 * getTradingPhase reports. fromId resolves an id through an array that is filled once at class
 * load from each constant's own id.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.taiex;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDTaiexInstrumentStatus implements IDInstrumentStatus {
	Normal(0, TradingPhase.Normal), 
	SuspendedOrPaused(1, TradingPhase.Closed), // suspended or paused
	Unlisted(2, TradingPhase.Closed);

	private static IDTaiexInstrumentStatus[] phasesById = new IDTaiexInstrumentStatus[10];
	static {
		for (IDTaiexInstrumentStatus value : IDTaiexInstrumentStatus.values()) {
			phasesById[value.value] = value;
		}
	}

	private final int value;
	private TradingPhase tradingPhase;

	private IDTaiexInstrumentStatus(int value, TradingPhase tradingPhase) {
		this.value = value;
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
	 * Ids 3 to 9 return null, while negative ids or ids of 10 and up throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static IDTaiexInstrumentStatus fromId(int value) {
		return phasesById[value];
	}
}
