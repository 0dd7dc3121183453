/*
 * Carries the data for a fixdata message: a collection of symbols, a tradable type and a routing
 * key. MessageType.transformTOString flattens it into Symbol, instrumentType and routingKey
 * fields, and joins the symbols with "%%".
 */
package com.dorrovan.mmm.api.bloomberg.feedhandler.parsers;

import com.dalrolio.capital.model.enums.TradableType;

import java.util.Collection;

public class FixDataMessage {

	private final Collection<String> symbols;
	private TradableType tradableType;
	private final String routingKey;

	public FixDataMessage(Collection<String> symbols, String routingKey, TradableType tradableType) {
		this.symbols = symbols;
		this.routingKey = routingKey;
		this.tradableType = tradableType;
	}

	public Collection<String> getSymbols() {
		return symbols;
	}

	public TradableType getTradableType() {
		return tradableType;
	}

	public String getRoutingKey() {
		return routingKey;
	}
}
