/*
 * An immutable base-asset extension that carries three integer ids and flags for which instrument
 * kinds the asset has. The BaseAssetExt queries read those flags, and the spreads flag answers
 * hasMultiLegs.
 */
package com.dorrovan.mmm.api.sivron;

import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class SivronBaseAssetExt implements BaseAssetExt {

    public final int sivronId;
    public final int sivronSecondaryId;
    public final int guardId;
    private final boolean hasOptions;
    private final boolean hasFutures;
    private final boolean hasStocks;
    private final boolean hasSpreads;

    /**
     * Example: (5, 9, true, false, false, false) builds an instance with guardId 5 and hasOptions
     * true.
     */
    public SivronBaseAssetExt(
        int sivronId,
        int sivronSecondaryId,
        boolean hasOptions,
        boolean hasFutures,
        boolean hasStocks,
        boolean hasSpreads) {
        //If the third ID isn't there, assume it's the same as the sivron Id.
        this(sivronId, sivronSecondaryId, sivronId, hasOptions, hasFutures, hasStocks, hasSpreads);
    }

    public SivronBaseAssetExt(
        int sivronId,
        int sivronSecondaryId,
        int guardId,
        boolean hasOptions,
        boolean hasFutures,
        boolean hasStocks,
        boolean hasSpreads) {
        this.sivronId = sivronId;
        this.sivronSecondaryId = sivronSecondaryId;
        this.guardId = guardId;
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

    /**
     * Answers from the spreads flag, so an asset with spreads counts as multi-leg.
     */
    @Override
    public boolean hasMultiLegs() {
        return hasSpreads;
    }
}
