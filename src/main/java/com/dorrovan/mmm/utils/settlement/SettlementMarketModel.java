/*
 * Holds one base asset's settlement settings as a bindable bean: settlement value,
 * last-business-day offset, skew version, option unit size, last save time and auto-save hour. The
 * setters for the settlement value and the day offset stamp lastSaveDate with the current market
 * time, then notify the single valueChangeListener. SettlementProperties sets that listener to
 * itself. The skew setter stamps the time but does not notify. The string accessors format and
 * parse the settlement value through one shared DecimalFormat, so text fields can bind to it.
 */
package com.dorrovan.mmm.utils.settlement;

import com.jgoodies.binding.beans.Model;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.modules.utils.UnitSizeHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class SettlementMarketModel extends Model {

    private BaseAsset baseAsset;
    private float settlementMarket;
    private int lastBusinessDayDaysDiff = 1;
    private float skewVersion = 8;
    private float optionUnitSize = 0;
    /**
     * Defaults to the market time at the moment the model is created.
     */
    private long lastSaveDate = MarketTimeManager.instance.getMarketTime();
    private String autoSaveFiveParamsHour = "00:00";

    /**
     * At most one listener; it is left null until an owner assigns it.
     */
    protected ValueChangeListener<SettlementMarketModel> valueChangeListener = null;

    protected static final NumberFormat factorFormat;

    static {
        // Prints up to five fraction digits, drops trailing zeros and groups thousands, so 1234.5
        // prints as "1,234.5" in a locale that uses comma grouping.
        factorFormat = new DecimalFormat();
        factorFormat.setMinimumFractionDigits(0);
        factorFormat.setMaximumFractionDigits(5);
        factorFormat.setGroupingUsed(true);
    }

    public SettlementMarketModel(BaseAsset baseAsset) {
        this.baseAsset = baseAsset;
    }

    public String getBaseAsset() {
        return baseAsset.getName();
    }

    public BaseAsset getBaseAssetObj() {
        return baseAsset;
    }

    public Float getSettlementMarket() {
        return this.settlementMarket;
    }

    public void setSettlementMarket(Float settlementMarket) {
        this.settlementMarket = settlementMarket;
        lastSaveDate = MarketTimeManager.instance.getMarketTime();
        if (valueChangeListener != null) {
            valueChangeListener.valueChanged(this);
        }
    }

    public String getSettlementMarketStr() {
        return factorFormat.format(getSettlementMarket());
    }

    /**
     * Null or unparseable text leaves the value unchanged and fires no notification; parsing reads
     * only a leading number, so "1.5x" sets 1.5.
     */
    public void setSettlementMarketStr(String settlementMarketStr) {
        if (settlementMarketStr != null) {
            try {
                setSettlementMarket(factorFormat.parse(settlementMarketStr).floatValue());
            } catch (ParseException ex) {
                // do nothing: bad format entered
            }
        }
    }

    public Integer getLastBusinessDayDaysDiff() {
        return lastBusinessDayDaysDiff;
    }

    public void setLastBusinessDayDaysDiff(Integer lastBusinessDayDaysDiff) {
        this.lastBusinessDayDaysDiff = lastBusinessDayDaysDiff;
        lastSaveDate = MarketTimeManager.instance.getMarketTime();
        if (valueChangeListener != null) {
            valueChangeListener.valueChanged(this);
        }
    }

    public BaseAsset getBaseAssetInstance() {
        return baseAsset;
    }

    public Float getSkewVersion() {
        return skewVersion;
    }

    public void setSkewVersion(Float skewVersion) {
        // Stamps the save time but, unlike the other two setters, does not notify the listener.
        this.skewVersion = skewVersion;
        lastSaveDate = MarketTimeManager.instance.getMarketTime();
    }

    public float getOptionUnitSize() {
        return optionUnitSize;
    }

    public void setOptionUnitSize(float optionUnitSize) {
        this.optionUnitSize = optionUnitSize;
        // Also pushes the size into UnitSizeHelper for this asset, without stamping the save time
        // or notifying.
        UnitSizeHelper.setOptionUnitSize(baseAsset, optionUnitSize);
    }

    public long getLastSaveDate() {
        return lastSaveDate;
    }

    public void setLastSaveDate(long lastSaveDate) {
        this.lastSaveDate = lastSaveDate;
    }

    public String getAutoSaveFiveParamsHour() {
        return autoSaveFiveParamsHour;
    }

    public void setAutoSaveFiveParamsHour(String autoSaveFiveParamsHour) {
        this.autoSaveFiveParamsHour = autoSaveFiveParamsHour;
    }
}
