/*
 * Wraps an optional futures extension and an optional options extension for one base asset, and
 * answers the BaseAssetExt capability checks from which of the two is non-null.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class EMDIBaseAssetExt implements BaseAssetExt {

    public final EMDIFuturesExt futuresExt;
    public final EMDIOptionsExt optionsExt;

    public EMDIBaseAssetExt(EMDIFuturesExt futuresExt, EMDIOptionsExt optionsExt) {
        this.futuresExt = futuresExt;
        this.optionsExt = optionsExt;
    }

    @Override
    public boolean hasFutures() {
        return futuresExt != null;
    }

    @Override
    public boolean hasOptions() {
        return optionsExt != null;
    }

    @Override
    public boolean hasStocks() {
        return false;
    }

    /**
     * Multi-leg support follows the futures extension, so an asset with options only reports no
     * multi-legs.
     */
    @Override
    public boolean hasMultiLegs() {
        return futuresExt != null;
    }
}
