/*
 * JPA entity for one stored skew snapshot of a base asset and month, holding the snapshot text
 * plus flags and market data. Mapping is property-based through the annotated getters. Several
 * fields start with defaults, so a new instance has version 1, market value 0, zero days to
 * expiration and both userPersistence and errorDetected false until set.
 * SkewSnapshotRevisedHistoryEntity.copyFrom reads most of these getters to build a history row.
 */
package com.dalrolio.capital.util.skew;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class SkewSnapshotRevisedEntity {
	private Integer snapshotId;
	private String exporterId;
	private Date timestamp;
	/**
	 * Unlike the defaulted fields, fixed and complex start as null, so a row saved without setting
	 * them holds nulls there.
	 */
	private Boolean fixed;
	private Boolean complex;
	private Integer baseAsset;
	private String month;
	/**
	 * The snapshot content is kept as one String column; its format is decided by whoever fills
	 * it.
	 */
	private String skewSnapshot;
	private Float version = 1f;
	private Boolean userPersistence = Boolean.FALSE;
	private Float marketValue = 0f;
	private Integer daysToExpiration = 0;
	private Integer year;
	private String period;
	private Boolean errorDetected = Boolean.FALSE;

	/**
	 * The key is generated by the provider, so it is null before the first persist and set
	 * afterwards.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Integer getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(Integer snapshotId) {
		this.snapshotId = snapshotId;
	}

	@Basic
	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	@Basic
	public String getExporterId() {
		return exporterId;
	}

	public void setExporterId(String exporterId) {
		this.exporterId = exporterId;
	}

	@Basic
	public Boolean getFixed() {
		return fixed;
	}

	public void setFixed(Boolean fixed) {
		this.fixed = fixed;
	}

	@Basic
	public Boolean getComplex() {
		return complex;
	}

	public void setComplex(Boolean complex) {
		this.complex = complex;
	}

	@Basic
	public Integer getBaseAsset() {
		return baseAsset;
	}

	public void setBaseAsset(Integer baseAsset) {
		this.baseAsset = baseAsset;
	}

	@Basic
	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	@Basic
	public String getSkewSnapshot() {
		return skewSnapshot;
	}

	public void setSkewSnapshot(String skewSnapshot) {
		this.skewSnapshot = skewSnapshot;
	}

	@Basic
	public Float getVersion() {
		return version;
	}

	public void setVersion(Float version) {
		this.version = version;
	}

	@Basic
	public Boolean getUserPersistence() {
		return userPersistence;
	}

	public void setUserPersistence(Boolean userPersistence) {
		this.userPersistence = userPersistence;
	}

	@Basic
	public Float getMarketValue() {
		return marketValue;
	}

	public void setMarketValue(Float marketValue) {
		this.marketValue = marketValue;
	}

	@Basic
	public Integer getDaysToExpiration() {
		return daysToExpiration;
	}

	public void setDaysToExpiration(Integer daysToExpiration) {
		this.daysToExpiration = daysToExpiration;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	@Basic
	public Boolean getErrorDetected() {
		return errorDetected;
	}

	public void setErrorDetected(Boolean errorDetected) {
		this.errorDetected = errorDetected;
	}

}
