/*
 * Kinds of per-price-level book change; mult is +1 for adds and -1 for removes.
 */
package com.dorrovan.mmm.api.gen.fh.listeners.raw;

public enum QuoteAction {
	Add(1), ChangeAdd(1), Remove(-1), ChangeRemove(-1);

	public final int mult;

	private QuoteAction(int mult) {
		this.mult = mult;
	}
}
