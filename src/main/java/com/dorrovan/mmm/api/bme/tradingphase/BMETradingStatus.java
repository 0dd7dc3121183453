package com.dorrovan.mmm.api.bme.tradingphase;

import com.dalrolio.capital.model.enums.TradingPhase;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps BME numeric security trading status codes 17 to 21 to platform trading phases.
 */
public enum BMETradingStatus implements BMETradingPhaseIfc {
	ReadyToTrade(17,TradingPhase.Normal), 				//Open for trading (trading may be halted by a pause on the security of the trade report only phase in the trading of OTC instruments)
	UnavailableForTrade(18,TradingPhase.Closed), 					//ended (Market phase is closed, news-pending is done, summary is disseminated and system is ready for new start-up)
	/**
	 * A null phase means this status does not map to any platform phase, so callers of
	 * getTradingPhase must handle null.
	 */
	NotTradedInThisMarket(19,null), 					//Security shall be traded in another market
	UnknownOrInvalidState(20,null), 					//State can not be disclosed (used by Statistics and Reference data)
	PreOpen(21,TradingPhase.BeforePreTrade); 								//Trading session has not yet started but orders are being accepted from participants
	private static Map<Integer,BMETradingStatus> statusMap=new HashMap<Integer,BMETradingStatus>();
	private final int state;
	private final TradingPhase tradingPhase;

	static
	{
		for(BMETradingStatus ttMarketPhase:BMETradingStatus.values()){
			statusMap.put(ttMarketPhase.getState(),ttMarketPhase);			
		}
	}
	private BMETradingStatus(int state,TradingPhase tradingPhase)
	{
		this.state=state;
		this.tradingPhase=tradingPhase;
	}
	public int getState(){return state;}
	public TradingPhase getTradingPhase(){
		return tradingPhase;
	}

	/**
	 * Returns null for any code outside 17 to 21.
	 */
	public static BMETradingStatus getPhase(int state)
	{
		return statusMap.get(state);	
	}
}
