/*
 * Fixes the monthly formula to the long sign, passing T through as the interest constant.
 */
package com.dorrovan.mmm.model.etf.formulas;

import java.util.Date;

public class MonthlyLongEtfFormula extends AbstractMonthlyEtfFormula {

	public MonthlyLongEtfFormula(float managementFee, Date issueDate, float T, float lastClosingFairValue) {
		super(managementFee, issueDate, T, lastClosingFairValue, true);
	}

}
