/*
 * Singleton TradableExtExtractor that returns the extension already stored on a futures contract,
 * option contract or multi-leg spread, with no Omnet-specific conversion.
 */
package com.dorrovan.mmm.api.omnet.common;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class OmnetTradableExtExtractor implements TradableExtExtractor {

    /**
     * The private constructor makes this field the only instance.
     */
    public static final OmnetTradableExtExtractor extractor = new OmnetTradableExtExtractor();

    private OmnetTradableExtExtractor() {
    }

    @Override
    public TradableExt extractFutExt(Contract omsFutContract) {
        return omsFutContract.extension;
    }

    @Override
    public TradableExt extractOptExt(Contract omsOptContract) {
        return omsOptContract.extension;
    }

    @Override
    public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract spread) {
        return spread.extension;
    }
}
