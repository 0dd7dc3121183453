/*
 * Attaches an NLX extension to six base assets, each with its own two-letter futures symbol, no
 * options part and a price denominator of 4; calling decorate again replaces them with fresh
 * objects.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public class NLXBaseAssetsDecorator {

    public static void decorate() {
        //initialize the "nlxExt" extension class in a bunch of base asset objects
        TABaseAsset.GBL_NLX.nlxExt = new NLXBaseAssetExt(new NLXFuturesExt("NU"), null, 4);
        TABaseAsset.GBM_NLX.nlxExt = new NLXBaseAssetExt(new NLXFuturesExt("NB"), null, 4);
        TABaseAsset.GBS_NLX.nlxExt = new NLXBaseAssetExt(new NLXFuturesExt("NS"), null, 4);
        TABaseAsset.GILT_NLX.nlxExt = new NLXBaseAssetExt(new NLXFuturesExt("NR"), null, 4);
        TABaseAsset.EURIBOR_NLX.nlxExt = new NLXBaseAssetExt(new NLXFuturesExt("NI"), null, 4);
        TABaseAsset.STERLING_NLX.nlxExt = new NLXBaseAssetExt(new NLXFuturesExt("NL"), null, 4);
    }

}
