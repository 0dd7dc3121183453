/*
 * Immutable holder for the options symbol of a feed extension.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.util.baseassets;

public class NFXOptionsExt {

	public final String symbol;

	public NFXOptionsExt(String symbol) {
		this.symbol = symbol;
	}

}
