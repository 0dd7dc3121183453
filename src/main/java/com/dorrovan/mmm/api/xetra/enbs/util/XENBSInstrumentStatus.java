/*
 * Maps numeric instrument status codes to constants, each optionally tied to a platform
 * TradingPhase. A static table indexed by code is filled once at class load, so translate turns a
 * code into its constant with a single array read. The codes are not contiguous: 33, 34 and 37
 * have no constant and translate to null.
 */
package com.dorrovan.mmm.api.xetra.enbs.util;

import com.dalrolio.capital.model.enums.TradingPhase;

public enum XENBSInstrumentStatus {
	Start					(  0, null),
	PreTrading				(  1, TradingPhase.BeforePreTrade),
	PreCall					(  2, null),
	CrossingPeriod			(  3, null),
	ClosingCrossingPeriod	(  4, null),

	OpeningAuctionCall		(  5, TradingPhase.PreTrade),
	IntraDayAuctionCall		(  6, TradingPhase.PreTrade),
	ClosingAuctionCall		(  7, TradingPhase.Closing),

	EndAuctionCall			(  8, null),
	AuctionCall				(  9, null),
	OpeningAuctionIPOCall	( 10, null),
	OpeningAuctionIPOFreeze	( 11, null),
	IntraDayAuctionIPOCall	( 12, null),
	IntraDayAuctionIPOFreeze( 13, null),
	IPO						( 14, null),

	QuoteDrivenIPOFreeze		( 15, null),
	OpeningAuctionPreOBBalancing( 16, null),
	IntraDayAuctionPreOBBalancing( 17, null),
	ClosingAuctionPreOBBalancing ( 18, null),
	EndOfDayAuctionPreOBBalancing( 19, null),
	PreOBBalancingOfQuoteDriverAuction( 20, null),

	OpeningAuctionOBBalancing	( 21, null),
	IntraDayAuctionOBBalancing	( 22, null),
	ClosingAuctionOBBalancing	( 23, null),
	EndOfDayAuctionOBBalancing	( 24, null),

	OBBalancing				( 25, null),
	ContinousTrading		( 26, TradingPhase.Normal),
	InBetweenAuctions		( 27, null),
	PostTrading				( 28, TradingPhase.Closed),
	EndOfTrading			( 29, null),

	Halt					( 30, null),
	Suspend					( 31, null),

	VolatilityInterruption	( 32, null),

	Add						( 35, null),
	Delete					( 36, null),

	CallUnfreeze			( 38, null),
	ContinousAuctionPreCall	( 39, null),
	ContinousAuctionCall	( 40, null),
	ContinousAuctionFreeze	( 41, null);


	/**
	 * Numeric code that translate looks up; it is also this constant's slot in mappings.
	 */
	public final int index;
	/**
	 * Matching platform phase, or null where no phase is assigned; e.g. ContinousTrading carries
	 * Normal.
	 */
	public final TradingPhase tradingPhase;

	XENBSInstrumentStatus(int index, TradingPhase tradingPhase) {
		 this.index = index;
		 this.tradingPhase = tradingPhase;
	}
	
	 /**
	  * Lookup table indexed by status code; size 50 covers the largest code, 41, so slots 42 to 49
	  * and the gaps stay null.
	  */
	 private static final XENBSInstrumentStatus[] mappings;
     static {
         mappings = new XENBSInstrumentStatus[50];
			for (int i = 0; i < mappings.length; i++) {
				mappings[i] = null;
			}

			// Each constant lands at its own index; two constants sharing an index would leave
			// only the later one, and an index of 50 or more would throw during class
			// initialisation.
			for(XENBSInstrumentStatus t : values())
				mappings[t.index] = t;
         
     }
     
     // Unknown or out-of-range indexes yield null
     public static XENBSInstrumentStatus translate(int index) {
     	try {
			return mappings[index];
		
     	} catch (Exception e) {
     		// A negative or too large index raises ArrayIndexOutOfBoundsException, caught here;
     		// e.g. translate(-1) and translate(60) both give null, and translate(33) gives null
     		// from an empty slot.
     		return null;
		}
     }

}
