/*
 * Contract for the stock side: average price for an amount and side, total amount held, and amount
 * done today.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.modules.basket.model.ExtendedPriceAndAmount;

public interface StockPriceAndPositionCalculator {

    ExtendedPriceAndAmount getAveragePrice(Stock stock, int amount, BuySell action);

    int getTotalAmount(Stock stock);

    int getAmountDoneToday(Stock stock);
}
