/*
 * Holds one persisted order-rhythm limit: a seconds value and a max, optionally tied to a base
 * asset, mapped to the orderrhythm table through annotations on its getters. Three optional links
 * point to low-level settings rows. getBaseAssetInstance turns the stored integer asset key into a
 * BaseAsset through BaseAssetUtils. equals, hashCode and toString look only at baseAsset, seconds
 * and max, so two rows with different ids or settings links still compare equal.
 */
package com.dalrolio.capital.settings;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "orderrhythm")
public class OrderRhythm {
    /**
     * Stored as a plain integer key, not as an entity link. Its getter carries no annotation, but
     * it is still mapped as a basic column by default.
     */
    private Integer baseAsset;
    private Integer seconds;
    private Integer id;
    private Float max;
    private StockOptionLowLevelSettings deltaSettings;
    private StockOptionLowLevelSettings amountSettings;
    private StockLowLevelSettings sumSettings;

    /**
     * JPA needs this constructor because it builds instances reflectively and then fills them
     * through the setters.
     */
    @SuppressWarnings("unused")
    public OrderRhythm() {
    }


    public OrderRhythm(Integer seconds, Float max) {
        this.seconds = seconds;
        this.max = max;
    }

    public OrderRhythm(Integer seconds, Float max, int baseAsset) {
        this(seconds, max);
        this.baseAsset = baseAsset;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Basic
    public Integer getSeconds() {
        return seconds;
    }

    public void setSeconds(Integer seconds) {
        this.seconds = seconds;
    }

    @Basic
    public Float getMax() {
        return max;
    }

    public void setMax(Float max) {
        this.max = max;
    }

    @ManyToOne(optional = true)
    public StockOptionLowLevelSettings getDeltaSettings() {
        return deltaSettings;
    }

    public void setDeltaSettings(StockOptionLowLevelSettings settings) {
        this.deltaSettings = settings;
    }

    @ManyToOne(optional = true)
    public StockOptionLowLevelSettings getAmountSettings() {
        return amountSettings;
    }

    public void setAmountSettings(StockOptionLowLevelSettings settings) {
        this.amountSettings = settings;
    }

    @ManyToOne(optional = true)
    public StockLowLevelSettings getSumSettings() {
        return sumSettings;
    }

    public void setSumSettings(StockLowLevelSettings sumSettings) {
        this.sumSettings = sumSettings;
    }

    public Integer getBaseAsset() {
        return baseAsset;
    }

    public void setBaseAsset(Integer baseAsset) {
        this.baseAsset = baseAsset;
    }

    @Transient
    public BaseAsset getBaseAssetInstance() {
        // Looks the key up again on every call and returns null when no base asset is set, so
        // callers must handle null.
        return baseAsset != null ? BaseAssetUtils.getBaseAssetByGuardId(baseAsset) : null;
    }

    @Override
    public String toString() {
        return "OrderRhythm{" +
               "baseAsset=" + baseAsset +
               ", seconds=" + seconds +
               ", max=" + max +
               '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderRhythm that = (OrderRhythm) o;

        // Each comparison treats two nulls as equal and null against a value as unequal.
        if (baseAsset != null ? !baseAsset.equals(that.baseAsset) : that.baseAsset != null) return false;
        if (max != null ? !max.equals(that.max) : that.max != null) return false;
        if (seconds != null ? !seconds.equals(that.seconds) : that.seconds != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Worked example: baseAsset 5, seconds 10 and max null give 5, then 31*5+10=165, then
        // 31*165+0=5115. This mix must keep using the same fields as equals.
        int result = baseAsset != null ? baseAsset.hashCode() : 0;
        result = 31 * result + (seconds != null ? seconds.hashCode() : 0);
        result = 31 * result + (max != null ? max.hashCode() : 0);
        return result;
    }
}
