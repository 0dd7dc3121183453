/*
 * Answers each calculator query directly from the Stock: the average price from the stock's own
 * lookup, and the amounts from its position. The constructor is private, so callers share the one
 * instance held in the static field.
 */
package com.dorrovan.mmm.modules.basket.so;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockPriceAndPositionCalculator;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.modules.basket.model.ExtendedPriceAndAmount;

public class DefaultStockPriceAndPositionCalculator implements StockPriceAndPositionCalculator {
	
	public static StockPriceAndPositionCalculator defaultPriceAndPositionCalculator = new DefaultStockPriceAndPositionCalculator() ;
	
	private DefaultStockPriceAndPositionCalculator() { }

	@Override
	public ExtendedPriceAndAmount getAveragePrice(Stock stock, int amount, BuySell action) {
		// Wraps the stock's result with the requested amount and action. Contracts are left null
		// and certainty stays at 1.
		ExtendedPriceAndAmount priceAndAmount = new ExtendedPriceAndAmount(stock.getAveragePrice(amount, action), amount, action) ;
		return priceAndAmount ;
	}

	@Override
	public int getTotalAmount(Stock stock) {
		return stock.getPosition().getTotalAmount() ;
	}

	@Override
	public int getAmountDoneToday(Stock stock) {
		return stock.getPosition().getAmountDoneToday() ;
	}
	
}
