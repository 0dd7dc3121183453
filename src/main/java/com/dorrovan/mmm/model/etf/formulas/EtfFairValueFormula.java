package com.dorrovan.mmm.model.etf.formulas;

import java.util.Date;

/**
 * Conversions between an index value and an ETF fair value at a given business day, plus the slope
 * between them.
 */
public interface EtfFairValueFormula {
	
	float calculateFVFromIndex(Date lastBusinessDay, float indexVal, float lastClosingIndexVal);
    float calculateIndexFromFV(Date lastBusinessDay, float fairValue, float lastClosingIndexVal);
    float calculateDelta(Date lastBusinessDay, float lastClosingIndexVal);
    /**
     * The currency variants let a formula scale by an exchange rate; formulas without currency
     * ignore currencySpot.
     */
    float calculateFVFromIndexUsingCurrency(Date lastBusinessDay, float indexVal, float lastClosingIndexVal, float currencySpot);
	float calculateIndexFromFVUsingCurrency(Date lastBusinessDay, float fairValue, float lastClosingIndexVal, float currencySpot);
	/**
	 * for etfs with management fees
	 * todo: move it to an abstract class, not all etfs need it
	 */
	float calculateManagementFeeCoefficient(Date lastBusinessDay);

}
