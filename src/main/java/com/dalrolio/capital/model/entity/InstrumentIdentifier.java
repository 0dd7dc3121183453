/*
 * An abstract persisted identity for instruments that carries name, id, string id, tradable type
 * and currency value type. Several Instrument rows may reference one identifier. Equality and
 * hashing use only id, and the classification checks route through the tradable type's
 * classification.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.assets.CurrencyValueType;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.enums.TradableType;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Transient;

@Entity
@Inheritance(strategy= InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type", discriminatorType= DiscriminatorType.STRING)
public abstract class InstrumentIdentifier extends BarakModelImpl implements PositionPart {
	private Integer hibernateId;
	@Display("שם")
	protected String name;
	protected String stringId;
	@Key
	@Display("מספר ני\"ע")
	protected String id;
	protected TradableType tradableType;
	/**
	 * The default keeps no-arg-constructed identifiers from having a null currency value type. The
	 * four-argument constructor overwrites it with its argument, null included.
	 */
	private CurrencyValueType currencyValueType=new CurrencyValueType();
	
	public InstrumentIdentifier() {
		
	}
	/**
	 * Both id and stringId are taken from the same stringId argument, so they start equal. Only id
	 * takes part in equals and hashCode, so changing id later through its setter changes how the
	 * object compares.
	 */
	public InstrumentIdentifier(String stringId,String name,TradableType type,final CurrencyValueType currencyValueType) {
		setStringId(stringId);
		setId(stringId);
		setName(name);
		setTradableType(type);
		this.currencyValueType=currencyValueType;
	}
	
	@Id
	@GeneratedValue(strategy= GenerationType.AUTO)
	public Integer getHibernateId() {
		return hibernateId;
	}

	public void setHibernateId(Integer hibernateId) {
		this.hibernateId = hibernateId;
	}

	public String getStringId() {
		return stringId;
	}

	public void setStringId(String stringId) {
		this.stringId = stringId;
	}

	public TradableType getTradableType() {
		return tradableType;
	}

	public void setTradableType(TradableType type) {
		tradableType = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	/**
	 * instanceof rather than getClass() lets identifiers of different subclasses with the same id
	 * compare equal; two identifiers with null id are also equal.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof InstrumentIdentifier)) return false;
 
		final InstrumentIdentifier that = (InstrumentIdentifier) o;
 
		return id != null ? id.equals(that.id) : that.id == null;
	}
	
	public int hashCode() {
		return (id != null ? id.hashCode() : 0);
	}
	
	/**
	 * Throws NullPointerException if tradableType was never set, as after the no-arg constructor.
	 */
	@Transient
	public boolean isTradable() {
		return tradableType.getInstrumentClassification().isTradable();
	}
	@Transient
	public boolean isNonTradable() {
		return tradableType.getInstrumentClassification().isNonTradable(); 
	}
	@Transient
	public boolean isCash(){
		return tradableType.getInstrumentClassification().isCash(); 
	}
	public CurrencyValueType getCurrencyValueType() {
		return currencyValueType;
	}
	public void setCurrencyValueType(final CurrencyValueType currencyValueType) {
		this.currencyValueType = currencyValueType;
	}
}
