/*
 * Translates an Exchange into a code from an immutable map built once per instance: CME and
 * CME_Europe share XCME, Eurex maps to XEUR, and any other exchange returns null.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.enums.Exchange;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class JPMorganExchangeSymbolProvider implements ExchangeSymbolProvider {

	private final Map<Exchange, String> exchanges;

	public JPMorganExchangeSymbolProvider() {
		// ImmutableMap.Builder rejects duplicate keys at build(), so each Exchange may be put only
		// once.
		ImmutableMap.Builder<Exchange, String> builder = ImmutableMap.builder();
		builder.put(Exchange.CME, "XCME");
		builder.put(Exchange.CME_Europe, "XCME");
		builder.put(Exchange.Eurex, "XEUR");
		exchanges = builder.build();
	}

	@Override
	public String getSymbol(Exchange exchange) {
		return exchanges.get(exchange);
	}
}
