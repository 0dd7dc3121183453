/*
 * Prepends 8, which LiffeToTTSymbolConverter removes again by dropping the first character.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

public class TTToLiffeSymbolConverter implements PositionServerSymbolConverter {

	@Override
	public String getMappedSymbol(String symbol) {
		return "8" + symbol;
	}

}
