/*
 * Maps one symbol form to another; most implementations here return null when unmatched.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

public interface PositionServerSymbolConverter {

	public String getMappedSymbol(String positionServerSymbol);
	
}
