/*
 * Groups everything held in one tradable: an online SimplePosition built by the overridable
 * createSimplePosition, a composite of OTC positions and a composite of positions in listed
 * tradables that depend on it. Each aggregate getter adds the online figure to the figures the two
 * composites report, and clear resets all three parts. The account set here belongs to this
 * wrapper and is not handed to the online position. Volume figures leave the OTC part out.
 */
package com.dalrolio.capital.model.entity.refactor;

import com.dalrolio.capital.model.entity.Tradable;

/**
 * Hold a position of a single tradable including all related positions:
 * <p/>
 * 1) One online position
 * 2) Many OTC positions
 * 3) Many listed tradables options: Example is a single stock with a stoke option on it
 * <p/>
 * <p/>
 */

//1)User has some online positions for a single tradable
//2)User has some OTC trades for a single tradable (define as source tradable)
//3)User has some other positions on listed tradables as options on the tradable in (2) (define as dependant tradables)
public class TradablePosition implements Position {

    protected final Tradable tradable;
    protected Account account;
    protected final SimplePosition onlinePosition;
    protected final CompositePosition<OtcPosition> otcPositions;
    protected final CompositePosition<TradablePosition> listedTradablesPositions;

    /**
     * createSimplePosition is called from the constructor, so an override runs before any field of
     * the subclass itself is initialised and must not rely on such fields.
     */
    public TradablePosition(Tradable tradable) {
        this.tradable = tradable;
        onlinePosition = createSimplePosition(tradable);
        otcPositions = new CompositePosition<OtcPosition>();
        listedTradablesPositions = new CompositePosition<TradablePosition>();
    }

    /**
     * Factory hook for the online part; FuturePosition overrides it to get a position whose value
     * is computed from its deals.
     */
    protected SimplePosition createSimplePosition(Tradable tradable) {
        return new SimplePosition(tradable);
    }

    public Tradable getTradable() {
        return tradable;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public SimplePosition getOnlinePosition() {
        return onlinePosition;
    }

    public CompositePosition<OtcPosition> getOtcPositions() {
        return otcPositions;
    }

    /**
     * Nests a whole TradablePosition, with its own online, OTC and listed parts; its figures reach
     * this position's totals only through the listed composite's getters.
     */
    public void addListedTradablePosition(TradablePosition position) {
        listedTradablesPositions.addPosition(position);
    }

    /**
     * Each aggregate is the online part plus the OTC composite plus the listed composite, e.g.
     * online 100, OTC 50 and listed 20 give 170.
     */
    public int getTotalAmount() {
        return onlinePosition.getTotalAmount() + otcPositions.getTotalAmount() + listedTradablesPositions.getTotalAmount();
    }

    public int getStartAmount() {
        return onlinePosition.getStartAmount() + otcPositions.getStartAmount() + listedTradablesPositions.getStartAmount();
    }

    public float getTotalActivitySum() {
        return onlinePosition.getTotalActivitySum() + otcPositions.getTotalActivitySum() + listedTradablesPositions.getTotalActivitySum();
    }

    public float getAmountDoneTodayPositionValue() {
        return onlinePosition.getAmountDoneTodayPositionValue() + otcPositions.getAmountDoneTodayPositionValue() 
        		+ listedTradablesPositions.getAmountDoneTodayPositionValue();
    }

    public int getAmountDoneToday() {
        return onlinePosition.getAmountDoneToday() + otcPositions.getAmountDoneToday() + listedTradablesPositions.getAmountDoneToday();
    }

    public int getCurrentBuyOpenOrderAmount() {
        return onlinePosition.getCurrentBuyOpenOrderAmount() + otcPositions.getCurrentBuyOpenOrderAmount() + listedTradablesPositions.getCurrentBuyOpenOrderAmount();
    }

    public int getCurrentSellOpenOrderAmount() {
        return onlinePosition.getCurrentSellOpenOrderAmount() + otcPositions.getCurrentSellOpenOrderAmount() + listedTradablesPositions.getCurrentSellOpenOrderAmount();
    }

    public float getPositionValue() {
        return onlinePosition.getPositionValue() + otcPositions.getPositionValue() + listedTradablesPositions.getPositionValue();
    }

    public int getOutstandingPosition() {
       return onlinePosition.getOutstandingPosition() + otcPositions.getOutstandingPosition() + listedTradablesPositions.getOutstandingPosition();
    }

    public void clear() {
        onlinePosition.clear();
        otcPositions.clear();
        listedTradablesPositions.clear();
    }

    /**
     * Volumes add only the online and listed parts, so OTC positions do not count toward volume
     * here.
     */
    public int getVolume() {
        return onlinePosition.getVolume() + listedTradablesPositions.getVolume();
    }

    public int getBuyVolume() {
        return onlinePosition.getBuyVolume() + listedTradablesPositions.getBuyVolume();
    }

    public int getSellVolume() {
        return onlinePosition.getSellVolume() + listedTradablesPositions.getSellVolume();
    }

    public double getVolumeValue() {
        return onlinePosition.getVolumeValue() + listedTradablesPositions.getVolumeValue();
    }
    
    /**
     * Equality and hashCode use only tradable and account, ignoring the parts and their amounts;
     * because getClass must match, a FuturePosition is never equal to a plain TradablePosition.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TradablePosition that = (TradablePosition) o;

        if (account != null ? !account.equals(that.account) : that.account != null)
            return false;
        if (tradable != null ? !tradable.equals(that.tradable) : that.tradable != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = tradable != null ? tradable.hashCode() : 0;
        result = 31 * result + (account != null ? account.hashCode() : 0);
        return result;
    }
    
    @Override
    public String toString() {
        // Shows the online position, then the OTC composite only when its positions collection is
        // non-empty; listed positions are not shown.
        return onlinePosition.toString() + (otcPositions.positions.isEmpty() ? "" : ", " + otcPositions);
    }

}
