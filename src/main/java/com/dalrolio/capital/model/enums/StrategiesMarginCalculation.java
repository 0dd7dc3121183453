/*
 * Two margin calculation choices for strategies, each with a Hebrew label that both toString and
 * getHebName return.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;

@UIBindable
public enum StrategiesMarginCalculation implements BarakModel{
	amount("שווי"),
	amoundAndbonds("שווי * מח\"מ");

	@Display("שם")
	private String hebName;

	StrategiesMarginCalculation(String hebName) {
		this.hebName = hebName;
	}

	public String getHebName() {
		return hebName;
	}

	public String toString(){
		return hebName;
	}
}
