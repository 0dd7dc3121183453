package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.entity.TradablePosition;

import java.util.Collection;

/**
 * Stateless helpers over position collections.
 */
public abstract class PositionsCalculator {
	/**
	 * 
	 * @param positions
	 * @return the sum of the amounts fields of the positions of the collection positions.
	 */
	public static Double sumAmount(Collection<TradablePosition> positions) {
		// An empty collection gives 0; a null collection throws.
		Double amount = 0d;
		for (TradablePosition position : positions) {
			// Adds getTotalAmount, so the result is only as signed as those totals.
			amount += position.getTotalAmount();
		}
		return amount;
	}

}
