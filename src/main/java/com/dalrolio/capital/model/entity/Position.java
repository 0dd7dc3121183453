/*
 * Interface for an amount held in one instrument, typed by the kind of identifier it carries, with
 * a string id and a total amount that can be read and replaced.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.barak.BarakModel;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "tradable_position")
public interface Position<T extends InstrumentIdentifier> extends Serializable, BarakModel {

    public double getTotalAmount();

    public void setTotalAmount(double amount);

    public Instrument getInstrument();

    public T getInstrumentIdentifier();

    public String getId();

    @Deprecated
    public Tradable getTradable();
}
