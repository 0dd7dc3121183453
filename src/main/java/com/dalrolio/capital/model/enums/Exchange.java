/*
 * Catalog of trading venues. Each venue carries a digit count for option prices, two symbol
 * strings, a main currency and two layer counts. Constants pass between one and six arguments. A
 * chain of constructors fills in the missing values with defaults before the six-argument
 * constructor stores them all. The display name is copied from the constant name at construction,
 * and getExchange turns free text back into a constant, falling back to ELSE.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.entity.PositionPart;

public enum Exchange implements BarakModel,PositionPart {

    TA(0,"","TA", Currency.NIS),
    SGXQ(0),
    IDEAL(0),
    KRX(2,"","",Currency.KRW, 5),
    ELSE(0),
    Eurex(1, "XEUR", "d",Currency.EUR, 20, 1),
    Euronext(1, "XLIF", "3",Currency.GBP, 10, 1),
    FrankfurtXetra(0,"XETR","DE",Currency.EUR),
    NASDAQ(2,  "NDQ"),
    NY(2,  "AAA"),
    VX(2,  "AAA"),
    HKEX(2, "XHKF"),
    HongKongStocks(2, "XHKG"),
    BELFOX(2, "XBRD"),
    EuronextBrussels(2, "XAMS", "BR",Currency.EUR),
    IDEM(2, "XDMI"),
    AFFARI(2, "XMIL"),
    EuronextAmsterdam ( 2, "XAMS", "AS",Currency.EUR),
    CME(2, "XCME", "",Currency.EUR, 10, 2),
    CME_Europe(2, "XCME", "",Currency.EUR, 10, 2),
    AMEX(2,  "XASE"),
    MATIF(2, "XMAT"),//Marche a Terme d'Instruments Financiers=MATIF
    EuronextParis( 2, "XPAR", "PA",Currency.EUR, 10, 1),
    LIFFE(1, "XLIF", "3",Currency.GBP, Integer.MAX_VALUE, 1),
    LIFFEUS(1 ,"XLIF", "XNLI",Currency.USD, Integer.MAX_VALUE, 1),

    LSE(2, "XLON","L",Currency.GBP),
    LSE_UK(2, "XLON","L",Currency.USD),
    TorontoSE(2, "XTSE"),
    WarsawSE(2, "XWAR"),
    LisbonSE( 2, "XLIS"),
    SGX(1,""),
    SIX(2, "XVTX","VX",Currency.CHF),//SWISS EXCHANGE

    ASX(1),
    OSAKA(0, "","OS",Currency.JPY),
    TAIFEX(1),
    US(1, ""),
    NYSE(2,"","",Currency.USD),
    BATS(2,"","",Currency.USD),
    TMX(2, "","TX",Currency.CAD,5, 1),//Toronto Stock Exchange (TSE), Montreal Exchange (MX), Canadian Venture Exchange (CDNX)
    MEFF(0,"","16", Currency.EUR, 5),
    BME(0,"","MC",Currency.EUR, 10),
    Italy(0,"MIL","MIL",Currency.EUR),
    Ukraine(1,"","", Currency.UAH, 50),//The Ukrainian Stock Exchange

    RTS(2, "","",Currency.USD),//Russia
    MICEX(2, "","",Currency.RUB),//Russia

    Safex(2,"","J",Currency.ZAR),
    Mumbai(2,"","",Currency.INR),//India
    BXE(0,"BATE","BS",Currency.EUR),
    CXE(0,"CHIX","CHI",Currency.EUR),
    Forex(4),
    MTGOX(0, "MTGOX"),
    BITSTAMP(0, "BITSTAMP"),
    BTCE(0, "BTCE"),
    NLX(1,"","", Currency.EUR, 10,1),
    NFX(1, "","",Currency.USD),

    OsloDeriv(1, "","OL",Currency.NOK),
    OsloStocks(1, "","OL",Currency.NOK),
    Vienna(1, "","VI",Currency.EUR),
    NasdaqOMX(1, "","OM",Currency.EUR),

    NasdaqOMXStockholm(1, "","ST",Currency.SEK),//Stockholm
    NasdaqOMXHelsinki(1, "","HT",Currency.EUR),//Helsinki
    NasdaqOMXCopenhagen(1, "","CO",Currency.EUR),//Copenhagen

    NasdaqOMXStockholmDerivatives(1, "","STO",Currency.SEK),//Stockholm
    NasdaqOMXHelsinkiDerivatives(1, "","HDX",Currency.EUR),//Helsinki
    NasdaqOMXCopenhagenDerivatives(1, "","CPH",Currency.EUR),//Copenhagen
    CBOT(1, "","",Currency.USD),//Chicago Board of Trade
    TFX(1, "","",Currency.JPY),//Tokyo Financial Exchange
    TSE(1, "","",Currency.JPY),//Tokyo Stock Exchange

    OTCFixedIncome(1, "","",Currency.GBP),
    GMEX(1),
    MSCI(1),
    SocGen(1),

    ICE(1, "","",Currency.EUR, 5, 1),
    ERIS(1),

    ;

    /**
     * Set once per constant at construction; these fields are public and final, so callers read
     * them directly with no getter.
     */
    public final transient int optionPricesFractionDigits;
    public transient final String jpExchangeSymbol;
    public transient final String reutersExchangeSymbol;
    public final transient Currency mainCurrency;
    /**
     * Ten unless the constant passes a count; LIFFE and LIFFEUS set it to Integer.MAX_VALUE rather
     * than a small number.
     */
    public final transient int futureLayers;
    /**
     * Defaults to 1; only CME and CME_Europe pass 2.
     */
    public final transient int impliedLayers;

    @Display("\u05df\u00bf\u00bd\u05df\u00bf\u00bd")
    private final String displayName;

    /**
     * Shortest form; it delegates with an empty symbol, so SGXQ(0) ends with symbols "" and "",
     * currency NIS, futureLayers 10 and impliedLayers 1.
     */
    Exchange(int fractionDigits) {
        this(fractionDigits, "");
    }

    /**
     * Sets the second symbol to empty and the currency to NIS, so NASDAQ(2, "NDQ") ends with
     * currency NIS, futureLayers 10 and impliedLayers 1.
     */
    Exchange(int fractionDigits, String jpExchangeSymbol) {
        this(fractionDigits, jpExchangeSymbol, "", Currency.NIS);
    }

    /**
     * Supplies the default of 10 future layers.
     */
    Exchange(int optionPricesFractionDigits, String jpExchangeSymbol,String reutersExchangeSymbol, Currency mainCurrency) {
        this(optionPricesFractionDigits, jpExchangeSymbol, reutersExchangeSymbol, mainCurrency,10);
    }
    /**
     * Supplies the default of 1 implied layer, so MEFF(0, "", "16", EUR, 5) ends with futureLayers
     * 5 and impliedLayers 1.
     */
    Exchange(int optionPricesFractionDigits, String jpExchangeSymbol,String reutersExchangeSymbol, Currency mainCurrency,int futureLayers) {
        this(optionPricesFractionDigits, jpExchangeSymbol, reutersExchangeSymbol, mainCurrency,futureLayers,1);
    }

    /**
     * This is the only constructor that assigns fields, and every other one reaches it through
     * this(...), so a new field needs setting here alone.
     */
    Exchange(int optionPricesFractionDigits, String jpExchangeSymbol,String reutersExchangeSymbol, Currency mainCurrency,int futureLayers, int impliedLayers ) {
        this.optionPricesFractionDigits = optionPricesFractionDigits;
        this.jpExchangeSymbol = jpExchangeSymbol;
        this.reutersExchangeSymbol = reutersExchangeSymbol;
        this.futureLayers = futureLayers;
        this.impliedLayers = impliedLayers;
        // name() is already set while the constructor runs, so displayName always equals the
        // constant identifier, for example "EuronextParis".
        this.displayName = name();
        this.mainCurrency = mainCurrency;
    }

    public String getDisplayName() {
        return displayName;
    }

    // Case-insensitive lookup by name; unknown names map to ELSE
    public static Exchange getExchange(String exchangeName){
        // Scans values() in declaration order. Because equalsIgnoreCase returns false for null, a
        // null argument also yields ELSE. "nasdaq" gives NASDAQ, but "XETR" gives ELSE, because
        // only constant names are compared, never the symbols.
        for(Exchange exchange :values())
            if(exchange.name().equalsIgnoreCase(exchangeName))
                return exchange;
        return ELSE;

    }

}
