package com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDEurexInstrumentStatus implements IDInstrumentStatus {
	PreTrading(TradingPhase.PreTrade),//This is when the product trading is about to begin.
	Trading(TradingPhase.Normal),
	Closing(TradingPhase.Closing),//This is when the product is about to be closed.
	PostTrading(TradingPhase.Closed),//When the product is not actively traded.
	Closed(TradingPhase.Closed),
	ProductHalted(TradingPhase.TradingBreak);
	
	/**
	 * Indexed by the numeric status id from the feed. Ids 0, 2 and 8 to 149 stay null.
	 */
	private static IDEurexInstrumentStatus[] phasesById = new IDEurexInstrumentStatus[150];
	
	static {
		phasesById[1] = IDEurexInstrumentStatus.PreTrading;
		phasesById[3] = IDEurexInstrumentStatus.Trading;
		phasesById[4] = IDEurexInstrumentStatus.Closing;
		phasesById[5] = IDEurexInstrumentStatus.PostTrading;
		phasesById[6] = IDEurexInstrumentStatus.Closed;
		phasesById[7] = IDEurexInstrumentStatus.ProductHalted;
	}
	
	private TradingPhase tradingPhase;
	
	IDEurexInstrumentStatus(TradingPhase tradingPhase){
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
	 * Returns null for an unmapped id below 150. A negative id or one of 150 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static IDEurexInstrumentStatus fromId(int id){
		return phasesById[id];
	}
}
