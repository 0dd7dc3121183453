/*
 * Lists the indexation bases of a bond, each with a lowercase name used by toString and a numeric
 * index from 1 to 8.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.entity.PositionPart;

public enum BondIndexType implements PositionPart {

	cpi("cpi", 1), usd("usd", 2), euro("euro", 3), strlng("strlng", 4), jpy("jpy", 5), nok("nok", 6), aud("aud", 7), nominal("nominal", 8);

	private String theName;
	private int index;

	private BondIndexType(String name, int index) {

		theName = name;

		this.index = index;
	}

	@Override
	public String toString() {

		return theName;
	}

	public boolean isIndex() {

		// Every constant except nominal counts as indexed.
		return !equals(nominal);
	}

	public int getIndex() {

		return index;
	}

	public static BondIndexType fromString(String s) {

		// Case-insensitive match on the constant name, so "CPI" gives cpi; no match or null gives
		// null.
		for (BondIndexType b : values())
			if (b.name().equalsIgnoreCase(s))
				return b;

		return null;
	}

	public String getTheName() {

		return theName;
	}

	public static BondIndexType fromSivronTypeId(int sivronTypeId) {
		return null;
	}
}
