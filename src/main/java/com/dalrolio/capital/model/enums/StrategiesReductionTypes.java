/*
 * Lists reduction types, each bound at construction to a ClassValueType built from a fully
 * qualified class name string. The value is fixed per constant, and both toString and getDiClass
 * return that same object, so a constant's display text is the class value's own string form.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.settings.ClassValueType;

public enum StrategiesReductionTypes implements BarakModel {

	duration(new ClassValueType("com.dalrolio.capital.risk.common.dictionary.tradable.bond.BondFairValueDurationDI")),
	delta(new ClassValueType("com.dalrolio.capital.risk.common.dictionary.tradable.greeks.DeltaDI")),
	option(new ClassValueType("com.dalrolio.capital.risk.common.dictionary.tradable.BondWarrantStockNormalizeDI")),
	amount(new ClassValueType("com.dalrolio.capital.risk.common.dictionary.tradable.value.FairValueInShekelsDI"));

	@Display("שם")
	private ClassValueType diClass;

	private StrategiesReductionTypes(ClassValueType diClass) {
		this.diClass = diClass;
	}

	@Override
	public String toString() {
		// Display text comes from the ClassValueType rather than the constant name, so duration
		// does not print as "duration".
		return diClass.toString();
	}

	public ClassValueType getDiClass() {
		return diClass;
	}

}
