/*
 * Maps an Exchange enum value to a symbol string for that exchange.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.enums.Exchange;

public interface ExchangeSymbolProvider {

	public String getSymbol(Exchange exchange);
}
