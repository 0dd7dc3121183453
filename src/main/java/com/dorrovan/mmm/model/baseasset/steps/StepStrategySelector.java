/*
 * Picks the step strategy to apply to a given tradable.
 */
package com.dorrovan.mmm.model.baseasset.steps;

import com.dalrolio.capital.model.entity.Tradable;

public interface StepStrategySelector {
	public StepStrategy selectStepStrategy(Tradable stock);
}
