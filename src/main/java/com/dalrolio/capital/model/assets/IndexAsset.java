/*
 * Persistent asset for an index, stored in the Asset table with discriminator "Index". It wraps a
 * BaseAsset and copies its names when one is set. Equality and hashing use that BaseAsset, and
 * fall back to the inherited three-string comparison when this instance has none.
 */
package com.dalrolio.capital.model.assets;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.Key;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Entity
@DiscriminatorValue("Index")
@Display(value="מדד")
public class IndexAsset extends Asset {	
	@Key
	private BaseAsset indexBaseAsset ;
	
	public IndexAsset() {
		
	}
	
	public IndexAsset(BaseAsset indexBaseAsset) {
		this.setIndexBaseAsset(indexBaseAsset);
	}

	/**
	 * The annotation asks for the value to be stored by name as a string.
	 */
	@Enumerated(EnumType.STRING)
	public BaseAsset getIndexBaseAsset() {
		return indexBaseAsset;
	}


	public void setIndexBaseAsset(BaseAsset indexBaseAsset) {
		this.indexBaseAsset = indexBaseAsset;
		// Null leaves the names copied earlier in place.
		if(indexBaseAsset!=null){
            this.name = indexBaseAsset.getName();
            this.hebName = indexBaseAsset.getHebName();
            this.unitDisplayName = indexBaseAsset.getHebName();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IndexAsset)) return false;

		IndexAsset that = (IndexAsset) o;

		// The fallback depends only on this side. When this object has no base asset, super.equals
		// compares the three name strings whatever the other side holds.
		return indexBaseAsset != null ? indexBaseAsset.equals(that.indexBaseAsset) : super.equals(o);

	}

	@Override
	public int hashCode() {
		// Makes the same choice as equals, so objects that fall back to the string comparison also
		// hash by those strings.
		return indexBaseAsset != null ? indexBaseAsset.hashCode() : super.hashCode();
	}
}
