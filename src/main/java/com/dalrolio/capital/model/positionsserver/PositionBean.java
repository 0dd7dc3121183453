/*
 * Holding in one tradable, split into an opening amount and the amount done today, each with its
 * own average price, plus an activity sum and the deals behind it. It is not a persisted entity,
 * and callers set every figure. Adding deals never updates any amount, price or sum.
 */
package com.dalrolio.capital.model.positionsserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PositionBean implements Serializable {

    protected TradableBean tradable;
    private int startAmount;
    private float startAmountAveragePrice;
    private int amountDoneToday;
    private float amountDoneTodayAveragePrice;
    private float totalActivitySum;
    /**
     * Every constructor initializes this list and there is no setter, so it is never null.
     * getDeals hands out the live list, so callers can modify it.
     */
    private List<DealBean> deals = new ArrayList<DealBean>();

    public PositionBean(){}

    /**
     * Zero position: the amounts, average prices and activity sum all start at 0, as the explicit
     * assignments state.
     */
    public PositionBean(TradableBean tradable)
    {
        this.tradable = tradable;
        this.startAmount = 0;
        this.amountDoneToday = 0;
        this.totalActivitySum = 0f;
        this.amountDoneTodayAveragePrice = 0f;
        this.startAmountAveragePrice = 0f;
    }

    public PositionBean(TradableBean tradable, int startAmount, float startAmountAveragePrice , int amountDoneToday, float amountDoneTodayAveragePrice, float totalActivitySum) {
        this.tradable = tradable;
        this.startAmount = startAmount;
        this.startAmountAveragePrice = startAmountAveragePrice;
        this.amountDoneToday = amountDoneToday;
        this.amountDoneTodayAveragePrice = amountDoneTodayAveragePrice;
        this.totalActivitySum = totalActivitySum;

    }

    /**
     * Returns the same reference as getTradable.
     */
    public TradableBean getTradableEntity() {
        return tradable;
    }


    /**
     * Opening amount plus today's amount as an int sum; for example, start 100 and today 25 give
     * 125.
     */
    public int getTotalAmount() {
        return getStartAmount() + getAmountDoneToday();
    }

    public TradableBean getTradable() {
        return tradable;
    }

    public void setTradable(TradableBean tradable) {
        this.tradable = tradable;
    }

    public int getStartAmount() {
        return startAmount;
    }

    public void setStartAmount(int startAmount) {
        this.startAmount = startAmount;
    }

    public float getStartAmountAveragePrice() {
        return startAmountAveragePrice;
    }

    public void setStartAmountAveragePrice(float startAmountAveragePrice) {
        this.startAmountAveragePrice = startAmountAveragePrice;
    }

    public int getAmountDoneToday() {
        return amountDoneToday;
    }

    public void setAmountDoneToday(int amountDoneToday) {
        this.amountDoneToday = amountDoneToday;
    }

    public float getAmountDoneTodayAveragePrice() {
        return amountDoneTodayAveragePrice;
    }

    public void setAmountDoneTodayAveragePrice(float amountDoneTodayAveragePrice) {
        this.amountDoneTodayAveragePrice = amountDoneTodayAveragePrice;
    }

    public float getTotalActivitySum() {
        return totalActivitySum;
    }

    public void setTotalActivitySum(float totalActivitySum) {
        this.totalActivitySum = totalActivitySum;
    }

    public List<DealBean> getDeals() {
        return deals;
    }

    public void addDeal(DealBean deal)
    {
        this.deals.add(deal);
    }


    /**
     * Appends the elements in order, duplicates included; a null list throws NullPointerException.
     */
    public void addDeals(List<DealBean> deal)
    {
        this.deals.addAll(deal);
    }

    /**
     * Requires tradable to be set and leaves the deals list out.
     */
    @Override
    public String toString()
    {
        return    "tradableID," + tradable.getTradableId()+
                ", tradableName," + tradable.getTradableName()+
                ", startAmount," + startAmount+
                ", startAmountAveragePrice," + startAmountAveragePrice +
                ", amountDoneToday," + amountDoneToday +
                ", amountDoneTodayAveragePrice," + amountDoneTodayAveragePrice +
                ", totalActivitySum," + totalActivitySum;
    }

}
