/*
 * Bundles a base asset's CME futures, options and multi-leg settings with two format flags. The
 * has* queries derive availability from which parts are non-null, and stocks are never reported.
 */
package com.dorrovan.mmm.api.cme.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class CMEBaseAssetExt implements BaseAssetExt {

    final public CMEFuturesExt futuresExt;
    final public CMEOptionsExt optionsExt;
    final public CMEMLegExt mLegExt;
    final public boolean isBase32;
    final public boolean useMonthYear;

    /**
     * Shortcut for plain futures and options assets: multi-leg settings default to opposite legs
     * with multiplier 1, and both flags are false. Pass null for optionsExt when the asset has no
     * options.
     */
    public CMEBaseAssetExt(CMEFuturesExt futuresExt, CMEOptionsExt optionsExt) {
        this(futuresExt, optionsExt, new CMEMLegExt(), false, false);
    }
    
    public CMEBaseAssetExt(CMEFuturesExt futuresExt, CMEOptionsExt optionsExt, CMEMLegExt mLegExt, boolean isBase32, boolean useMonthYear) {
        this.futuresExt = futuresExt;
        this.optionsExt = optionsExt;
        this.mLegExt = mLegExt;
        this.isBase32 = isBase32;
        this.useMonthYear = useMonthYear;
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
    public boolean hasMultiLegs() { // multi legs are assumed to exist only if futuresExt exists
        return futuresExt != null;
    }
}
