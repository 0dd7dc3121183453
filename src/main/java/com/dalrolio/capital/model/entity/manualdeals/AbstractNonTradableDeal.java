/*
 * Adds the financial terms of a deal that is not tied to a listed instrument: direction, month, a
 * leading asset with its amount, a secondary currency with its amount, a strike and a spot. The
 * enums are stored by constant name, and the asset is a shared many-to-one reference. Equality
 * requires the same concrete class, passes through the base field checks, and then compares these
 * terms. The displayOppositeStrike flag is copied by copyNonTradableDeal but is left out of equals
 * and hashCode.
 */
package com.dalrolio.capital.model.entity.manualdeals;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.assets.Asset;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Month;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.PrimaryKeyJoinColumn;

@UIBindable
@Entity
@PrimaryKeyJoinColumn
public abstract class AbstractNonTradableDeal extends AbstractManualDeal {

    @Display(value = "התאמה למדד סחיר")
    private Month month;
    @Display(value = "קניה / מכירה")
    private BuySell buySell;
    @Display(value = "נכס מוביל")
    private Asset leadingAsset;
    @Display(value = "כמות נכס מוביל")
    private Double leadingAssetAmount;
    @Display(value = "נכס משני")
    private Currency currency;
    @Display(value = "כמות נכס משני")
    private Double currencyAmount;
    @Display(value = "מחיר מימוש")
    private Double strike;
    @Display(value = "spot")
    private Double spot;

    private Boolean displayOppositeStrike;

    public AbstractNonTradableDeal() {
        super();
    }

    /**
     * Stored by constant name, so renaming a Month constant leaves old rows unreadable, while
     * reordering constants does not.
     */
    @Enumerated(EnumType.STRING)
    public Month getMonth() {
        return month;
    }

    public void setMonth(Month month) {
        this.month = month;
    }

    @Enumerated(EnumType.STRING)
    public BuySell getBuySell() {
        return buySell;
    }

    public void setBuySell(BuySell buySell) {
        this.buySell = buySell;
    }

    /**
     * Many deals can point at one Asset row; equals compares it through Asset's own equals.
     */
    @ManyToOne
    public Asset getLeadingAsset() {
        return leadingAsset;
    }

    public void setLeadingAsset(Asset leadingAsset) {
        this.leadingAsset = leadingAsset;
    }

    public Double getLeadingAssetAmount() {
        return leadingAssetAmount;
    }

    public void setLeadingAssetAmount(Double leadingAssetAmount) {
        this.leadingAssetAmount = leadingAssetAmount;
    }

    @Enumerated(EnumType.STRING)
    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Double getCurrencyAmount() {
        return currencyAmount;
    }

    public void setCurrencyAmount(Double currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public Double getStrike() {
        return strike;
    }

    public void setStrike(Double strike) {
        this.strike = strike;
    }

    public Double getSpot() {
        return spot;
    }

    public void setSpot(Double spot) {
        this.spot = spot;
    }

    public Boolean getDisplayOppositeStrike() {
        return displayOppositeStrike;
    }

    public void setDisplayOppositeStrike(Boolean displayOppositeStrike) {
        this.displayOppositeStrike = displayOppositeStrike;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass rather than instanceof, so a ForwardDeal never equals a different concrete
        // subclass even when all shared fields match.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        AbstractNonTradableDeal that = (AbstractNonTradableDeal) o;

        // Enum fields compare by identity, which also handles null on both sides.
        if (buySell != that.buySell)
            return false;
        if (currency != that.currency)
            return false;
        // Double.equals compares bit patterns, so 0.0 and -0.0 are unequal here while NaN equals
        // NaN.
        if (currencyAmount != null ? !currencyAmount.equals(that.currencyAmount) : that.currencyAmount != null)
            return false;
        if (leadingAsset != null ? !leadingAsset.equals(that.leadingAsset) : that.leadingAsset != null)
            return false;
        if (leadingAssetAmount != null ? !leadingAssetAmount.equals(that.leadingAssetAmount) : that.leadingAssetAmount != null)
            return false;
        if (month != that.month)
            return false;
        if (spot != null ? !spot.equals(that.spot) : that.spot != null)
            return false;
        if (strike != null ? !strike.equals(that.strike) : that.strike != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Seeding with the base hash folds the base fields into the result, matching the
        // super.equals call.
        int result = super.hashCode();
        result = 31 * result + (month != null ? month.hashCode() : 0);
        result = 31 * result + (buySell != null ? buySell.hashCode() : 0);
        result = 31 * result + (leadingAsset != null ? leadingAsset.hashCode() : 0);
        result = 31 * result + (leadingAssetAmount != null ? leadingAssetAmount.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (currencyAmount != null ? currencyAmount.hashCode() : 0);
        result = 31 * result + (strike != null ? strike.hashCode() : 0);
        result = 31 * result + (spot != null ? spot.hashCode() : 0);
        return result;
    }

    /**
     * Runs the base copy first and then the fields declared here; hibernateId is still not copied.
     */
    public static void copyNonTradableDeal(AbstractNonTradableDeal dealFrom, AbstractNonTradableDeal dealTo) {
        AbstractManualDeal.copyDeal(dealFrom, dealTo);

        dealTo.setBuySell(dealFrom.getBuySell());
        dealTo.setCurrency(dealFrom.getCurrency());
        dealTo.setMonth(dealFrom.getMonth());
        dealTo.setLeadingAsset(dealFrom.getLeadingAsset());
        dealTo.setStrike(dealFrom.getStrike());
        dealTo.setSpot(dealFrom.getSpot());
        dealTo.setLeadingAssetAmount(dealFrom.getLeadingAssetAmount());
        dealTo.setCurrencyAmount(dealFrom.getCurrencyAmount());

        // Copied even though equality ignores it, so the copy matches the source in display
        // behaviour too.
        dealTo.setDisplayOppositeStrike(dealFrom.getDisplayOppositeStrike());

    }

}
