/*
 * Persistable Logic variant, stored under its own discriminator value, that carries three nullable
 * demand figures shown in the UI under Hebrew labels. The figures are only held here, through
 * plain getters and setters, and equality and hashing are built from these three values alone.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "PoalimCorporateBondLogic")
@UIBindable
public class PoalimCorporateBondLogic extends Logic {

    @Display("דרישה על קיזוז")
    private Double longShortDemand;

    @Display("דרישה על שארית מדורג")
    private Double classLeftoverDemand;

    @Display("דרישה על שארית לא מדורג")
    private Double nonCClassLeftoverDemand;

    public Double getLongShortDemand() {
        return longShortDemand;
    }

    public void setLongShortDemand(Double longShortDemand) {
        this.longShortDemand = longShortDemand;
    }

    public Double getClassLeftoverDemand() {
        return classLeftoverDemand;
    }

    public void setClassLeftoverDemand(Double classLeftoverDemand) {
        this.classLeftoverDemand = classLeftoverDemand;
    }

    public Double getNonCClassLeftoverDemand() {
        return nonCClassLeftoverDemand;
    }

    public void setNonCClassLeftoverDemand(Double nonCClassLeftoverDemand) {
        this.nonCClassLeftoverDemand = nonCClassLeftoverDemand;
    }

    @Override
    public String toString() {
        // Fixed label, independent of the demand values, so two instances with different figures
        // print alike.
        return "poalim  bond corporate";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PoalimCorporateBondLogic)) return false;

        PoalimCorporateBondLogic that = (PoalimCorporateBondLogic) o;

        if (classLeftoverDemand != null ? !classLeftoverDemand.equals(that.classLeftoverDemand) : that.classLeftoverDemand != null)
            return false;
        if (longShortDemand != null ? !longShortDemand.equals(that.longShortDemand) : that.longShortDemand != null)
            return false;
        if (nonCClassLeftoverDemand != null ? !nonCClassLeftoverDemand.equals(that.nonCClassLeftoverDemand) : that.nonCClassLeftoverDemand != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same three fields as equals with the 31 multiplier and 0 for null; for example
        // all three null gives 0, and only longShortDemand set gives its hash times 961.
        int result = longShortDemand != null ? longShortDemand.hashCode() : 0;
        result = 31 * result + (classLeftoverDemand != null ? classLeftoverDemand.hashCode() : 0);
        result = 31 * result + (nonCClassLeftoverDemand != null ? nonCClassLeftoverDemand.hashCode() : 0);
        return result;
    }
}
