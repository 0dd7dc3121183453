/*
 * Holds the editable settings of one over-the-counter option and is mapped as a JPA entity through
 * its getters. The resolved base asset stays transient and only its id is stored. The strike,
 * expiration, type, mapped-flag and USD-strike setters call updateTradableName, which rebuilds the
 * display name from those fields and fires a tradableName change; the other setters only assign.
 * getBaseAsset resolves the asset lazily from baseAssetId, and both the name builder and outside
 * callers go through it. Equality and hashing rest only on creationTime and tradableName.
 */
package com.dorrovan.mmm.model.otc;

import com.jgoodies.binding.beans.Model;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.modules.utils.Format;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * Configuration of an over-the-counter option
 * @see OtcStockOptionAdapter
 */
@Entity
public class OtcOptionModel extends Model {
	private Integer hibernateId; // needed by hibernate only
	
	protected Date creationTime;
	protected String tradableName;
	/** The base asset unique identifier is the pegasusId */
	protected Integer baseAssetId;
	protected Float strike;
	/**
	 * character is the single letter, C or P, that updateTradableName puts into the name.
	 */
	public enum Type {call('C'), put('P');
	public final char character;
	Type(char character) {this.character = character;}
	}
	
	/**
	 * The interest rates and the interval start at zero rather than null, so a fresh model reads
	 * as 0 for each.
	 */
	protected Float localInterest = 0f;
	protected Float foreignInterest = 0f;
	protected Date expirationDate;
	protected Float interval = 0f;
	/** Month identifier */
	protected Integer month;
	// configurable volatility
	protected Float volatility = 20f;
	protected Boolean constantVol = false;
	protected Type type;
	protected Boolean usdStrike = false;
	
	// vol mapping settings
	
	private Float alpha = 0f;
	private Float beta = 0f;
	private Float m = 0f;
	private Boolean mappedOption = false;
	private Boolean forwardDeal = false;
	
	private BaseAsset baseAsset = null;
	
	/**
	 * Only the asset's id is stored here (baseAsset must be non-null); the cache stays null until
	 * getBaseAsset resolves it. tradableName stays null until a name-updating setter or
	 * updateTradableName runs.
	 */
	public OtcOptionModel(Date creationTime, Type type, BaseAsset baseAsset) {
		this.creationTime = creationTime;
		this.type = type;
		this.baseAssetId = baseAsset.getPegasusId();
	}
	
	/**
	 * The no-argument form that JPA entities require, defaulting to the current time, a call and
	 * TA25 as the base asset.
	 */
	public OtcOptionModel() {
		this(new Date(), Type.call, TABaseAsset.TA25);
	}
	
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Integer getHibernateId() {
		return hibernateId;
	}

	public void setHibernateId(Integer hibernateId) {
		this.hibernateId = hibernateId;
	}
	
	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getTradableName() {
		return tradableName;
	}

	public void setTradableName(String name) {
		this.tradableName = name;
	}

	public Integer getBaseAssetId() {
		return baseAssetId;
	}

	public void setBaseAssetId(Integer baseAssetId) {
		this.baseAssetId = baseAssetId;
	}

	public Float getStrike() {
		return strike;
	}

	/**
	 * Rebuilding the name right after the assignment keeps tradableName, and so equals and
	 * hashCode, in step with the strike.
	 */
	public void setStrike(Float strike) {
		this.strike = strike;
		updateTradableName();
	}

	public Float getLocalInterest() {
		return localInterest;
	}

	public void setLocalInterest(Float localInterest) {
		this.localInterest = localInterest;
	}

	public Float getForeignInterest() {
		return foreignInterest;
	}

	public void setForeignInterest(Float foreignInterest) {
		this.foreignInterest = foreignInterest;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
		updateTradableName();
	}

	public Integer getMonth() {
		return month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	@Column(name="otc_interval")
	public Float getInterval() {
		return interval;
	}

	public void setInterval(Float interval) {
		this.interval = interval;
	}

	public Float getVolatility() {
		return volatility;
	}

	public void setVolatility(Float volatility) {
		this.volatility = volatility;
	}

	/**
	 * A null flag reads as false, so callers can unbox the result directly.
	 */
	public Boolean getConstantVol() {
        return constantVol != null ? constantVol : false;
	}

	public void setConstantVol(Boolean constantVol) {
		this.constantVol = constantVol;
	}

	/**
	 * Stored by constant name (call or put) in column otc_type, so renaming a constant leaves
	 * stored rows unreadable as that type.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name="otc_type")
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
		updateTradableName();
	}
	
	// vol price mapping function
	
	/**
	 * CONFIGURATION PROPERTY.
	 * Linear vol mapping factor.
	 * @return alpha
	 */
	public float getAlpha() {return alpha;}
	
	/**
	 * CONFIGURATION PROPERTY
	 * Linear vol mapping factor.
	 * @param alpha linear factor
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * CONFIGURATION PROPERTY.
	 * Log-ratio factor. Use Log-ratio mapping.
	 * @return beta
	 */
	public float getBeta() {
		return beta;
	}
	
	/**
	 * CONFIGURATION PROPERTY
	 * Log-ratio mapping factor
	 * @param beta log-ratio factor
	 */
	public void setBeta(float beta) {
		this.beta = beta;
	}

	public float getM() {
		return m;
	}

	public void setM(float m) {
		this.m = m;
	}

	public Boolean getMappedOption() {
		return mappedOption;
	}

	public void setMappedOption(Boolean mappedOption) {
		this.mappedOption = mappedOption;
		updateTradableName();
	}

	public Boolean getForwardDeal() {
		return forwardDeal;
	}

	public void setForwardDeal(Boolean forwardDeal) {
		this.forwardDeal = forwardDeal;
	}
	
	/**
	 * The asset is cached until the id changes: after setBaseAssetId(7), a cached asset with id 5
	 * is replaced on the next call. With a null id, the cached value is returned as it is,
	 * possibly null.
	 */
	@Transient
	public BaseAsset getBaseAsset() {
		// update base asset if baseAsset was null or is different
		if (baseAssetId != null && (baseAsset == null || 
				baseAsset.getPegasusId() != baseAssetId)) {
			baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetId);
		}
		return baseAsset;
	}

	/**
	 * A null asset leaves baseAssetId unchanged, so the next getBaseAsset reloads the asset from
	 * the old id.
	 */
	public void setBaseAsset(BaseAsset baseAsset) {
		if (baseAsset != null)
			baseAssetId = baseAsset.getPegasusId();
		
		this.baseAsset = baseAsset;
	}
	
    /**<p>indicates whether two models are the same or not</p>
     * The models are equal if they have same creation time and tradable name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Both models need a non-null creationTime and tradableName, since both are dereferenced.
        // Two models created at the same instant with the same name compare equal even if their
        // other fields differ.
        return creationTime.equals(((OtcOptionModel)o).creationTime) &&
			   tradableName.equals(((OtcOptionModel)o).tradableName);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so the hash changes whenever a setter rebuilds
        // tradableName.
        int result = creationTime.hashCode();
        result = 31 * result + (tradableName.hashCode());
        return result;
    }
    
    @Override
    public String toString() {
    	return tradableName;
    }

    // Auxiliary methods
    
    /** updates the tradable name from current attributes, and fires property change event */
    public void updateTradableName() {
            String oldTradableName = tradableName;
            // Going through getBaseAsset makes the name use the asset for the current baseAssetId.
            BaseAsset baseAsset = getBaseAsset();
            // Example: mapped, put, strike 1500.0, no USD flag, no expiration and an asset named X
            // give "M P 1500.0 OTC X ". Each part present ends with a space, and "OTC " is always
            // included.
            tradableName = (mappedOption != null && mappedOption ? "M " : "") + 
                            (type != null ? type.character + " " : "") +
                            (strike != null ?  strike + " " : "") +
                            (isUsdStrike() != null&&isUsdStrike() ?  "$ " : "") +
                            (expirationDate != null ? Format.date(expirationDate) + " " : "") +
                            "OTC " + (baseAsset != null ? baseAsset.getName() + " " : "");

            // Listeners see the name change after the strike, expiration, type, mapped and USD strike setters.
            firePropertyChange("tradableName", oldTradableName, tradableName);

	}

		/**
		 * A null flag reads as false.
		 */
		public Boolean isUsdStrike() {
			return usdStrike != null? usdStrike : false;
		}

		/**
		 * Rebuilding the name makes the "$ " marker follow the flag.
		 */
		public void setUsdStrike(Boolean usdStrike) {
			
			this.usdStrike = usdStrike;
			updateTradableName();
		}


}
