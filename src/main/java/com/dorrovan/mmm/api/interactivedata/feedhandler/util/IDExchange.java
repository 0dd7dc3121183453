/*
 * Enumerates the feed sources, each with a numeric source ID string, a general Exchange value and,
 * for depth or secondary feeds, the level-one feed it belongs to. Two static maps, filled once
 * when the enum class loads, look constants up by source ID and by Exchange. Each constant's
 * appendExchangeToSymbol is also turned on by a global united-book setting, read while the
 * constants are built.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.Map;

public enum IDExchange {

    /**
     * A constant that names a level-one feed must be declared after it, because an enum constant
     * cannot refer to one declared later.
     */
    Eurex_L1("748", Exchange.Eurex),
    Eurex_L2("207", Exchange.Eurex, Eurex_L1, true),
    Eurex_Repo("739", Exchange.Eurex),
    Euronext_LIFFE_L1("611", Exchange.Euronext),
    Euronext_Cash("788", Exchange.Euronext),
    Euronext_Cash_Trades("787", Exchange.Euronext),
    CME_L1("684", Exchange.CME),
    FrankfurtXetra_L1("762", Exchange.FrankfurtXetra),
    FrankfurtXetra_L2("210", Exchange.FrankfurtXetra, FrankfurtXetra_L1),
    DeutscheBoerseIndices("976", Exchange.FrankfurtXetra, FrankfurtXetra_L1),
    DeutscheBoerseDJSTOXXIndices("707", Exchange.FrankfurtXetra, FrankfurtXetra_L1),
    DeutscheBoerseFrankfurtFloorTrades("357", Exchange.FrankfurtXetra, FrankfurtXetra_L1),
    SIXSwissExchange_L1("257", Exchange.SIX),
    SIXSwissExchange_L2("662", Exchange.SIX, SIXSwissExchange_L1),
    LondonStockExchangeInternational_L1("629", Exchange.LSE),
    LondonStockExchangeInternational_L2("630", Exchange.LSE, LondonStockExchangeInternational_L1, true),
    LondonStockExchangeUK_L1("627", Exchange.LSE_UK),
    EuronextLiffeInterestRateDerivatives("613", Exchange.Euronext),
    RTSStockExchange_L1("356", Exchange.RTS),
    JSE_Equities_Level1("199", Exchange.Safex),
    JSE_Safex_Derivatives_Level1("715", Exchange.Safex),
    WarsawStockExchange_Level1("978", Exchange.WarsawSE),
    MeffRentaVariable_Level1("370", Exchange.MEFF),
    MeffRentaVariable_Level2("588", Exchange.MEFF, MeffRentaVariable_Level1),
    SociedadDeBolsas_Level1("966", Exchange.BME),
    MeffRentaFixedIncomeDerivatives_Level1("369", Exchange.MEFF),
    MeffRentaFixedIncomeDerivatives_Level2("587", Exchange.MEFF, MeffRentaFixedIncomeDerivatives_Level1),
    ChiXEurope_L1("794", Exchange.CXE),
    BATSEurope_L1("594", Exchange.BXE),
    BorsaItalianaDerivatives_L1("903", Exchange.Italy),
    BorsaItalianaAFF_L1("755", Exchange.Italy),
    OsloStockExchange_Level1("824", Exchange.OsloStocks),
    OsloStockExchange_Level2("812", Exchange.OsloStocks, OsloStockExchange_Level1, true),
    OsloStockExchangeDerivatives_Level1("346", Exchange.OsloDeriv),
    OsloStockExchangeDerivatives_Level2("360", Exchange.OsloDeriv, OsloStockExchangeDerivatives_Level1),
    FTSEIndexValues("745", Exchange.Euronext),
    /**
     * An explicit null level-one feed lets these enable depth queries while still counting as
     * level-one feeds for the Exchange map.
     */
    NYSE_ARCA_ECN_Trades("1336", Exchange.NYSE, null, true),
    NYSE_ARCA_ECN_Equities_L2("326", Exchange.NYSE, null, true),
    BATSUS_L1("729", Exchange.BATS),
    NasdaqDirectEDGARegionalOnly("323", Exchange.NASDAQ),
    NasdaqDirectEDGXRegionalOnly("324", Exchange.NASDAQ),
    NasdaqDBATSBYXRegionalOnly("327", Exchange.NASDAQ),
    NasdaqNYSEMKT("548", Exchange.NASDAQ),
    NasdaqNewYork("550", Exchange.NASDAQ),
    NasdaqNYSEArca("551", Exchange.NASDAQ),
    NasdaqGlobalIndices("345", Exchange.NASDAQ),
    NasdaqOMXNordicDerivatives_Level1("906", Exchange.NasdaqOMX),
    NasdaqOMXNordicDerivatives_Level2("948", Exchange.NasdaqOMX, NasdaqOMXNordicDerivatives_Level1, true),
    NasdaqOMXNordicEquities_Level1("725", Exchange.NasdaqOMX),
    NasdaqOMXNordicEquities_Level2("663", Exchange.NasdaqOMX, NasdaqOMXNordicEquities_Level1, true),
    OTCDataServicesFixedIncome("692", Exchange.OTCFixedIncome),
    MoscowFuturesAndOptions_L1("817", Exchange.MICEX),
    /**
     * The fifth argument turns on appendExchangeToSymbol for this feed whatever the global setting
     * is.
     */
    MoscowEquities_L1("538", Exchange.MICEX, null, false, true),
    ViennaStockExchangeDerivatives_L1("967", Exchange.Vienna),
    ViennaStockExchangeCashMarketAndStructuredProducts_L1("968", Exchange.Vienna),
    MSCIIndices("934", Exchange.MSCI),
    OsakaFutures_L1("599", Exchange.OSAKA),
    OsakaFutures_L2("600", Exchange.OSAKA, OsakaFutures_L1, true),
    OsakaOptions_L1("841", Exchange.OSAKA),
    OsakaOption_L2("842", Exchange.OSAKA, OsakaOptions_L1, true),
    TAIFEX_L1("952", Exchange.TAIFEX),
    /**
     * Heartbeat has no Exchange, so the Exchange map gets a null key pointing to it, which HashMap
     * accepts.
     */
    Heartbeat("922", null);
    public final Exchange exchange;
    /**
     * Null for a level-one feed; otherwise the feed this one supplements. A non-null value stops
     * this constant from replacing an existing entry in idExchangesByExchange.
     */
    public final IDExchange level1Exchange;
    public final boolean queryDepthAvailable;
    public final boolean appendExchangeToSymbol;
    public final String srcID;
    /**
     * If two constants shared a source ID, the later one in declaration order would win.
     */
    public static final Map<String, IDExchange> exchangesBySrcId = new HashMap<String, IDExchange>();
    public static final Map<Exchange, IDExchange> idExchangesByExchange = new HashMap<Exchange, IDExchange>();
    static{
        // Iterates in declaration order, which decides which constant wins in both maps.
        for(IDExchange exchange : IDExchange.values()){
            exchangesBySrcId.put(exchange.srcID, exchange);
        }
        for( IDExchange exchange:IDExchange.values()){
            boolean add = true;
            // Within one Exchange, the first constant always goes in, and a later one replaces it
            // only when it has no level-one feed. For Eurex, Eurex_L1 goes in, Eurex_L2 is
            // skipped, and Eurex_Repo replaces it. For FrankfurtXetra, every later constant has a
            // level-one link, so FrankfurtXetra_L1 stays.
            if(idExchangesByExchange.containsKey(exchange.exchange) &&
                    exchange.level1Exchange!=null){
                add = false;
            }
            if(add)
                idExchangesByExchange.put(exchange.exchange, exchange);
        }
        // Both Euronext venues are served by the Euronext cash feed.
        idExchangesByExchange.put(Exchange.EuronextAmsterdam,Euronext_Cash);
        idExchangesByExchange.put(Exchange.EuronextParis,Euronext_Cash);
    }

    /**
     * Each shorter constructor passes null or false for the missing arguments and ends in the
     * five-argument one.
     */
    IDExchange(String srcID, Exchange exchange) {
        this(srcID,exchange,null);
    }

    IDExchange(String srcID, Exchange exchange, IDExchange level1Exchange) {
        this(srcID, exchange, level1Exchange, false);
    }
    IDExchange(String srcID, Exchange exchange, IDExchange level1Exchange, boolean queryDepthAvailable) {
        this(srcID, exchange, level1Exchange, queryDepthAvailable, false);
    }
    IDExchange(String srcID, Exchange exchange, IDExchange level1Exchange, boolean queryDepthAvailable, boolean appendExchangeToSymbol) {
        this.srcID = srcID;
        this.exchange = exchange;
        this.level1Exchange = level1Exchange;
        this.queryDepthAvailable = queryDepthAvailable;
        // The global setting is read once per constant during class loading, so changing it later
        // does not affect these values.
        this.appendExchangeToSymbol = appendExchangeToSymbol||GlobalProperties.getInstance().interactiveDataUnitedBook();
    }
}
