/*
 * Holds one bid or ask book change: side, update action code, amount, price, whether the price was
 * set, and the level. Every field is fixed at construction except oppositeAffected, which starts
 * false and can be set later.
 */
package com.dorrovan.mmm.api.nlx.marketdata;

import com.dalrolio.capital.model.enums.BidAsk;

/**
 * 
 * @deprecated OBSOLETE
 *
 */
@Deprecated
class NLXBidAskChangeData {
	public final BidAsk bidAsk;
	public final char updateAction;
	public final int entryAmount;
	public final float entryPrice;
	public final boolean priceSet;
	public final int priceLevel;
	public boolean oppositeAffected = false;
	
	public NLXBidAskChangeData(BidAsk bidAsk, char updateAction, int entryAmount, float entryPrice, boolean priceSet, int priceLevel){
		this.bidAsk = bidAsk;		
		this.updateAction = updateAction;
		this.entryAmount = entryAmount;
		this.entryPrice = entryPrice;
		this.priceSet = priceSet;
		this.priceLevel = priceLevel;
	}
}
