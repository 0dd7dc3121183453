/*
 * Prices leveraged monthly products from the previous close: the index move since
 * lastClosingIndexVal is doubled and applied to lastClosingFairValue, then scaled by the interest
 * constant and the fee coefficient. isLong picks the sign of the move, and calculateIndexFromFV
 * inverts the same expression. Example: fair value 100, T 1, M 0.99 and an index going from 1000
 * to 1010 give 100*1.02*0.99 = 100.98 long and 97.02 short.
 */
package com.dorrovan.mmm.model.etf.formulas;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AbstractMonthlyEtfFormula extends AbstractEtfFairValueFormula {
	private float managementFee;
	private Date issueDate;
	private float interestConst;
	private float lastClosingFairValue;
	private boolean isLong;
	
	public AbstractMonthlyEtfFormula(float managementFee, Date issueDate, float interestConst, float lastClosingFairValue, boolean isLong) {
		super();
		this.managementFee=managementFee;
		this.issueDate=issueDate;
		this.interestConst=interestConst;
		this.lastClosingFairValue=lastClosingFairValue;
		this.isLong=isLong;
	}

	@Override
	public float calculateFVFromIndex(Date lastBusinessDay, float indexVal, float lastClosingIndexVal) {
		final float indexDelta = calculateIndexDelta(indexVal, lastClosingIndexVal);
		final float M = calculateManagementFeeCoefficient(lastBusinessDay);
		return isLong?lastClosingFairValue*(1+2*indexDelta)*M*interestConst :lastClosingFairValue*(1-2*indexDelta)*M*interestConst;
	}

	@Override
	public float calculateIndexFromFV(Date lastBusinessDay, float fairValue, float lastClosingIndexVal) {
		final float M = calculateManagementFeeCoefficient(lastBusinessDay);
		// x is 1+2dI for long or 1-2dI for short, so the index is lastClose*(x+1)/2 or
		// lastClose*(3-x)/2. Taking 100.98 back gives x=1.02 and an index of 1010.
		float x = fairValue/(lastClosingFairValue*interestConst*M);
		float num = isLong?x+1: (3-x);
		return (num*lastClosingIndexVal)/2;
	}

	@Override
	public float calculateDelta(Date lastBusinessDay, float lastClosingIndexVal) {
		final float M = calculateManagementFeeCoefficient(lastBusinessDay);
		// Rate of change of the fair value per index point: 100*2*1*0.99/1000 = 0.198, negated for
		// short.
		final float delta = lastClosingFairValue*2*interestConst*M/lastClosingIndexVal;
		return isLong?delta:-delta ;
	}
	
	protected float calculateIndexDelta(float indexVal, float lastClosingIndexVal) {
		return (indexVal - lastClosingIndexVal) / lastClosingIndexVal;
	}

	// todo: support business day
	@Override
	public float calculateManagementFeeCoefficient(Date lastBusinessDay) {
		// Counts whole days since issue, truncated. The fee is a yearly percent, so 1% over 73
		// days gives 1-73*0.01/365 = 0.998, and a date before issue gives an M above 1.
		int daysDiff = (int)((lastBusinessDay.getTime() - issueDate.getTime()) / TimeUnit.DAYS.toMillis(1));
        return 1 - ((daysDiff*(managementFee/100))/365);

	}

}
