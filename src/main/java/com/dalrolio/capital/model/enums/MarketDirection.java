/*
 * Market direction whose toString returns a Hebrew label; None prints as an empty string.
 */
package com.dalrolio.capital.model.enums;

public enum MarketDirection {
	Up		("עולה"),
	Down	("יורד"),
	UpAndDown("עולה ויורד"),
	None("");


	private String hebrewValue;

	MarketDirection(String name) {
		this.hebrewValue = name;
	}

	@Override
	public String toString() {
		return hebrewValue;
	}
}
