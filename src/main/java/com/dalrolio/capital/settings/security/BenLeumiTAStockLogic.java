/*
 * Stock-requirement logic holding three percentages for the TA-25, TA-75 and remaining share
 * groups. The discriminator value tags rows of this Logic subclass, so changing that string
 * orphans rows already stored under the old value.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.UIBindable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value ="BenLeumiTAStockLogic")
@UIBindable
public class BenLeumiTAStockLogic extends Logic {


    private Double ta25Percent;
    private Double ta75Percent;
    private Double taYeterPercent;

    public Double getTa25Percent() {
        return ta25Percent;
    }

    public void setTa25Percent(Double ta25Percent) {
        this.ta25Percent = ta25Percent;
    }

    public Double getTa75Percent() {
        return ta75Percent;
    }

    public void setTa75Percent(Double ta75Percent) {
        this.ta75Percent = ta75Percent;
    }

    public Double getTaYeterPercent() {
        return taYeterPercent;
    }

    public void setTaYeterPercent(Double taYeterPercent) {
        this.taYeterPercent = taYeterPercent;
    }

    /**
     * This returns a fixed label with a leading space, not the field values, so two instances with
     * different percentages print the same.
     */
    @Override
    public String toString()
    {
        return " BenLeumiTAStockLogic";
    }
}
