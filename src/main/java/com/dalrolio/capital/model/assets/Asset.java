/*
 * Abstract persistent base for assets, mapped as one table whose "type" column tells the
 * subclasses apart. It holds an internal name, a display name and a unit display name, which
 * subclasses may fill from what they wrap. Equality and hashing here compare all three strings.
 * The shown subclasses override both with their own key field, and toString shows the display
 * name.
 */
package com.dalrolio.capital.model.assets;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.entity.PositionPart;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

@Display(value="נכס")
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)

public abstract class Asset extends BarakModelImpl implements PositionPart {

	protected Integer hibernateId ;

	@Key
	protected String name;
	@Display(value="שם")
	protected String hebName;
	protected String unitDisplayName;
	
	/**
	 * Hibernate needs this no-argument constructor to create instances; it leaves all fields null.
	 */
	public Asset() {} ;
	
	public Asset(String name, String hebName, String unitDisplayName) {
		super();
		this.name = name;
		this.hebName = hebName;
		this.unitDisplayName = unitDisplayName;
	}
	
	@Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

	public String getHebName() {
		return hebName;
	}
	
	public void setHebName(String hebName) {
		this.hebName = hebName;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getUnitDisplayName() {
		return unitDisplayName;
	}

	public void setUnitDisplayName(String unitDisplayName) {
		this.unitDisplayName = unitDisplayName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// instanceof lets any Asset subtype through. Each string comparison treats two nulls as
		// equal.
		if (!(o instanceof Asset))
			return false;

		Asset asset = (Asset) o;

		if (hebName != null ? !hebName.equals(asset.hebName)
				: asset.hebName != null)
			return false;
		if (name != null ? !name.equals(asset.name) : asset.name != null)
			return false;
		if (unitDisplayName != null ? !unitDisplayName
				.equals(asset.unitDisplayName) : asset.unitDisplayName != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same three strings that equals compares, with a null string counting as 0,
		// so equal assets hash alike.
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (hebName != null ? hebName.hashCode() : 0);
		result = 31 * result + (unitDisplayName != null ? unitDisplayName.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
        // Returns null when no display name is set.
        return getHebName();
	}
}
