/*
 * Pairs a base asset with a stock identifier string; both fields are final and set at
 * construction.
 */
package com.dorrovan.mmm.model.baseasset.extensions;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class DividendExtension {
    public final BaseAsset baseAsset;
    public final String stockId;

    public DividendExtension(BaseAsset baseAsset, String stockId) {
        this.baseAsset = baseAsset;
        this.stockId = stockId;
    }

}
