/*
 * Builds a static registry that maps supported BaseAsset values to the symbol and exchange strings
 * for their options, futures and spreads, filled once when the class is initialised. Callers look
 * an asset up in ttExtensions and then read its symbols, exchanges and three TTTradableExtension
 * objects. hasFutures, hasOptions and hasMultiLegs report availability only from whether the
 * matching symbol is null, and hasStocks only from whether a stock extension was given. The
 * constructors form a chain: each richer overload first calls a smaller one for the symbols and
 * exchanges, then adds spread data, a stock extension or a strike multiplier.
 */
package com.dorrovan.mmm.api.tt;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class TTBaseAssetExtension implements BaseAssetExt {

    /**
     * Shared, publicly writable registry keyed by BaseAsset. Map.get returns null for any asset
     * never put here, so callers must handle a missing entry. Every caller gets the same instance
     * per asset, so changes through the setters or the public tradable extensions are seen by all
     * readers.
     */
    public static Map<BaseAsset, TTBaseAssetExtension> ttExtensions =
            new HashMap<BaseAsset, TTBaseAssetExtension>();

    /**
     * A null symbol marks the product as absent: hasOptions and hasFutures test only these two
     * fields, never the exchanges.
     */
    private final String optionSymbol;
    private final String futureSymbol;
    /**
     * One settings object per product kind. Each starts with the defaults of TTTradableExtension,
     * and the static block tunes some of them after construction.
     */
    public final TTTradableExtension optionExt = new TTTradableExtension();
    public final TTTradableExtension futureExt = new TTTradableExtension();
    public final TTTradableExtension spreadExt = new TTTradableExtension();
    /**
     * Not final, unlike the symbols. The setters below can replace these, and the two-argument
     * constructor leaves them null.
     */
    private String optionsExchange, futuresExchange;
    /**
     * Set only by the six- and seven-argument constructors and null otherwise, which makes
     * hasMultiLegs false.
     */
    private String spreadSymbol, spreadExchange;
    /**
     * Set only by the constructor that takes a TTStockExt. No entry in the static block uses that
     * constructor, so hasStocks is false for every registered asset.
     */
    private TTStockExt stockExt;
    /**
     * Defaults to 1. The float overloads replace it, for example 0.1 for AEX and 0.01 for UNA and
     * RDSA. Nothing in this class reads it.
     */
    public float strikesMultiplier = 1;

    static {
        // The string order differs between overloads. With six strings the order is option, future
        // and spread symbols, then option, future and spread exchanges. With four strings it is
        // option and future symbols, then option and future exchanges, with no spread.
        ttExtensions.put(TABaseAsset.DAX,
                new TTBaseAssetExtension("ODAX", "FDAX", "FDAX", "Eurex", "Eurex", "Eurex"));
        ttExtensions.put(TABaseAsset.CAC,
                new TTBaseAssetExtension("jPXA", "jFCE", "jFCE", "NYSE_Liffe", "NYSE_Liffe", "NYSE_Liffe"));
        ttExtensions.put(TABaseAsset.ESX,
                new TTBaseAssetExtension("OESX", "FESX", "FESX", "Eurex", "Eurex", "Eurex"));
        // The four-argument form leaves spreadSymbol null, so hasMultiLegs is false here, unlike
        // DAX above.
        ttExtensions.put(TABaseAsset.MINISP,
                new TTBaseAssetExtension("ES", "ES", "CME", "CME"));
        ttExtensions.put(TABaseAsset.FTSE,
                new TTBaseAssetExtension("ESX", "Z", "Z", "NYSE_Liffe", "NYSE_Liffe", "NYSE_Liffe"));
        ttExtensions.put(TABaseAsset.SMI,
                new TTBaseAssetExtension("OSMI", "FSMI", "FSMI", "Eurex", "Eurex", "Eurex"));
        // The trailing float selects the seven-argument constructor, so AEX gets a spread and a
        // strikesMultiplier of 0.1.
        ttExtensions.put(TABaseAsset.AEX,
                new TTBaseAssetExtension("kAEX", "kFTI", "kFTI", "NYSE_Liffe", "NYSE_Liffe", "NYSE_Liffe",0.1f));
        ttExtensions.put(TABaseAsset.STOXX600BANKS,
                new TTBaseAssetExtension("OSTB", "FSTB", "Eurex", "Eurex"));
        ttExtensions.put(TABaseAsset.STOXXBANKS,
                new TTBaseAssetExtension("OESB", "FESB", "Eurex", "Eurex"));

        ttExtensions.put(TABaseAsset.MININD100, new TTBaseAssetExtension("NQ", "NQ", "NQ", "CME", "CME", "CME"));
        // Built as a local so that its future extension can be tuned before the entry is stored.
        // Here digitsAfterDot becomes 1 instead of the default 3.
        TTBaseAssetExtension eurusdExt = new TTBaseAssetExtension("6E", "6E", "6E", "CME", "CME", "CME");
        eurusdExt.futureExt.digitsAfterDot = 1;
        ttExtensions.put(TABaseAsset.EURUSD, eurusdExt);
        ttExtensions.put(TABaseAsset.GBPUSD, new TTBaseAssetExtension("6B", "6B", "CME", "CME"));
        ttExtensions.put(TABaseAsset.CHFUSD, new TTBaseAssetExtension("6S", "6S", "CME", "CME"));
        ttExtensions.put(TABaseAsset.GBPCHF, new TTBaseAssetExtension("PSF", "PSF", "CME", "CME"));
        ttExtensions.put(TABaseAsset.EURGBP, new TTBaseAssetExtension("RP", "RP", "CME", "CME"));
        ttExtensions.put(TABaseAsset.EURCHF, new TTBaseAssetExtension("RF", "RF", "CME", "CME"));
        ttExtensions.put(TABaseAsset.JPYUSD, new TTBaseAssetExtension("6J", "6J", "6J", "CME", "CME", "CME"));

        ttExtensions.put(TABaseAsset.BMW, new TTBaseAssetExtension("BMW", "BMWF", "Eurex", "Eurex"));
        ttExtensions.put(TABaseAsset.NESN, new TTBaseAssetExtension("NESE", "NESG", "Eurex", "Eurex"));
        ttExtensions.put(TABaseAsset.ROG, new TTBaseAssetExtension("ROG", "ROGF", "Eurex", "Eurex"));

        ttExtensions.put(TABaseAsset.GBL, new TTBaseAssetExtension("OGBL", "FGBL", "FGBL", "Eurex", "Eurex", "Eurex"));
        ttExtensions.put(TABaseAsset.GBM, new TTBaseAssetExtension("OGBM", "FGBM", "FGBM", "Eurex", "Eurex", "Eurex"));
        ttExtensions.put(TABaseAsset.GBS, new TTBaseAssetExtension("OGBS", "FGBS", "FGBS", "Eurex", "Eurex", "Eurex"));
        // Four-argument form with a null option symbol and a null options exchange. Only futures
        // remain, so hasFutures is true and hasOptions and hasMultiLegs are false.
        ttExtensions.put(TABaseAsset.GBX, new TTBaseAssetExtension(null, "FGBX", null, "Eurex"));
        ttExtensions.put(TABaseAsset.OAT, new TTBaseAssetExtension("OOAT", "FOAT", "Eurex", "Eurex"));
        ttExtensions.put(TABaseAsset.OAM, new TTBaseAssetExtension(null, "FOAM", null, "Eurex"));
        // Six-argument form with a null option symbol: futures and spreads on Eurex, no options.
        ttExtensions.put(TABaseAsset.EURIBOR_EUREX, new TTBaseAssetExtension(null, "FEU3", "FEU3", null, "Eurex", "Eurex"));
        ttExtensions.put(TABaseAsset.BTP, new TTBaseAssetExtension(null, "FBTP", null, "Eurex"));
        ttExtensions.put(TABaseAsset.BONO, new TTBaseAssetExtension(null, "FBON", null, "Eurex"));

        // Five arguments ending in a primitive float pick the strike-multiplier overload, not the
        // stock one. So strikesMultiplier becomes 0.01 and stockExt stays null.
        ttExtensions.put(TABaseAsset.UNA, new TTBaseAssetExtension("aUN", "UNA", "NYSE_Liffe", "NYSE_Liffe", 0.01f));
        ttExtensions.put(TABaseAsset.RDSA, new TTBaseAssetExtension("aRD", "RD", "NYSE_Liffe", "NYSE_Liffe", 0.01f));
        ttExtensions.put(TABaseAsset.NIKKEI255_OSAKA,
                new TTBaseAssetExtension("NK225", "NK225M", "NK225M", "OSE", "OSE", "OSE"));
        ttExtensions.put(TABaseAsset.NIKKEI255$_CME, new TTBaseAssetExtension(null, "NKD", null, "CME"));
        ttExtensions.put(TABaseAsset.NIKKEI255YEN_CME, new TTBaseAssetExtension(null, "NIY", null, "CME"));
        ttExtensions.put(TABaseAsset.SPI200,
                new TTBaseAssetExtension("SPE AP", "SPE AP", "SPE AP", "ASX", "ASX", "ASX"));
        ttExtensions.put(TABaseAsset.TSX60, new TTBaseAssetExtension(null, "SXF", null, "MX"));
        // Only the future symbol and futures exchange are set; the spread and option fields stay
        // null, so only hasFutures is true.
        ttExtensions.put(TABaseAsset.CGZ, new TTBaseAssetExtension(null, "CGZ", null, null, "MX", null));
        ttExtensions.put(TABaseAsset.CGF, new TTBaseAssetExtension(null, "CGF", null, null, "MX", null));
        ttExtensions.put(TABaseAsset.CGB, new TTBaseAssetExtension(null, "CGB", null, null, "MX", null));
        ttExtensions.put(TABaseAsset.BAX, new TTBaseAssetExtension("OBX", "BAX", "BAX", "MX", "MX", "MX"));
        ttExtensions.put(TABaseAsset.MSCI_EMERGING_MX, new TTBaseAssetExtension(null, "EMF", null, "MX"));
        ttExtensions.put(TABaseAsset.BOVESPA, new TTBaseAssetExtension("BR:IND", "BR:IND", "CME", "CME"));
        ttExtensions.put(TABaseAsset.IBEX35,
                new TTBaseAssetExtension("FIEM", "FIE", "FIE", "MEFF", "MEFF", "MEFF"));
        ttExtensions.put(TABaseAsset.IBEX35MINI, new TTBaseAssetExtension(null, "FIEM", "FIEM", null, "MEFF", "MEFF"));
        ttExtensions.put(TABaseAsset.RDX, new TTBaseAssetExtension("ORDX", "FRDX", "Eurex", "Eurex"));
        // All four values are null. The asset is still registered, so a lookup returns an entry
        // rather than null, but every has check on it reports false.
        ttExtensions.put(TABaseAsset.RIOB, new TTBaseAssetExtension(null, null, null, null));
        ttExtensions.put(TABaseAsset.GAZPROM, new TTBaseAssetExtension(null, null, null, null));
        ttExtensions.put(TABaseAsset.LUKOIL, new TTBaseAssetExtension(null, null, null, null));
        ttExtensions.put(TABaseAsset.SBER, new TTBaseAssetExtension(null, null, null, null));
        ttExtensions.put(TABaseAsset.TATNEFT, new TTBaseAssetExtension(null, null, null, null));
        ttExtensions.put(TABaseAsset.RDXMICEX, new TTBaseAssetExtension(null, null, null, null));
        ttExtensions.put(TABaseAsset.RIOBMICEX, new TTBaseAssetExtension(null, null, null, null));
        ttExtensions.put(TABaseAsset.FTSEMIB, new TTBaseAssetExtension("MIBO", "FIB", "IDEM", "IDEM"));
        ttExtensions.put(TABaseAsset.FTSEMIBMINI, new TTBaseAssetExtension(null, "MINI", null, "IDEM"));
        ttExtensions.put(TABaseAsset.CL, new TTBaseAssetExtension("LO", "CL", "CME", "CME"));
        ttExtensions.put(TABaseAsset.EURODOLLAR,
                new TTBaseAssetExtension("GE", "GE", "GE", "CME", "CME", "CME"));
        TTBaseAssetExtension t1uExt = new TTBaseAssetExtension("T1U", "T1U", "CME", "CME");
        // The future extension switches base32 on and raises digitsAfterDot to 6. N1U, F1U and B1U
        // below repeat the same two settings.
        t1uExt.futureExt.base32 = true;
        t1uExt.futureExt.digitsAfterDot = 6;
        ttExtensions.put(TABaseAsset.T1U, t1uExt);
        TTBaseAssetExtension n1uExt = new TTBaseAssetExtension("N1U", "N1U", "CME", "CME");
        n1uExt.futureExt.base32 = true;
        n1uExt.futureExt.digitsAfterDot = 6;
        ttExtensions.put(TABaseAsset.N1U, n1uExt);
        TTBaseAssetExtension f1uExt = new TTBaseAssetExtension("F1U", "F1U", "CME", "CME");
        f1uExt.futureExt.base32 = true;
        f1uExt.futureExt.digitsAfterDot = 6;
        ttExtensions.put(TABaseAsset.F1U, f1uExt);
        TTBaseAssetExtension b1uExt = new TTBaseAssetExtension("B1U", "B1U", "CME", "CME");
        b1uExt.futureExt.base32 = true;
        b1uExt.futureExt.digitsAfterDot = 6;
        ttExtensions.put(TABaseAsset.B1U, b1uExt);
        ttExtensions.put(TABaseAsset.EURODOLLAR_LIFFEUS, new TTBaseAssetExtension(null, "ED", "ED", null, "ICE_IPE", "ICE_IPE"));
        ttExtensions.put(TABaseAsset.T1E, new TTBaseAssetExtension(null, "T1E", null, "CME"));
        ttExtensions.put(TABaseAsset.F1E, new TTBaseAssetExtension(null, "F1E", null, "CME"));
        ttExtensions.put(TABaseAsset.N1E, new TTBaseAssetExtension(null, "N1E", null, "CME"));
        ttExtensions.put(TABaseAsset.NIFTY_SGX, new TTBaseAssetExtension("IN", "IN", "IN", "SGX", "SGX", "SGX"));
        ttExtensions.put(TABaseAsset.MSCI_SGX, new TTBaseAssetExtension("SG", "SG", "SG", "SGX", "SGX", "SGX"));
        ttExtensions.put(TABaseAsset.NIKKEI255_SGX, new TTBaseAssetExtension("NK", "NK", "NK", "SGX", "SGX", "SGX"));
        ttExtensions.put(TABaseAsset.MSCI_TW, new TTBaseAssetExtension("TW", "TW", "SGX", "SGX"));
        ttExtensions.put(TABaseAsset.FTSEA50_SGX, new TTBaseAssetExtension(null, "CN", null, "SGX"));
        ttExtensions.put(TABaseAsset.INRUSD_SGX, new TTBaseAssetExtension(null, "IU", null, "SGX"));
        ttExtensions.put(TABaseAsset.USDCNH_SGX, new TTBaseAssetExtension(null, "UC", null, "SGX"));
        ttExtensions.put(TABaseAsset.EURIBOR, new TTBaseAssetExtension("I", "I", "I", "ICE_IPE", "ICE_IPE", "ICE_IPE"));
        ttExtensions.put(TABaseAsset.STERLING, new TTBaseAssetExtension("L", "L", "L", "ICE_IPE", "ICE_IPE", "ICE_IPE"));
        ttExtensions.put(TABaseAsset.GILTG, new TTBaseAssetExtension(null, "G", null, null, "ICE_IPE", null));
        ttExtensions.put(TABaseAsset.GILTH, new TTBaseAssetExtension(null, "H", null, null, "ICE_IPE", null));
        ttExtensions.put(TABaseAsset.GILTR, new TTBaseAssetExtension("R", "R", "R", "ICE_IPE", "ICE_IPE", "ICE_IPE"));
        ttExtensions.put(TABaseAsset.O, new TTBaseAssetExtension("O", "O", "ICE_IPE", "ICE_IPE"));
        ttExtensions.put(TABaseAsset.P, new TTBaseAssetExtension("P", "P", "ICE_IPE", "ICE_IPE"));
        ttExtensions.put(TABaseAsset.TWS, new TTBaseAssetExtension("TWS", "TWS", "ICE_IPE", "ICE_IPE"));
        ttExtensions.put(TABaseAsset.USO, new TTBaseAssetExtension("USO", "USO", "NYSE_Liffe", "NYSE_Liffe"));
        ttExtensions.put(TABaseAsset.USP, new TTBaseAssetExtension("USP", "USP", "NYSE_Liffe", "NYSE_Liffe"));
        ttExtensions.put(TABaseAsset.USW, new TTBaseAssetExtension("USW", "USW", "NYSE_Liffe", "NYSE_Liffe"));
        ttExtensions.put(TABaseAsset.GBW, new TTBaseAssetExtension("GBW", "GBW", "ICE_IPE", "ICE_IPE"));
        ttExtensions.put(TABaseAsset.GBO, new TTBaseAssetExtension("GBO", "GBO", "ICE_IPE", "ICE_IPE"));
        ttExtensions.put(TABaseAsset.GBP, new TTBaseAssetExtension("GBP", "GBP", "ICE_IPE", "ICE_IPE"));
        // Options only: the future symbol and futures exchange are null, so hasOptions is true and
        // hasFutures is false.
        ttExtensions.put(TABaseAsset.M, new TTBaseAssetExtension("M", null, "NYSE_Liffe", null));
        ttExtensions.put(TABaseAsset.M2, new TTBaseAssetExtension("M2", null, "NYSE_Liffe", null));
        ttExtensions.put(TABaseAsset.K, new TTBaseAssetExtension("K", null, "NYSE_Liffe", null));
        ttExtensions.put(TABaseAsset.K2, new TTBaseAssetExtension("K2", null, "NYSE_Liffe", null));
        ttExtensions.put(TABaseAsset.K3, new TTBaseAssetExtension("K3", null, "NYSE_Liffe", null));
        ttExtensions.put(TABaseAsset.ASXIR, new TTBaseAssetExtension(null, "SFE IR", "SFE IR", null, "SFE", "SFE"));
        ttExtensions.put(TABaseAsset.ASXYT, new TTBaseAssetExtension(null, "SFE YT", null, null, "SFE", null));
        ttExtensions.put(TABaseAsset.ASXXT, new TTBaseAssetExtension(null, "SFE XT", null, null, "SFE", null));

        // ZT, ZF, ZN and ZB all turn base32 on, but their digitsAfterDot values differ: 6, 7, 6
        // and 5.
        TTBaseAssetExtension ztExt = new TTBaseAssetExtension(null, "ZT", null, "CME");
        ztExt.futureExt.base32 = true;
        ztExt.futureExt.digitsAfterDot = 6;
        ttExtensions.put(TABaseAsset.ZT, ztExt);
        TTBaseAssetExtension zfExt = new TTBaseAssetExtension(null, "ZF", null, "CME");
        zfExt.futureExt.base32 = true;
        zfExt.futureExt.digitsAfterDot = 7;
        ttExtensions.put(TABaseAsset.ZF, zfExt);
        TTBaseAssetExtension znExt = new TTBaseAssetExtension(null, "ZN", null, "CME");
        znExt.futureExt.base32 = true;
        znExt.futureExt.digitsAfterDot = 6;
        ttExtensions.put(TABaseAsset.ZN, znExt);
        TTBaseAssetExtension zbExt = new TTBaseAssetExtension(null, "ZB", null, "CME");
        zbExt.futureExt.base32 = true;
        zbExt.futureExt.digitsAfterDot = 5;
        ttExtensions.put(TABaseAsset.ZB, zbExt);

        ttExtensions.put(TABaseAsset.EY, new TTBaseAssetExtension(null, "EY", "EY", null, "TFX", "TFX"));
        ttExtensions.put(TABaseAsset.JGB, new TTBaseAssetExtension(null, "JGB", "JGB", null, "TSE", "TSE"));
        ttExtensions.put(TABaseAsset.JGM, new TTBaseAssetExtension(null, "JGM", "JGM", null, "TSE", "TSE"));

        ttExtensions.put(TABaseAsset.MSCI_PAN_EURO_LIFFEUS, new TTBaseAssetExtension(null, "MPP", null, "ICE_IPE"));
        ttExtensions.put(TABaseAsset.MSCI_MINI_WORLD_LIFFEUS, new TTBaseAssetExtension(null, "MWL", null, "ICE_IPE"));
        ttExtensions.put(TABaseAsset.MSCI_EMERGING_LIFFEUS, new TTBaseAssetExtension(null, "MME", "MME", null, "ICE_IPE", "ICE_IPE"));
        ttExtensions.put(TABaseAsset.ERIS_SWAP_2Y, new TTBaseAssetExtension(null, "2Y STND", null, "Eris_GovEx"));
        ttExtensions.put(TABaseAsset.ERIS_SWAP_5Y, new TTBaseAssetExtension(null, "5Y STND", null, "Eris_GovEx"));
        ttExtensions.put(TABaseAsset.ERIS_SWAP_10Y, new TTBaseAssetExtension(null, "10Y STND", null,"Eris_GovEx"));
        // HSCEI gets futures and spreads on the FIX exchange string. The mini entry below uses the
        // four-argument form and gets futures only.
        ttExtensions.put(TABaseAsset.HSCEI, new TTBaseAssetExtension(null, "HKFE HHI", "HKFE HHI", null ,"FIX", "FIX"));
        ttExtensions.put(TABaseAsset.HSCEI_MINI, new TTBaseAssetExtension(null, "HKFE MCH",  null, "FIX"));
    }

    /**
     * Base of the constructor chain. Only the two symbols are set, so exchanges, spread fields and
     * stockExt stay null and strikesMultiplier stays 1.
     */
    public TTBaseAssetExtension(String optionSymbol, String futureSymbol){
        this.optionSymbol = optionSymbol;
        this.futureSymbol = futureSymbol;

    }

    public TTBaseAssetExtension(String optionSymbol, String futureSymbol, String optionsExchange,
                                String futuresExchange){
        this(optionSymbol, futureSymbol);
        this.optionsExchange = optionsExchange;
        this.futuresExchange = futuresExchange;

    }

    /**
     * Chains through the four-argument constructor, so the option and future exchanges are set
     * before the spread symbol and exchange.
     */
    public TTBaseAssetExtension(String optionSymbol, String futureSymbol,
                                String spreadSymbol, String optionsExchange,
                                String futuresExchange, String spreadExchange){
        this(optionSymbol, futureSymbol, optionsExchange, futuresExchange);
        this.spreadSymbol = spreadSymbol;
        this.spreadExchange = spreadExchange;
    }

    public TTBaseAssetExtension(String optionSymbol, String futureSymbol,
                                String optionsExchange, String futuresExchange, TTStockExt stockExt){
        this(optionSymbol, futureSymbol, optionsExchange, futuresExchange);
        this.stockExt = stockExt;

    }

    /**
     * Java chooses this overload only for a float fifth argument. Passing a TTStockExt, or a
     * literal null, selects the stock overload above, because a primitive float cannot take null.
     */
    public TTBaseAssetExtension(String optionSymbol, String futureSymbol,
                                String optionsExchange, String futuresExchange, float strikesMultiplier){
        this(optionSymbol, futureSymbol, optionsExchange, futuresExchange);
        this.strikesMultiplier = strikesMultiplier;
    }

    /**
     * Goes through the six-argument constructor first, then replaces the default multiplier of 1.
     */
    public TTBaseAssetExtension(String optionSymbol, String futureSymbol,
                                String spreadSymbol, String optionsExchange,
                                String futuresExchange, String spreadExchange,
                                float strikesMultiplier){
        this(optionSymbol, futureSymbol, spreadSymbol, optionsExchange, futuresExchange, spreadExchange);
        this.strikesMultiplier = strikesMultiplier;
    }

    public String getOptionSymbol() {
        return optionSymbol;
    }

    public String getFutureSymbol() {
        return futureSymbol;
    }

    public String getOptionsExchange() {
        return optionsExchange;
    }

    /**
     * Changes the shared registry entry, because ttExtensions hands the same instance to every
     * caller.
     */
    public void setOptionsExchange(String optionsExchange) {
        this.optionsExchange = optionsExchange;
    }

    public String getFuturesExchange() {
        return futuresExchange;
    }

    public void setFuturesExchange(String futuresExchange) {
        this.futuresExchange = futuresExchange;
    }

    public TTStockExt getStockExt() {
        return stockExt;
    }

    public String getSpreadSymbol() {
        return spreadSymbol;
    }

    public String getSpreadExchange() {
        return spreadExchange;
    }

    /**
     * Depends only on futureSymbol: an entry with a futures exchange but a null symbol still
     * reports no futures.
     */
    @Override
    public boolean hasFutures() {
        return futureSymbol != null;
    }

    @Override
    public boolean hasOptions() {
        return optionSymbol != null;
    }

    @Override
    public boolean hasStocks() {
        return stockExt != null;
    }

    /**
     * Spread availability follows spreadSymbol alone. For example, EURIBOR_EUREX has FEU3 and
     * reports true, while MINISP reports false.
     */
    @Override
    public boolean hasMultiLegs() {
        return spreadSymbol != null;
    }

    public static void main(String[] args) {
        float value = 11188.999f;
        // valueOf widens the float to double, so the BigDecimal holds the float's binary value
        // 11188.9990234375 rather than 11188.999. Rounding to scale 0 with HALF_UP gives 11189,
        // which toPlainString prints without an exponent.
        String string = BigDecimal.valueOf(value).
                setScale(0, RoundingMode.HALF_UP).toPlainString();
        System.out.println(string);

    }
}
