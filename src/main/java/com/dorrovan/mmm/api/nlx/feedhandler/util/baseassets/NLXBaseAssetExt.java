/*
 * Immutable NLX extension attached to a base asset, telling which instrument kinds it carries:
 * futures and multi-legs both follow from a non-null futures part, options from a non-null options
 * part, and stocks are never reported.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class NLXBaseAssetExt implements BaseAssetExt {

    public final NLXFuturesExt futuresExt;
    public final NLXOptionsExt optionsExt;
    public final int priceDenominator;

    public NLXBaseAssetExt(NLXFuturesExt futuresExt, NLXOptionsExt optionsExt, int priceDenominator) {
        this.futuresExt = futuresExt;
        this.optionsExt = optionsExt;
        this.priceDenominator = priceDenominator;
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
		return futuresExt != null;
	}
}
