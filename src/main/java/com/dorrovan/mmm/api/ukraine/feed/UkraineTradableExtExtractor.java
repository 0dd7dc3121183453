/*
 * Builds extensions for the fix-data managers when they turn contracts into tradables: futures and
 * options get a UkraineTradableExt carrying the contract's code, and spreads get null.
 * UkraineFixDataProcessor passes the shared instance to both managers.
 */
package com.dorrovan.mmm.api.ukraine.feed;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class UkraineTradableExtExtractor implements TradableExtExtractor {

    public static final UkraineTradableExtExtractor extractor = new UkraineTradableExtExtractor();

    /**
     * The private constructor keeps the shared instance the only one.
     */
    private UkraineTradableExtExtractor(){}

    @Override
    public TradableExt extractFutExt(Contract futc) {
        return new UkraineTradableExt(futc.code);
    }

    @Override
    public TradableExt extractOptExt(Contract optc) {
        return new UkraineTradableExt(optc.code);
    }

    @Override
    public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract sprc) {
        return null;
    }
}
