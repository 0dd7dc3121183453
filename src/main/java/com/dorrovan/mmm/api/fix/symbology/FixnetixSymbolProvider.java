/*
 * Returns the same fixed symbol, FDAX, for every tradable, ignoring its argument, and reports no
 * ID source.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.Tradable;

import quickfix.field.IDSource;

public class FixnetixSymbolProvider implements SymbolProvider {

	@Override
	public String getSymbol(Tradable tradable) {
		return "FDAX";
	}

	@Override
	public IDSource getSymbolSource() {
		return null;
	}
}
