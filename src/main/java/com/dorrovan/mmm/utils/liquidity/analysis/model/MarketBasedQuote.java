/*
 * Quote built from market feed data rather than from an order: isOrder is always false, and amount
 * stays changeable through setAmount while quoteAction and price are fixed at construction.
 */
package com.dorrovan.mmm.utils.liquidity.analysis.model;

import com.dorrovan.mmm.api.gen.fh.listeners.raw.QuoteAction;

public class MarketBasedQuote extends LiquidityQuote {
	public final QuoteAction quoteAction;
	public int amount;
	public final float price;

	public MarketBasedQuote(QuoteAction quoteAction, int amount, float price) {
		this.quoteAction = quoteAction;
		this.amount = amount;
		this.price = price;
	}

	public boolean isOrder() {
		return false;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public float getPrice() {
		return this.price;
	}
}
