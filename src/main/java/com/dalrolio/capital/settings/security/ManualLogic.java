/*
 * Logic variant whose parameters are plain fields: a demand value, an ids string and a
 * maxReduction value. equals and hashCode compare it by value over exactly those three fields.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("ManualLogic")
@UIBindable
public class ManualLogic extends Logic {

    @Display("דרישה")
    private Double demand;

    /**
     * Free-form String. Nothing here parses or checks it, and equals compares it as text.
     */
    @Display("מספרי מניות")
    private String ids;

    @Display("קזז")
    private Double maxReduction;

    public Double getDemand() {
        return demand;
    }

    public void setDemand(Double demand) {
        this.demand = demand;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public Double getMaxReduction() {
        return maxReduction;
    }

    public void setMaxReduction(Double maxReduction) {
        this.maxReduction = maxReduction;
    }

    /**
     * Null fields print as the text null, because string concatenation turns null into null.
     */
    public String toString(){
        return "דרישה :" + demand + "קיזוז : " + maxReduction;
    }
    /**
     * Ignores hibernateId and anything inherited, so two stored rows with different keys but the
     * same three values are equal. The instanceof test also lets subclasses compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ManualLogic)) return false;

        ManualLogic that = (ManualLogic) o;

        if (demand != null ? !demand.equals(that.demand) : that.demand != null) return false;
        if (ids != null ? !ids.equals(that.ids) : that.ids != null) return false;
        if (maxReduction != null ? !maxReduction.equals(that.maxReduction) : that.maxReduction != null) return false;

        return true;
    }

    /**
     * Combines the same three fields as equals, with 31 as the multiplier and 0 for null. All-null
     * gives 0. With only ids set and a hash of 5, the result goes 0, then 5, then 31*5 = 155.
     */
    @Override
    public int hashCode() {
        int result = demand != null ? demand.hashCode() : 0;
        result = 31 * result + (ids != null ? ids.hashCode() : 0);
        result = 31 * result + (maxReduction != null ? maxReduction.hashCode() : 0);
        return result;
    }
}
