/*
 * Values an online futures position as profit or loss per recorded deal instead of price times
 * amount. addFutureDeal both appends a FutureDeal and raises the start and today amounts, and the
 * valuation methods walk only the deal list, so amounts set through the inherited setters change
 * getTotalAmount but not the value. The list is copy-on-write, so a loop over it sees a snapshot
 * while deals are added.
 */
package com.dalrolio.capital.model.entity.refactor.futures;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.util.BaseConversionUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FutureSimplePosition extends SimplePosition {

    private List<FutureDeal> deals = new CopyOnWriteArrayList<FutureDeal>();

    public FutureSimplePosition(Tradable tradable) {
        super(tradable);
    }

    public FutureSimplePosition(Account account, Tradable tradable) {
        super(account, tradable);
    }

    /**
     * Adds to the current amounts rather than replacing them, e.g. deals with morning amounts 3
     * and 2 leave a start amount of 5 when no fix is set.
     */
    public void addFutureDeal(int morningAmount, int amountDoneToday, float price) {
        deals.add(new FutureDeal(morningAmount, amountDoneToday, price));
        setStartAmount(getStartAmount() + morningAmount);
        setAmountDoneToday(getAmountDoneToday() + amountDoneToday);
    }

    @Override
    public float getPositionValue() {
        return getPositionValue(((Future)tradable).getFairValue());
    }

    /**
     * Sums each deal's value over its morning plus today amounts; with no deals the result is 0
     * whatever the amount fields hold.
     */
    public float getPositionValue(float marketPrice) {
        float positionValue = 0;
        for (FutureDeal deal : deals) {
            positionValue += getFutureValue(marketPrice, tradable, deal.getPrice(),
                    deal.getMorningAmount() + deal.getAmountDoneToday());
        }
        return positionValue;
    }

    /**
     * 
     * @param marketPrice price of the future according to the market
     * @return total position value of all positions done today by a user
     */
    public float getPositionAmountDoneTodayValue(float marketPrice) {
        float positionValue = 0f;
        for (FutureDeal deal : deals) {
            positionValue += getFutureValue(marketPrice, tradable, deal.getPrice(), deal.getAmountDoneToday());
        }
        return positionValue;
    }

    /**
     * Takes market price minus deal price, each converted from base 32 when the tradable is base
     * 32, times the amount and the multiplier. Example: market 101.5, deal 100, 2 lots and
     * multiplier 50 give 1.5 * 2 * 50 = 150; a market price below the deal price gives a negative
     * value for a positive amount.
     */
    public static float getFutureValue(float marketPrice, Tradable tradable, float dealPrice, int amount) {
        boolean isBase32 = tradable.isBase32();
        final float priceDiff =
                BaseConversionUtils.convertFromBase32IfNeeded(marketPrice, isBase32)
                        -
                        BaseConversionUtils.convertFromBase32IfNeeded(dealPrice, isBase32);

        float moneyMultiplier = tradable.getMoneyMultiplier();
        if ((moneyMultiplier == 1) && isBase32) {
            // base-32 futures without a multiplier use 1000
            moneyMultiplier = 1000;
        }

        return priceDiff * (float)amount * moneyMultiplier;
    }

    @Override
    public void clear() {
        // Also empties the deal list, so later values start from no deals.
        super.clear();
        deals.clear();
    }

    public List<FutureDeal> getDeals() {
        return deals;
    }
}
