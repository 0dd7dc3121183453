/*
 * Three-way instrument category with one predicate per constant, each an identity check.
 */
package com.dalrolio.capital.model.enums;

public enum InstrumentClassification {
	Tradable,
	NonTradable,
	Cash;

	public boolean isTradable(){
		return this == Tradable;
	}

	public boolean isNonTradable(){
		return this == NonTradable;
	}

	public boolean isCash(){
		return this == Cash;
	}

}
