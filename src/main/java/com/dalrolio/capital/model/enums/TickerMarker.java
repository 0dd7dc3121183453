/*
 * Lists the markers a ticker can carry, with predicates for three of them; Unknown is declared
 * first, so its ordinal is zero.
 */
package com.dalrolio.capital.model.enums;

public enum TickerMarker {


	Unknown,
	Outright,
	Implied,
	Strategy,
	OffScreen,
	Indicative,
	VolumeAdjustment,
	ReferencePrice;

	public boolean isOutright(){
		return Outright.equals(this);
	}

	public boolean isImplied(){
		return Implied.equals(this);
	}

	public boolean isIndicative(){
		return Indicative.equals(this);
	}

}
