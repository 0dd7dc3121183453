/*
 * Fills an order against the book, walking ask levels for a buy and bid levels for a sell. It
 * stops when the amount is filled, the layers run out, or a layer has price 0. It returns the
 * average fill price, the last price read and the amount filled.
 */
package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;

public class StockAveragePriceCalculator {
	public static PriceAndAmount getStockAveragePrice(Stock stock, int amount, BuySell action) {
		int amountLeft = amount;
		int totalAmount = 0;
		int layer = 0;
		float totalPrice = 0;
		float price = 0;

		if (action.isBuy()) {
			while (amountLeft > 0 && layer < stock.getNumberOfLayers()) {
				price = stock.getAsk(layer);
				// A zero price ends the walk, so the returned last price can be 0.
				if (price == 0)
					break;
				// Buying 150 against asks of 100 @ 10 and 200 @ 10.5 takes 100 at 10 and then 50
				// at 10.5.
				int amountToDeal = Math.min(stock.getAskAmount(layer), amountLeft);
				totalPrice += amountToDeal * price;
				amountLeft -= amountToDeal;
				totalAmount += amountToDeal;
				layer++;
			}
		} else {
			while (amountLeft > 0 && layer < stock.getNumberOfLayers()) {
				price = stock.getBid(layer);
				if (price == 0)
					break;
				int amountToDeal = Math.min(stock.getBidAmount(layer), amountLeft);
				totalPrice += amountToDeal * price;
				amountLeft -= amountToDeal;
				totalAmount += amountToDeal;
				layer++;
			}
		}

		// In the example, 1525/150 ≈ 10.17; if nothing fills, 0f/0 yields NaN.
		float averagePrice = totalPrice / totalAmount;
		return new PriceAndAmount(averagePrice, price, totalAmount);
	}
}
