/*
 * Asset adapter around a BaseAsset. Setting the inner asset copies its name into name and its
 * Hebrew name into both hebName and unitDisplayName. Equality and hashing depend only on the
 * wrapped BaseAsset.
 */
package com.dalrolio.capital.model.assets;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.Key;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

@Display(value= "עוטף נכס בסיס")
public class BaseAssetWrapper extends Asset {
    @Key
    BaseAsset innerAsset;

    /**
     * Leaves every field null until setInnerAsset is called.
     */
    public BaseAssetWrapper() {
    }

    public BaseAssetWrapper(BaseAsset innerAsset) {
        this.setInnerAsset(innerAsset);
    }

    public BaseAsset getInnerAsset() {
        return innerAsset;
    }

    public void setInnerAsset(BaseAsset innerAsset) {
        this.innerAsset = innerAsset;
        // Passing null clears the inner asset but keeps the names copied earlier.
        if(innerAsset!=null){
            this.name = this.innerAsset.getName();
            this.hebName = this.innerAsset.getHebName();
            this.unitDisplayName = this.innerAsset.getHebName();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseAssetWrapper)) return false;

        BaseAssetWrapper that = (BaseAssetWrapper) o;

        // The copied names play no part; two wrappers with no inner asset are equal.
        return innerAsset != null ? innerAsset.equals(that.innerAsset) : that.innerAsset == null;
    }

    @Override
    public int hashCode() {
        return innerAsset != null ? innerAsset.hashCode() : 0;
    }
}
