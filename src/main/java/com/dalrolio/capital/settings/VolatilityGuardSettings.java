/*
 * Stores volatility guard limits for one base asset as a JPA entity joined to PlatformSetting on
 * superClassId. The BaseAsset object itself is transient. Only its guard id is mapped, through
 * getBaseAssetId and setBaseAssetId, and setting the id resolves the asset again through
 * BaseAssetUtils. The jump, vol and strike-count limits are plain columns.
 */
package com.dalrolio.capital.settings;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table( name = "volatilityguardsettings")
@PrimaryKeyJoinColumn( name = "superClassId" )
public class VolatilityGuardSettings extends PlatformSetting {

	private BaseAsset baseAsset;
	/**
	 * Defaults that the no-arg constructor keeps: jumps of 100, one strike around the money, and a
	 * vol range of -101 to 101.
	 */
	private Float maxJump = 100f;
	private Float maxJumpAroundTheMoney = 100f;
	private Integer numberOfStrikesAroundTheMoney = 1;
	private Float maxVol = 101f;
	private Float minVol = -101f;

	/**
	 * Each argument replaces its default as given, including null.
	 */
	public VolatilityGuardSettings(final BaseAsset baseAsset, final Float maxJump, final Float maxJumpAroundTheMoney,
			final Integer numberOfStrikesAroundTheMoney, final Float maxVol, final Float minVol) {
		this.baseAsset = baseAsset;
		this.maxJump = maxJump;
		this.maxJumpAroundTheMoney = maxJumpAroundTheMoney;
		this.numberOfStrikesAroundTheMoney = numberOfStrikesAroundTheMoney;
		this.maxVol = maxVol;
		this.minVol = minVol;
	}

	public VolatilityGuardSettings() {
	}

	@Transient
	public BaseAsset getBaseAsset() {
		return baseAsset;
	}

	@Basic
	public Integer getBaseAssetId() {
		// Null when no asset is set, so a null id is stored.
		return baseAsset != null ? baseAsset.getGuardId() : null;
	}

	public void setBaseAssetId(final Integer id) {
		// A null id leaves the current asset as it is, so loading a null column leaves a new
		// instance without an asset.
		if ( id != null ) {
			baseAsset = BaseAssetUtils.getBaseAssetByGuardId(id);
		}
	}

	@Basic
	public Float getMaxJump() {
		return maxJump;
	}

	@Basic
	public Float getMaxJumpAroundTheMoney() {
		return maxJumpAroundTheMoney;
	}

	@Basic
	public Integer getNumberOfStrikesAroundTheMoney() {
		return numberOfStrikesAroundTheMoney;
	}

	@Basic
	public Float getMaxVol() {
		return maxVol;
	}

	@Basic
	public Float getMinVol() {
		return minVol;
	}

	public void setBaseAsset(final BaseAsset baseAsset) {
		this.baseAsset = baseAsset;
	}

	public void setMaxJump(final Float maxJump) {
		this.maxJump = maxJump;
	}

	public void setMaxJumpAroundTheMoney(final Float maxJumpAroundTheMoney) {
		this.maxJumpAroundTheMoney = maxJumpAroundTheMoney;
	}

	public void setNumberOfStrikesAroundTheMoney(final Integer numberOfStrikesAroundTheMoney) {
		this.numberOfStrikesAroundTheMoney = numberOfStrikesAroundTheMoney;
	}

	public void setMaxVol(final Float maxVol) {
		this.maxVol = maxVol;
	}

	public void setMinVol(final Float minVol) {
		this.minVol = minVol;
	}
}
