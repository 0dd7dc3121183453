/*
 * Fixes the monthly formula to the short sign, so a rising index lowers the fair value.
 */
package com.dorrovan.mmm.model.etf.formulas;

import java.util.Date;

public class MonthlyShortEtfFormula extends AbstractMonthlyEtfFormula {

	public MonthlyShortEtfFormula(float managementFee, Date issueDate, float T, float lastClosingFairValue) {
		super(managementFee, issueDate, T, lastClosingFairValue, false);
	}

}
