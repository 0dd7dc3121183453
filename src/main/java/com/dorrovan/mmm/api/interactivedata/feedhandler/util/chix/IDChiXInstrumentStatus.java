/*
 * Translates the numeric instrument-status codes of the ChiX feed into enum constants, each
 * carrying the TradingPhase the rest of the system acts on. fromId indexes a fixed array that the
 * static block fills once. getTradingPhase on the result gives the mapped phase, and getName gives
 * the constant's own identifier, so renaming a constant changes that name.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.chix;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDChiXInstrumentStatus implements IDInstrumentStatus {
	Closed(TradingPhase.Closed),
	NoReferencePrice(TradingPhase.Closed),
	Suspended(TradingPhase.TradingBreak),
	Trading(TradingPhase.Normal),
	VolatilityHalt(TradingPhase.VolatilityInteruption),
	OffBookReporting(TradingPhase.Closed); //Not sure how to handle this. Maybe only the trades would be handled and not new quotes.
	
	private static IDChiXInstrumentStatus[] phasesById = new IDChiXInstrumentStatus[150];
	
	static {
		phasesById[1] = IDChiXInstrumentStatus.Closed;
		phasesById[2] = IDChiXInstrumentStatus.NoReferencePrice;
		phasesById[3] = IDChiXInstrumentStatus.Suspended;
		phasesById[4] = IDChiXInstrumentStatus.Trading;
		phasesById[5] = IDChiXInstrumentStatus.VolatilityHalt;
		phasesById[7] = IDChiXInstrumentStatus.OffBookReporting;
	}
	
	private TradingPhase tradingPhase;
	
	IDChiXInstrumentStatus(TradingPhase tradingPhase){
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
	 * Returns null for unmapped codes such as 0 or 6; a negative code or one above 149 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static IDChiXInstrumentStatus fromId(int id){
		return phasesById[id];
	}
}
