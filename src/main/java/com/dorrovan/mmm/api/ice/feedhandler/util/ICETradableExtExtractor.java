/*
 * Supplies the TradableExt for futures, options and multi-leg contracts. Each method returns the
 * contract's existing extension, or a new ICETradableExt with default field values when the
 * extension is null. The new object is not stored back on the contract, so repeated calls on the
 * same contract return a fresh instance each time.
 */
package com.dorrovan.mmm.api.ice.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

@SuppressWarnings("deprecation")
public class ICETradableExtExtractor implements TradableExtExtractor {
    /**
     * The private constructor makes this the only instance.
     */
    public static final ICETradableExtExtractor extractor = new ICETradableExtExtractor();
    private ICETradableExtExtractor(){}

    @Override
    public TradableExt extractFutExt(Contract contract) {
        return null != contract.extension ? contract.extension : new ICETradableExt();
    }

    @Override
    public TradableExt extractOptExt(Contract contract) {
        return null != contract.extension ? contract.extension : new ICETradableExt();
    }

    @Override
    public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract) {
        return null != contract.extension ? contract.extension : new ICETradableExt();
    }
}
