/*
 * Translates the numeric instrument status codes of the Italian derivatives feed into enum
 * constants, each carrying the TradingPhase it maps to. A static array is filled once at class
 * load and indexed directly by the code, so fromId is a constant-time lookup.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.italy;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

//From the Interactive API
public enum IDItalyInstrumentDerivativesStatus implements IDInstrumentStatus {
	Closed(TradingPhase.Closed),
	Trading(TradingPhase.Normal),
	Opening(TradingPhase.Open),
	PreOpen(TradingPhase.PreTrade), 
	Forbidden(TradingPhase.TradingBreak),
	Suspended(TradingPhase.TradingBreak),
	Reserved(TradingPhase.Auction),
	SurveillanceIntervention(TradingPhase.Birurim),
	StartOfDayIntervention(TradingPhase.PreTrade),
	Halted(TradingPhase.TradingBreak),
	Frozen(TradingPhase.TradingBreak);
	
    /**
     * Indexed by feed code; only slots 0 to 10 are filled, so any other code from 11 to 149
     * resolves to null.
     */
    private static IDItalyInstrumentDerivativesStatus[] phasesById= new IDItalyInstrumentDerivativesStatus[150];
	
    private TradingPhase tradingPhase;
    
	public TradingPhase getTradingPhase() {
		return tradingPhase;
	}
    
	public String getName(){
		return name();
	}
	
    private IDItalyInstrumentDerivativesStatus(TradingPhase tradingPhase) {
    	this.tradingPhase = tradingPhase;
    }
    
    static {
    	phasesById[0] = Closed;
    	phasesById[1] = Trading;
    	phasesById[2] = Opening;
    	phasesById[3] = PreOpen;
    	phasesById[4] = Forbidden;
    	phasesById[5] = Suspended;
    	phasesById[6] = Reserved;
    	phasesById[7] = SurveillanceIntervention;
    	phasesById[8] = StartOfDayIntervention;
    	phasesById[9] = Halted;
    	phasesById[10] = Frozen;
    }

    /**
     * Example: fromId(7) returns SurveillanceIntervention with phase Birurim, and fromId(42)
     * returns null. fromId(150) or a negative id throws ArrayIndexOutOfBoundsException.
     */
    public static IDItalyInstrumentDerivativesStatus fromId(int id){
    	return phasesById[id];
    }
}
