package com.dorrovan.mmm.api.gen.positions.ui;

import com.dalrolio.capital.model.positionsserver.DealBean;

import java.text.SimpleDateFormat;

/**
 * One row of the positions server deals table: the deal as read from the server, plus the
 * portfolio the user wants to move it to (null until edited).
 */
public class DealBeanUIManager {
    private final DealBean deal;
    /**
     * Null means the deal has not been moved. The table compares this value with getPortfolioName.
     */
    private String newPortfolioName;

    public DealBeanUIManager(DealBean deal) {
        this.deal = deal;
    }

    public DealBean getDeal() {
        return deal;
    }

    public String getTradableId() {
        return deal.getTradableId();
    }

    public String getDate() {
        // Time only, with the date dropped, in the default time zone, for example "14:05:09". A
        // new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe.
        return deal.getDate() == null ? null : new SimpleDateFormat("HH:mm:ss").format(deal.getDate());
    }

    public Integer getAmount() {
        return deal.getAmount();
    }

    public Float getPrice() {
        return deal.getPrice();
    }

    public String getPortfolioName() {
        return deal.getPortfolioName();
    }

    public String getNewPortfolioName() {
        return newPortfolioName;
    }

    public void setNewPortfolioName(String newPortfolioName) {
        this.newPortfolioName = newPortfolioName;
    }
}
