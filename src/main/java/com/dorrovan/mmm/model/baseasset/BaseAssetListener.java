/*
 * Callback for bulk additions and removals of base assets, each delivered as one collection.
 */
package com.dorrovan.mmm.model.baseasset;

import java.util.Collection;

public interface BaseAssetListener {

    void addBaseAssets(Collection<BaseAsset> baseAsset);

    void removeBaseAssets(Collection<BaseAsset> baseAsset);

}
