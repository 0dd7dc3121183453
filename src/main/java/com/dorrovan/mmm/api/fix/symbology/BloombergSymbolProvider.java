/*
 * Supplies the tradable's own getBloombergSymbol value as its symbol and pairs it with the
 * BLOOMBERG_CODE ID source.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.fix.QuickFixConstants;

import quickfix.field.IDSource;

public class BloombergSymbolProvider implements SymbolProvider {

	public String getSymbol(Tradable tradable) {
		return tradable.getBloombergSymbol();
	}

	public IDSource getSymbolSource() {
		return QuickFixConstants.BLOOMBERG_CODE;
	}
}
