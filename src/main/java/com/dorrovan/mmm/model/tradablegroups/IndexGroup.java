/*
 * Stock group holding the constituents of one index base asset. Instances are cached in a static
 * map, one per base asset, so get returns the same group on repeated calls. The id set starts
 * empty until inflate copies in the keys of that index's weight map.
 */
package com.dorrovan.mmm.model.tradablegroups;

import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IndexGroup extends CustomStocksIdGroup {

    private static final Map<BaseAsset, IndexGroup> indexAssetTypeMap = new HashMap<>();
    private final BaseAsset baseAsset;

    public static IndexGroup get(BaseAsset baseAsset) {
        IndexGroup type = indexAssetTypeMap.get(baseAsset);
        if (type == null) {
            type = new IndexGroup(baseAsset);
            indexAssetTypeMap.put(baseAsset, type);
        }
        return type;
    }

    private IndexGroup(BaseAsset baseAsset) {
        this.baseAsset = baseAsset;
    }

    public BaseAsset getBaseAsset() {
        return baseAsset;
    }

    @Override
    public void inflate(IndexesAndWeights indexesAndWeights) {

        Set<String> tradables = indexesAndWeights.getIndex(baseAsset).getWeights().keySet();
        // Only adds ids. Ids already present, and ids dropped from the weights since an earlier
        // call, stay in the set.
        for (String id : tradables) addStockID(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IndexGroup)) return false;

        // Compares the id sets first, then the base asset.
        if (!super.equals(o)) return false;

        IndexGroup that = (IndexGroup) o;
        return !(baseAsset != null ? !baseAsset.equals(that.baseAsset) : that.baseAsset != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (baseAsset != null ? baseAsset.hashCode() : 0);
        return result;
    }
}
