/*
 * Logic variant holding a percent value and two nullable Boolean switches, shortOnly and maxSize.
 * equals and hashCode compare all three by value.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.UIBindable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("PercentLogic")
@UIBindable
public class PercentLogic extends Logic {

    /**
     * All three are wrapper types, so null means unset. Unboxing getShortOnly or getMaxSize into a
     * boolean throws NullPointerException when the value is null.
     */
    private Double percent;
    private Boolean shortOnly;
    private Boolean maxSize;

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Boolean getShortOnly() {
        return shortOnly;
    }

    public void setShortOnly(Boolean shortOnly) {
        this.shortOnly = shortOnly;
    }

    public Boolean getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(Boolean maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Shows only percent, so two logics that differ only in their switches print the same.
     */
    public String toString(){
        return " percent : " + percent;
    }

    /**
     * Compares the three fields only and ignores hibernateId. The checks run in a different order
     * than in hashCode, but both cover the same fields, so equal objects get equal hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PercentLogic)) return false;

        PercentLogic that = (PercentLogic) o;

        if (maxSize != null ? !maxSize.equals(that.maxSize) : that.maxSize != null) return false;
        if (percent != null ? !percent.equals(that.percent) : that.percent != null) return false;
        if (shortOnly != null ? !shortOnly.equals(that.shortOnly) : that.shortOnly != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = percent != null ? percent.hashCode() : 0;
        result = 31 * result + (shortOnly != null ? shortOnly.hashCode() : 0);
        result = 31 * result + (maxSize != null ? maxSize.hashCode() : 0);
        return result;
    }
}
