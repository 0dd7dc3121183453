/*
 * Mutable net quantity of one user in one tradable, built by adding signed trade amounts; equality
 * and hash cover both id and current net amount, so positions match only when totals agree.
 */
package com.dorrovan.mmm.api.gen.trades.model;

public class InDayPosition {
	public final String tradableId;
	/**
	 * Starts at zero and is changed in place while trades are summed.
	 */
	public int netAmount;
	
	public InDayPosition(String tradableId) {
		this.tradableId = tradableId;
		this.netAmount = 0;
	}

	public String toString() {
		return "tradableId='" + tradableId + '\'' +
		", netAmount=" + netAmount;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		InDayPosition that = (InDayPosition) o;
		
		if (netAmount != that.netAmount) return false;
		if (tradableId != null ? !tradableId.equals(that.tradableId) : that.tradableId != null) return false;
		
		return true;
	}

	public int hashCode() {
		int result = tradableId != null ? tradableId.hashCode() : 0;
		result = 31 * result + netAmount;
		return result;
	}
}
