/*
 * Pairs one base asset with a mutable flag, initially false, that records whether its fix data has
 * been collected.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public class BaseAssetFixDataCTX {
    public final TABaseAsset baseAsset;
    public boolean fixDataCollected = false;

    public BaseAssetFixDataCTX(TABaseAsset baseAsset) {
        this.baseAsset = baseAsset;
    }

}
