/*
 * Supplies tradable extensions for futures, options and spread contracts. Each method returns the
 * contract's existing extension when one is set, and otherwise a new, empty MDP3TradableExt. The
 * new extension is not stored back on the contract, so each such call creates another. The class
 * holds no state and is used through its single shared instance.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class MDP3TradableExtExtractor implements TradableExtExtractor {
    /**
     * The constructor is private, so this field is the only instance.
     */
    public static final MDP3TradableExtExtractor extractor = new MDP3TradableExtExtractor();

    private MDP3TradableExtExtractor() {}

    @Override
    public TradableExt extractFutExt(Contract contract) {
        return null != contract.extension ? contract.extension : new MDP3TradableExt();
    }

    @Override
    public TradableExt extractOptExt(Contract contract) {
        return null != contract.extension ? contract.extension : new MDP3TradableExt();
    }

    @Override
    public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract) {
        return null != contract.extension ? contract.extension : new MDP3TradableExt();
    }
}
