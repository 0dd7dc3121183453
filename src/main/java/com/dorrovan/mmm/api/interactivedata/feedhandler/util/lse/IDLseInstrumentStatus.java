/*
 * Maps the LSE feed's instrument status codes onto enum constants and their TradingPhase. The
 * codes are sparse, ranging from 0 up to 125, so a 150-slot array is filled at class load with
 * explicit assignments, and fromId indexes it directly. Many statuses collapse into the same
 * phase: seven, including EndOfPostClose and ClosingPricePublication, map to Closed, and five,
 * including Pause, map to Auction.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.lse;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

//From the Interactive API
public enum IDLseInstrumentStatus implements IDInstrumentStatus {
	Inactive(TradingPhase.Closed),
	/**
	 * Active maps to BeforePreTrade while StartOfDay maps to PreTrade, so the two can still be
	 * told apart by phase.
	 */
	Active(TradingPhase.BeforePreTrade),
	Halted(TradingPhase.TradingBreak),
	RegularTrading(TradingPhase.Normal),
	Closed(TradingPhase.Closed),
	OpeningAuctionCall(TradingPhase.Open),
	PostClose(TradingPhase.Closed),
	StartOfDay(TradingPhase.PreTrade),
	Suspended(TradingPhase.TradingBreak),
	ClosingAuctionCall(TradingPhase.Closing),
	EndOfPostClose(TradingPhase.Closed),
	AESPAuctionCall(TradingPhase.Auction),
	ReOpeningAuctionCall(TradingPhase.Auction),
	Pause(TradingPhase.Auction),
	EDSPAuctionCall(TradingPhase.Auction),
	PeriodicAuctionCall(TradingPhase.Auction),
	EndOfTradeReporting(TradingPhase.Closed),
	ClosingPriceCrossing(TradingPhase.Closed),
	ClosingPricePublication(TradingPhase.Closed);
	
  private static IDLseInstrumentStatus[] phasesById= new IDLseInstrumentStatus[150];
	
  private TradingPhase tradingPhase;
  
	public TradingPhase getTradingPhase() {
		return tradingPhase;
	}
  
	public String getName(){
		return name();
	}
	
  private IDLseInstrumentStatus(TradingPhase tradingPhase) {
  	this.tradingPhase = tradingPhase;
  }
  
  static {
  	// Gaps such as 3–16 and 106–110 are never assigned and resolve to null.
  	phasesById[0] = Inactive;
  	phasesById[1] = Active;
  	phasesById[2] = Halted;
  	phasesById[17] = RegularTrading;
  	phasesById[18] = Closed;
  	phasesById[21] = OpeningAuctionCall;
  	phasesById[26] = PostClose;
  	phasesById[100] = StartOfDay;
  	phasesById[101] = Suspended;
  	phasesById[102] = ClosingAuctionCall;
  	phasesById[103] = EndOfPostClose;
  	phasesById[104] = AESPAuctionCall;
  	phasesById[105] = ReOpeningAuctionCall;
  	phasesById[111] = Pause;
  	phasesById[116] = EDSPAuctionCall;
  	phasesById[117] = PeriodicAuctionCall;
  	phasesById[119] = EndOfTradeReporting;
  	phasesById[120] = ClosingPriceCrossing;
  	phasesById[125] = ClosingPricePublication;
  }

  /**
   * Example: fromId(111) returns Pause with phase Auction, and fromId(110) returns null.
   * fromId(150) or a negative id throws ArrayIndexOutOfBoundsException.
   */
  public static IDLseInstrumentStatus fromId(int id){
  	return phasesById[id];
  }
}
