/*
 * Attaches a fresh extension to the DAX and ESX base assets; calling decorate again replaces both.
 */
package com.dorrovan.mmm.api.eurex.ets.util.baseassets;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public class ETSBaseAssetsDecorator {

    public static void decorate() {

        TABaseAsset.DAX.etsExt = new ETSBaseAssetExt();
        TABaseAsset.ESX.etsExt = new ETSBaseAssetExt();
    }
}
