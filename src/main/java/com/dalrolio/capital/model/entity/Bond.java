/*
 * Stock subtype for bonds, stored under the Bond discriminator, that adds non-persisted
 * calculation metadata and its own price-step rule.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.Exchange;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue(value = "Bond")
public class Bond extends Stock {

    public Bond(BondTradableIdentifier tradableIdentifier) {
        super(tradableIdentifier);
    }



    public Bond() {
    }

    private BondMetaData metaData;

    /**
     * The coupons and index prices BondCalculator discounts; not persisted with the bond.
     */
    @Transient
    public BondMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(BondMetaData metaData) {
        this.metaData = metaData;
    }


    @Override
    public double getStep(float price) {
        // On the TA exchange the step is 0.01 below a price of 10000 and 1.0 from 10000 up, so
        // 9999.5 gives 0.01; every other exchange uses 1.0.
        if (getExchange() == Exchange.TA) {
            if (price >= 10000)
                return 1.0;
            else
                return 0.01;
        } else {
            return 1.0;
        }
    }


}
