package com.dalrolio.capital.model.entity;

import java.io.Serializable;

/**
 * An extension attached to a Quotes object. setQuotesExt calls setParent as soon as it is set.
 */
public interface QuotesExt extends Serializable {

	void setParent(Quotes quotes);

	/**
	 * Is it ok to send a quote to the market
	 */
	boolean isSafeToHunt();
	
	/**
	 * Is our quote safe to stay in the market?
	 */
	boolean isSafeToQuote(float worstPrice);
	
	void updateBestSelfQuote(float price);
	
	/**
	 * That's the actual amount we can send to the market 
	 */
	int getNetAmount();

	public void addUsedAmount(int amount);
}
