/*
 * A JPA entity persisted under the discriminator OTC. Its getter casts the inherited identifier to
 * OTCInstrumentIdentifier, so an identifier of another type throws ClassCastException.
 */
package com.dalrolio.capital.model.entity;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("OTC")
public class OTC extends Instrument
{
    public OTC()
    {
    }

    public OTC(OTCInstrumentIdentifier tradableIdentifier)
    {
        setInstrumentIdentifier(tradableIdentifier);
    }

    /**
     * Transient keeps JPA from mapping this narrowing override as a separate property.
     */
    @Transient
    @Override
    public OTCInstrumentIdentifier getInstrumentIdentifier()
    {
        return (OTCInstrumentIdentifier) super.getInstrumentIdentifier();
    }
}
