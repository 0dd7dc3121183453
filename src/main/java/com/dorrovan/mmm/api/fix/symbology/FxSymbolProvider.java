/*
 * Formats foreign-exchange pairs as lead currency name, slash, base currency name, both from
 * getBloombergName; any other tradable gives null, and no ID source is given.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.entity.Tradable;

import quickfix.field.IDSource;

public class FxSymbolProvider implements SymbolProvider {

	@Override
	public String getSymbol(Tradable tradable) {

		if (tradable.isForex()) {
			FxPair fxPair = (FxPair) tradable;
			return fxPair.getLeadCurrency().getBloombergName() + "/" +
					fxPair.getBaseCurrency().getBloombergName();
		}
		return null;
	}

	@Override
	public IDSource getSymbolSource() {
		return null;
	}
}
