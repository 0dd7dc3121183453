/*
 * Supplies the CME extension for futures, options and spread contracts through one shared,
 * stateless instance. Each method returns the contract's existing extension, or a new
 * CMETradableExt when that extension is null.
 */
package com.dorrovan.mmm.api.cme.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class CMETradableExtExtractor implements TradableExtExtractor {

    public static final CMETradableExtExtractor extractor = new CMETradableExtExtractor();
    
    private CMETradableExtExtractor() {}

    /**
     * The new object is not stored on the contract, so repeated calls on a contract without an
     * extension return distinct instances.
     */
    public TradableExt extractFutExt(Contract contract) {
        return null != contract.extension ? contract.extension : new CMETradableExt();
    }

    public TradableExt extractOptExt(Contract contract) {
        return null != contract.extension ? contract.extension : new CMETradableExt();
    }

    public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract multiLeg) {
        return null != multiLeg.extension ? multiLeg.extension : new CMETradableExt();
    }
}
