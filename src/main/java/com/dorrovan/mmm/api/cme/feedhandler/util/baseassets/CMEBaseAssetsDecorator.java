/*
 * Assigns CME settings to base assets and builds a lookup from futures symbol to base asset.
 * decorate first writes cmeExt on each listed TABaseAsset, then scans all assets to fill the
 * static map. It must therefore run before futureSymbolToBaseAssetMap is read, because the map
 * stays empty until then.
 */
package com.dorrovan.mmm.api.cme.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.HashMap;
import java.util.Map;

public class CMEBaseAssetsDecorator {

    // map futures symbol to baseAsset
    public static Map<String,BaseAsset> futureSymbolToBaseAssetMap = new HashMap<String, BaseAsset>();

    /**
     * Calling this again replaces every extension with new objects and puts the same symbol keys
     * into the map again.
     */
    static public void decorate() {

        // Two-argument form: default multi-leg settings and both flags false. A null second
        // argument makes hasOptions report false for that asset.
        TABaseAsset.EURUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6E",60), new CMEOptionsExt("6E",61));
        TABaseAsset.AUDUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6A",11), null);
        TABaseAsset.GBPUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6B",11), new CMEOptionsExt("6B",12));
        TABaseAsset.EURGBP.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("RP",60), null);
        TABaseAsset.NZDUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6N",60), null);
        TABaseAsset.CADUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6C",60), null);
        TABaseAsset.JPYUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6J",11), null);
        TABaseAsset.CHFUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6S",11), new CMEOptionsExt("6S",12));
        TABaseAsset.ILSUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ILS",11), null);
        TABaseAsset.EURCHF.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("RF",60), null);
        TABaseAsset.GBPCHF.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("PSF",60), null);
        TABaseAsset.INRUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("SIR",11), null);
        TABaseAsset.USDCNH.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("CNH",11), null);

        // These entries pass explicit multi-leg settings with spreadLegsOpposite false. EURODOLLAR
        // uses an additionMultiplier of 0.01, and the others use 1.
        TABaseAsset.EURODOLLAR.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("GE",9), null , new CMEMLegExt(false,0.01f), false, false);
        TABaseAsset.BU2.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("BU2",9), null , new CMEMLegExt(false,1f), false, false);
        TABaseAsset.BU3.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("BU3",9), null , new CMEMLegExt(false,1f), false, false);
        TABaseAsset.BU5.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("BU5",9), null , new CMEMLegExt(false,1f), false, false);
        // From here through ZB the isBase32 flag is true. useMonthYear is false for every asset
        // set in this method.
        TABaseAsset.T1U.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("T1U",115), null , new CMEMLegExt(false,1f), true, false);
        TABaseAsset.N1U.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("N1U",115), null , new CMEMLegExt(false,1f), true, false);
        TABaseAsset.F1U.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("F1U",115), null , new CMEMLegExt(false,1f), true, false);
        TABaseAsset.B1U.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("B1U",115), null , new CMEMLegExt(false,1f), true, false);
        TABaseAsset.ZN.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ZN",115), null , new CMEMLegExt(false,1f), true, false);
        TABaseAsset.ZF.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ZF",115), null , new CMEMLegExt(false,1f), true, false);
        TABaseAsset.ZT.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ZT",115), null , new CMEMLegExt(false,1f), true, false);
        TABaseAsset.ZB.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ZB",115), null , new CMEMLegExt(false,1f), true, false);

        // Symbols and channel ids are copied as given. Several assets share a channel id, which is
        // allowed because only symbols key the map.
        TABaseAsset.EURUSD_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("EUS",70), null);
        TABaseAsset.AUDUSD_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("AUD",70), null);
        TABaseAsset.GBPUSD_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("GBP",70), null);
        TABaseAsset.EURGBP_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("EBP",70), null);
        TABaseAsset.NZDUSD_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("NZD",70), null);
        TABaseAsset.USDCAD_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("CAD",70), null);
        TABaseAsset.USDJPY_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("JPY",70), null);
        TABaseAsset.USDCHF_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("CHF",70), null);
        TABaseAsset.USDILS_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("UIS",70), null);
        TABaseAsset.USDINR_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("INR",70), null);

        TABaseAsset.CRUDE_OIL_BRENT.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("BZ",30), null);
        TABaseAsset.CRUDE_OIL_WTI.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("CL",30), null);

        TABaseAsset.MINISP.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ES",7), new CMEOptionsExt("ES",8));
        TABaseAsset.NIKKEI255$_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("NKD",15), null);
        TABaseAsset.NIKKEI255YEN_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("NIY",15), null);
        TABaseAsset.MININD100.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("NQ",15), null);
        TABaseAsset.MINISP400MID.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("EMD",15), null);
        // KRX_CME and K2I_EUREX share the symbol K2F, so the map keeps only one of them: whichever
        // comes later in TABaseAsset.values() overwrites the other.
        TABaseAsset.KRX_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("K2F",21), null);
        TABaseAsset.K2I_EUREX.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("K2F",21), null);
        TABaseAsset.MINIDJ.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("YM",113), null);

        TABaseAsset.IBOV.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("BR:IND",24), new CMEOptionsExt("BR:IND",25));

        // Covers every asset whose cmeExt is non-null, including any assigned outside this method,
        // so those assets also enter the map.
        for (TABaseAsset baseAsset : TABaseAsset.values()) {
            if (baseAsset.cmeExt != null) {
                // The cast requires each cmeExt to be a CMEBaseAssetExt with a non-null
                // futuresExt; every entry above supplies one. Otherwise a ClassCastException or
                // NullPointerException ends the loop and leaves the map partly filled.
                futureSymbolToBaseAssetMap.put(((CMEBaseAssetExt)baseAsset.cmeExt).futuresExt.symbol, baseAsset);
            }
        }
    }
}
