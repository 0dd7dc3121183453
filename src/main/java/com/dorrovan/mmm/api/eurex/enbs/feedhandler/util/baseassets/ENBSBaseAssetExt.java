/*
 * Answers capability queries for a base asset from its ENBS extensions: futures and options are
 * present exactly when the matching extension is non-null, while stocks and multi-legs are always
 * reported absent.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class ENBSBaseAssetExt implements BaseAssetExt {

    public final ENBSFuturesExt futuresExt;
    public final ENBSOptionsExt optionsExt;

    public ENBSBaseAssetExt(ENBSFuturesExt futuresExt, ENBSOptionsExt optionsExt) {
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

    @Override
    public boolean hasMultiLegs() {
        return false;
    }
}
