/*
 * Embeddable value that joins an asset with an asset multiplier and an index multiplier. The
 * no-argument and one-argument constructors set both multipliers to 1. The three-argument
 * constructor stores the given values as they are, nulls included. Equality and hashing cover the
 * asset and both multipliers.
 */
package com.dalrolio.capital.model.assets;

import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.entity.PositionPart;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class AssetValueType extends BarakModelImpl implements PositionPart {
    @Key
    private Asset asset;
    private Double indexMultiplier ;
    private Double assetMultiplier ;

    /**
     * 1 serves as the neutral scale when no multipliers are given.
     */
    public AssetValueType() {
        this.indexMultiplier = 1D ;
        this.assetMultiplier =1D ;
        asset=null ;
    }

    public AssetValueType(Asset asset) {
        this();
        this.asset = asset;
    }

    /**
     * No this() call here, so multipliers passed as null stay null.
     */
    public AssetValueType(Asset asset , Double assetMultiplier, Double indexMultiplier) {
        this.asset = asset;
        this.assetMultiplier = assetMultiplier;
        this.indexMultiplier = indexMultiplier;
    }

    /**
     * The mapping sits on the getter, so the asset is stored as a reference to an Asset row that
     * several value types may share.
     */
    @ManyToOne
    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public Double getAssetMultiplier() {
        return assetMultiplier;
    }

    public void setAssetMultiplier(Double assetMultiplier) {
        this.assetMultiplier = assetMultiplier;
    }

    public Double getIndexMultiplier() {
        return indexMultiplier;
    }

    public void setIndexMultiplier(Double indexMultiplier) {
        this.indexMultiplier = indexMultiplier;
    }

    @Override
    public String toString() {
        // Prints the index multiplier before the asset multiplier, for example "(1.0,100.0)" after
        // the asset text. It throws NullPointerException when asset is null.
        return asset.toString() + "(" +indexMultiplier +","+assetMultiplier+")";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AssetValueType)) return false;

        final AssetValueType that = (AssetValueType) o;

        if (asset != null ? !asset.equals(that.asset) : that.asset != null)
            return false;
        // Double.equals compares bit patterns, so 0.0 and -0.0 differ while NaN equals NaN.
        if (assetMultiplier != null ? !assetMultiplier.equals(that.assetMultiplier) : that.assetMultiplier != null)
            return false;
        if (indexMultiplier != null ? !indexMultiplier.equals(that.indexMultiplier) : that.indexMultiplier != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = asset != null ? asset.hashCode() : 0;
        result = 31 * result + (indexMultiplier != null ? indexMultiplier.hashCode() : 0);
        result = 31 * result + (assetMultiplier != null ? assetMultiplier.hashCode() : 0);
        return result;
    }
}
