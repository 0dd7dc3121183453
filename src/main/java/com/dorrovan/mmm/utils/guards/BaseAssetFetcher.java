/*
 * Returns a new ArrayList holding every base asset from BaseAssetUtils.
 */
package com.dorrovan.mmm.utils.guards;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseAssetFetcher {

    public static Collection<BaseAsset> fetchBaseAssets() {
        List<BaseAsset> assets = new ArrayList<>();
        Collection<BaseAsset> allBaseAssets = BaseAssetUtils.getAllBaseAssets();
        // Only the references are copied, so adding to or removing from the result leaves the
        // source collection unchanged.
        assets.addAll(allBaseAssets);
        return assets;
    }

}
