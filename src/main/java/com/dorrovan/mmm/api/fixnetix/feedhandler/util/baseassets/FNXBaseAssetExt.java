/*
 * Records, for one base asset, which options and futures extensions it carries; a null extension
 * means that kind of product is absent, and stocks and multi-leg products are always reported
 * absent.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.util.baseassets;

import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXTradableExt;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class FNXBaseAssetExt implements BaseAssetExt {

    public final FNXTradableExt optionsExt;
    public final FNXTradableExt futuresExt;

    public FNXBaseAssetExt(FNXTradableExt optionsExt, FNXTradableExt futuresExt) {
        this.optionsExt = optionsExt;
        this.futuresExt = futuresExt;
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

    @Override
    public boolean hasMultiLegs() {
        return false;
    }
}
