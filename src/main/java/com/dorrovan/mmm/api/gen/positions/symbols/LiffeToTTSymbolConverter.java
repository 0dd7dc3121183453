/*
 * Drops the first character; an empty string throws StringIndexOutOfBoundsException.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

public class LiffeToTTSymbolConverter implements PositionServerSymbolConverter {

	@Override
	public String getMappedSymbol(String symbol) {
		return symbol.substring(1);
	}

}
