/*
 * Turns each id's fair value times its weight into a percentage of the sum over all ids, so
 * products 20 and 30 give 40 and 60.
 */
package com.dalrolio.capital.logic.calculators;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CurrentWeightsCalculator {

	public static Map<String,Double> calculateCurrentWeights( Set<String> tradableIds, Map<String,Double> stocksWeights, Map<String,Double> stocksFairValue ) {
		// sum(market cap)
		Map<String,Double> priceMmmProductsMap = new HashMap<String,Double>();
		Double productsSum = 0.0d;
		for (String stockId : tradableIds) {
			// Every id needs an entry in both maps, since a missing one unboxes null.
			double val = stocksFairValue.get( stockId ) * stocksWeights.get( stockId );
			priceMmmProductsMap.put( stockId, val );
			productsSum += val; 
		}
		// weight of each stock, in percents of the sum
		Map<String,Double> currentWeights = new HashMap<String,Double>();
		for (String stockId : priceMmmProductsMap.keySet()) {
			double currWeight = priceMmmProductsMap.get( stockId ) / productsSum * 100;
			currentWeights.put( stockId, currWeight );
		}		
		return currentWeights;
	}

}
