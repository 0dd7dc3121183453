/*
 * Uses the tradable's id unchanged as its symbol, with no ID source; it holds no state, so the
 * single static instance can be shared.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.Tradable;

import quickfix.field.IDSource;

public class InstrumentIdSymbolProvider implements SymbolProvider {

	public static final InstrumentIdSymbolProvider provider =
			new InstrumentIdSymbolProvider();

	public String getSymbol(Tradable tradable) {
		return tradable.getId();
	}

	public IDSource getSymbolSource() {
		return null;
	}
}
