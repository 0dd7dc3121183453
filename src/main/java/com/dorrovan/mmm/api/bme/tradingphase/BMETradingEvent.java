package com.dorrovan.mmm.api.bme.tradingphase;

import com.dalrolio.capital.model.enums.TradingPhase;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps BME trading event codes, given as strings "100" to "103", to platform trading phases.
 */
public enum BMETradingEvent implements BMETradingPhaseIfc {
	ManualAuction("100",TradingPhase.Auction), 								//Start of the auction for new security (Manual Auction)
	OpeningAuctionExtended("101",TradingPhase.Open), 						//End of the Opening auction (at the specified time) 
	ClosingAuctionExtended("102",TradingPhase.Closing), 					//Start of a Closing Auction
	VolatilityAuction("103",TradingPhase.VolatilityInteruption); 			//Start of a Volatility Auction 
	
	/**
	 * Filled once when the class loads; a duplicate code would keep only the last constant.
	 */
	private static Map<String,BMETradingEvent> tradeEventMap=new HashMap<String,BMETradingEvent>();
	private final String state;
	private final TradingPhase tradingPhase;
	static
	{
		for(BMETradingEvent tradingEvent:BMETradingEvent.values()){
			tradeEventMap.put(tradingEvent.getState(),tradingEvent);			
		}
	}
	private BMETradingEvent(String state, TradingPhase tradingPhase)
	{
		this.state=state;
		this.tradingPhase=tradingPhase;
	}
	public String getState(){return state;}
	public TradingPhase getTradingPhase(){
		return tradingPhase;
	}
	/**
	 * Returns null for any code that is not listed, and also for null.
	 */
	public static BMETradingEvent getPhase(String state)
	{
		return tradeEventMap.get(state);	
	}
}
