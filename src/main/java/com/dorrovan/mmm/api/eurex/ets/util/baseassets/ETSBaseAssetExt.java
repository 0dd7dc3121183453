/*
 * Base-asset extension that reports futures and options support but no stocks or multi-leg
 * instruments. It holds one mutable product record for each of the two supported kinds.
 */
package com.dorrovan.mmm.api.eurex.ets.util.baseassets;

import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class ETSBaseAssetExt implements BaseAssetExt {

    public final ETSProductExt futuresExt = new ETSProductExt();
    public final ETSProductExt optionsExt = new ETSProductExt();

    @Override
    public boolean hasFutures() {
        return true;
    }

    @Override
    public boolean hasOptions() {
        return true;
    }

    @Override
    public boolean hasStocks() {
        return false;
    }

    @Override
    public boolean hasMultiLegs() {
        return false;
    }
}
