/*
 * Linear pricing a*I+b, with inverse (FV-b)/a and a fixed delta. Example: a 0.1, b 5 and index
 * 1000 give 105, and taking 105 back gives 1000.
 */
package com.dorrovan.mmm.model.etf.formulas;

import java.util.Date;

public class MaofFormula extends AbstractEtfFairValueFormula {
	
	private float a;
	private float b;
	private float delta;
	
	public MaofFormula(float a, float b,float delta) {
		super();
		this.a = a;
		this.b = b;
		this.delta = delta;
	}

	@Override
	public float calculateFVFromIndex(Date lastBusinessDay, float indexVal, float lastClosingIndexVal) {
		return a*indexVal +b;
	}

	@Override
	public float calculateIndexFromFV(Date lastBusinessDay, float fairValue, float lastClosingIndexVal) {
		return (fairValue-b)/a;
	}

	@Override
	public float calculateDelta(Date lastBusinessDay, float lastClosingIndexVal) {
		return delta;
	}

}
