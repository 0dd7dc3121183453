/*
 * Describes an over-the-counter deal as a SimplePosition with an id, portfolio, tradable id, price
 * and deal date. A deal dated today is booked as an amount done today; any other deal date makes
 * it a start amount. The activity sum is counted only for deals dated today. Prices for
 * OtcStockOptionAdapter tradables are converted with calcUSDPrice, while originalPrice keeps the
 * raw value. Every setter that moves the amount or the price recomputes the activity sum.
 */
package com.dalrolio.capital.model.entity.refactor;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.model.otc.OtcStockOptionAdapter;

import java.util.Date;

import org.joda.time.DateMidnight;

public class OtcPosition extends SimplePosition {
    private String id;
    private final String tradableId;
    private float price;
    private float originalPrice;
    private Date dealDate;
    private String portfolio;
    private boolean isIndexToSingleStocksSplitPosition = false;

    /**
     * A null price becomes 0 and a null amount becomes 0. The later branch compares the deal
     * date's midnight with today's midnight to place a non-null amount either in the done-today
     * amount with start 0, or in the start amount with done today 0.
     */
    public OtcPosition(Account account, String portfolio, String id, Tradable tradable, String tradableId, Float price, Integer amount, Date dealDate) {
        super(account, tradable);
        this.portfolio = portfolio;
        this.id = id;
        this.tradableId = tradableId;
        this.originalPrice = price!= null ? price : 0f;
        this.price = price != null ? price : 0f;
        if(this.tradable instanceof OtcStockOptionAdapter) {
            this.price = ((OtcStockOptionAdapter) this.tradable).calcUSDPrice(this.price);
        }
        setStartAmount(amount != null ? amount : 0);
        this.dealDate = dealDate;

        if(amount != null) {
            boolean isToday = new DateMidnight(dealDate).equals(new DateMidnight());
            if(isToday) {
                setStartAmount(0);
                setAmountDoneToday(amount);
            }else {
                setStartAmount(amount);
                setAmountDoneToday(0);
            }
        }

        // Run last so the sum sees the final amount split, the converted price and the assigned
        // deal date.
        updateTotalActivitySum();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDealDate() {
        return dealDate;
    }

    public void setDealDate(Date dealDate) {
        this.dealDate = dealDate;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Keeps the raw value as originalPrice and stores the converted one as price, so converting
     * again from originalPrice never converts twice.
     */
    public void setPrice(float price) {
        this.originalPrice = price;
        this.price = price;
        if(this.tradable instanceof OtcStockOptionAdapter) {
            this.price = ((OtcStockOptionAdapter) this.tradable).calcUSDPrice(this.price);
        }
        updateTotalActivitySum();
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public String getPortfolio() {
        return portfolio;
    }

    public void setPortfolio(String portfolio) {
        this.portfolio = portfolio;
    }

    public String getTradableId() {
        return tradableId;
    }

    /**
     * Every start-amount change, including those made by the constructor and apply, refreshes the
     * activity sum.
     */
    public void setStartAmount(int startAmount) {
        super.setStartAmount(startAmount);
        updateTotalActivitySum();
    }

    /**
     * Passes originalPrice rather than price so that setPrice converts only once. setPrice runs
     * after both amounts are copied, so its recompute of the activity sum sees the new amounts.
     */
    public void apply(OtcPosition otcPosition) {
        setStartAmount(otcPosition.getStartAmount());
        setAmountDoneToday(otcPosition.getAmountDoneToday());
        setPrice(otcPosition.getOriginalPrice());
        setPortfolio(otcPosition.getPortfolio());
    }

    /**
     * A deal dated today gives total amount times price times money multiplier, e.g. 10 times 2.5
     * times 100 gives 2500; any other deal date gives 0.
     */
    protected void updateTotalActivitySum() {
        boolean isToday = new DateMidnight(dealDate).equals(new DateMidnight());
        setTotalActivitySum(isToday ? getTotalAmount() * price * tradable.getMoneyMultiplier() : 0f);
    }

    public boolean isIndexToSingleStocksSplitPosition() {
        return isIndexToSingleStocksSplitPosition;
    }

    public void setIndexToSingleStocksSplitPosition(boolean indexToSingleStocksSplitPosition) {
        isIndexToSingleStocksSplitPosition = indexToSingleStocksSplitPosition;
    }

    /**
     * Adds the id to the SimplePosition equality, so two deals on the same tradable differ by id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        OtcPosition that = (OtcPosition) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OtcPosition{" +
                "id='" + id + '\'' +
                ", price=" + price +
                ", portfolio=" + portfolio +
                '}' + ' ' +
                super.toString();
    }
}
