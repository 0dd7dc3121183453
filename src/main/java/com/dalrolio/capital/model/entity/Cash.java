/*
 * Cash instrument entity, stored under the Cash discriminator, built around a cash identifier.
 */
package com.dalrolio.capital.model.entity;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("Cash")
public class Cash extends Instrument {

    public Cash(CashInstrumentIdentifier identifier) {
        setInstrumentIdentifier(identifier);
    }

    public Cash() {

    }

    @Override
    @Transient
    public CashInstrumentIdentifier getInstrumentIdentifier() {
        // Throws ClassCastException if another identifier type was stored through the superclass.
        // @Transient keeps this override from being mapped again.
        return (CashInstrumentIdentifier) super.getInstrumentIdentifier();
    }
}
