/*
 * Long product priced as index*M*multiplier/K, where M is the fee coefficient for the given day.
 * The inverse divides the fair value by the same factors. Example: index 1000, M 0.998, multiplier
 * 1 and K 10 give 99.8.
 */
package com.dorrovan.mmm.model.etf.formulas;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LongEtfFormula extends AbstractEtfFairValueFormula {

	private float managementFee;
	private Date issueDate;
	private float K;
	private float multiplier;
	private final float delta;

	public LongEtfFormula(float managementFee, Date issueDate,  float K, float multiplier, float delta) {
		
		this.managementFee = managementFee;
		this.issueDate = issueDate;
		this.K = K;
		this.multiplier = multiplier;
		this.delta = delta;
		
	}

	@Override
	public float calculateFVFromIndex(Date lastBusinessDay, float indexVal, float lastClosingIndexVal) {
		float M = calculateManagementFeeCoefficient(lastBusinessDay);
		return indexVal * M * multiplier / K;
	}

	@Override
	public float calculateIndexFromFV(Date lastBusinessDay, float fairValue, float lastClosingIndexVal) {
		float M = calculateManagementFeeCoefficient(lastBusinessDay);
		return fairValue * K / (M * multiplier);
	}

	@Override
	public float calculateDelta(Date lastBusinessDay, float lastClosingIndexVal) {
		return delta;
	}
	
	// todo: support business day
	@Override
	public float calculateManagementFeeCoefficient(Date lastBusinessDay) {
		// Counts whole days, truncated. managementFee is a yearly percent, so 1 over 73 days gives
		// 0.998, and a date before issueDate makes M exceed 1.
		int daysDiff = (int)((lastBusinessDay.getTime() - issueDate.getTime()) / TimeUnit.DAYS.toMillis(1));
        return 1 - ((daysDiff*(managementFee/100))/365);

	}	
}
