/*
 * Wraps one correlated base asset in a public field that can be reassigned.
 */
package com.dorrovan.mmm.model.baseasset.extensions;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class OppositeIndexExtension {
    public BaseAsset correlatedBaseAsset;

    public OppositeIndexExtension(BaseAsset correlatedBaseAsset) {
        this.correlatedBaseAsset = correlatedBaseAsset;
    }
}
