/*
 * Short product whose fair value is K minus the index, so K 3000 and index 1000 give 2000. The
 * inverse is the same subtraction.
 */
package com.dorrovan.mmm.model.etf.formulas;

import java.util.Date;

public class MabatShortFormula extends AbstractEtfFairValueFormula {

	private float K;
	private final Float delta;
	
	public MabatShortFormula(float K, Float delta) {
		super();
		this.K = K;
		this.delta = delta;
	}

	@Override
	public float calculateFVFromIndex(Date lastBusinessDay, float indexVal, float lastClosingIndexVal) {
		return K - indexVal;
	}

	@Override
	public float calculateIndexFromFV(Date lastBusinessDay, float fairValue, float lastClosingIndexVal) {
		return K - fairValue;
	}

	@Override
	public float calculateDelta(Date lastBusinessDay, float lastClosingIndexVal) {
		// Negated, so a stored 1 reports -1.
		return -delta;
	}
}
