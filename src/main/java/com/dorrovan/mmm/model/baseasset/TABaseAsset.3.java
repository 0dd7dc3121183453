package com.dorrovan.mmm.model.baseasset;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.model.baseasset.extensions.BTICExtension;
import com.dorrovan.mmm.model.baseasset.extensions.CorrelatedBaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.CurrencyExtension;
import com.dorrovan.mmm.model.baseasset.extensions.DividendCurrencyExtension;
import com.dorrovan.mmm.model.baseasset.extensions.DividendExtension;
import com.dorrovan.mmm.model.baseasset.extensions.ForexExtension;
import com.dorrovan.mmm.model.baseasset.extensions.IndexExtension;
import com.dorrovan.mmm.model.baseasset.extensions.MainBaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.MiniExtension;
import com.dorrovan.mmm.model.baseasset.extensions.OppositeIndexExtension;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static table of base assets. Each constant is numbered and may carry optional extensions, which
 * the static block below links together. A null extension field means the asset has no such
 * relation.
 */
public enum TABaseAsset implements BaseAsset {

    ;

    /**
     * Java serializes an enum constant by its name only, so transient does not change what is
     * written. The value is fixed per constant and is the key into baseAssetMappings.
     */
    private final transient int baseAssetNumber;
    private transient IndexExtension indexExt = null;
    private transient MiniExtension miniExtension = null;
    private transient MainBaseAsset mainBaseAsset = null;
    private transient List<CorrelatedBaseAsset> correlatedBaseAssets = null;
    private transient OppositeIndexExtension oppositeIndexExtension = null;
    private transient DividendExtension dividendExtension = null;
    private transient CurrencyExtension currencyExtension = null;
    private transient DividendCurrencyExtension dividendCurrencyExtension = null;
    private transient ForexExtension forexExtension = null;
    private transient BTICExtension bticExtension = null;
    /**
     * These sets are initialized in field declaration order before the static block runs. The
     * block can add to them only because they are declared above it; moving them below would leave
     * them null at the add calls.
     */
    private static transient Set<BaseAsset> swapNotesBaseAssets = new HashSet<BaseAsset>();
    private static transient Set<BaseAsset> msciBaseAssets = new HashSet<BaseAsset>();
    private static transient Set<BaseAsset> stirOptionsBaseAssets = new HashSet<BaseAsset>();
    private static transient Set<BaseAsset> ticBaseAssets = new HashSet<BaseAsset>();

    /**
     * Lookup table indexed by baseAssetNumber. Every constant's number must lie in 0..9999, or
     * filling the table throws and class initialization fails. If two constants share a number,
     * the one later in values() order wins the slot.
     */
    private static final TABaseAsset[] baseAssetMappings = new TABaseAsset[10000];

    private static Map<BaseAsset, Integer> tempSGMultipliers = new HashMap<BaseAsset, Integer>();
    /**
     * Parsed once during class initialization. The pattern and the text must match, or this field
     * is set at load time from whatever DateUtils returns on a mismatch.
     */
    private static Date maxDateForDifferentMultiplier = DateUtils.stringToDate("yyyy-MM-dd",
            "2016-04-01");

    static {
        // RDXMICEX's IndexExtension takes the underlying index and a rate asset. RIOBMICEX below
        // passes the index alone.
        RDXMICEX.indexExt = new IndexExtension(RDX, RUBUSD_MICEX);
        // Back-link from the index to its MICEX variant, paired with the line above.
        RDX.oppositeIndexExtension = new OppositeIndexExtension(RDXMICEX);
        RDXEUR.currencyExtension = new CurrencyExtension(EURUSD);
        RDXEUR.dividendCurrencyExtension = new DividendCurrencyExtension(Currency.USD, false);
        RIOBMICEX.indexExt = new IndexExtension(RIOB);

        // Mini and main links are set on both sides: the larger contract lists its minis, and each
        // mini points back to it. When adding a pair, set both directions, as here.
        IBEX35.miniExtension = new MiniExtension(IBEX35MINI);
        IBEX35MINI.mainBaseAsset = new MainBaseAsset(IBEX35);

        FTSEMIB.miniExtension = new MiniExtension(FTSEMIBMINI);

        NIKKEI255_OSAKA.miniExtension = new MiniExtension(NIKKEI255_SGX);
        NIKKEI255_SGX.mainBaseAsset = new MainBaseAsset(NIKKEI255_OSAKA);
        GBL.miniExtension = new MiniExtension(GBL_NLX);
        GBM.miniExtension = new MiniExtension(GBM_NLX);
        GBS.miniExtension = new MiniExtension(GBS_NLX);
        GILTR.miniExtension = new MiniExtension(GILT_NLX);

        EURIBOR.miniExtension = new MiniExtension(EURIBOR_NLX, EURIBOR_EUREX);
        STERLING.miniExtension = new MiniExtension(STERLING_NLX);

        GBL_NLX.mainBaseAsset = new MainBaseAsset(GBL);
        // Must follow the line above, because useForPnl is a field of the MainBaseAsset created
        // there. Assigning it first would throw NullPointerException during class load.
        GBL_NLX.mainBaseAsset.useForPnl = true;
        GBM_NLX.mainBaseAsset = new MainBaseAsset(GBM);
        GBS_NLX.mainBaseAsset = new MainBaseAsset(GBS);
        GILT_NLX.mainBaseAsset = new MainBaseAsset(GILTR);
        EURIBOR_NLX.mainBaseAsset = new MainBaseAsset(EURIBOR);
        STERLING_NLX.mainBaseAsset = new MainBaseAsset(STERLING);
        EURIBOR_EUREX.mainBaseAsset = new MainBaseAsset(EURIBOR);
        REPO_EUREX.mainBaseAsset = new MainBaseAsset(EURIBOR);
        TWS.mainBaseAsset = new MainBaseAsset(EURIBOR);
        O.mainBaseAsset = new MainBaseAsset(EURIBOR);
        P.mainBaseAsset = new MainBaseAsset(EURIBOR);
        // Needs EURIBOR.miniExtension from the EURIBOR line above. Each swap note added here also
        // points back to EURIBOR through its own mainBaseAsset.
        EURIBOR.miniExtension.swapNotesMiniBaseAssets.add(TWS);
        EURIBOR.miniExtension.swapNotesMiniBaseAssets.add(O);
        EURIBOR.miniExtension.swapNotesMiniBaseAssets.add(P);
        // Needs TWS.mainBaseAsset, created above, to be non-null. The same ordering rule applies
        // to every additionRefAsset and useForPnl line below.
        TWS.mainBaseAsset.additionRefAsset = GBS;
        O.mainBaseAsset.additionRefAsset = GBM;
        F1U.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
        T1U.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
        N1U.mainBaseAsset = new MainBaseAsset(ZN);
        B1U.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
        // N1U's additionRefAsset is the same asset as its main, ZN. F1U's reference, ZF, differs
        // from its main, EURODOLLAR.
        N1U.mainBaseAsset.additionRefAsset = ZN;
        F1U.mainBaseAsset.additionRefAsset = ZF;
        F1E.mainBaseAsset = new MainBaseAsset(EURIBOR);
        T1E.mainBaseAsset = new MainBaseAsset(EURIBOR);
        N1E.mainBaseAsset = new MainBaseAsset(EURIBOR);
        USO.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
        USP.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
        USW.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
        BU2.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
        BU3.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
        BU5.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
        GBW.mainBaseAsset = new MainBaseAsset(STERLING);
        GBO.mainBaseAsset = new MainBaseAsset(STERLING);
        GBP.mainBaseAsset = new MainBaseAsset(STERLING);
        GBW.mainBaseAsset.additionRefAsset = GILTG;

        // Brent's main is the ICE contract, while WTI below takes the non-ICE contract as main.
        // The direction differs per commodity, so copy the pair you actually want.
        CRUDE_OIL_BRENT_ICE.miniExtension = new MiniExtension(CRUDE_OIL_BRENT, CRUDE_OIL_BRENT_NFX);
        CRUDE_OIL_BRENT.mainBaseAsset = new MainBaseAsset(CRUDE_OIL_BRENT_ICE);
        CRUDE_OIL_BRENT_NFX.mainBaseAsset = new MainBaseAsset(CRUDE_OIL_BRENT_ICE);

        CRUDE_OIL_WTI.miniExtension = new MiniExtension(CRUDE_OIL_WTI_ICE, CRUDE_OIL_WTI_NFX);
        CRUDE_OIL_WTI_ICE.mainBaseAsset = new MainBaseAsset(CRUDE_OIL_WTI);
        CRUDE_OIL_WTI_NFX.mainBaseAsset = new MainBaseAsset(CRUDE_OIL_WTI);

        GASOIL_ICE.miniExtension = new MiniExtension(GASOIL_CME, GASOIL_NFX);
        GASOIL_CME.mainBaseAsset = new MainBaseAsset(GASOIL_ICE);
        GASOIL_NFX.mainBaseAsset = new MainBaseAsset(GASOIL_ICE);

        EURUSD_EUREX.mainBaseAsset = new MainBaseAsset(EURUSD);
        EURUSD_EUROPE.mainBaseAsset = new MainBaseAsset(EURUSD);
        EURUSD.miniExtension = new MiniExtension(EURUSD_EUROPE, EURUSD_EUREX);
        GBPUSD_EUREX.mainBaseAsset = new MainBaseAsset(GBPUSD);
        GBPUSD_EUROPE.mainBaseAsset = new MainBaseAsset(GBPUSD);
        GBPUSD.miniExtension = new MiniExtension(GBPUSD_EUROPE, GBPUSD_EUREX);
        GBPCHF_EUREX.mainBaseAsset = new MainBaseAsset(GBPCHF);
        GBPCHF.miniExtension = new MiniExtension(GBPCHF_EUREX);
        EURGBP_EUREX.mainBaseAsset = new MainBaseAsset(EURGBP);
        EURGBP_EUROPE.mainBaseAsset = new MainBaseAsset(EURGBP);
        EURGBP.miniExtension = new MiniExtension(EURGBP_EUROPE, EURGBP_EUREX);
        EURCHF_EUREX.mainBaseAsset = new MainBaseAsset(EURCHF);
        EURCHF.miniExtension = new MiniExtension(EURCHF_EUREX);
        AUDUSD_EUROPE.mainBaseAsset = new MainBaseAsset(AUDUSD);
        AUDUSD.miniExtension = new MiniExtension(AUDUSD_EUROPE);
        NZDUSD_EUROPE.mainBaseAsset = new MainBaseAsset(NZDUSD);
        NZDUSD.miniExtension = new MiniExtension(NZDUSD_EUROPE);
        // The exchange contract is quoted USD/CAD, but its main is CADUSD. The ForexExtension
        // lines below record that reversal as (USD, CAD) against (CAD, USD).
        USDCAD_EUROPE.mainBaseAsset = new MainBaseAsset(CADUSD);
        CADUSD.miniExtension = new MiniExtension(USDCAD_EUROPE);
        USDJPY_EUROPE.mainBaseAsset = new MainBaseAsset(JPYUSD);
        JPYUSD.miniExtension = new MiniExtension(USDJPY_EUROPE);
        USDCHF_EUROPE.mainBaseAsset = new MainBaseAsset(CHFUSD);
        USDCHF_EUREX.mainBaseAsset = new MainBaseAsset(CHFUSD);
        CHFUSD.miniExtension = new MiniExtension(USDCHF_EUROPE, USDCHF_EUREX);
        USDILS_EUROPE.mainBaseAsset = new MainBaseAsset(ILSUSD);
        ILSUSD.miniExtension = new MiniExtension(USDILS_EUROPE);
        // For INR the SGX contract is the main, and both INRUSD and USDINR_EUROPE point to it. For
        // CNH likewise the SGX contract is the main.
        INRUSD.mainBaseAsset = new MainBaseAsset(INRUSD_SGX);
        USDINR_EUROPE.mainBaseAsset = new MainBaseAsset(INRUSD_SGX);
        INRUSD_SGX.miniExtension = new MiniExtension(INRUSD);

        USDCNH.mainBaseAsset = new MainBaseAsset(USDCNH_SGX);
        USDCNH_SGX.miniExtension = new MiniExtension(USDCNH);

        // This one list object is passed to every ForexExtension that takes exchanges. Adding to
        // it later would reach all of them unless ForexExtension keeps its own copy.
        LinkedList<Exchange> exchanges = new LinkedList<Exchange>();
        exchanges.add(Exchange.SocGen);

        // The third argument is a per-asset size. For example, EURUSD uses 125000 while its EUROPE
        // and EUREX variants use 100000, so a main and its minis need not share a size.
        EURUSD.forexExtension = new ForexExtension(Currency.EUR, Currency.USD, 125000);
        EURUSD_EUROPE.forexExtension = new ForexExtension(Currency.EUR, Currency.USD, 100000, exchanges);
        EURUSD_EUREX.forexExtension = new ForexExtension(Currency.EUR, Currency.USD, 100000, exchanges);
        AUDUSD.forexExtension = new ForexExtension(Currency.AUD, Currency.USD, 100000);
        AUDUSD_EUROPE.forexExtension = new ForexExtension(Currency.AUD, Currency.USD, 100000, exchanges);
        GBPUSD.forexExtension = new ForexExtension(Currency.GBP, Currency.USD, 62500);
        GBPUSD_EUROPE.forexExtension = new ForexExtension(Currency.GBP, Currency.USD, 100000, exchanges);
        GBPUSD_EUREX.forexExtension = new ForexExtension(Currency.GBP, Currency.USD, 100000, exchanges);
        EURGBP.forexExtension = new ForexExtension(Currency.EUR, Currency.GBP, 125000);
        EURGBP_EUROPE.forexExtension = new ForexExtension(Currency.EUR, Currency.GBP, 100000, exchanges);
        EURGBP_EUREX.forexExtension = new ForexExtension(Currency.EUR, Currency.GBP, 100000, exchanges);
        NZDUSD.forexExtension = new ForexExtension(Currency.NZD, Currency.USD, 100000);
        NZDUSD_EUROPE.forexExtension = new ForexExtension(Currency.NZD, Currency.USD, 100000, exchanges);
        CADUSD.forexExtension = new ForexExtension(Currency.CAD, Currency.USD, 100000);
        USDCAD_EUROPE.forexExtension = new ForexExtension(Currency.USD, Currency.CAD, 100000, exchanges);
        JPYUSD.forexExtension = new ForexExtension(Currency.JPY, Currency.USD, 12500000);
        USDJPY_EUROPE.forexExtension = new ForexExtension(Currency.USD, Currency.JPY, 100000, exchanges);
        CHFUSD.forexExtension = new ForexExtension(Currency.CHF, Currency.USD, 125000);
        USDCHF_EUROPE.forexExtension = new ForexExtension(Currency.USD, Currency.CHF, 100000, exchanges);
        USDCHF_EUREX.forexExtension = new ForexExtension(Currency.USD, Currency.CHF, 100000, exchanges);
        ILSUSD.forexExtension = new ForexExtension(Currency.NIS, Currency.USD, 1000000);
        USDILS_EUROPE.forexExtension = new ForexExtension(Currency.USD, Currency.NIS, 100000, exchanges);
        GBPCHF.forexExtension = new ForexExtension(Currency.GBP, Currency.CHF, 125000);
        // Unlike most EUREX and EUROPE forex entries, this one is built without the exchanges
        // list. So are USDINR_EUROPE and both CNH entries.
        GBPCHF_EUREX.forexExtension = new ForexExtension(Currency.GBP, Currency.CHF, 100000);
        EURCHF.forexExtension = new ForexExtension(Currency.EUR, Currency.CHF, 125000);
        EURCHF_EUREX.forexExtension = new ForexExtension(Currency.EUR, Currency.CHF, 100000, exchanges);
        INRUSD.forexExtension = new ForexExtension(Currency.INR, Currency.USD, 5000000);
        INRUSD_SGX.forexExtension = new ForexExtension(Currency.INR, Currency.USD, 2000000);
        USDINR_EUROPE.forexExtension = new ForexExtension(Currency.USD, Currency.INR, 100000);
        USDCNH.forexExtension = new ForexExtension(Currency.USD, Currency.CNH, 100000);
        USDCNH_SGX.forexExtension = new ForexExtension(Currency.USD, Currency.CNH, 100000);

        MXNUSD.forexExtension = new ForexExtension(Currency.MXN, Currency.USD, 500000);
        KRWUSD.forexExtension = new ForexExtension(Currency.KRW, Currency.USD, 125000000);
        BRLUSD.forexExtension = new ForexExtension(Currency.BRL, Currency.USD, 100000);
        SEKUSD.forexExtension = new ForexExtension(Currency.SEK, Currency.USD, 2000000);

        // DOLLAR uses a size of 1 and the USD/NIS pair, with the shared exchanges list.
        DOLLAR.forexExtension = new ForexExtension(Currency.USD, Currency.NIS, 1, exchanges);

        // Correlations are stored per asset and are not automatically mutual. GBL_NLX lists two
        // peers, GBM_NLX and GILT_NLX each list GBL_NLX, and GBS_NLX, GILTG, CGF and BONO list a
        // peer that does not list them back.
        GBL_NLX.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        GBL_NLX.correlatedBaseAssets.add(new CorrelatedBaseAsset(GBM_NLX));
        GBL_NLX.correlatedBaseAssets.add(new CorrelatedBaseAsset(GILT_NLX));
        GBM_NLX.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        GBM_NLX.correlatedBaseAssets.add(new CorrelatedBaseAsset(GBL_NLX));
        GILT_NLX.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        GILT_NLX.correlatedBaseAssets.add(new CorrelatedBaseAsset(GBL_NLX));

        GBS_NLX.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        GBS_NLX.correlatedBaseAssets.add(new CorrelatedBaseAsset(EURIBOR_NLX));
        GILTG.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        GILTG.correlatedBaseAssets.add(new CorrelatedBaseAsset(STERLING));

        CGF.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        CGF.correlatedBaseAssets.add(new CorrelatedBaseAsset(BAX));
        BONO.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        BONO.correlatedBaseAssets.add(new CorrelatedBaseAsset(BTP));

        NIKKEI255_OSAKA.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        NIKKEI255_OSAKA.correlatedBaseAssets.add(new CorrelatedBaseAsset(NIKKEI255_LARGE_OSAKA));
        NIKKEI255_LARGE_OSAKA.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        NIKKEI255_LARGE_OSAKA.correlatedBaseAssets.add(new CorrelatedBaseAsset(NIKKEI255_OSAKA));

        TOPIX.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        TOPIX.correlatedBaseAssets.add(new CorrelatedBaseAsset(TOPIXMINI));
        TOPIXMINI.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        TOPIXMINI.correlatedBaseAssets.add(new CorrelatedBaseAsset(TOPIX));

        // Each dividend asset refers to the IBEX35 index together with a text key.
        SANDIV.dividendExtension = new DividendExtension(IBEX35, "E:SAN");
        BBVADIV.dividendExtension = new DividendExtension(IBEX35, "E:BBVA");
        TEFDIV.dividendExtension = new DividendExtension(IBEX35, "E:TEF");
        // The whole-index dividend asset passes null for the key, so code reading
        // DividendExtension must allow a null key.
        IBEX35DIV.dividendExtension = new DividendExtension(IBEX35, null);

        // Membership here is separate from the mainBaseAsset links set above. Adding a swap note
        // requires updating both places.
        swapNotesBaseAssets.add(TWS);
        swapNotesBaseAssets.add(O);
        swapNotesBaseAssets.add(P);
        swapNotesBaseAssets.add(T1U);
        swapNotesBaseAssets.add(F1U);
        swapNotesBaseAssets.add(N1U);
        swapNotesBaseAssets.add(B1U);
        swapNotesBaseAssets.add(T1E);
        swapNotesBaseAssets.add(F1E);
        swapNotesBaseAssets.add(N1E);
        swapNotesBaseAssets.add(USO);
        swapNotesBaseAssets.add(USP);
        swapNotesBaseAssets.add(USW);
        swapNotesBaseAssets.add(GBW);
        swapNotesBaseAssets.add(GBO);
        swapNotesBaseAssets.add(GBP);

        // Despite the set's name, it also holds Russell, FTSE, S&P sector, mini index and JPX
        // entries. Membership is by this list alone.
        msciBaseAssets.add(MSCI_EUROPE_EUREX);
        msciBaseAssets.add(MSCI_EUROPE_LIFFE);
        msciBaseAssets.add(MSCI_EUROPE_PRICE_EUREX);
        msciBaseAssets.add(MSCI_WORLD_EUREX);
        msciBaseAssets.add(MSCI_WORLD_LIFFE);
        msciBaseAssets.add(MSCI_WORLD_PRICE_EUREX);
        msciBaseAssets.add(MSCI_WORLD_EUR_EUREX);
        msciBaseAssets.add(MSCI_EMERGING_EUREX);
        msciBaseAssets.add(MSCI_EMERGING_MX);
        msciBaseAssets.add(MSCI_EMERGING_PRICE_EUREX);
        msciBaseAssets.add(MSCI_EMERGING_EUR_EUREX);
        msciBaseAssets.add(MSCI_EMERGING_ASIA_EUREX);
        msciBaseAssets.add(MSCI_EMERGING_LIFFEUS);
        msciBaseAssets.add(MSCI_MINI_WORLD_LIFFEUS);
        msciBaseAssets.add(MSCI_PAN_EURO_LIFFEUS);
        msciBaseAssets.add(MSCI_RUSSIA_EUREX);
        msciBaseAssets.add(MSCI_KOKUSAI_EUREX);
        msciBaseAssets.add(MSCI_KOKUSAI_GTR_EUREX);
        msciBaseAssets.add(MSCI_ACWI_EUREX);
        msciBaseAssets.add(RUSSELL_1000_GROWTH_CME);
        msciBaseAssets.add(RUSSELL_1000_VALUE_CME);
        msciBaseAssets.add(RUSSELL_1000_INDEX_CME);
        msciBaseAssets.add(FTSE100_CME);
        msciBaseAssets.add(FTSE100_USD_CME);
        msciBaseAssets.add(FTSE_CHINA50_CME);
        msciBaseAssets.add(SP_CONSUMER_DISCRETIONARY);
        msciBaseAssets.add(SP_ENERGY);
        msciBaseAssets.add(SP_FINANCIAL);
        msciBaseAssets.add(SP_HEALTH_CARE);
        msciBaseAssets.add(SP_INDUSTRIAL);
        msciBaseAssets.add(SP_MATERIALS);
        msciBaseAssets.add(SP_CONSUMER_STAPLES);
        msciBaseAssets.add(SP_TECHNOLOGY);
        msciBaseAssets.add(SP_UTILITIES);
        msciBaseAssets.add(MSCI_EMU_EUREX);
        msciBaseAssets.add(MSCI_EUROPE_USD_EUREX);
        msciBaseAssets.add(MSCI_EUROPE_EX_SWISS_EUREX);
        msciBaseAssets.add(MSCI_ASIA_P_EX_JP_EUREX);
        msciBaseAssets.add(MSCI_PACIFIC_EX_JP_EUREX);
        msciBaseAssets.add(MSCI_PACIFIC_NTR_EUREX);
        msciBaseAssets.add(MSCI_PACIFIC_GTR_EUREX);
        msciBaseAssets.add(MSCI_US);
        msciBaseAssets.add(MSCI_JAPAN);
        msciBaseAssets.add(FTSE_DEVELOP_EUROPE_CME);
        msciBaseAssets.add(FTSE_EMERGING_CME);
        msciBaseAssets.add(MINISP);
        msciBaseAssets.add(MINIDJ);
        msciBaseAssets.add(MININD100);
        msciBaseAssets.add(TOPIXMINI);
        msciBaseAssets.add(JPX400);

        stirOptionsBaseAssets.add(BAX);

        // Every BTIC asset gets both a BTICExtension and a ticBaseAssets entry. For the mini
        // indices, both arguments are the same asset.
        RUSSELL_1000_BTIC_INDEX_CME.bticExtension = new BTICExtension(RUSSELL_1000_INDEX_CME, RUSSELL_1000_INDEX_ICE);
        ticBaseAssets.add(RUSSELL_1000_BTIC_INDEX_CME);
        MINISP_BTIC.bticExtension = new BTICExtension(MINISP, MINISP);
        ticBaseAssets.add(MINISP_BTIC);
        MININD100_BTIC.bticExtension = new BTICExtension(MININD100, MININD100);
        ticBaseAssets.add(MININD100_BTIC);
        MINIDJ_BTIC.bticExtension = new BTICExtension(MINIDJ, MINIDJ);
        ticBaseAssets.add(MINIDJ_BTIC);
        // Several assets below name themselves as their main, for example MSCI_EMERGING_LIFFEUS
        // and MINISP. Code that follows mainBaseAsset repeatedly must stop when an asset points to
        // itself.
        MSCI_EUROPE_PRICE_EUREX.mainBaseAsset = new MainBaseAsset(STOXX600);
        MSCI_EUROPE_LIFFE.mainBaseAsset = new MainBaseAsset(MSCI_EUROPE_EUREX);
        MSCI_WORLD_PRICE_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_WORLD_EUREX);
        MSCI_WORLD_EUR_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_WORLD_EUREX);
        MSCI_WORLD_LIFFE.mainBaseAsset = new MainBaseAsset(MSCI_WORLD_EUREX);
        MSCI_KOKUSAI_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_WORLD_EUREX);
        MSCI_KOKUSAI_GTR_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_WORLD_EUREX);
        MSCI_ACWI_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_WORLD_EUREX);
        MSCI_EMERGING_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_EMERGING_LIFFEUS);
        MSCI_EMERGING_MX.mainBaseAsset = new MainBaseAsset(MSCI_EMERGING_LIFFEUS);
        MSCI_EMERGING_PRICE_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_EMERGING_LIFFEUS);
        MSCI_EMERGING_EUR_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_EMERGING_LIFFEUS);
        MSCI_EMERGING_ASIA_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_EMERGING_LIFFEUS);
        MSCI_RUSSIA_EUREX.mainBaseAsset = new MainBaseAsset(RDX);
        RUSSELL_1000_GROWTH_CME.mainBaseAsset = new MainBaseAsset(RUSSELL_1000_GROWTH_ICE);
        // Only GBL_NLX and the three Russell CME contracts set useForPnl. Every other
        // MainBaseAsset keeps the default of its class.
        RUSSELL_1000_GROWTH_CME.mainBaseAsset.useForPnl = true;
        RUSSELL_1000_VALUE_CME.mainBaseAsset = new MainBaseAsset(RUSSELL_1000_VALUE_ICE);
        RUSSELL_1000_VALUE_CME.mainBaseAsset.useForPnl = true;
        RUSSELL_1000_INDEX_CME.mainBaseAsset = new MainBaseAsset(RUSSELL_1000_INDEX_ICE);
        RUSSELL_1000_INDEX_CME.mainBaseAsset.useForPnl = true;
        FTSE100_CME.mainBaseAsset = new MainBaseAsset(FTSE);
        FTSE100_USD_CME.mainBaseAsset = new MainBaseAsset(FTSE);
        FTSE_CHINA50_CME.mainBaseAsset = new MainBaseAsset(HSCEI);
        SP_CONSUMER_DISCRETIONARY.mainBaseAsset = new MainBaseAsset(MININD100);
        SP_ENERGY.mainBaseAsset = new MainBaseAsset(MININD100);
        SP_FINANCIAL.mainBaseAsset = new MainBaseAsset(MININD100);
        SP_HEALTH_CARE.mainBaseAsset = new MainBaseAsset(MININD100);
        SP_INDUSTRIAL.mainBaseAsset = new MainBaseAsset(MININD100);
        SP_MATERIALS.mainBaseAsset = new MainBaseAsset(MININD100);
        SP_CONSUMER_STAPLES.mainBaseAsset = new MainBaseAsset(MININD100);
        SP_TECHNOLOGY.mainBaseAsset = new MainBaseAsset(MININD100);
        SP_UTILITIES.mainBaseAsset = new MainBaseAsset(MININD100);
        MSCI_EMU_EUREX.mainBaseAsset = new MainBaseAsset(STOXX600_E);
        MSCI_EUROPE_USD_EUREX.mainBaseAsset = new MainBaseAsset(STOXX600);
        MSCI_EUROPE_EX_SWISS_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_EUROPE_EUREX);
        MSCI_ASIA_P_EX_JP_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_EMERGING_LIFFEUS);
        MSCI_PACIFIC_EX_JP_EUREX.mainBaseAsset = new MainBaseAsset(MSCI_EMERGING_LIFFEUS);
        MSCI_PACIFIC_NTR_EUREX.mainBaseAsset = new MainBaseAsset(NIKKEI255$_CME);
        MSCI_PACIFIC_GTR_EUREX.mainBaseAsset = new MainBaseAsset(NIKKEI255$_CME);
        MSCI_US.mainBaseAsset = new MainBaseAsset(MINISP);
        MSCI_JAPAN.mainBaseAsset = new MainBaseAsset(NIKKEI255$_CME);

        FTSE_DEVELOP_EUROPE_CME.mainBaseAsset = new MainBaseAsset(STOXX600);
        FTSE_EMERGING_CME.mainBaseAsset = new MainBaseAsset(MSCI_EMERGING_LIFFEUS);
        MSCI_EMERGING_LIFFEUS.mainBaseAsset = new MainBaseAsset(MSCI_EMERGING_LIFFEUS);
        MINISP.mainBaseAsset = new MainBaseAsset(MINISP);
        MINIDJ.mainBaseAsset = new MainBaseAsset(MINIDJ);
        MININD100.mainBaseAsset = new MainBaseAsset(MININD100);

        // This MSCI_EUROPE_EUREX assignment is needed by the entries above that point to
        // MSCI_EUROPE_EUREX, since they reference the constant, not its link. Their chain reaches
        // STOXX600 only through this line.
        MSCI_EUROPE_EUREX.mainBaseAsset = new MainBaseAsset(STOXX600);
        TOPIXMINI.mainBaseAsset = new MainBaseAsset(TOPIX);
        JPX400.mainBaseAsset = new MainBaseAsset(NIKKEI255_OSAKA);

        DAX.miniExtension = new MiniExtension(MINIDAX);
        MINIDAX.mainBaseAsset = new MainBaseAsset(DAX);

        // TAIEX and MSCI_TW link in both directions: MSCI_TW is the main and TAIEX its mini.
        TAIEX.mainBaseAsset = new MainBaseAsset(MSCI_TW);
        MSCI_TW.miniExtension = new MiniExtension(TAIEX);

        BDI.mainBaseAsset = new MainBaseAsset(DXY);

        // Sets every slot to null before indexing. A fresh Java array is already null-filled, so
        // this only matters if the code is ever moved to run again.
        for (int i = 0; i < baseAssetMappings.length; i++) {
            baseAssetMappings[i] = null;
        }
        // index the assets by their number for fast lookup
        for (TABaseAsset baseAsset : TABaseAsset.values()) {
            // Runs after all relations above are wired, and reads values() in declaration order,
            // so a duplicate number keeps the last constant declared.
            baseAssetMappings[baseAsset.baseAssetNumber] = baseAsset;
        }

        // Per-asset integer multipliers kept in a static map keyed by asset. An asset not present
        // gets null from get(), so callers must handle absence.
        tempSGMultipliers.put(CHIL, 250);
        tempSGMultipliers.put(DISCOUNT, 2000);
        tempSGMultipliers.put(MIZRAHI, 500);
        tempSGMultipliers.put(AVNER, 2000);
        tempSGMultipliers.put(PERIGO, 25);
    }

}
