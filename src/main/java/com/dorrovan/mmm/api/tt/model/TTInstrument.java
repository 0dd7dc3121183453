package com.dorrovan.mmm.api.tt.model;

/**
 * One TT instrument as named in market data and security status requests; equal when security id,
 * exchange and symbol are equal, so it keys subscription maps.
 */
public class TTInstrument {
	public final String id;
	public final String exchange;
	public final String symbol;

	public TTInstrument(String id, String exchange, String symbol) {
		this.id = id;
		this.exchange = exchange;
		this.symbol = symbol;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TTInstrument that = (TTInstrument) o;
		// All three fields must match; a null field matches only null.
		return java.util.Objects.equals(id, that.id) && java.util.Objects.equals(exchange, that.exchange)
				&& java.util.Objects.equals(symbol, that.symbol);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal instruments hash alike as map keys.
		return java.util.Objects.hash(id, exchange, symbol);
	}
}
