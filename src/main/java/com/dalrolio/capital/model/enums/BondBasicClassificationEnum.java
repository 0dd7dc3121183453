/*
 * Coarse bond grades checked against a range of detailed grades. The in method maps each coarse
 * grade to one representative detailed grade (Aaa, Aa2 or A2) and lets that grade do the range
 * check.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;

public enum BondBasicClassificationEnum implements BarakModel{
	AAA("AAA"),AA("AA"),A("A"),Unknown("Unknown");

	@Display("שם")
	private String classificationName;

	BondBasicClassificationEnum(String classificationName){
		this.classificationName=classificationName;
	}

	public String getClassificationName() {
		return classificationName;
	}

	public boolean in(BondClassificationEnum min, BondClassificationEnum max){
		if(this.equals(AAA))
			return BondClassificationEnum.Aaa.in(min,max);
		if(this.equals(AA))
			return BondClassificationEnum.Aa2.in(min,max);
		if(this.equals(A))
			return BondClassificationEnum.A2.in(min,max);
		// Unknown counts as in range only when both min and max come before A2 in
		// BondClassificationEnum's declaration order.
		if(this.equals(Unknown))
			return min.ordinal()<BondClassificationEnum.A2.ordinal() && max.ordinal()<BondClassificationEnum.A2.ordinal();
		return false;
	}
}
