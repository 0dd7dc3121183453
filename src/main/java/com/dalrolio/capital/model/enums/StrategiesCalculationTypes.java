/*
 * Three strategy calculation kinds, each with a Hebrew label that toString returns and the
 * @Display-annotated field exposes.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;

@UIBindable
public enum StrategiesCalculationTypes implements BarakModel{
	precent("אחוז"),
	fix("קבוע"),
	formula("נוסחה");

	@Display("חישוב")
	private String hebName;

	StrategiesCalculationTypes(String hebName) {
		this.hebName = hebName;
	}

	public String toString(){
		return hebName;
	}

	public String getHebName() {
		return hebName;
	}
}
