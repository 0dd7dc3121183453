/*
 * Attaches EMDI product identifiers to base assets by assigning a new EMDIBaseAssetExt to the
 * emdiExt field of each listed TABaseAsset constant. Each entry pairs a futures extension with an
 * options extension, or with null where the asset gets no options, and exactly one entry has no
 * futures. Options built with a week-id array also fill their weekly product map here. The product
 * numbers are left at -1 and are not set in this file.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public class EMDIBaseAssetsDecorator {

    /**
     * The method is a plain sequence of assignments with no checks. Each call builds fresh
     * extension objects, so calling it again replaces the earlier ones and drops any productNum or
     * weeklyProductNum values written into them. Assets not named here keep whatever emdiExt they
     * already had.
     */
    public static void decorate() {
        // Eurex -----------------------------------
        TABaseAsset.DAX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FDAX"), new EMDIOptionsExt("ODAX", "ODX", new Integer[] {1,2,4,5}));
        // A null options extension makes hasOptions false, while the futures and multi-leg checks
        // stay true.
        TABaseAsset.MINIDAX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FDXM"), null);
        // With two ids, the weekly keys use the second one: this builds OES1, OES2, OES4 and OES5.
        // They map to period-type indices 1 to 4 by array position, so OES4 gets index 3, not 4.
        TABaseAsset.ESX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FESX"), new EMDIOptionsExt("OESX", "OES", new Integer[] {1,2,4,5}));
        // The single-id options constructor registers no weekly products, so lookups of a product
        // number by period type always fall back to the main options productNum.
        TABaseAsset.SMI.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FSMI"), new EMDIOptionsExt("OSMI"));

        TABaseAsset.GBM.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FGBM"), new EMDIOptionsExt("OGBM"));
        TABaseAsset.GBL.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FGBL"), new EMDIOptionsExt("OGBL"));
        TABaseAsset.BTP.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FBTP"), new EMDIOptionsExt("OBTP"));
        TABaseAsset.GBX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FGBX"), new EMDIOptionsExt("OGBX"));
        TABaseAsset.GBS.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FGBS"), new EMDIOptionsExt("OGBS"));
        TABaseAsset.ESB.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FESB"), new EMDIOptionsExt("OESB"));
        TABaseAsset.OAT.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FOAT"), new EMDIOptionsExt("OOAT"));
        // Like the other futures-only entries below, this asset reports futures and multi-legs but
        // no options.
        TABaseAsset.OAM.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FOAM"), null);
        TABaseAsset.BONO.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FBON"), null);

        TABaseAsset.EURIBOR_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FEU3"), new EMDIOptionsExt("OEU3"));
        TABaseAsset.REPO_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FLIC"), null);

        TABaseAsset.EURUSD_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FCEU"), new EMDIOptionsExt("OCEU"));
        TABaseAsset.EURCHF_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FCEF"), new EMDIOptionsExt("OCEF"));
        TABaseAsset.EURGBP_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FCEP"), new EMDIOptionsExt("OCEP"));
        TABaseAsset.GBPUSD_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FCPU"), new EMDIOptionsExt("OCPU"));
        TABaseAsset.GBPCHF_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FCPF"), new EMDIOptionsExt("OCPF"));
        TABaseAsset.USDCHF_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FCUF"), new EMDIOptionsExt("OCUF"));

        // RDX gets both extensions, while the RDXEUR entry on the next line gets futures only.
        TABaseAsset.RDX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FRDX"), new EMDIOptionsExt("ORDX"));
        TABaseAsset.RDXEUR.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FRDE"), null);
        TABaseAsset.MSCI_EUROPE_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMEU"), null);
        TABaseAsset.MSCI_EUROPE_PRICE_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMEP"), null);
        TABaseAsset.MSCI_WORLD_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMWO"), null);
        TABaseAsset.MSCI_WORLD_PRICE_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMWP"), null);
        TABaseAsset.MSCI_WORLD_EUR_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMWN"), null);
        TABaseAsset.MSCI_US.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMUS"), null);
        TABaseAsset.MSCI_EMERGING_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMEM"), null);
        TABaseAsset.MSCI_EMERGING_PRICE_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMEF"), null);
        TABaseAsset.MSCI_EMERGING_EUR_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMEN"), null);
        TABaseAsset.MSCI_EMERGING_ASIA_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMEA"), null);
        TABaseAsset.MSCI_POLAND_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMPL"), null);
        TABaseAsset.MSCI_RUSSIA_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMRU"), null);
        TABaseAsset.MSCI_KOKUSAI_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMKN"), null);
        TABaseAsset.MSCI_KOKUSAI_GTR_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMKG"), null);
        TABaseAsset.MSCI_ACWI_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMAC"), null);
        TABaseAsset.MSCI_EMU_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMMU"), null);
        TABaseAsset.MSCI_EUROPE_USD_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMED"), null);
        TABaseAsset.MSCI_EUROPE_EX_SWISS_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMXS"), null);
        TABaseAsset.MSCI_ASIA_P_EX_JP_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMAS"), null);
        TABaseAsset.MSCI_PACIFIC_EX_JP_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMPX"), null);
        TABaseAsset.MSCI_PACIFIC_NTR_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMPA"), null);
        TABaseAsset.MSCI_PACIFIC_GTR_EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMPG"), null);
        TABaseAsset.MSCI_JAPAN.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMJP"), null);
        TABaseAsset.ATX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FATX"), null);
        TABaseAsset.ATXF.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FATF"), null);
        // The two-argument options constructor reuses the product id as the weekly prefix, giving
        // the keys OTX1, OTX2, OTX4 and OTX5, mapped to period-type indices 1 to 4.
        TABaseAsset.TAIEX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FTX"), new EMDIOptionsExt("OTX", new Integer[] {1,2,4,5}));

        // Futures-only entries pass null for options. Each carries only its id string until its
        // productNum is assigned.
        TABaseAsset.STOXX600.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FXXP"), null);
        TABaseAsset.STOXX200LARGE.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FLCP"), null);
        TABaseAsset.STOXX200MID.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FMCP"), null);
        TABaseAsset.STOXX200SMALL.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FSCP"), null);
        TABaseAsset.STOXX600_E.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FXXE"), null);

        // This is the only entry without futures: hasFutures and hasMultiLegs both report false,
        // so the options extension alone describes this asset.
        TABaseAsset.K2I_EUREX.emdiExt = new EMDIBaseAssetExt(null, new EMDIOptionsExt("OKS2"));

        TABaseAsset.TA25EUREX.emdiExt = new EMDIBaseAssetExt(new EMDIFuturesExt("FT25"), null);
    }

}
