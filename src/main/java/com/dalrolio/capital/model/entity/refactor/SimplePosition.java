/*
 * Holds one account's holding in a single tradable: a start amount plus a correction, the amount
 * traded today, open buy and sell order amounts, traded volumes and an activity sum. The total
 * amount is cached, and updateTotalAmount recomputes it only when the start amount, the correction
 * or today's amount changes through setStartAmount, setAmountFix, setAmountDoneToday or
 * setAmounts, so those fields should be changed only through these setters. getPositionValue turns
 * the cached total into money by branching on the tradable's kind, and subclasses override it.
 */
package com.dalrolio.capital.model.entity.refactor;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;

public class SimplePosition implements Position {

    private Account account;
    protected Tradable tradable;
    /**
     * totalAmount is derived, not set by callers: it holds startAmount plus amountFix plus
     * amountDoneToday as of the last updateTotalAmount call.
     */
    private int startAmount, amountDoneToday, totalAmount;
    private float totalActivitySum;
    private int currentBuyOpenOrderAmount, currentSellOpenOrderAmount;
    /**
     * The volume counters are independent of the amounts: callers set them, and clear is the only
     * method here that resets them to zero.
     */
    private int volume = 0, buyVolume = 0, sellVolume = 0;
    private double volumeValue = 0.0;

    // added to the start amount
    private int amountFix = 0;
    private Account accountHack;

    public SimplePosition(Tradable tradable) {
        this.tradable = tradable;
    }

    public SimplePosition(Account account, Tradable tradable) {
        this.account = account;
        this.tradable = tradable;
    }

    /**
     * Goes through the setters rather than assigning fields so that totalAmount is recomputed;
     * amountFix is still 0 here, so the total is startAmount plus amountDoneToday.
     */
    public SimplePosition(Account account, Tradable tradable, int startAmount, int amountDoneToday,
                          float totalActivitySum, int currentBuyOpenOrderAmount, int currentSellOpenOrderAmount) {

        this.account = account;
        this.tradable = tradable;
        setStartAmount(startAmount);
        setAmountDoneToday(amountDoneToday);
        setTotalActivitySum(totalActivitySum);
        setCurrentBuyOpenOrderAmount(currentBuyOpenOrderAmount);
        setCurrentSellOpenOrderAmount(currentSellOpenOrderAmount);
    }

    @Override
    public void clear() {
        // Assigns the fields directly, so updateTotalAmount does not run; amountFix, account,
        // tradable and accountHack keep their values.
        startAmount = amountDoneToday = totalAmount = 0;
        totalActivitySum = 0f;
        currentBuyOpenOrderAmount = currentSellOpenOrderAmount = 0;
        setVolume(0);
        setBuyVolume(0);
        setSellVolume(0);
        setVolumeValue(0.0);
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public void setTradable(Tradable tradable) {
        this.tradable = tradable;
    }

    /**
     * Returns the stored start amount with the correction added, e.g. 100 with an amountFix of -5
     * gives 95; updateTotalAmount uses this same value.
     */
    public int getStartAmount() {
        return startAmount + amountFix;
    }

    public void setStartAmount(int startAmount) {
        this.startAmount = startAmount;
        updateTotalAmount();
    }

    /**
     * Re-derives totalAmount so that the correction shows in getTotalAmount at once.
     */
    public void setAmountFix(int amountFix) {
        this.amountFix = amountFix;
        updateTotalAmount();
    }

    public int getAmountDoneToday() {
        return amountDoneToday;
    }

    public void setAmountDoneToday(int amountDoneToday) {
        this.amountDoneToday = amountDoneToday;
        updateTotalAmount();
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public float getTotalActivitySum() {
        return totalActivitySum;
    }

    public void setTotalActivitySum(float totalActivitySum) {
        this.totalActivitySum = totalActivitySum;
    }

    public int getCurrentBuyOpenOrderAmount() {
        return currentBuyOpenOrderAmount;
    }

    public void setCurrentBuyOpenOrderAmount(int currentBuyOpenOrderAmount) {
        this.currentBuyOpenOrderAmount = currentBuyOpenOrderAmount;
    }

    public int getCurrentSellOpenOrderAmount() {
        return currentSellOpenOrderAmount;
    }

    public void setCurrentSellOpenOrderAmount(int currentSellOpenOrderAmount) {
        this.currentSellOpenOrderAmount = currentSellOpenOrderAmount;
    }

    /**
     * Multiplies the cached total amount by a price picked by the tradable's kind and by its money
     * multiplier: getBsValue for options, the last price by phase for stocks, fair value for
     * futures. A null tradable, or one that is none of the three, gives 0. The casts rely on
     * isOption, isStock and isFuture matching the concrete class. Example: a stock at 12.5 with
     * 200 units and multiplier 1 gives 2500.
     */
    public float getPositionValue() {
        Tradable tradable = getTradable();
        if (tradable != null) {
            if (tradable.isOption()) {
                StockOption option = (StockOption) tradable;
                return option.getBsValue() * getTotalAmount() * option.getMoneyMultiplier();
            } else if (tradable.isStock()) {
                Stock stock = (Stock) tradable;
                return stock.getStockLastPriceByPhase() * (float) getTotalAmount() * tradable.getMoneyMultiplier();
            } else if (tradable.isFuture()) {
                Future future = (Future) tradable;
                return future.getFairValue() * (float) getTotalAmount() * future.getMoneyMultiplier();
            }
        }

        return 0f;
    }


    /**
     * Covers options only and multiplies getBsValue by today's amount without the money
     * multiplier; any other or null tradable gives 0.
     */
    public float getAmountDoneTodayPositionValue() { // just for options

        Tradable tradable = getTradable();
        if (tradable != null && tradable.isOption()) {
            StockOption option = (StockOption) tradable;
            return option.getBsValue() * getAmountDoneToday();
        }

        return 0f;
    }

    /**
     * Equality, like hashCode, looks only at account and tradable, so positions with different
     * amounts are equal when they share both; the getClass check keeps a subclass instance from
     * equalling an instance of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimplePosition that = (SimplePosition) o;

        if (account != null ? !account.equals(that.account) : that.account != null) return false;
        if (tradable != null ? !tradable.equals(that.tradable) : that.tradable != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = account != null ? account.hashCode() : 0;
        result = 31 * result + (tradable != null ? tradable.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return totalAmount + "x" + tradable.getName().trim();
    }

    /**
     * Sets both raw amounts and recomputes totalAmount once, instead of twice as the two single
     * setters would.
     */
    public void setAmounts(int startAmount, int amountDoneToday) {
        this.startAmount = startAmount;
        this.amountDoneToday = amountDoneToday;
        updateTotalAmount();
    }

    /**
     * Uses getStartAmount, so amountFix is included: start 100, fix 5 and -30 done today give 75.
     */
    private void updateTotalAmount() {
        totalAmount = getStartAmount() + amountDoneToday;
    }

    /**
     * Net open order amount: 10 open to buy and 4 open to sell give 6; a negative result means
     * more is open on the sell side.
     */
    public int getOutstandingPosition() {
        return getCurrentBuyOpenOrderAmount() - getCurrentSellOpenOrderAmount();
    }

    public Account getAccountHack() {
        return accountHack;
    }

    public void setAccountHack(Account accountHack) {
        this.accountHack = accountHack;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getBuyVolume() {
        return buyVolume;
    }

    public void setBuyVolume(int buyVolume) {
        this.buyVolume = buyVolume;
    }

    public int getSellVolume() {
        return sellVolume;
    }

    public void setSellVolume(int sellVolume) {
        this.sellVolume = sellVolume;
    }

    public double getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(double volumeValue) {
        this.volumeValue = volumeValue;
    }
}
