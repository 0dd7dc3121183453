/*
 * Default base for formulas whose currency variants ignore the spot rate and fall back to the
 * plain conversions, and whose fee coefficient is 0.
 */
package com.dorrovan.mmm.model.etf.formulas;

import java.util.Date;

public abstract class AbstractEtfFairValueFormula implements EtfFairValueFormula {

	@Override
	public float calculateIndexFromFVUsingCurrency(Date lastBusinessDay, float fairValue, float lastClosingIndexVal,
			float currencySpot) {
		return calculateIndexFromFV(lastBusinessDay, fairValue, lastClosingIndexVal);
	}
	
	@Override
	public float calculateFVFromIndexUsingCurrency(Date lastBusinessDay, float indexVal, float lastClosingIndexVal,
			float currencySpot) {
		return calculateFVFromIndex(lastBusinessDay, indexVal, lastClosingIndexVal);
	}

	@Override
	public float calculateManagementFeeCoefficient(Date lastBusinessDay) {
		// The maof, kesemShort and mabatShort formulas never call this, so the 0 never enters
		// their prices.
		return 0;
	}
}
