/*
 * Attaches a feed extension to the DAX base asset only, giving its options the Eurex_L1 exchange
 * and its futures both Eurex_L1 and Eurex_L2.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.util.baseassets;

import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXExchange;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXTradableExt;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public class FNXBaseAssetsDecorator {

    public static void decorate() {
        TABaseAsset.DAX.fnxExt = new FNXBaseAssetExt(
                new FNXTradableExt(FNXExchange.Eurex_L1),
                new FNXTradableExt(FNXExchange.Eurex_L1, FNXExchange.Eurex_L2));
    }

}
