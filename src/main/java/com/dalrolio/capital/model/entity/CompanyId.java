/*
 * Wraps one company-id string as an embeddable value. Equality and hashing depend only on that
 * string, so the value can serve as a key when grouping or looking up by company. toString gives
 * the bare id.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;

import javax.persistence.Embeddable;

/**
 * Value type holding only a company id, embedded in other entities; two instances are equal when
 * the values match.
 */
@Embeddable
public class CompanyId extends BarakModelImpl implements EmbededdEntities{

	@Display("חברה")
	private String companyId;

	public CompanyId(){

	}
	public CompanyId(String companyId){
		this.companyId = companyId;
	}

	public String getCompanyId() {
		return companyId;
	}

	/**
	 * Changing the id while the object is used as a hash key breaks lookup of that entry.
	 */
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Classes must match exactly, so a subclass instance with the same id is not equal.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		CompanyId other = (CompanyId) o;
		// Null ids on both sides are equal.
		return companyId != null ? companyId.equals(other.companyId) : other.companyId == null;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which agrees with equals treating two null ids as equal.
		return companyId != null ? companyId.hashCode() : 0;
	}

	@Override
	public String toString(){
		// Returns null when no id is set.
		return companyId;
	}

	public static CompanyId create(Company company){
		// A null company throws NullPointerException.
		return new CompanyId(company.getCompanyId());
	}
}
