/*
 * Value key for a security definition request. The three strings are compared field by field, and
 * hashCode is built from the same three fields, so equal requests find the same entry in a
 * hash-based cache.
 */
package com.dorrovan.mmm.api.tt.model;

/**
 * A security definition request by symbol, security type and exchange; equal requests share one
 * cached result.
 */
public class TTFixDataRequest {
	public final String symbol;
	public final String tradableType;
	public final String exchange;

	public TTFixDataRequest(String symbol, String tradableType, String exchange) {
		this.symbol = symbol;
		this.tradableType = tradableType;
		this.exchange = exchange;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TTFixDataRequest that = (TTFixDataRequest) o;
		// Objects.equals counts two null fields as equal, so two requests that both lack an
		// exchange still match each other.
		return java.util.Objects.equals(symbol, that.symbol) && java.util.Objects.equals(tradableType, that.tradableType)
				&& java.util.Objects.equals(exchange, that.exchange);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(symbol, tradableType, exchange);
	}
}
