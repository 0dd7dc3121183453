/*
 * Links a base asset to a correlated asset and an optional currency asset. It also carries two
 * maps keyed by stock, one to a future and one to a float factor, and both start empty.
 */
package com.dorrovan.mmm.model.baseasset.extensions;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.HashMap;
import java.util.Map;

public class IndexExtension {
    public BaseAsset correlatedBaseAsset;
    public Map<String, String> stocksCorrelationMap = new HashMap<String, String>(); // <stock,future>
    public Map<String, Float> factorsMap = new HashMap<String, Float>(); // <stock,float>
    public BaseAsset currency;

    public IndexExtension(BaseAsset correlatedBaseAsset) {
        // The one-argument form leaves currency null.
        this(correlatedBaseAsset, null);
    }

    public IndexExtension(BaseAsset correlatedBaseAsset, BaseAsset currency) {
        this.correlatedBaseAsset = correlatedBaseAsset;
        this.currency = currency;
    }

}
