/*
 * Holds the amounts of one currency leg of an FX pair: start amount, amount done today, open buy
 * and sell orders, activity sum and volume figures. totalAmount is cached and rebuilt by
 * updateTotalAmount whenever startAmount, amountFix or amountDoneToday is set through a setter or
 * setAmounts. Identity is account, tradable and currency only, so equals and hashCode ignore every
 * amount. Position value is derived from the tradable's kind: option, stock or future.
 */
package com.dalrolio.capital.model.entity.refactor;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Currency;

public class FxSimplePosition implements Position {

    private Account account;
	protected FxPair tradable;
	protected Currency currency;
    private int startAmount;
	private int amountDoneToday;
	/**
	 * Cached as getStartAmount() plus amountDoneToday, so it already includes amountFix; it is
	 * refreshed only by the setters that call updateTotalAmount.
	 */
	private int totalAmount;
    private float totalActivitySum;
    private int currentBuyOpenOrderAmount;
    private int currentSellOpenOrderAmount;
    private int volume = 0;
    private int buyVolume = 0;
    private int sellVolume = 0;
    private double volumeValue = 0d;
    /**
     * Offset added on top of startAmount by getStartAmount, and through it into totalAmount.
     */
    private int amountFix = 0;

	public FxSimplePosition(FxPair tradable, Currency currency) {
		this.tradable = tradable;
		this.currency = currency;
	}

	public FxSimplePosition(Account account, FxPair tradable, Currency currency) {
        this.account = account;
		this.tradable = tradable;
		this.currency = currency;
	}

    /**
     * Goes through the setters, so totalAmount is computed as each amount is set; with start 100
     * and done today 20 it ends at 120 plus any amountFix.
     */
    public FxSimplePosition(Account account,
                            FxPair tradable,
                            Currency currency,
                            int startAmount,
                            int amountDoneToday,
                            float totalActivitySum,
                            int currentBuyOpenOrderAmount,
                            int currentSellOpenOrderAmount) {
        this.account = account;
        this.tradable = tradable;
        this.currency = currency;
        setStartAmount(startAmount);
        setAmountDoneToday(amountDoneToday);
        setTotalActivitySum(totalActivitySum);
        setCurrentBuyOpenOrderAmount(currentBuyOpenOrderAmount);
        setCurrentSellOpenOrderAmount(currentSellOpenOrderAmount);
    }

    /**
     * Sets the amounts straight to zero, totalAmount included, without updateTotalAmount.
     * amountFix, buyVolume, sellVolume, account, tradable and currency keep their values, so a
     * nonzero amountFix still shows in getStartAmount.
     */
    public void clear() {
        startAmount = 0;
        amountDoneToday = 0;
        totalAmount = 0;
        totalActivitySum = 0.0f;
        currentBuyOpenOrderAmount = 0;
        currentSellOpenOrderAmount = 0;
        setVolume(0);
        setVolumeValue(0d);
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

	public void setTradable(FxPair tradable) {
		this.tradable = tradable;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	/**
	 * Example: startAmount 100 and amountFix -10 give 90.
	 */
	public int getStartAmount() {
		return startAmount + amountFix;
	}

	public void setStartAmount(int startAmount) {
		this.startAmount = startAmount;
        updateTotalAmount();
	}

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
     * Multiplies a per-unit price by getTotalAmount and the money multiplier: the Black-Scholes
     * value for an option, the last price by phase for a stock, the fair value for a future.
     * Example: stock price 20, total 100, multiplier 1 gives 2000. A null tradable or any other
     * kind gives 0.
     */
    public float getPositionValue() {
        Tradable tradable = getTradable();
        if(tradable != null) {
            if(tradable.isOption()) {
                StockOption option = (StockOption)tradable;
			    return option.getBsValue() * getTotalAmount() * option.getMoneyMultiplier();
            }else if(tradable.isStock()) {
                return ((Stock)tradable).getStockLastPriceByPhase() * getTotalAmount() * tradable.getMoneyMultiplier();
            }else if(tradable.isFuture()) {
                Future future = (Future) tradable;
                return future.getFairValue() * getTotalAmount() * future.getMoneyMultiplier();
            }
        }
		return 0f;
	}

	/**
	 * Only options give a value here: Black-Scholes value times the amount done today, e.g. 1.5
	 * times 40 gives 60; every other case gives 0.
	 */
	public float getAmountDoneTodayPositionValue() {
		Tradable tradable = getTradable();
		if(tradable != null && tradable.isOption())
			return ((StockOption)tradable).getBsValue() * getAmountDoneToday();
		return 0f;
	}
	
	/**
	 * Compares account, tradable and currency; two legs of one pair with different currencies are
	 * not equal.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

        FxSimplePosition that = (FxSimplePosition) o;

        if (account != null ? !account.equals(that.account) : that.account != null) return false;
        if (tradable != null ? !tradable.equals(that.tradable) : that.tradable != null) return false;
        if (currency != null ? !currency.equals(that.currency) : that.currency != null) return false;

        return true;
    }

    /**
     * Built from the same three fields as equals, each null counting as 0, so equal legs share a
     * hash.
     */
    public int hashCode() {
        int result = account != null ? account.hashCode() : 0;
        result = 31 * result + (tradable != null ? tradable.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        return result;
    }

    /**
     * Prints the cached total, an "x" and the trimmed tradable name, so a total of 500 and a name
     * " ABC " give "500xABC". It throws NullPointerException when tradable is null.
     */
    public String toString(){
		return totalAmount + "x" + tradable.getName().trim();
	}

    /**
     * Sets both amounts before a single recompute, so totalAmount never holds a mix of old and new
     * values.
     */
    public void setAmounts(int startAmount, int amountDoneToday) {
        this.startAmount = startAmount;
        this.amountDoneToday = amountDoneToday;
        updateTotalAmount();
    }

    /**
     * Reads getStartAmount rather than the field so that amountFix is always included.
     */
    private void updateTotalAmount() {
        this.totalAmount = getStartAmount() + amountDoneToday;
    }

    /**
     * Open buy amount minus open sell amount: 300 and 100 give 200, and a negative result means
     * more is pending on the sell side.
     */
    public int getOutstandingPosition(){
		return getCurrentBuyOpenOrderAmount() - getCurrentSellOpenOrderAmount();
	}

    /**
     * Read and written only through its accessors; not part of equality, hashing or toString.
     */
    private Account accountHack;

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

    public int getSellVolume() {
        return sellVolume;
    }

    public double getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(double volumeValue) {
        this.volumeValue = volumeValue;
    }

}
