/*
 * Mutable pair of per-strike position limits, a maximum long and a maximum short size; nothing
 * here checks their sign or how they relate.
 */
package com.dorrovan.mmm.model.markets.options;

public class StrikePositionRestriction {

	private int maxLong;
	private int maxShort;

	public StrikePositionRestriction(int maxLong, int maxShort) {
		this.maxLong = maxLong;
		this.maxShort = maxShort;
	}

	public int getMaxLong() {
		return maxLong;
	}

	public void setMaxLong(int maxLong) {
		this.maxLong = maxLong;
	}

	public int getMaxShort() {
		return maxShort;
	}

	public void setMaxShort(int maxShort) {
		this.maxShort = maxShort;
	}
}
