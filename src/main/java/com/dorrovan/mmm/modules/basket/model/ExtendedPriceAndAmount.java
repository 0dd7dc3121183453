/*
 * Adds a buy/sell action, an optional set of contract trades and a certainty fraction to a
 * price-and-amount result. Every constructor ends in the five-argument one. contracts stays null
 * unless passed there, and certaintyPercent stays 1 unless the certainty constructor sets it.
 */
package com.dorrovan.mmm.modules.basket.model;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;
import com.dalrolio.capital.util.header.Header;

public class ExtendedPriceAndAmount extends PriceAndAmount {
	private Header<ContractTrade> contracts ;
	private BuySell action ;
	/** is the piece of the amount that is executed and is certain enough that they will be delivered to the calling component */
	private float certaintyPercent = 1f ;
	
	public ExtendedPriceAndAmount(PriceAndAmount priceAndAmount, int origAmount, BuySell action) {
		// Keeps the average and last prices of the given result but uses origAmount as the amount.
		this(priceAndAmount.getAveragePrice(), priceAndAmount.getLastPrice(), origAmount, action, null) ;
	}

	public ExtendedPriceAndAmount(float averagePrice, float lastPrice, int amount, BuySell action, Header<ContractTrade> contracts) {
		super(averagePrice, lastPrice, amount);
		this.action = action ;
		this.contracts = contracts ;
	}

	public ExtendedPriceAndAmount(float averagePrice, float lastPrice, int amount, BuySell action, float certaintyPercent) {
		this(averagePrice, lastPrice, amount, action, null) ;
		// Assigned after the delegated constructor runs, replacing the default of 1.
		this.certaintyPercent = certaintyPercent ;
	}

	public Header<ContractTrade> getContracts() {
		return contracts;
	}

	public float getCertaintyPercent() {
		return certaintyPercent;
	}

	public BuySell getAction() {
		return action;
	}

}
