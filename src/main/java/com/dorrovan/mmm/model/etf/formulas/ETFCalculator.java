/*
 * Static entry point that builds a formula object from EtfSettings and asks it for a fair value or
 * a delta. Every getETFFairValue and getETFDelta call creates a new formula from the settings as
 * they are at that moment, so setter changes take effect on the next call. Overloads without a
 * date use the current time.
 */
package com.dorrovan.mmm.model.etf.formulas;

import com.dorrovan.mmm.model.etf.EtfSettings;

import java.util.Date;

public class ETFCalculator {

	/**
	 * Reads only the formula choice and the numeric constants. The numbers are unboxed into the
	 * formula's float fields, so a formula already built does not follow later setter calls.
	 */
	public static EtfFairValueFormula createFormula(EtfSettings etfSettings) {
		return createFormula(etfSettings.getFairValueFormula(), etfSettings.getManagementFee(), etfSettings.getIssueDate(), etfSettings.getK(),
				etfSettings.getMultiplier(), etfSettings.getSpotConst(), etfSettings.getInterestConst(), etfSettings.getLastClosingFairValue(),etfSettings.getA(),etfSettings.getB(),
				etfSettings.getDelta());
	}

	public static EtfFairValueFormula createFormula(EtfFairValueFormulaEnum formulaEnum, Float managementFee, Date issueDate, Float K,
				Float multiplier, Float spotFactor,Float interestConst, Float lastClosingFairValue, Float A, Float B, Float delta) {
		// A null formula choice returns null rather than a formula. Each case passes its
		// constructor only the settings that formula uses; for example, minisp gets A, B and
		// delta.
		if (formulaEnum!=null) {
			switch (formulaEnum) {
				case maof:
					return new MaofFormula(A, B, delta);
				case minisp:
					return new MiniSPFormula(A, B, delta);
				case longEtf:
					return new LongEtfFormula(managementFee, issueDate, K, multiplier, delta);
				case kesemShort:
					return new KesemShortFormula(spotFactor, interestConst, multiplier, K, delta);
				case mabatShort:
					return new MabatShortFormula(K, delta);
				case monthlyLongEtf:
					return new MonthlyLongEtfFormula(managementFee, issueDate, interestConst, lastClosingFairValue);
				case monthlyShortEtf:
					return new MonthlyShortEtfFormula(managementFee, issueDate, interestConst, lastClosingFairValue);
				default:
					break;
			}
		}
		return null;
	}
	
	public static float getETFFairValue(EtfSettings settings, float indexVal) {
		// new Date() is the current instant, so fee-based formulas count days up to now.
		return getETFFairValue(settings,indexVal,new Date());
	}

	public static float getETFFairValue(EtfSettings settings, float indexVal, Date lastBusinessDay) {
		// No last closing index here (0): for formulas that don't use it; the monthly formulas
		// are priced through the overload below, which takes the index's last close.
		return getETFFairValue(settings,indexVal,lastBusinessDay,0f);
	}

	public static float getETFFairValue(EtfSettings settings, float indexVal, Date lastBusinessDay, float lastClosingIndexVal) {
		return createFormula(settings).calculateFVFromIndex(lastBusinessDay,indexVal,lastClosingIndexVal);
	}

	public static float getETFDelta(EtfSettings settings) {
		return getETFDelta(settings,new Date());
	}
	
	public static float getETFDelta(EtfSettings settings, Date lastBusinessDay) {
		// No last closing index here (0) either: the monthly formulas take the overload below.
		return getETFDelta(settings,lastBusinessDay,0f);
	}

	public static float getETFDelta(EtfSettings settings, Date lastBusinessDay, float lastClosingIndexVal) {
		return createFormula(settings).calculateDelta(lastBusinessDay,lastClosingIndexVal);
	}

}
