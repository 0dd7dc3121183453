/*
 * Side a trading manager works on, each mapped to an order direction: Ask to buy and Bid to sell.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import com.dalrolio.capital.model.enums.BuySell;

public enum TradingManagerType{
	Ask(BuySell.buy),
	Bid(BuySell.sell); 
	
	
	private final BuySell buySell;

	private TradingManagerType(BuySell buySell)  {
		this.buySell = buySell;
	}
	
	public BuySell toBuySell(){
		return this.buySell;
	}

}
