/*
 * A persisted instrument that owns no descriptive data of its own and delegates name, id, type and
 * classification queries to the InstrumentIdentifier it points to. Equality and hashing also rest
 * on that identifier, so two instruments of the same class with equal identifiers compare equal.
 * Apart from getName, the delegating getters need a non-null identifier.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.TradableType;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

/**
 * Single-table inheritance: subclasses share one table and are told apart by the string column
 * "type".
 */
@Entity
@Inheritance(strategy= InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type", discriminatorType= DiscriminatorType.STRING)
public class Instrument extends BarakModelImpl implements PositionPart {
	@Key
	private InstrumentIdentifier instrumentIdentifier;
	private Integer hibernateId;
	/**
	 * With property access, these two plain getter/setter pairs below map to ordinary columns.
	 */
	private Date lastUpdate;
	private Integer driverId;

	/**
	 * Saving an instrument also saves its identifier, but deleting an instrument leaves the
	 * identifier in place, since other instruments may share it.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH},fetch = FetchType.EAGER,targetEntity = InstrumentIdentifier.class)
	@org.hibernate.annotations.Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
	public InstrumentIdentifier getInstrumentIdentifier() {
		return instrumentIdentifier;
	}

	public void setInstrumentIdentifier(InstrumentIdentifier instrumentIdentifier) {
		this.instrumentIdentifier = instrumentIdentifier;
	}

	@Id
	@GeneratedValue(strategy= GenerationType.AUTO)
	public Integer getHibernateId() {
		return hibernateId;
	}

	public void setHibernateId(Integer hibernateId) {
		this.hibernateId = hibernateId;
	}
	
	@Transient
	public String getName() {
		// Only getName guards against a missing identifier and returns "" then; the other
		// delegating getters throw NullPointerException when no identifier is set.
		if(instrumentIdentifier != null) {
			return instrumentIdentifier.getName();
		}
		return "";
	}
	
	@Transient
	public TradableType getType() {
		return instrumentIdentifier.getTradableType();
	}
	@Transient
	public String getId() {
		return instrumentIdentifier.getId();
	}
	@Transient
	public String getStringID(){
		return instrumentIdentifier.getStringId();
	}
	/**
	 * Each type check goes through getType(), so it needs both an identifier and a non-null
	 * tradable type on it.
	 */
	@Transient
	public boolean isStock(){
		return getType().isStock();
	}
	@Transient
	public boolean isOption(){
		return getType().isOption();
	}
	
	@Transient
	public boolean isBond(){
		return getType().isBond();
	}
	@Transient
	public boolean isForward(){
		return getType().isForward();
	}
	@Transient
	public boolean isForex(){
		return getType().isForex();
	}
	@Transient
	public boolean isOTC(){
		return getType().isOTC();
	}
	@Transient
	public boolean isMultiLeg(){
		return getType().isMultiLeg();
	}
	@Transient
	public boolean isCurrency() {
		return getType().isCurrency();
	}
	/**
	 * These three checks ask the identifier, which answers from its tradable type's instrument
	 * classification rather than from the type flags above.
	 */
	@Transient
	public boolean isTradable() {
		return instrumentIdentifier.isTradable();
	}
	@Transient
	public boolean isNonTradable() {
		return instrumentIdentifier.isNonTradable(); 
	}
	@Transient
	public boolean isCash(){
		return instrumentIdentifier.isCash(); 
	}
	@Transient
	public boolean isFuture() {
		return getType().isFuture();
	}
	
	/**
	 * Needs a non-null identifier and a non-null currency value type on it.
	 */
	@Transient
	public Currency getCurrencyEnum() {
		return getInstrumentIdentifier().getCurrencyValueType().getCurrencyEnum();
	}

	/**
	 * getClass() comparison means a subclass instance never equals a plain Instrument, even with
	 * the same identifier. Two instruments with null identifiers are equal, and since identifiers
	 * compare by id, distinct identifier objects with the same id make instruments equal.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
 
		Instrument that = (Instrument) o;
 
		return instrumentIdentifier != null ? instrumentIdentifier.equals(that.instrumentIdentifier) : that.instrumentIdentifier == null;
	}

	public int hashCode() {
		return (instrumentIdentifier != null ? instrumentIdentifier.hashCode() : 0);
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Integer getDriverId() {
		return driverId;
	}

	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}
}
