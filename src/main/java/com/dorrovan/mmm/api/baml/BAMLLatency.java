/*
 * Immutable latency sample split into three parts: the trip to the exchange, the round trip at the
 * exchange, and the trip back from it.
 */
package com.dorrovan.mmm.api.baml;

public class BAMLLatency {
	public final double millisToExchange;
	public final double millisExchangeRoundTrip;
	public final double millisFromExchange;
	
	public BAMLLatency(double millisToExchange, double millisExchangeRoundTrip, double millisFromExchange) {
		super();
		this.millisToExchange = millisToExchange;
		this.millisExchangeRoundTrip = millisExchangeRoundTrip;
		this.millisFromExchange = millisFromExchange;
	}
	
}
