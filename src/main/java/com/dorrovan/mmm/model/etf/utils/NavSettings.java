/*
 * Holds one ETF's NAV, base price and NAV date, keyed by the ETF id. Changing the NAV or the date
 * to a different value calls the attached change listener, which ETFNAVSettings sets to itself for
 * every entry it holds.
 */
package com.dorrovan.mmm.model.etf.utils;

import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;

import java.util.Date;
import java.util.Objects;

public class NavSettings {
    // ID of the ETF stock, used as the settings key
    public final String etfID;

    private float nav;
    private float basePrice;
    private Date navDate;

    /**
     * Transient, so it is left out of serialization and has to be attached again after loading.
     */
    protected transient ValueChangeListener<NavSettings> changeListener = null;

    protected NavSettings(String etfID, float nav, float basePrice) {
        this.etfID = etfID;
        this.nav = nav;
        this.basePrice = basePrice;
    }

    public float getNav() {
        return nav;
    }

    public void setNav(float nav) {

        // Both floats are boxed for the comparison, so setting the current value again sends no
        // notification.
        if (!Objects.equals(this.nav, nav)) {
            this.nav = nav;

            if (changeListener != null) {
                changeListener.valueChanged(this);
            }

        }
    }

    public float getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(float basePrice) {
        this.basePrice = basePrice;
    }

    public Date getNavDate() {
        return navDate;
    }

    public void setNavDate(Date navDate) {
        // The date follows the same rule: going from null to null, or setting an equal date, sends
        // nothing.
        if (!Objects.equals(this.navDate, navDate)) {
            this.navDate = navDate;

            if (changeListener != null) {
                changeListener.valueChanged(this);
            }

        }

    }
}
