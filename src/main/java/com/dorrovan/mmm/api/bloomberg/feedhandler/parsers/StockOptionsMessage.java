/*
 * Holds a stock-options message: the symbol, routing key, base asset name and option symbols.
 * MessageType.createStockOptionsObject fills the options from every map key left after the header,
 * symbol, routing key and asset fields are removed.
 */
package com.dorrovan.mmm.api.bloomberg.feedhandler.parsers;

import java.util.Collection;

public class StockOptionsMessage {
	
	private final String symbol;
	private final String routingKey;
	private final Collection<String> options;
	private String baseAssetName;
	
	public StockOptionsMessage(String symbol, String routingKey, Collection<String> options, String baseAssetName) {
		this.symbol = symbol;
		this.routingKey = routingKey;
		this.options = options;
		this.baseAssetName = baseAssetName;
	}

	public String getSymbol() {
		return symbol;
	}


	public String getRoutingKey() {
		return routingKey;
	}


	public Collection<String> getOptions() {
		return options;
	}


	public String getBaseAssetName() {
		return baseAssetName;
	}
}
