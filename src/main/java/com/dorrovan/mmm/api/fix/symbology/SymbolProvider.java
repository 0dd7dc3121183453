/*
 * Maps a tradable to a symbol string and names the IDSource that qualifies it.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.Tradable;

import quickfix.field.IDSource;

public interface SymbolProvider {

	public String getSymbol(Tradable tradable);

	public IDSource getSymbolSource();
}
