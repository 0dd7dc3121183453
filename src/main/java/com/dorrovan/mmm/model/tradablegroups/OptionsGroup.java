/*
 * Groups stock options by base asset, expiry month and a far flag. isInterested accepts any option
 * whose strike group sits on the same base asset. isQualified requires the same base asset, the
 * same month string and a days-to-expiration value that OptionFixDataFilter accepts. Base assets
 * are compared by identity throughout, so two distinct BaseAsset objects never match, even when
 * they are equal.
 */
package com.dorrovan.mmm.model.tradablegroups;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

public class OptionsGroup extends TradableGroup {

    private final BaseAsset baseAsset;
    private final MonthSettingsImpl monthSettings;
    /**
     * Used only in equals and hashCode; no matching method reads it.
     */
    private final boolean far;

    public OptionsGroup(BaseAsset baseAsset, MonthSettingsImpl monthSettings, boolean far) {
        super(TradableType.option);
        this.baseAsset = baseAsset;
        this.monthSettings = monthSettings;
        this.far = far;
    }

    public BaseAsset getBaseAsset() {
        return baseAsset;
    }

    public MonthSettingsImpl getMonthSettings() {
        return monthSettings;
    }

    public boolean isFar() {
        return far;
    }

    private String getMonth() {
        return monthSettings.getMonth();
    }

    @Override
    public boolean isQualified(Tradable tradable) {
        if (tradable == null || !tradable.isOption()) return false;
        StockOption op = (StockOption) tradable;
        String month = op.getTradableIdentifier().getMonthSettings().getMonth();
        BaseAsset baseAsset = op.getTradableIdentifier().getBaseAsset();
        return this.baseAsset == baseAsset
                && getMonth().equals(month)
                && OptionFixDataFilter.isDays2ExpLegal(monthSettings.getDaysToExpiration());
    }

    @Override
    public boolean isInterested(Tradable tradable) {
        if (!tradable.isOption()) return false;
        StockOption option = (StockOption) tradable;
        return option.getStrikeGroup().getBaseAsset() == getBaseAsset();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OptionsGroup)) return false;

        OptionsGroup that = (OptionsGroup) o;

        // super.equals is not called here; the constructor fixes the tradable type to option
        // anyway.
        if (far != that.far) return false;
        if (baseAsset != that.baseAsset) return false;
        if (monthSettings != null ? !monthSettings.equals(that.monthSettings) : that.monthSettings != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = baseAsset != null ? baseAsset.hashCode() : 0;
        result = 31 * result + (monthSettings != null ? monthSettings.hashCode() : 0);
        result = 31 * result + (far ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Op - " + baseAsset + " - " + monthSettings + " - " + getFeedHandlerType();
    }
}
