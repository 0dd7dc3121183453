/*
 * Holds an index message: the index symbol, routing key and base asset name, plus lists of related
 * option, future and stock symbols. MessageType.createIndexObject fills the three lists from map
 * entries whose keys start with O, F or S. Serialising this object writes only the symbol, routing
 * key and asset.
 */
package com.dorrovan.mmm.api.bloomberg.feedhandler.parsers;

import java.util.Collection;

public class IndexMessage {
	
	private final String symbol;
	private final String routingKey;
	private String baseAssetName;
	private final Collection<String> options;
	private final Collection<String> futures;
    private final Collection<String> stocks;
	
	public IndexMessage(String symbol, String routingKey, String baseAssetName, Collection<String> options, Collection<String> futures, Collection<String> stocks) {
		this.symbol = symbol;
		this.routingKey = routingKey;
		this.baseAssetName = baseAssetName;
		this.options = options;
		this.futures = futures;
		this.stocks = stocks;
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

	public Collection<String> getFutures() {
		return futures;
	}

    public Collection<String> getStocks() {
        return stocks;
    }

    public String getBaseAssetName() {
		return baseAssetName;
	}
}
