/*
 * Corporate bond requirement logic with minimum demands for the a, aa and aaa rating levels, a
 * demand for unrated bonds, and a basic demand. It defines value equality over all five Double
 * fields, so any two instances with the same five numbers are equal and hash alike. This also
 * makes EntitySecurityRule instances that hold them compare equal. How these demands combine into
 * a requirement is decided by whichever code reads them.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "IgudCuorporateBondLogic")
@UIBindable
public class IgudCuorporateBondLogic extends Logic {

    @Display("מינימום דרישה על a")
    private Double aMinDemand;
    @Display("מינימום דרישה על aa")
    private Double aaMinDemand;
    @Display("מינימום דרישה על aaa")
    private Double aaaMinDemand;
    @Display("דרישת לא מדורגים")
    private Double nonClassificationDemand;
    @Display("דרישת בסיס")
    private Double basicDemand;

    public Double getAMinDemand() {
        return aMinDemand;
    }

    public void setAMinDemand(Double aMinDemand) {
        this.aMinDemand = aMinDemand;
    }

    public Double getAaMinDemand() {
        return aaMinDemand;
    }

    public void setAaMinDemand(Double aaMinDemand) {
        this.aaMinDemand = aaMinDemand;
    }

    public Double getAaaMinDemand() {
        return aaaMinDemand;
    }

    public void setAaaMinDemand(Double aaaMinDemand) {
        this.aaaMinDemand = aaaMinDemand;
    }

    /**
     * This returns a fixed label no matter what the field values are, so it cannot tell instances
     * apart.
     */
    @Override
    public String toString()
    {
        return "אג\" קונצרני";
    }

    public Double getNonClassificationDemand() {
        return nonClassificationDemand;
    }

    public void setNonClassificationDemand(Double nonClassificationDemand) {
        this.nonClassificationDemand = nonClassificationDemand;
    }

    public Double getBasicDemand() {
        return basicDemand;
    }

    public void setBasicDemand(Double basicDemand) {
        this.basicDemand = basicDemand;
    }


    /**
     * All five demands are compared, and id and inherited state are ignored. A null demand matches
     * only a null demand. Double.equals counts NaN as equal to NaN and 0.0 as different from -0.0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IgudCuorporateBondLogic)) return false;

        IgudCuorporateBondLogic that = (IgudCuorporateBondLogic) o;

        if (aMinDemand != null ? !aMinDemand.equals(that.aMinDemand) : that.aMinDemand != null) return false;
        if (aaMinDemand != null ? !aaMinDemand.equals(that.aaMinDemand) : that.aaMinDemand != null) return false;
        if (aaaMinDemand != null ? !aaaMinDemand.equals(that.aaaMinDemand) : that.aaaMinDemand != null) return false;
        if (basicDemand != null ? !basicDemand.equals(that.basicDemand) : that.basicDemand != null) return false;
        if (nonClassificationDemand != null ? !nonClassificationDemand.equals(that.nonClassificationDemand) : that.nonClassificationDemand != null)
            return false;

        return true;
    }

    /**
     * The hash covers the same five fields as equals, in a different order, which still keeps the
     * two consistent. For example, when only basicDemand is set, each of the first four steps
     * leaves 0 and the result is basicDemand.hashCode(). When every field is null, the result is
     * 0.
     */
    @Override
    public int hashCode() {
        int result = aMinDemand != null ? aMinDemand.hashCode() : 0;
        result = 31 * result + (aaMinDemand != null ? aaMinDemand.hashCode() : 0);
        result = 31 * result + (aaaMinDemand != null ? aaaMinDemand.hashCode() : 0);
        result = 31 * result + (nonClassificationDemand != null ? nonClassificationDemand.hashCode() : 0);
        result = 31 * result + (basicDemand != null ? basicDemand.hashCode() : 0);
        return result;
    }
}
