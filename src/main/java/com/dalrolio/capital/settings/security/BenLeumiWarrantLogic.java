/*
 * Warrant requirement logic with a minimum percent, a maximum percent, and a percent applied over
 * the premium. It defines value equality on exactly those three fields, so two instances with the
 * same numbers are interchangeable in hash-based collections. This also feeds the equality of an
 * EntitySecurityRule that holds one of them.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "BenLeumiWarrantLogic")
@UIBindable
public class BenLeumiWarrantLogic extends Logic {

    @Display("דרישה מינימלית")
    private Double minPercent;
    @Display("דרישה מקסימלית")
    private Double maxPercent;
    @Display("דרישה על פרמיה")
    private Double percentOverPremium;



    public Double getMinPercent() {
        return minPercent;
    }

    public void setMinPercent(Double minPercent) {
        this.minPercent = minPercent;
    }

    public Double getMaxPercent() {
        return maxPercent;
    }

    public void setMaxPercent(Double maxPercent) {
        this.maxPercent = maxPercent;
    }



    public Double getPercentOverPremium() {
        return percentOverPremium;
    }

    public void setPercentOverPremium(Double percentOverPremium) {
        this.percentOverPremium = percentOverPremium;
    }


    /**
     * Null fields print as the text "null". There is no separator between each label and its
     * value, so a maxPercent of 5.0 prints as "max percent5.0".
     */
    @Override
    public String toString()
    {
        return "max percent" + maxPercent + " minPercent" + minPercent + " percent over premium" +
                percentOverPremium;

    }

    /**
     * Only the three Double fields are compared, not hibernateId or any inherited state.
     * Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0. A null field
     * matches only a null field in the other object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BenLeumiWarrantLogic)) return false;

        BenLeumiWarrantLogic that = (BenLeumiWarrantLogic) o;

        if (maxPercent != null ? !maxPercent.equals(that.maxPercent) : that.maxPercent != null) return false;
        if (minPercent != null ? !minPercent.equals(that.minPercent) : that.minPercent != null) return false;
        if (percentOverPremium != null ? !percentOverPremium.equals(that.percentOverPremium) : that.percentOverPremium != null)
            return false;

        return true;
    }

    /**
     * The hash uses the same three fields as equals, so it stays consistent with it. For example,
     * when only percentOverPremium is set, the first two steps leave 0 and the result is just
     * percentOverPremium.hashCode(). When all three fields are null, the result is 0.
     */
    @Override
    public int hashCode() {
        int result = minPercent != null ? minPercent.hashCode() : 0;
        result = 31 * result + (maxPercent != null ? maxPercent.hashCode() : 0);
        result = 31 * result + (percentOverPremium != null ? percentOverPremium.hashCode() : 0);
        return result;
    }
}
