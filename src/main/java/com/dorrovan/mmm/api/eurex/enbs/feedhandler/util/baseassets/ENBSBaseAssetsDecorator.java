/*
 * Attaches ENBS futures and options product ids to ten TABaseAsset constants by assigning their
 * enbsExt field, so each of them reports both hasFutures and hasOptions as true afterwards. Only
 * DAX, ESX and SMI get a non-zero options port mask, and every futures mask is zero; the
 * one-argument constructors fill in zero. decorate must run before code reads enbsExt, and calling
 * it again replaces the objects; assets not listed keep their previous enbsExt.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public class ENBSBaseAssetsDecorator {

    public static void decorate() {

        TABaseAsset.DAX.enbsExt =
                new ENBSBaseAssetExt(new ENBSFuturesExt(  "FDAX", 0), new ENBSOptionsExt("ODAX", -22));
        TABaseAsset.ESX.enbsExt =
                new ENBSBaseAssetExt(new ENBSFuturesExt(  "FESX"   ), new ENBSOptionsExt("OESX" , 10));
        TABaseAsset.SMI.enbsExt =
                new ENBSBaseAssetExt(new ENBSFuturesExt(  "FSMI"   ), new ENBSOptionsExt("OSMI" , 100));

        TABaseAsset.GBM.enbsExt =
                new ENBSBaseAssetExt(new ENBSFuturesExt(  "FGBM"   ), new ENBSOptionsExt("OGBM" ));
        TABaseAsset.GBL.enbsExt =
                new ENBSBaseAssetExt(new ENBSFuturesExt(  "FGBL"   ), new ENBSOptionsExt("OGBL" ));
        TABaseAsset.BTP.enbsExt =
                new ENBSBaseAssetExt(new ENBSFuturesExt(  "FBTP"   ), new ENBSOptionsExt("OBTP" ));
        TABaseAsset.GBX.enbsExt =
                new ENBSBaseAssetExt(new ENBSFuturesExt(  "FGBX"   ), new ENBSOptionsExt("OGBX" ));
        TABaseAsset.GBS.enbsExt =
                new ENBSBaseAssetExt(new ENBSFuturesExt(  "FGBS"   ), new ENBSOptionsExt("OGBS" ));
        TABaseAsset.ESB.enbsExt =
                new ENBSBaseAssetExt(new ENBSFuturesExt(  "FESB"   ), new ENBSOptionsExt("OESB" ));
        TABaseAsset.OAT.enbsExt =
                new ENBSBaseAssetExt(new ENBSFuturesExt(  "FOAT"   ), new ENBSOptionsExt("OOAT" ));

    }
}
