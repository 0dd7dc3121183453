/*
 * Supplies the base-asset extension flags used with the DX feed: a static map holds one fixed
 * entry for TABaseAsset.RDX, and any other asset gets a default.
 */
package com.dorrovan.mmm.api.dx;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExtImpl;

import java.util.HashMap;
import java.util.Map;

public class DXBaseAssetExtFactory {
    private static Map<BaseAsset, BaseAssetExtImpl> constantExtensions = new HashMap<BaseAsset, BaseAssetExtImpl>();

    static {
        constantExtensions.put(TABaseAsset.RDX, new BaseAssetExtImpl(
                false, false, true, false));
    }

    public static BaseAssetExtImpl getBaseAssetExt(BaseAsset baseAsset) {
        BaseAssetExtImpl baseAssetExt = constantExtensions.get(baseAsset);
        if (baseAssetExt == null) {
            // This default differs from the RDX entry only in its first flag, and a new instance
            // is built on each miss rather than stored in the map.
            baseAssetExt = new BaseAssetExtImpl(true, false, true, false);
        }
        return baseAssetExt;
    }
}
