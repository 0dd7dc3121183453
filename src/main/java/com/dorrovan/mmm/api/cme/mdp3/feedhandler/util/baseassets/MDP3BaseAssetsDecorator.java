/*
 * Attaches CME market-data settings to TABaseAsset enum constants and builds a lookup from each
 * attached futures symbol back to its constant. decorate() writes a CMEBaseAssetExt into the
 * cmeExt field of each listed constant. Each one pairs a futures symbol with one of the int ids
 * declared here, sometimes adds an options symbol and id, and for some constants adds a CMEMLegExt
 * plus two boolean flags. After all assignments it scans every TABaseAsset value and fills
 * futureSymbolToBaseAssetMap. Both the enum fields and the map are shared static state, so
 * decorate() has to run before any code reads cmeExt or looks up the map.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.baseassets;

import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEBaseAssetExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEFuturesExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEMLegExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEOptionsExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.HashMap;
import java.util.Map;

public class MDP3BaseAssetsDecorator {

    /**
     * Int ids passed as the second argument of each CMEFuturesExt or CMEOptionsExt built in
     * decorate(). Several assets share one id; for example 312 is used by EURODOLLAR, BU2, BU3 and
     * BU5, and only 311, 315 and 321 are used for options.
     */
    public static final int CMEGlobexEquityFutures = 310;
    public static final int CMEGlobexEquityOptions = 311;
    public static final int CMEGlobexInterestRateFutures = 312;
    public static final int CMEGlobexFXFutures = 314;
    public static final int CMEGlobexFXOptions = 315;
    public static final int CMEGlobexEquityFuturesExcludingSP = 318;
    public static final int CMEGlobexFXFutures2 = 320;
    public static final int CMEGlobexFXOptions2 = 321;
    public static final int CBOTGlobexEquityIndexFutures = 342;
    public static final int CBOTGlobexInterestRateFutures = 344;
    public static final int NYMEXGlobexCrudeFutures = 382;
    public static final int CMEEuropeGlobexFutures = 410;
    public static final int KRXGlobexFutures = 450;

    /**
     * Keyed by futures symbol and filled only at the end of decorate(), so it stays empty until
     * then. Nothing here clears it, so a second decorate() call overwrites entries with the same
     * key rather than starting from an empty map.
     */
    public static Map<String, BaseAsset> futureSymbolToBaseAssetMap = new HashMap<>();

    /**
     * Assigns each listed constant a new extension object, replacing any earlier one. It then
     * rebuilds the reverse lookup from whatever cmeExt values are non-null at that moment,
     * including any set outside this method.
     */
    public static void decorate() {
        // FX futures. EURUSD, GBPUSD and CHFUSD also get an options extension with the matching
        // options id: 321 for EURUSD and 315 for the other two. The rest pass null for options,
        // and their futures ids are either 314 or 320 depending on the asset.
        TABaseAsset.EURUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6E", CMEGlobexFXFutures2), new CMEOptionsExt("6E", CMEGlobexFXOptions2));
        TABaseAsset.AUDUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6A", CMEGlobexFXFutures), null);
        TABaseAsset.GBPUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6B", CMEGlobexFXFutures), new CMEOptionsExt("6B", CMEGlobexFXOptions));
        TABaseAsset.EURGBP.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("RP", CMEGlobexFXFutures2), null);
        TABaseAsset.NZDUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6N", CMEGlobexFXFutures2), null);
        TABaseAsset.CADUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6C", CMEGlobexFXFutures2), null);
        TABaseAsset.JPYUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6J", CMEGlobexFXFutures), null);
        TABaseAsset.CHFUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6S", CMEGlobexFXFutures), new CMEOptionsExt("6S", CMEGlobexFXOptions));
        TABaseAsset.ILSUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ILS", CMEGlobexFXFutures), null);
        TABaseAsset.EURCHF.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("RF", CMEGlobexFXFutures2), null);
        TABaseAsset.GBPCHF.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("PSF", CMEGlobexFXFutures2), null);
        TABaseAsset.MXNUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6M", CMEGlobexFXFutures2), null);
        TABaseAsset.KRWUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("KRW", CMEGlobexFXFutures), null);
        TABaseAsset.USDCNH.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("CNH", CMEGlobexFXFutures), null);
        TABaseAsset.BRLUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("6L", CMEGlobexFXFutures2), null);
        TABaseAsset.SEKUSD.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("SEK", CMEGlobexFXFutures2), null);
        TABaseAsset.BDI.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("BDI", CMEGlobexFXFutures2), null);

        // The five-argument form adds a CMEMLegExt and two booleans. This group passes false for
        // both booleans, and EURODOLLAR alone uses 0.01f as the CMEMLegExt float, where BU2, BU3
        // and BU5 use 1f.
        TABaseAsset.EURODOLLAR.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("GE", CMEGlobexInterestRateFutures), null, new CMEMLegExt(false, 0.01f), false, false);
        TABaseAsset.BU2.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("BU2", CMEGlobexInterestRateFutures), null, new CMEMLegExt(false, 1f), false, false);
        TABaseAsset.BU3.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("BU3", CMEGlobexInterestRateFutures), null, new CMEMLegExt(false, 1f), false, false);
        TABaseAsset.BU5.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("BU5", CMEGlobexInterestRateFutures), null, new CMEMLegExt(false, 1f), false, false);

        // Same shape as the block above but with the first boolean set to true, applied to every
        // asset in this block under id 344.
        TABaseAsset.T1U.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("T1U", CBOTGlobexInterestRateFutures), null, new CMEMLegExt(false, 1f), true, false);
        TABaseAsset.N1U.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("N1U", CBOTGlobexInterestRateFutures), null, new CMEMLegExt(false, 1f), true, false);
        TABaseAsset.F1U.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("F1U", CBOTGlobexInterestRateFutures), null, new CMEMLegExt(false, 1f), true, false);
        TABaseAsset.B1U.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("B1U", CBOTGlobexInterestRateFutures), null, new CMEMLegExt(false, 1f), true, false);
        TABaseAsset.ZN.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ZN", CBOTGlobexInterestRateFutures), null, new CMEMLegExt(false, 1f), true, false);
        TABaseAsset.ZF.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ZF", CBOTGlobexInterestRateFutures), null, new CMEMLegExt(false, 1f), true, false);
        TABaseAsset.ZT.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ZT", CBOTGlobexInterestRateFutures), null, new CMEMLegExt(false, 1f), true, false);
        TABaseAsset.ZB.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ZB", CBOTGlobexInterestRateFutures), null, new CMEMLegExt(false, 1f), true, false);

        // Only EURUSD_EUROPE uses the five-argument form here, with the CMEMLegExt boolean set to
        // true. The other eight assets in this block use the two-argument form with no options,
        // all under id 410.
        TABaseAsset.EURUSD_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("EUS", CMEEuropeGlobexFutures), null, new CMEMLegExt(true, 1f), false, false);
        TABaseAsset.AUDUSD_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("AUD", CMEEuropeGlobexFutures), null);
        TABaseAsset.GBPUSD_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("GBP", CMEEuropeGlobexFutures), null);
        TABaseAsset.EURGBP_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("EBP", CMEEuropeGlobexFutures), null);
        TABaseAsset.NZDUSD_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("NZD", CMEEuropeGlobexFutures), null);
        TABaseAsset.USDCAD_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("CAD", CMEEuropeGlobexFutures), null);
        TABaseAsset.USDJPY_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("JPY", CMEEuropeGlobexFutures), null);
        TABaseAsset.USDCHF_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("CHF", CMEEuropeGlobexFutures), null);
        TABaseAsset.USDILS_EUROPE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("UIS", CMEEuropeGlobexFutures), null);

        // This block sets the second boolean to true and uses id 382 throughout. GASOIL_CME builds
        // its CMEMLegExt with the no-argument constructor instead of (false, 1f), so it gets
        // whatever defaults that class defines.
        TABaseAsset.CRUDE_OIL_BRENT.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("BZ", NYMEXGlobexCrudeFutures), null, new CMEMLegExt(false, 1f), false, true);
        TABaseAsset.CRUDE_OIL_WTI.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("CL", NYMEXGlobexCrudeFutures), null, new CMEMLegExt(false, 1f), false, true);
        TABaseAsset.GASOIL_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("GLI", NYMEXGlobexCrudeFutures), null, new CMEMLegExt(), false, true);

        // MINISP is the only equity asset given an options extension, under id 311, with the same
        // symbol as its futures.
        TABaseAsset.MINISP.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("ES", CMEGlobexEquityFutures), new CMEOptionsExt("ES", CMEGlobexEquityOptions));
        TABaseAsset.KRX_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("K2F", KRXGlobexFutures), null);
        // Shares the symbol K2F with KRX_CME, so the map ends up with only one of them for that
        // key. The winner is whichever comes later in TABaseAsset.values(), because put replaces
        // the earlier value.
        TABaseAsset.K2I_EUREX.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("K2F", KRXGlobexFutures), null);
        TABaseAsset.NIKKEI255$_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("NKD", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.NIKKEI255YEN_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("NIY", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.MININD100.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("NQ", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.MINISP400MID.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("EMD", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.MINISP_BTIC.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("EST", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.MININD100_BTIC.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("NQT", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.MINIDJ.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("YM", CBOTGlobexEquityIndexFutures), null);
        TABaseAsset.MINIDJ_BTIC.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("YMT", CBOTGlobexEquityIndexFutures), null);
        TABaseAsset.RUSSELL_1000_GROWTH_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("RSG", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.RUSSELL_1000_VALUE_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("RSV", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.RUSSELL_1000_INDEX_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("RS1", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.RUSSELL_1000_BTIC_INDEX_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("R1T", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.FTSE100_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("FT1", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.FTSE100_USD_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("FTU", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.FTSE_CHINA50_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("FT5", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.FTSE_DEVELOP_EUROPE_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("DVE", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.FTSE_EMERGING_CME.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("EI", CMEGlobexEquityFuturesExcludingSP), null);

        // Sector index futures, all with id 318 and no options. Their nine symbols differ from one
        // another, so each gets its own map entry.
        TABaseAsset.SP_CONSUMER_DISCRETIONARY.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("XAY", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.SP_ENERGY.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("XAE", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.SP_FINANCIAL.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("XAF", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.SP_HEALTH_CARE.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("XAV", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.SP_INDUSTRIAL.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("XAI", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.SP_MATERIALS.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("XAB", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.SP_CONSUMER_STAPLES.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("XAP", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.SP_TECHNOLOGY.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("XAK", CMEGlobexEquityFuturesExcludingSP), null);
        TABaseAsset.SP_UTILITIES.cmeExt = new CMEBaseAssetExt(new CMEFuturesExt("XAU", CMEGlobexEquityFuturesExcludingSP), null);

        // Runs after all assignments so every constant set above is seen. Iteration follows enum
        // declaration order, which decides the winner when two constants share a symbol.
        for (TABaseAsset ba : TABaseAsset.values()) {
            // Constants without a CME extension are skipped, so they never appear in the map, and
            // looking up a symbol nobody registered returns null.
            if (ba.cmeExt != null) {
                // The cast requires every non-null cmeExt to be a CMEBaseAssetExt, and its
                // futuresExt must be non-null; every constant assigned above meets both. Only the
                // futures symbol becomes a key, so options symbols cannot be looked up through
                // this map.
                futureSymbolToBaseAssetMap.put(((CMEBaseAssetExt) ba.cmeExt).futuresExt.symbol, ba); // Inverse mapping from future symbol to BA enum
            }
        }
    }
}
