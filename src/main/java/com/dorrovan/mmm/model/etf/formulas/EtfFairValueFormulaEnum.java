/*
 * Lists the formula choices, each carrying its formula as text. toString returns that text, so
 * printing shows the formula, while valueOf still expects the constant name.
 */
package com.dorrovan.mmm.model.etf.formulas;

public enum EtfFairValueFormulaEnum {
	maof("a*I + b"),
	minisp("(I + b) * a"),
	longEtf("(I * M * Multiplier) / K"),
	kesemShort("(S * T - I) * Multiplier / K"),
	mabatShort("K-I"),
	monthlyLongEtf("fv' * (1 + 2 * dI) * T * M"),
	monthlyShortEtf("fv' * (1 - 2 * dI) * T * M");


	private String desc;

	EtfFairValueFormulaEnum(String desc) {
		this.desc = desc;
	}
	public String getDesc() {
		return desc;
	}
	
	@Override
	public String toString() {
		return desc;
	}
}
