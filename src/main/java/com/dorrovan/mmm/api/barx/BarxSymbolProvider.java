/*
 * Builds the Barx symbol for an FX pair by joining the lead and base currency names with "/", the
 * same form that BarxQuoteParser.generateCurrencyPair splits apart.
 */
package com.dorrovan.mmm.api.barx;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;

import quickfix.field.IDSource;

public class BarxSymbolProvider implements SymbolProvider {

	@Override
	public String getSymbol(Tradable tradable) {
		FxPair fxPair = (FxPair) tradable;

		return fxPair.getLeadCurrency().getBloombergName() + "/" + fxPair.getBaseCurrency().getBloombergName();			
	}

	@Override
	public IDSource getSymbolSource() {
		return null;
	}
}
