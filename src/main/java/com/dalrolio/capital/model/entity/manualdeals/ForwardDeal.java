/*
 * A concrete forward deal that adds a deal type to the non-tradable terms and builds a short
 * description such as "+FW X/Y (1.25)" from direction, leading asset, currency and strike.
 * Equality requires the same class, the inherited checks and an equal deal type. copyForwardDeal
 * chains through the parent copiers before copying the type.
 */
package com.dalrolio.capital.model.entity.manualdeals;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.enums.BuySell;

import java.text.NumberFormat;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Transient;

@UIBindable
@Entity
@PrimaryKeyJoinColumn
public class ForwardDeal extends AbstractNonTradableDeal {

    /**
     * One formatter shared by every instance, using the default locale's grouping and decimal
     * marks and capped at two fraction digits.
     */
    private static NumberFormat forwardNumberFormat = NumberFormat.getNumberInstance();
    static {
        forwardNumberFormat.setMaximumFractionDigits(2);
    }

    @Display(value = "סוג עיסקה")
    private ForwardDealType dealType;

    public ForwardDeal() {
    }

    @Enumerated(EnumType.STRING)
    public ForwardDealType getDealType() {
        return dealType;
    }

    public void setDealType(ForwardDealType dealType) {
        this.dealType = dealType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        ForwardDeal that = (ForwardDeal) o;

        return dealType == that.dealType;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (dealType != null ? dealType.hashCode() : 0);
        return result;
    }

    @Override
    @Transient
    public String getDealDescription() {
        // With buy, asset name "X", currency name "Y" and strike 1234.567 in an English locale,
        // this gives "+FW X/Y (1,234.57)"; any other direction gives "-". A null direction, asset,
        // currency or strike throws NullPointerException.
        return (getBuySell().equals(BuySell.buy) ? "+" : "-") + "FW " +
               getLeadingAsset().getName() + "/" +
               getCurrency().getName() + " (" + forwardNumberFormat.format(getStrike()) + ")";
    }

    public static void copyForwardDeal(ForwardDeal dealFrom, ForwardDeal dealTo) {
        AbstractNonTradableDeal.copyNonTradableDeal(dealFrom, dealTo);

        // Sets only the type after the inherited copy, which already filled every other field.
        dealTo.setDealType(dealFrom.getDealType());
    }
}
