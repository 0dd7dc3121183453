/*
 * Attaches an ICEBaseAssetExt to each listed TABaseAsset by assigning its iceExt field. Each
 * extension carries the futures symbol, a price feed id and a market type id. No asset here is
 * given options, so hasOptions is false for every one of them. Until decorate runs, these assets
 * keep whatever iceExt they had before, and each later call replaces every extension with a new,
 * equal object.
 */
package com.dorrovan.mmm.api.ice.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public class ICEBaseAssetsDecorator {
    /**
     * These market ids are public and not final, and decorate reads them when it is called.
     * Changing one beforehand changes what every later decorate stores.
     */
    public static int STIRsMarketId                  = 200;
    public static int bondsMarketId                  = 202;
    public static int swapNotesMarketId              = 203;

    public static int threeMonthEuroMarketId         = 209;
    public static int GCFEurodollar                  = 208;

    public static int indexFuturesUS = 214;
    public static int indexFuturesNonUS = 215;


    /**
     * Assets not named in this method are left untouched.
     */
    public static void decorate(){
        //Short Term Interest Rate Futures
        TABaseAsset.EURIBOR.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("I"), null, threeMonthEuroMarketId, threeMonthEuroMarketId);
        // Sterling and Euroswiss use the STIRs id 200 for both feed and market type, while Euribor
        // above uses 209 for both.
        TABaseAsset.STERLING.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("L"), null, STIRsMarketId, STIRsMarketId);
        TABaseAsset.EUROSWISS.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("S"), null, STIRsMarketId, STIRsMarketId);

        // The gilts use the bonds id 202 for both feed and market type.
        TABaseAsset.GILTR.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("R"), null, bondsMarketId, bondsMarketId);
        TABaseAsset.GILTG.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("G"), null, bondsMarketId, bondsMarketId);
        TABaseAsset.GILTH.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("H"), null, bondsMarketId, bondsMarketId);

        //Bonds price feed with the Swap Notes market type
        TABaseAsset.O.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("O"), null, bondsMarketId, swapNotesMarketId);
        TABaseAsset.P.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("P"), null, bondsMarketId, swapNotesMarketId);
        TABaseAsset.TWS.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("TWS"), null, bondsMarketId, swapNotesMarketId);
        TABaseAsset.USO.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("USO"), null, bondsMarketId, swapNotesMarketId);
        TABaseAsset.USP.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("USP"), null, bondsMarketId, swapNotesMarketId);
        TABaseAsset.USW.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("USW"), null, bondsMarketId, swapNotesMarketId);

        // These follow the same split as the block above: price feed 202, market type 203.
        TABaseAsset.GBW.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("GBW"), null, bondsMarketId, swapNotesMarketId);
        TABaseAsset.GBO.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("GBO"), null, bondsMarketId, swapNotesMarketId);
        TABaseAsset.GBP.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("GBP"), null, bondsMarketId, swapNotesMarketId);

        // The repo asset uses 208 for both ids.
        TABaseAsset.REPO_ICE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("RPT"), null, GCFEurodollar, GCFEurodollar);

        // Index futures here use the non-US id 215 for both ids, except MSCI World below.
        TABaseAsset.FTSE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("Z"), null, indexFuturesNonUS, indexFuturesNonUS);
        TABaseAsset.MSCI_EUROPE_LIFFE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("MPE"), null, indexFuturesNonUS, indexFuturesNonUS);
        // The feed is the non-US id 215, while the market type is the US id 214.
        TABaseAsset.MSCI_WORLD_LIFFE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("MCN"), null, indexFuturesNonUS, indexFuturesUS);

        // Symbol "G" is also used by GILTG above. The two extensions differ only in their feed and
        // market ids.
        TABaseAsset.GASOIL_ICE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("G"), null, 4, 4);
        // Brent and WTI are the only assets here built with useMonthYear true. All others take the
        // four-argument default of false.
        TABaseAsset.CRUDE_OIL_BRENT_ICE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("BRN"), null, 5, 5, true);
        TABaseAsset.CRUDE_OIL_WTI_ICE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("WBS"), null, 9, 9, true);

        // All six Russell assets share 28 as both feed and market id.
        TABaseAsset.RUSSELL_1000_GROWTH_ICE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("RG"), null, 28, 28);
        TABaseAsset.RUSSELL_1000_VALUE_ICE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("RV"), null, 28, 28);
        TABaseAsset.RUSSELL_1000_INDEX_ICE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("RF"), null, 28, 28);
        TABaseAsset.RUSSELL_2000_GROWTH_ICE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("G2"), null, 28, 28);
        TABaseAsset.RUSSELL_2000_VALUE_ICE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("V2"), null, 28, 28);
        TABaseAsset.RUSSELL_2000_INDEX_ICE.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("TF"), null, 28, 28);

        // The literal ids 207 and 26 below have no named constant in this class.
        TABaseAsset.MSCI_EMERGING_LIFFEUS.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("MME"), null, 207, 207);

        TABaseAsset.DXY.iceExt = new ICEBaseAssetExt(new ICEFuturesExt("DX"), null, 26, 26);
    }
}
