/*
 * JPA entity stored in table skewsnapshot_history, with the same columns as
 * SkewSnapshotRevisedEntity apart from year and period, and the same field defaults. copyFrom
 * fills an instance from a SkewSnapshotRevisedEntity so a snapshot can be kept as a separate
 * history row. Mapping goes through the annotated getters.
 */
package com.dalrolio.capital.util.skew;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "skewsnapshot_history")
public class SkewSnapshotRevisedHistoryEntity {
	private Integer snapshotId;
	private String exporterId;
	private Date timestamp;
	private Boolean fixed;
	private Boolean complex;
	private Integer baseAsset;
	private String month;
	private String skewSnapshot;
	private Float version = 1f;
	private Boolean userPersistence = Boolean.FALSE;
	private Float marketValue = 0f;
	private Integer daysToExpiration = 0;
	private Boolean errorDetected = Boolean.FALSE;

	/**
	 * The history row gets its own generated key; copyFrom does not take over the source's
	 * snapshotId, so persisting a copy creates a new row instead of reusing the source id.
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

	@Basic
	public Boolean getErrorDetected() {
		return errorDetected;
	}

	public void setErrorDetected(Boolean errorDetected) {
		this.errorDetected = errorDetected;
	}

	/**
	 * Copies eleven fields one by one from the source snapshot, leaving snapshotId, and
	 * userPersistence, as they are on this object; a fresh instance therefore keeps
	 * userPersistence false and a null id. Values are taken by reference, so the Date instance is
	 * shared with the source. A null src throws NullPointerException on the first getter call.
	 */
	@Transient
	public void copyFrom(SkewSnapshotRevisedEntity src) {
		this.setMonth(src.getMonth());
		this.setBaseAsset(src.getBaseAsset());
		this.setVersion(src.getVersion());
		this.setFixed(src.getFixed());
		this.setExporterId(src.getExporterId());
		this.setSkewSnapshot(src.getSkewSnapshot());
		this.setComplex(src.getComplex());
		this.setTimestamp(src.getTimestamp());
		this.setMarketValue(src.getMarketValue());
		this.setDaysToExpiration(src.getDaysToExpiration());
		this.setErrorDetected(src.getErrorDetected());
	}

}
