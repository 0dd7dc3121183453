/*
 * Maps numeric MICEX instrument status ids to enum constants that each carry a TradingPhase. Each
 * constant stores its own id, and the static block builds the fromId lookup array from values().
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.micex;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDMICEXInstrumentStatus implements IDInstrumentStatus {

	Halted(2, TradingPhase.TradingBreak),
	Open(17, TradingPhase.Normal),
	NotAvailableForTrading(18, TradingPhase.Closed),
	Unspecified(20, TradingPhase.Closed),
	PreTrading(21, TradingPhase.PreTrade),
	ClosingAuction(102, TradingPhase.Closing),
	ClosingPeriod(103, TradingPhase.Closing),
	DarkPoolAuction(106, TradingPhase.Auction),
	IntradayAuction(107, TradingPhase.Auction),
	OpeningAuction(118, TradingPhase.Open),
	TradingAtClosingAuctionPrice(120, TradingPhase.Auction),
	;

	private final int id;
	private TradingPhase tradingPhase;

	private IDMICEXInstrumentStatus(int id, TradingPhase tradingPhase) {
		this.id = id;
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
	 * Indexes the array directly: fromId(107) returns IntradayAuction, an unused slot such as 5
	 * returns null, and ids outside 0..149 throw ArrayIndexOutOfBoundsException.
	 */
	public static IDMICEXInstrumentStatus fromId(int id) {
        return phasesById[id];
    }

	private static IDMICEXInstrumentStatus[] phasesById;

	static {
		// The length 150 must stay above the largest id, now 120, or the loop below throws when
		// the class loads.
		phasesById = new IDMICEXInstrumentStatus[150];
		for (IDMICEXInstrumentStatus phase: values()) {
			phasesById[phase.id] = phase;
		}
	}

}
