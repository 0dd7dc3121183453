/*
 * Option exercise style, European or American, with a single predicate for American.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;

@UIBindable
public enum OptionExerciseType implements BarakModel{
	European,
	American;

	public boolean isAmerican(){
		return this.equals(American);
	}
}
