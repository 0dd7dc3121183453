/*
 * Callback contract with one method that receives a base asset, month and version when a skew is
 * set.
 */
package com.dorrovan.mmm.modules.skew;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

public interface SkewSetListener {
    
    public void skewSet(BaseAsset baseAsset, int month, float version);
}
