/*
 * Fixed set of option strategies, each pairing a display name with the number of deals it is made
 * of, from 1 for None up to 4 for rolling.
 */
package com.dalrolio.capital.model.entity.manualdeals;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;

@Deprecated
public enum OptionDealStrategy implements BarakModel {
	Straddle("אוכף", 2), Butterfly("פרפר", 3), rolling("גלגול", 4), Strangle(
			"Strangle", 2), None("ללא", 1);

	@Display("אסטרטגיה")
	private String name;

	private int dealsNumber;

	private OptionDealStrategy(String name, int dNumber) {
		this.name = name;
		this.dealsNumber = dNumber;
	}

	public int getDealsNumber() {
		return dealsNumber;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the display name, so string conversion yields that label rather than the constant's
	 * name.
	 */
	@Override
	public String toString() {
		return getName();
	}

}
