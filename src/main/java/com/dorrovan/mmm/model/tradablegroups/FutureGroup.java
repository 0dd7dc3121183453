/*
 * Groups futures by base asset and month. isInterested accepts any future on the base asset, while
 * isQualified also requires its month string to match the group's month settings, so qualification
 * is the narrower test. equals adds the base asset and the whole month-settings object to
 * TradableGroup's tradable-type check, and hashCode combines the same fields.
 */
package com.dorrovan.mmm.model.tradablegroups;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class FutureGroup extends TradableGroup {

    private final BaseAsset       baseAsset;
    private final MonthSettingsImpl monthSettings;

    public FutureGroup(BaseAsset baseAsset, MonthSettingsImpl monthSettings) {
        super(TradableType.future);
        this.baseAsset = baseAsset;
        this.monthSettings = monthSettings;
    }

    public BaseAsset getBaseAsset() {
        return baseAsset;
    }

    public MonthSettingsImpl getMonthSettings() {
        return monthSettings;
    }

    @Override
    public boolean isQualified(Tradable tradable) {
        if (!tradable.isFuture()) return false;
        Future future = (Future) tradable;
        // Only the month strings are compared here; equals, by contrast, compares the whole
        // month-settings object.
        return future.getBaseAsset().equals(baseAsset)
                && monthSettings.getMonth().equals(future.getMonthSettings().getMonth());
    }

    @Override
    public boolean isInterested(Tradable tradable) {
        if ( ! tradable.isFuture()) return false;
        Future future = (Future) tradable;
        return future.getBaseAsset().equals(baseAsset);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals compares tradable types, which the constructor fixes to future for every
        // FutureGroup.
        if (!super.equals(o)) return false;

        FutureGroup that = (FutureGroup) o;

        if (baseAsset != null ? !baseAsset.equals(that.baseAsset) : that.baseAsset != null) return false;
        if (monthSettings != null ? !monthSettings.equals(that.monthSettings) : that.monthSettings != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (baseAsset != null ? baseAsset.hashCode() : 0);
        result = 31 * result + (monthSettings != null ? monthSettings.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The feed handler type prints as null until setFeedHandlerType has been called.
        return "Fu - " + baseAsset + " - " + monthSettings + " - " + getFeedHandlerType();
    }
}
