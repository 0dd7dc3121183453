/*
 * Prices as a*(I+b) and implements the interface directly, overriding the currency variants so
 * they convert through the spot rate. Example: a 0.01, b 10 and index 4000 give 40.1, and times
 * spot 3.5 that is 140.35.
 */
package com.dorrovan.mmm.model.etf.formulas;

import java.util.Date;

public class MiniSPFormula implements EtfFairValueFormula {

	private float a;
	private float b;
	private float delta;
	
	public MiniSPFormula(float a, float b, float delta) {
		super();
		this.a = a;
		this.b = b;
		this.delta = delta;
	}
	
	@Override
	public float calculateFVFromIndex(Date lastBusinessDay, float indexVal, float lastClosingIndexVal) {
		return a*(indexVal + b);
	}

	@Override
	public float calculateIndexFromFV(Date lastBusinessDay, float fairValue, float lastClosingIndexVal) {
		return fairValue/a - b;
	}

	@Override
	public float calculateDelta(Date lastBusinessDay, float lastClosingIndexVal) {
		return delta;
	}

	@Override
	public float calculateManagementFeeCoefficient(Date lastBusinessDay) {
		// Returns 0. No method in this class reads it.
		return 0;
	}

	@Override
	public float calculateFVFromIndexUsingCurrency(Date lastBusinessDay, float indexVal, float lastClosingIndexVal,
			float currencySpot) {
		return calculateFVFromIndex(lastBusinessDay, indexVal, lastClosingIndexVal) * currencySpot;
	}

	@Override
	public float calculateIndexFromFVUsingCurrency(Date lastBusinessDay, float fairValue, float lastClosingIndexVal,
			float currencySpot) {
		// Inverts the currency price: 140.35/(0.01*3.5) = 4010, and subtracting b gives 4000.
		return fairValue/(a*currencySpot) - b;
	}

}
