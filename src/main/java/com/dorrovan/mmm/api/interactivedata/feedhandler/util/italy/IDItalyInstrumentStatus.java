/*
 * Maps the status codes of the Italian cash-market feed onto enum constants and their
 * TradingPhase. The codes are sparse rather than consecutive, so a 150-slot static array is filled
 * at class load with explicit code-to-constant assignments, and fromId reads it directly. Several
 * statuses share a phase: five of them map to TradingBreak, and PostClose and Closed both map to
 * Closed, so the phase alone cannot tell them apart.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.italy;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

//From the Interactive API
public enum IDItalyInstrumentStatus implements IDInstrumentStatus {
	Trading(TradingPhase.Normal),
	OpeningAuctionCall(TradingPhase.Open),
	PostClose(TradingPhase.Closed),
	Closed(TradingPhase.Closed),
	ClosingAuctionCall(TradingPhase.Closing),
	ReOpeningAuctionCall(TradingPhase.PreTrade), 
	OPAAuctionCall(TradingPhase.PreTrade),
	EndOfPostClose(TradingPhase.EndOfPostClose),
	PreTrading(TradingPhase.PreTrade),
	ClosingPricePublication(TradingPhase.ClosingPricePublication),
	Suspended(TradingPhase.TradingBreak),
	InactiveUnderlyingSuspended(TradingPhase.TradingBreak),
	Halted(TradingPhase.TradingBreak),
	ReopeningOrderDeletionPeriod(TradingPhase.TradingBreak),
	TradingStop(TradingPhase.TradingBreak);
	
    private static IDItalyInstrumentStatus[] phasesById= new IDItalyInstrumentStatus[150];
	
    private TradingPhase tradingPhase;
    
	public TradingPhase getTradingPhase() {
		return tradingPhase;
	}
    
	public String getName(){
		return name();
	}
	
    private IDItalyInstrumentStatus(TradingPhase tradingPhase) {
    	this.tradingPhase = tradingPhase;
    }

    static {
    	// Codes left out here, such as 6, 8–23 and 27–98, stay null. The order in which the
    	// constants are declared plays no part in the mapping.
    	phasesById[0] = Trading;
    	phasesById[1] = OpeningAuctionCall;
    	phasesById[2] = PostClose;
    	phasesById[3] = Closed;
    	phasesById[4] = ClosingAuctionCall;
    	phasesById[5] = ReOpeningAuctionCall;
    	phasesById[7] = OPAAuctionCall;
    	phasesById[24] = EndOfPostClose;
    	phasesById[25] = PreTrading;
    	phasesById[26] = ClosingPricePublication;
    	phasesById[99] = Suspended;
    	phasesById[100] = InactiveUnderlyingSuspended;
    	phasesById[108] = Halted;
    	phasesById[118] = ReopeningOrderDeletionPeriod;
    	phasesById[119] = TradingStop;
    }

    /**
     * An unassigned code such as 6 returns null. A code of 150 or more, or below 0, throws
     * ArrayIndexOutOfBoundsException instead of returning null.
     */
    public static IDItalyInstrumentStatus fromId(int id){
    	return phasesById[id];
    }
}
