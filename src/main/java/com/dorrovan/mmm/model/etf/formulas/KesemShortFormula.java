/*
 * Short product priced as (spotConst*interestConst - index)*multiplier/K. The inverse solves the
 * same line for the index, and the delta is fixed. Example: spot times interest of 2000, index
 * 1500, multiplier 1 and K 10 give 50, and taking 50 back gives 1500.
 */
package com.dorrovan.mmm.model.etf.formulas;

import java.util.Date;

public class KesemShortFormula extends AbstractEtfFairValueFormula {
	
	private float spotConst;
	private float interestConst;
	private float multiplier;
	private float K;
	private final float delta;
	

	public KesemShortFormula(float spotFactor, float interestConst, float multiplier, float K, float delta) {
		this.spotConst = spotFactor;
		this.interestConst = interestConst;
		this.multiplier = multiplier;
		this.K = K;
		this.delta = delta;
	}


	@Override
	public float calculateFVFromIndex(Date lastBusinessDay, float indexVal, float lastClosingIndexVal) {
		return (spotConst * interestConst - indexVal) * multiplier / K;
	}

	@Override
	public float calculateIndexFromFV(Date lastBusinessDay, float fairValue, float lastClosingIndexVal) {
		return spotConst * interestConst - fairValue * K / multiplier;
	}

	@Override
	public float calculateDelta(Date lastBusinessDay, float lastClosingIndexVal) {
		// Returned as stored, not negated, unlike mabatShort.
		return delta;
	}


}
