/*
 * Identifies one option by base asset, strike, month settings and call/put flag, and builds its
 * name from them once, at construction. The base asset getter is marked transient; the base asset
 * name property round-trips it through getHebName and a lookup by that name. Month settings are
 * mapped as an eagerly fetched many-to-one to MonthSettingsImpl with cascading.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("StockOption")
public class StockOptionTradableIdentifier extends TradableIdentifier {

    private BaseAsset baseAsset;
    private OptionMonthSettings monthSettings;
    private boolean isCallOption;
    private float strike;

    public StockOptionTradableIdentifier() {
    }

    public StockOptionTradableIdentifier(String id, Exchange exchange, BaseAsset baseAsset, float strike, OptionMonthSettings monthSettings, boolean callOption) {
		// Defaults the period type to Monthly.
		this(id, exchange, baseAsset, strike, monthSettings, callOption, OptionPeriodType.Monthly);
    }

    public StockOptionTradableIdentifier(String id, Exchange exchange, BaseAsset baseAsset, float strike, OptionMonthSettings monthSettings, boolean callOption, OptionPeriodType periodType) {
        // The name is fixed here; later setters change fields but never rebuild the name.
        super(id, generateOptionName(baseAsset, strike, monthSettings, callOption, periodType), TradableType.option, exchange);
		this.baseAsset = baseAsset;
        this.monthSettings = monthSettings;
        isCallOption = callOption;
        this.strike = strike;
    }

	private static String generateOptionName(BaseAsset baseAsset, float strike, OptionMonthSettings monthSettings, boolean callOption, OptionPeriodType periodType) {
		// For example, asset name "X", month "JAN", a monthly period, strike 100.0 and a call give
		// "X JAN100.0C". A weekly period inserts its constant name and a space before the strike.
		// A null base asset leaves an empty prefix, but monthSettings must not be null.
		return (baseAsset != null ? baseAsset.getName() : "") + " " + monthSettings.getMonth() + (periodType.isWeekly() ? periodType.name() + " " : "") + strike + (callOption ? "C" : "P");
	}

	@Transient
	public BaseAsset getBaseAsset() {
        return baseAsset;
    }

	public String getBaseAssetName() {
		// A null base asset yields an empty string instead of failing.
		return baseAsset != null ? baseAsset.getHebName() : "";
	}

	public void setBaseAssetName(String baseAssetString) {
		// Replaces the base asset with whatever BaseAssetUtils finds for that name.
		this.baseAsset = BaseAssetUtils.getBaseAssetByHebName(baseAssetString);
	}

	/**
	 * Persist, merge and refresh cascade through JPA, and Hibernate additionally cascades
	 * save-update.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH}, fetch = FetchType.EAGER, targetEntity = MonthSettingsImpl.class)
	@org.hibernate.annotations.Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    public OptionMonthSettings getMonthSettings() {
        return monthSettings;
    }

    public boolean isCallOption() {
        return isCallOption;
    }

    public float getStrike() {
        return strike;
    }

    public void setMonthSettings(OptionMonthSettings monthSettings) {
        this.monthSettings = monthSettings;
    }

	public void setBaseAsset(BaseAsset baseAsset) {
		this.baseAsset = baseAsset;
	}

	public void setCallOption(boolean callOption) {
        isCallOption = callOption;
    }

    /**
     * Takes an int, so a strike set through it has no fraction.
     */
    public void setStrike(int strike) {
        this.strike = strike;
    }

    /**
     * Float overload keeps fractional strikes.
     */
    public void setStrike(float strike) {
        this.strike = strike;
    }

    public boolean isOnStrikeWith(StockOptionTradableIdentifier stockOptionTradableIdentifier) {
        // True only for the opposite option type at exactly the same float strike and in equal
        // month settings. This identifier's monthSettings must not be null.
        return getStrike() == stockOptionTradableIdentifier.getStrike() &&
                isCallOption() != stockOptionTradableIdentifier.isCallOption() &&
                monthSettings.equals(stockOptionTradableIdentifier.monthSettings);
    }

	@Override
	public String toString() {
		return getName();
	}
}
