/*
 * Persists one option guard rule in its own table with a generated id. The rule is keyed either by
 * a base asset guard number or by an exchange name, and has an optional many-to-one link to a
 * StockOptionLowLevelSettings row. The stored keys stay plain values, and the transient getters
 * turn them into a BaseAsset through BaseAssetUtils, or into an Exchange constant, on each call.
 * equals and hashCode compare only the two keys, maxDeltaSingleOrder and diffFromTheoreticInPrice.
 */
package com.dalrolio.capital.settings;

import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
public class GeneralStockOptionSettings {
    private Integer id;
    private Integer baseAsset;
    private String exchange;
    private Float maxDeltaSingleOrder = 0f;
    private Float diffFromTheoreticInPrice = 0f;
    private Float maxDiffFromBS = 0f;

    private StockOptionLowLevelSettings optionSettings;

    /**
     * The provider needs this no-argument constructor. It leaves both keys null and every limit at
     * 0.
     */
    public GeneralStockOptionSettings() {

    }

    // Settings bound either to a base asset number or to an exchange
    public GeneralStockOptionSettings(Integer baseAsset, Float maxDeltaSingleOrder, Float diffFromTheoreticInPrice) {
        this.baseAsset = baseAsset;
        this.maxDeltaSingleOrder = maxDeltaSingleOrder;
        this.diffFromTheoreticInPrice = diffFromTheoreticInPrice;
    }

    /**
     * Leaves baseAsset null and maxDiffFromBS at 0. Passing null limits replaces the 0 starting
     * values with null.
     */
    public GeneralStockOptionSettings(String exchange, Float maxDeltaSingleOrder, Float diffFromTheoreticInPrice) {
        this.exchange = exchange;
        this.maxDeltaSingleOrder = maxDeltaSingleOrder;
        this.diffFromTheoreticInPrice = diffFromTheoreticInPrice;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getBaseAsset() {
        return baseAsset;
    }

    public void setBaseAsset(Integer baseAsset) {
        this.baseAsset = baseAsset;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    /**
     * Not persisted. Returns null when no base asset number is set, and otherwise looks the asset
     * up on every call.
     */
    @Transient
    public BaseAsset getBaseAssetInstance() {
        return baseAsset != null ? BaseAssetUtils.getBaseAssetByGuardId(baseAsset) : null;
    }

    @Transient
    public Exchange getExchangeInstance() {

        // valueOf needs the exact constant name, case included. A stored name that matches no
        // constant is caught, and the method returns null, the same as when no exchange is set.
        if (exchange != null) {

            try {
                return Exchange.valueOf(exchange);
            }
            catch (Exception e) {
                // unknown exchange name
            }


        }
        return null;
    }


    public Float getMaxDeltaSingleOrder() {
        return maxDeltaSingleOrder;
    }

    public void setMaxDeltaSingleOrder(Float maxDeltaSingleOrder) {
        this.maxDeltaSingleOrder = maxDeltaSingleOrder;
    }

    public Float getDiffFromTheoreticInPrice() {
        return diffFromTheoreticInPrice;
    }

    public void setDiffFromTheoreticInPrice(Float diffFromTheoreticInPrice) {
        this.diffFromTheoreticInPrice = diffFromTheoreticInPrice;
    }

    public Float getMaxDiffFromBS() {
        return maxDiffFromBS;
    }

    public void setMaxDiffFromBS(Float maxDiffFromBS) {
        this.maxDiffFromBS = maxDiffFromBS;
    }

    /**
     * optional = true lets a row exist with no owning low-level settings object.
     */
    @ManyToOne(optional = true)
    public StockOptionLowLevelSettings getOptionSettings() {
        return optionSettings;
    }

    public void setOptionSettings(StockOptionLowLevelSettings optionSettings) {
        this.optionSettings = optionSettings;
    }

    @Override
    public String toString() {
        return "GeneralStockOptionSettings{" +
                "baseAsset=" + baseAsset +
                "exchange=" + exchange +
                ", maxDeltaSingleOrder=" + maxDeltaSingleOrder +
                ", diffFromTheoreticInPrice=" + diffFromTheoreticInPrice +
                '}';
    }


    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // id, maxDiffFromBS and optionSettings are ignored, so two rows that differ only in those
        // count as equal, and a hash set keeps just one of them. Float.equals compares bit
        // patterns, so 0.0 and -0.0 differ.
        GeneralStockOptionSettings that = (GeneralStockOptionSettings) o;

        if (baseAsset != null ? !baseAsset.equals(that.baseAsset) : that.baseAsset != null) return false;
        if (exchange != null ? !exchange.equals(that.exchange) : that.exchange != null) return false;
        if (diffFromTheoreticInPrice != null ? !diffFromTheoreticInPrice.equals(that.diffFromTheoreticInPrice): that.diffFromTheoreticInPrice != null) return false;
        if (maxDeltaSingleOrder != null ? !maxDeltaSingleOrder.equals(that.maxDeltaSingleOrder) : that.maxDeltaSingleOrder != null)
            return false;

        return true;

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, combined by multiplying by 31, so equal objects
        // hash alike. A null field counts as 0.
        int result = baseAsset != null ? baseAsset.hashCode() : 0;
        result = 31 * result + (exchange != null ? exchange.hashCode() : 0);
        result = 31 * result + (maxDeltaSingleOrder != null ? maxDeltaSingleOrder.hashCode() : 0);
        result = 31 * result + (diffFromTheoreticInPrice != null ? diffFromTheoreticInPrice.hashCode() : 0);

        return result;
    }


}
