/*
 * Describes how one base asset maps onto the ICE feed: optional futures and options symbol
 * holders, a price feed id, a market type id and a month-year flag. The has-checks work out
 * availability from which holders are non-null. Multi-leg support follows futures, and stocks are
 * always reported as absent.
 */
package com.dorrovan.mmm.api.ice.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class ICEBaseAssetExt implements BaseAssetExt {

    public final ICEFuturesExt futuresExt;
    public final ICEOptionsExt optionsExt;
    public final int priceFeed;
    public final int marketType;
    public final boolean useMonthYear;

    public ICEBaseAssetExt(ICEFuturesExt futuresExt,
                           ICEOptionsExt optionsExt, int priceFeed, int marketType) {
        // The four-argument form sets useMonthYear to false.
        this(futuresExt, optionsExt, priceFeed, marketType, false);
    }

    public ICEBaseAssetExt(ICEFuturesExt futuresExt,
                           ICEOptionsExt optionsExt, int priceFeed, int marketType, boolean useMonthYear) {
        this.futuresExt = futuresExt;
        this.optionsExt = optionsExt;
        this.priceFeed = priceFeed;
        this.marketType = marketType;
        this.useMonthYear = useMonthYear;
    }

    @Override
    public boolean hasFutures() {
        return futuresExt!=null;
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
        // True exactly when a futures symbol is set, so an asset with only options reports no
        // multi-legs.
        return futuresExt != null;
    }

}
