/*
 * Immutable futures symbol plus monthIndexInSymbol; the decorator passes 4 for "BFQ" and 3 for
 * "TQ".
 */
package com.dorrovan.mmm.api.nfx.feedhandler.util.baseassets;

public class NFXFuturesExt {

	public final String symbol;
	public final int monthIndexInSymbol;

	public NFXFuturesExt(String symbol, int monthIndexInSymbol){
		this.symbol = symbol;
		this.monthIndexInSymbol = monthIndexInSymbol;
	}
}
