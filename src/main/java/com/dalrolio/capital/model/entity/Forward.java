/*
 * Persistent instrument whose identifier is a ForwardInstrumentIdentifier, told apart from other
 * Instrument subtypes by discriminator value "Forward".
 */
package com.dalrolio.capital.model.entity;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("Forward")
public class Forward extends Instrument {

    public Forward() {
    }

    public Forward(ForwardInstrumentIdentifier identifier) {
        setInstrumentIdentifier(identifier);
    }

    /**
     * Narrows the inherited getter by casting, so an identifier of another type set through the
     * base class throws ClassCastException here; Transient keeps it from being mapped twice.
     */
    @Transient
    public ForwardInstrumentIdentifier getInstrumentIdentifier() {
        return (ForwardInstrumentIdentifier) super.getInstrumentIdentifier();
    }


}
