/*
 * Estimates the fill of a market order on a future by walking its book from layer 0: asks for a
 * buy, bids for a sell. Each layer gives the smaller of its amount and what is still left. A zero
 * price ends the book, and if part was filled and execLeftAmountOnLastLayer is set, the rest fills
 * one step beyond the previous layer. Buying 10 against asks of 4 at 100 and 3 at 101, then 0,
 * with step 1 gives 1009 in total, an average of 100.9 and a last price of 102.
 */
package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;

public class FutureAveragePriceCalculator {

    public static PriceAndAmount getFutureAveragePrice(final Future future, final int amount, final BuySell action, final boolean execLeftAmountOnLastLayer) {

        int amountLeft = amount;
        int totalAmount = 0;
        int layer = 0;
        float totalPrice = 0f;
        float price = 0f;
        float lastPrice = 0f;
        if (action.isBuy()) {
            // Running out of layers stops the walk without filling the rest, so the returned
            // amount can be below the one asked for.
            while (amountLeft > 0 && layer < future.getNumberOfLayers()) {
                price = future.getAsk(layer);
                if (price == 0) {
                    if (amountLeft != amount && execLeftAmountOnLastLayer) {
                        lastPrice = future.getAsk(layer - 1) + future.getStep();
                        totalPrice += amountLeft * lastPrice;
                        totalAmount += amountLeft;
                    }
                    break;
                }
                lastPrice = price;
                final int amountToDeal = Math.min(future.getAskAmount(layer), amountLeft);
                totalPrice += amountToDeal * price;
                amountLeft -= amountToDeal;
                totalAmount += amountToDeal;
                ++layer;
            }
        } else {
            while (amountLeft > 0 && layer < future.getNumberOfLayers()) {
                price = future.getBid(layer);
                if (price == 0) {
                    if (amountLeft != amount && execLeftAmountOnLastLayer) {
                        lastPrice = future.getBid(layer - 1) - future.getStep();
                        totalPrice += amountLeft * lastPrice;
                        totalAmount += amountLeft;
                    }
                    break;
                }
                lastPrice = price;
                final int amountToDeal = Math.min(future.getBidAmount(layer), amountLeft);
                totalPrice += amountToDeal * price;
                amountLeft -= amountToDeal;
                totalAmount += amountToDeal;
                ++layer;
            }
        }
        // When nothing was filled, the average is 0 instead of a division by zero.
        final float averagePrice = totalAmount != 0 ? (totalPrice / totalAmount) : 0f;
        return new PriceAndAmount(averagePrice, lastPrice, totalAmount);
    }

}
