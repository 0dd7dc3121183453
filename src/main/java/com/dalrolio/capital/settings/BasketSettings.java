/*
 * Persisted basket strategy settings, a PlatformSetting subclass stored in the basketSettings
 * table and joined by superClassId. Profit thresholds, basket counts, delta limits, sleep time and
 * reactor difference go through annotated getters, the buy and sell percents are marked
 * @Transient, and the public hunt, VWAP and hedge fields have no getters. set copies another
 * instance into this one through setNew, which also fills in defaults for missing or conflicting
 * values. The nested StockVWAPSettings holds a per-stock minimum amount and common spread, kept in
 * a map keyed by string.
 */
package com.dalrolio.capital.settings;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "basketSettings")
@PrimaryKeyJoinColumn(name="superClassId")
public class BasketSettings extends PlatformSetting {

    /**
     * Shared defaults: reactorDiff starts at 60 and sleepTime at 2, and maxLongBasketDelta starts
     * at -DEFAULT_PROFIT, that is 1000.
     */
    public static final int REACTOR_DIF = 60;
    public static final float DEFAULT_SLEEP_TIME = 2f;
    public static final float DEFAULT_PROFIT = -1000f;
    public static final float MINIMUM_SLEEP_TIME = 0f;


    private Float sellMinProfit = 10000f;
    private Float buyMinProfit = 10000f;
    private Float sellPercent = 1.0f;
    private Float buyPercent = 1.0f;
    private Integer minNumberOfBaskets = 5;
    private Integer maxNumberOfBaskets = 10;
    private Float maxShortBasketDelta = 0f;
    private Float maxLongBasketDelta = -DEFAULT_PROFIT;
    private Float sleepTime = DEFAULT_SLEEP_TIME;
    private Integer reactorDiff = REACTOR_DIF;
    /**
     * Fields declared transient are skipped by Java serialization, and set does not copy them, so
     * each instance keeps its own values for these flags.
     */
    public transient boolean selectiveHuntBuy = false;
    public transient boolean selectiveHuntSell = false;
    public transient boolean selectiveHuntManageStockOrders = false;
    public float selectiveHuntMaxPercent = 2.5f;
    public int selectiveHuntMinSpread = 4;
    public boolean selectiveHuntOppMinus = false;
    public boolean selectiveHuntMidPlus = false;
    public boolean selectiveHuntMidMinus = false;
    public boolean selectiveHuntJoinPlus = false;
    public float sleepSecondsBeforeManage = 5.0f;
    public transient boolean oppositeHunt = false;
    /**
     * One StockVWAPSettings per string key; after set, this instance shares the source's map
     * object rather than holding a copy.
     */
    public Map<String, StockVWAPSettings> vwapSettingsMap = new HashMap<String, StockVWAPSettings>();
    public boolean vwapMidPlus = true;
    public boolean vwapMidMinus = true;

    public transient boolean lastByPercentBuy = false;
    public transient boolean lastByPercentSell = false;

    public transient boolean ignoreStaticRange = false;

    /**
     * Replaced only when setNew receives a positive value; otherwise the default of 5 or the
     * earlier value stays.
     */
    public float maxHedgeSpread = 5f;
    private Integer superClassId;



    /**
     * Read-only column, because superClassId is also the join key that links this row to its
     * PlatformSetting row.
     */
    @Basic
    @Column(updatable = false,insertable = false)
    public Integer getSuperClassId() {
        return superClassId;
    }

    public void setSuperClassId(Integer superClassId) {
        this.superClassId = superClassId;
    }

    @Basic
    public Float getBuyMinProfit() {
        return buyMinProfit;
    }

    public void setBuyMinProfit(Float buyMinProfit) {
        this.buyMinProfit = buyMinProfit;
    }

    @Basic
    public Float getSellMinProfit() {
        return sellMinProfit;
    }

    public void setSellMinProfit(Float sellMinProfit) {
        this.sellMinProfit = sellMinProfit;
    }

    @Transient
    public Float getBuyPercent() {
        return buyPercent;
    }

    public void setBuyPercent(Float buyPercent) {
        this.buyPercent = buyPercent;
    }

    @Transient
    public Float getSellPercent() {
        return sellPercent;
    }

    public void setSellPercent(Float sellPercent) {
        this.sellPercent = sellPercent;
    }

    @Basic
    public Integer getMinNumberOfBaskets() {
        return minNumberOfBaskets;
    }

    public void setMinNumberOfBaskets(Integer numberOfBasket) {
        this.minNumberOfBaskets = numberOfBasket;
    }

    @Basic
    public Float getMaxShortBasketDelta() {
        return maxShortBasketDelta;
    }

    public void setMaxShortBasketDelta(Float maxShortBasketDelta) {
        this.maxShortBasketDelta = maxShortBasketDelta;
    }

    @Basic
    public Float getMaxLongBasketDelta() {
        return maxLongBasketDelta;
    }

    public void setMaxLongBasketDelta(Float maxLongBasketDelta) {
        this.maxLongBasketDelta = maxLongBasketDelta;
    }

    @Basic
    public Float getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(Float sleepTime) {
        this.sleepTime = sleepTime;
    }

    @Basic
    public Integer getReactorDiff() {
        return reactorDiff;
    }

    public void setReactorDiff(Integer factor) {
        this.reactorDiff = factor;
    }


    @Basic
    public Integer getMaxNumberOfBaskets() {
        return maxNumberOfBaskets;
    }

    public void setMaxNumberOfBaskets(Integer maxNumberOfBaskets) {
        this.maxNumberOfBaskets = maxNumberOfBaskets;
    }

    /**
     * Copies every mapped value plus the non-transient public fields from basketSettings,
     * including its superClassId, so afterwards this object carries the other's join key; the
     * transient flags keep their current values. A null argument throws NullPointerException on
     * the first getter call.
     */
    public void set(BasketSettings basketSettings) {
        setNew(basketSettings.getSellMinProfit(),
               basketSettings.getBuyMinProfit(),
               basketSettings.getSellPercent(),
               basketSettings.getBuyPercent(),
               basketSettings.getMinNumberOfBaskets(),
               basketSettings.getMaxNumberOfBaskets(),
               basketSettings.getMaxShortBasketDelta(),
               basketSettings.getMaxLongBasketDelta(),
               basketSettings.getSleepTime(),
               basketSettings.getReactorDiff(),
               basketSettings.getSuperClassId(),
               basketSettings.selectiveHuntMaxPercent,
               basketSettings.selectiveHuntMinSpread,
               basketSettings.selectiveHuntOppMinus,
               basketSettings.selectiveHuntMidPlus,
               basketSettings.selectiveHuntMidMinus,
               basketSettings.selectiveHuntJoinPlus,
               basketSettings.vwapMidPlus,
               basketSettings.vwapMidMinus,
               basketSettings.vwapSettingsMap,
               basketSettings.sleepSecondsBeforeManage,
               basketSettings.maxHedgeSpread);
    }

    /**
     * Assigns all the arguments first and then applies the corrections below, which read the newly
     * assigned fields, so they must come after the assignments.
     */
    private void setNew(Float sellMinProfit, Float buyMinProfit,
                        Float sellPercent, Float buyPercent,
                        Integer minNumberOfBaskets, Integer maxNumberOfBaskets,
                        Float maxShortBasketDelta, Float maxLongBasketDelta,
                        Float sleepTime, Integer reactorDiff, Integer superClassId
            , float selectiveHuntMaxPercent, int selectiveHuntMinSpread, boolean selectiveHuntOppMinus, boolean selectiveHuntMidPlus, boolean selectiveHuntMidMinus, boolean selectiveHuntJoinPlus, boolean vwapMidPlus, boolean vwapMidMinus, Map<String, StockVWAPSettings> vwapSettingsMap, final float sleepSecondsBeforeManage, float maxHedgeSpread) {
        this.sellMinProfit = sellMinProfit;
        this.buyMinProfit = buyMinProfit;
        this.sellPercent = sellPercent;
        this.buyPercent = buyPercent;
        this.minNumberOfBaskets = minNumberOfBaskets;
        this.maxNumberOfBaskets = maxNumberOfBaskets;
        this.maxShortBasketDelta = maxShortBasketDelta;
        this.maxLongBasketDelta = maxLongBasketDelta;
        this.sleepTime = sleepTime;
        this.reactorDiff = reactorDiff;
        this.superClassId = superClassId;

        this.selectiveHuntMaxPercent= selectiveHuntMaxPercent;
        this.selectiveHuntMinSpread = selectiveHuntMinSpread;
        this.selectiveHuntOppMinus= selectiveHuntOppMinus;
        this.selectiveHuntMidPlus= selectiveHuntMidPlus;
        this.selectiveHuntMidMinus= selectiveHuntMidMinus;
        this.selectiveHuntMidPlus= selectiveHuntMidPlus;
        this.selectiveHuntJoinPlus= selectiveHuntJoinPlus;
        this.vwapMidPlus = vwapMidPlus;
        this.vwapMidMinus = vwapMidMinus;
        this.vwapSettingsMap = vwapSettingsMap;
        this.sleepSecondsBeforeManage = sleepSecondsBeforeManage;

        // Stops a zero or negative value from replacing the spread: a source with 0 leaves this at
        // 5 (or its earlier value), while 3.5 replaces it.
        if (maxHedgeSpread > 0) {
            this.maxHedgeSpread = maxHedgeSpread;
        }

        // Keeps at least one VWAP mid mode on: if both arrive false, mid-minus is switched back
        // on.
        if(!this.vwapMidPlus && ! this.vwapMidMinus) {
            this.vwapMidMinus = true;
        }

        // A null map becomes an empty one, so lookups by stock need no null check.
        if(this.vwapSettingsMap == null) {
            this.vwapSettingsMap = new HashMap<>();
        }
        // A null percent from the source falls back to 1.0, the same value the fields start with.
        if (this.sellPercent == null) {
            this.sellPercent = 1.0f;
        }
        if (this.buyPercent == null) {
            this.buyPercent = 1.0f;
        }
    }

    /**
     * Plain holder with public int fields, both 0 until assigned.
     */
    public static class StockVWAPSettings {
        public int minAmount;
        public int commonSpread;
    }
}
