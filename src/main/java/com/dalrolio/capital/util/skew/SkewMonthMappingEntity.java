/*
 * JPA entity whose rows link a base asset id and a month index to a month string. Mapping
 * annotations sit on the getters, so the provider reads and writes through these accessors.
 */
package com.dalrolio.capital.util.skew;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class SkewMonthMappingEntity {
	private Integer mappingId;
	private Integer baseAsset;
	private Integer monthIndex;
	private String month;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Integer getMappingId() {
		return mappingId;
	}

	public void setMappingId(Integer mappingId) {
		this.mappingId = mappingId;
	}

	@Basic
	public Integer getBaseAsset() {
		return baseAsset;
	}

	public void setBaseAsset(Integer baseAsset) {
		this.baseAsset = baseAsset;
	}

	@Basic
	public Integer getMonthIndex() {
		return monthIndex;
	}

	public void setMonthIndex(Integer monthIndex) {
		this.monthIndex = monthIndex;
	}

	@Basic
	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

}
