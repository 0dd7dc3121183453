/*
 * Sets the feed extension on three base assets, each with a futures symbol, its month index, no
 * options and month-year on. Until this runs, those nfxExt fields keep whatever they held before.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public class NFXBaseAssetsDecorator {

	public static void decorate() {
		TABaseAsset.CRUDE_OIL_BRENT_NFX.nfxExt = new NFXBaseAssetExt(new NFXFuturesExt("BFQ", 4), null, true);
		TABaseAsset.CRUDE_OIL_WTI_NFX.nfxExt = new NFXBaseAssetExt(new NFXFuturesExt("TQ", 3), null, true);
		TABaseAsset.GASOIL_NFX.nfxExt = new NFXBaseAssetExt(new NFXFuturesExt("GOQ", 4), null, true);
	}
}
