/*
 * Defines a model that turns per-side attributes into a prediction of type P for a side and
 * amount. It names the tradables feeding its indicators and triggering recalculation.
 */
package com.dorrovan.mmm.modules.utils.machineLearning;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;

import java.util.Collection;
import java.util.concurrent.ExecutionException;

public interface Predictor<T extends Tradable, P> {

	double[] getAttributes(BuySell toHunt);

	P predict(BuySell toHunt, Float amountToHunt) throws ExecutionException, InterruptedException;

	String attributesToString(BuySell toHunt);

	Collection<? extends Tradable> getTradablesForIndicators();

	Collection<? extends Tradable> getTradablesForRecalcOrder();

}
