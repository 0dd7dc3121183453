/*
 * Kind of change on one side of the quotes; BidAskChange reads quote as a price change and amount
 * as an amount-only change.
 */
package com.dorrovan.mmm.api;

public enum QuotesChange {
	none, quote, amount, order;

	public boolean isNone() {
		return this.equals(QuotesChange.none);
	}

	public boolean isAmount() {
		return this.equals(QuotesChange.amount);
	}

	public boolean isQuote() {
		return this.equals(QuotesChange.quote);
	}

	public boolean isOrder() {
		return this.equals(QuotesChange.order);
	}
}
