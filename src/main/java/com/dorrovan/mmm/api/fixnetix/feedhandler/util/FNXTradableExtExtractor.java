/*
 * Stateless singleton that finds a contract's Fixnetix extension. Futures and options read the
 * matching field of the base asset's Fixnetix extension, and spreads get none.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.baseassets.FNXBaseAssetExt;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class FNXTradableExtExtractor implements TradableExtExtractor {

    public static final FNXTradableExtExtractor extractor = new FNXTradableExtExtractor();

    private FNXTradableExtExtractor() {}

    @Override
    public TradableExt extractFutExt(final Contract contract) {
        // The cast throws ClassCastException if the extension is not an FNXBaseAssetExt, and a
        // null extension fails on the field access.
        return ((FNXBaseAssetExt) contract.baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Fixnetix)).futuresExt;
    }

    @Override
    public TradableExt extractOptExt(final Contract contract) {
        return ((FNXBaseAssetExt) contract.baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Fixnetix)).optionsExt;
    }

    @Override
    public TradableExt extractSpreadExt(final MultiLegFixDataManager.MultiLegContract contract) {
        // Always null, so multi-leg contracts get no Fixnetix extension here.
        return null;
    }
}
