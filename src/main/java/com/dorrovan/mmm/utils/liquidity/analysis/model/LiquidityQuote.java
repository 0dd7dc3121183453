package com.dorrovan.mmm.utils.liquidity.analysis.model;

/**
 * A quote in a liquidity layer, either a live order or a market-sourced quantity; toString gives
 * "amount @ price".
 */
public abstract class LiquidityQuote {
	public int locationInLayerWhenQuoteWasPlaced = 0;
	public int originalAmount = 0;  //if amount changed then it has an original amount i keep some record of it..

	public abstract boolean isOrder();
	public abstract int getAmount();
	public abstract float getPrice();
	
	public String toString() { 
		return this.getAmount() + " @ " + this.getPrice(); 
	}
}
