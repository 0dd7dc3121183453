/*
 * Maps numeric MEFF instrument status ids from the feed to enum constants, each carrying the
 * TradingPhase it reports through IDInstrumentStatus. A caller turns a raw id into a constant with
 * fromId and then reads getTradingPhase or getName.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.meff;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDMEFFInstrumentStatus implements IDInstrumentStatus {

	Close(TradingPhase.Closing),
	MarketClosed(TradingPhase.Closed),
	MarketHalt(TradingPhase.TradingBreak),
	PreOpening(TradingPhase.Open),
	NormalTradingIncludingAuction(TradingPhase.Normal),
	Unspecified(TradingPhase.TradingBreak),
	OpeningAuction(TradingPhase.Open),
	IntraDayAuction(TradingPhase.Auction),
	CalculationOfClosingPrices(TradingPhase.Closed),
	PostTrading(TradingPhase.Closed),
	;

	private TradingPhase tradingPhase;

	private IDMEFFInstrumentStatus(TradingPhase tradingPhase) {
		this.tradingPhase = tradingPhase;
	}

	@Override
	public TradingPhase getTradingPhase() {
		return tradingPhase;
	}

    @Override
    public String getName() {
        return name();
    }

	/**
	 * Looks the id up directly in the array, so an id in 0..149 with no constant returns null, and
	 * any other id throws ArrayIndexOutOfBoundsException.
	 */
	public static IDMEFFInstrumentStatus fromId(int id) {
        return phasesById[id];
    }

    private static IDMEFFInstrumentStatus[] phasesById = new IDMEFFInstrumentStatus[150];

    static {
        // Ids are set here by hand rather than stored on the constants, so a new constant needs
        // its own line here before fromId can return it.
        phasesById[3] = Close;
        phasesById[6] = MarketClosed;
        phasesById[10] = MarketHalt;
        phasesById[11] = OpeningAuction;

        phasesById[16] = PreOpening;
        phasesById[24] = NormalTradingIncludingAuction;
        phasesById[25] = Unspecified;
        phasesById[30] = IntraDayAuction;
        phasesById[42] = CalculationOfClosingPrices;
        phasesById[43] = PostTrading;
    }

}
