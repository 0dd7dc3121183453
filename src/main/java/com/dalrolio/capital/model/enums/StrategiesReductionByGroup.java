/*
 * Reduction choices for strategy groups. toString returns a label, which is Hebrew for the first
 * four constants and the plain words "Long" and "Short" for the last two.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;

@UIBindable
public enum StrategiesReductionByGroup implements BarakModel {
	groupA("קבוצה א"),
	groupB("קבוצה ב"),
	bigger("לפי הגדול"),
	smaller("לפי הקטן"),
	Long("Long"),
	Short("Short")
	;

	@Display("שם")
	private String hebName;

	public String getHebName() {
		return hebName;
	}

	public String toString(){
		return hebName;
	}

	StrategiesReductionByGroup(String hebName) {
		this.hebName = hebName;
	}
}
