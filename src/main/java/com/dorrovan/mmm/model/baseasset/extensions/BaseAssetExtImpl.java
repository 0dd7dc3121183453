/*
 * Holds four capability flags, set once in the constructor, and returns each one unchanged from
 * the matching query.
 */
package com.dorrovan.mmm.model.baseasset.extensions;

public class BaseAssetExtImpl implements BaseAssetExt {
    private final boolean hasOptions;
    private final boolean hasFutures;
    private final boolean hasStocks;
    private final boolean hasSpreads;

    /**
     * The argument order is options, futures, stocks, spreads, which differs from the order in
     * which the interface lists its queries.
     */
    public BaseAssetExtImpl(boolean hasOptions, boolean hasFutures, boolean hasStocks, boolean hasSpreads) {
        this.hasOptions = hasOptions;
        this.hasFutures = hasFutures;
        this.hasStocks = hasStocks;
        this.hasSpreads = hasSpreads;
    }

    @Override
    public boolean hasFutures() {
        return hasFutures;
    }

    @Override
    public boolean hasOptions() {
        return hasOptions;
    }

    @Override
    public boolean hasStocks() {
        return hasStocks;
    }

    @Override
    public boolean hasMultiLegs() {
        // Multi-leg support comes from the spreads flag, the fourth constructor argument.
        return hasSpreads;
    }
}
