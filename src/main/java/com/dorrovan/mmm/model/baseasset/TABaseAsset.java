/*
 * Defines a fixed catalogue of tradable underlyings as enum constants. Each constant carries its
 * display text, numeric id, asset type, parent, exchanges, money multipliers, quote prefixes,
 * currency, exercise style and three tick-step strategies. Every row goes through one of four
 * convenience constructors, which fill in defaults and delegate to a single master constructor, so
 * the rows differ only in which argument shape they use. Once all constants exist, a static block
 * links them to each other (main/mini pairs, correlations, forex, index and dividend extensions),
 * fills the classification sets, builds the number-to-constant array and loads the temporary
 * multipliers. Getters serve these values through the BaseAsset interface, and static helpers
 * answer set membership, lookup by number and option price digits.
 */
package com.dorrovan.mmm.model.baseasset;
import com.dalrolio.capital.model.enums.BaseAssetType;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.OptionExerciseType;
import com.dorrovan.mmm.model.baseasset.steps.CombinedStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.ConstantStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.JumpStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.RangeStepStrategy;
import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.enums.guards.BaseAssetGuardsExt;
import com.dorrovan.mmm.model.baseasset.extensions.BTICExtension;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.baseasset.extensions.CorrelatedBaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.CurrencyExtension;
import com.dorrovan.mmm.model.baseasset.extensions.DividendCurrencyExtension;
import com.dorrovan.mmm.model.baseasset.extensions.DividendExtension;
import com.dorrovan.mmm.model.baseasset.extensions.ForexExtension;
import com.dorrovan.mmm.model.baseasset.extensions.IndexExtension;
import com.dorrovan.mmm.model.baseasset.extensions.MainBaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.MiniExtension;
import com.dorrovan.mmm.model.baseasset.extensions.OppositeIndexExtension;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.dalrolio.capital.util.DateUtils;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import com.dorrovan.mmm.api.bloomberg.feedhandler.BloombergExtension;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.sivron.SivronBaseAssetExt;
import com.dorrovan.mmm.utils.GlobalProperties;

public enum TABaseAsset implements BaseAsset {

    /**
     * Uses the seven-argument constructor: text "TA100", number 21, Index type, no parent,
     * calcCurrWeights true, indexMultiplier 1.0 and baseAssetMultiplier 100. That constructor
     * fixes exchange and indexExchange to Exchange.TA, currency to NIS, both money multipliers to
     * 1 and the TA step strategies. A constant can be passed as a parent argument only to
     * constants declared below it, because Java rejects a forward reference to a later enum
     * constant inside an earlier constant's arguments. TA100 therefore has to stay above every row
     * that names it.
     */
    TA100("TA100",21,BaseAssetType.Index,null,true,1.0F,100),
    /**
     * TA75 names TA100 as its parent but passes false for calcCurrWeights, so
     * shouldCalcCurrWeights() can differ between a parent and its child. getParentAsset() returns
     * the enum singleton itself, so callers can compare the result with == instead of equals.
     */
    TA75("TA75",52,BaseAssetType.Index,TA100,false,1.0F,100),
    /**
     * TA25, TA25_2 and TA25_3 share the parent TA100 but have their own numbers (1, 3 and 6). The
     * number is what getPegasusId() returns and what fromBaseAssetNumber() looks up. It must be
     * unique across the whole enum, because the static block stores each constant at its number
     * and a later constant with the same number would replace the earlier one.
     */
    TA25("TA25",1,BaseAssetType.Index,TA100,true,1.0F,100),
    TA25_2("TA25_2",3,BaseAssetType.Index,TA100,true,1.0F,100),
    TA25_3("TA25_3",6,BaseAssetType.Index,TA100,true,1.0F,100),
    /**
     * BANKS has parent TA25, which builds a chain: POALIM and LEUMI below point at BANKS. Walking
     * getParentAsset() from POALIM gives BANKS, then TA25, then TA100, and then null, since TA100
     * was built with no parent.
     */
    BANKS("BANKS",4,BaseAssetType.Index,TA25,true,1.0F,100),
    /**
     * TELTEC, like TA100, passes null as its parent, but its weight flag is false. Code that walks
     * parents must stop on null rather than expect every index to sit under TA100.
     */
    TELTEC("TELTEC",53,BaseAssetType.Index,null,false,1.0F,100),

    /**
     * Uses the eight-argument constructor. Its third int argument becomes underlyingStockId
     * through String.valueOf, so getUnderlyingStockId() returns the decimal text of that int; the
     * type, parent, weight flag and multipliers follow in the same order as the seven-argument
     * form. CHIL's baseAssetMultiplier is 1000, but the static block also maps CHIL to 250 in
     * tempSGMultipliers. getBaseAssetMultiplier(date) therefore returns 250 for an expiration
     * before maxDateForDifferentMultiplier and 1000 for one on or after it.
     */
    CHIL("CHIL" ,8,281014 ,BaseAssetType.Stock, TA25,false,1.0F,1000),
    /**
     * POALIM and LEUMI are the only stocks in the table whose parent is BANKS rather than an index
     * directly under TA100.
     */
    POALIM("POALIM" ,9,662577, BaseAssetType.Stock, BANKS,false,1.0F,1000),
    LEUMI("LEUMI" ,10,604611, BaseAssetType.Stock, BANKS,false,1.0F,1000),
    TEVA("TEVA" ,11,629014, BaseAssetType.Stock, TA25,false,1.0F,100),
    /**
     * DISCOUNT normally multiplies by 2500. The static block maps it to 2000 in tempSGMultipliers,
     * so getBaseAssetMultiplier gives 2000 for an expiration strictly before the cutoff and 2500
     * for any other date. The plain no-argument getBaseAssetMultiplier() always gives 2500.
     */
    DISCOUNT("DISCOUNT" ,12,691212, BaseAssetType.Stock, TA25,false,1.0F,2500),
    /**
     * MIZRAHI traces the same way as DISCOUNT: its constructor value is 1000, and
     * tempSGMultipliers holds 500. With an expiration before the cutoff the date-aware getter
     * returns 500; otherwise it returns 1000.
     */
    MIZRAHI("MIZRAHI" ,13,695437, BaseAssetType.Stock, TA25,false,1.0F,1000),
    /**
     * AVNER is built with 2500 and mapped to 2000 in tempSGMultipliers, giving the same
     * before/after split as DISCOUNT. ISRAMCO below has the same 2500 but no map entry, so its
     * date-aware multiplier is always 2500.
     */
    AVNER("AVNER" ,14,268011, BaseAssetType.Stock, TA25,false,1.0F,2500),
    ISRAMCO("ISRAMCO" ,15,232017, BaseAssetType.Stock, TA25,false,1.0F,2500),
    /**
     * RATZIO has baseAssetMultiplier 10000 and no tempSGMultipliers entry. The date-aware getter
     * returns 10000 after the containsKey check fails and never reads the date, so even a null
     * date is harmless for this constant.
     */
    RATZIO("RATZIO" ,16,394015, BaseAssetType.Stock, TA25,false,1.0F,10000),
    BENLE("BENLE" ,22,593038, BaseAssetType.Stock, TA25,false,1.0F,1000),
    /**
     * MAM120 and MAM217 are stocks with a null parent, so getParentAsset() returns null for them
     * even though the other TA stocks point at an index. Both use multiplier 100000.
     */
    MAM120("MAM120",17,1115773,BaseAssetType.Stock, null,false,1.0F,100000),
    MAM217("MAM217",18,1101575,BaseAssetType.Stock, null,false,1.0F,100000),
    BEZEQ("BEZEQ",19,230011,BaseAssetType.Stock,TA25,false,1.0F,2500),
    /**
     * PERIGO's multiplier is 100 from the constructor and 25 from tempSGMultipliers. An expiration
     * before the cutoff gives 25; later expirations give 100.
     */
    PERIGO("PERIGO",20,1130699,BaseAssetType.Stock,TA25,false,1.0F,100),

    /**
     * DOLLAR is typed Currency, but it goes through the seven-argument TA form, so its exchange is
     * still Exchange.TA and its currency NIS. The static block later gives it a ForexExtension of
     * USD against NIS with size 1 and the shared exchanges list.
     */
    DOLLAR("DOLLAR",2,BaseAssetType.Currency,null,false,1.0F,100),
    NADLAN("NADLAN",54,BaseAssetType.Index,null,true,1.0F,100),

    YETER150("YETER150",55,BaseAssetType.Index,null,false,1.0F,100),
    FINANCE("FINANCE",57,BaseAssetType.Index,null,true,1.0F,100),
    TELDIV("TELDIV",58,BaseAssetType.Index,null,true,1.0F,100),

    /**
     * The constant is named URO but its text is "EURO": toString() and getHebName() return "EURO",
     * while getName() returns "URO". Any lookup through valueOf or name() must therefore use
     * "URO".
     */
    URO("EURO",5,BaseAssetType.Currency,null,false,1.0F,100),
    /**
     * NONE is an ordinary Currency-type row with number 56. No method in this enum treats it
     * differently from any other constant.
     */
    NONE("NONE",56,BaseAssetType.Currency,null,false,1.0F,100),
    /**
     * K2I switches to the seventeen-argument constructor at 1490: exchange, both money
     * multipliers, two prefixes, currency, option exchange text, exercise type, three strategies,
     * indexExchange and nameForBloomberg. The master constructor then fills calcCurrWeights false,
     * indexMultiplier 1 and baseAssetMultiplier 1. The null indexExchange makes indexExchange fall
     * back to Exchange.KRX, and the null nameForBloomberg makes getNameForBloomberg() return
     * "K2I".
     */
    K2I("K2I",600,BaseAssetType.Index,null,Exchange.KRX,500000.0F,500000,"","",Currency.KRW,"",OptionExerciseType.European, RangeStepStrategy.KoreaStepStrategyOptions,
        ConstantStepStrategy.KRXStepStrategyFutures, ConstantStepStrategy.KRXStepStrategyFutures,null,null),
    /**
     * K2I_EUREX uses the same RangeStepStrategy for options, futures and spreads. It is also in
     * the Eurex branch of getOptionFractionDigitsByBaseAsset, so it gets 2 digits unless the
     * global forex property forces 5.
     */
    K2I_EUREX("K2I_EUREX",601,BaseAssetType.Index,null,Exchange.Eurex,500000.0F,500000,"KI","", Currency.KRW,"",OptionExerciseType.European,
        RangeStepStrategy.KoreaStepStrategyOptions, RangeStepStrategy.KoreaStepStrategyOptions, RangeStepStrategy.KoreaStepStrategyOptions,null,null),
    /**
     * KRX_CME is numbered 6002. Any number works as long as it is unused and below 10000, the
     * length of baseAssetMappings.
     */
    KRX_CME("KRX_CME",6002,BaseAssetType.Index,null,Exchange.CME,500000.0F,500000,"","",Currency.KRW,"",OptionExerciseType.European,
        ConstantStepStrategy.KRXStepStrategyFutures, ConstantStepStrategy.KRXStepStrategyFutures, ConstantStepStrategy.KRXStepStrategyFutures,null,null),
    
    /**
     * ESX's text is "EUROSTOXX50", so toString() and getName() differ. Its indexExchange argument
     * is null, so it falls back to Exchange.Eurex. Its nameForBloomberg argument is not null, so
     * getNameForBloomberg() returns that argument instead of the constant name.
     */
    ESX("EUROSTOXX50",31,BaseAssetType.Index,null,Exchange.Eurex,10.0F,10,"SE","VG",Currency.EUR,"",OptionExerciseType.European,
      ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.ESXStepStrategyFutures, ConstantStepStrategy.ESXStepStrategyFutures,null,""),
    STOXX600BANKS("STOXX600BANKS",310,BaseAssetType.Index,null,Exchange.Eurex,50.0F,50,"","",Currency.EUR,"",OptionExerciseType.European,
            ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.ESXStepStrategyFutures, ConstantStepStrategy.ESXStepStrategyFutures,null,""),
    /**
     * STOXXBANKS is the only row in this STOXX group whose indexExchange is Exchange.CXE. Its
     * neighbours pass null, so their indexExchange becomes Exchange.Eurex.
     */
    STOXXBANKS("STOXXBANKS",311,BaseAssetType.Index,null,Exchange.Eurex,50.0F,50,"","",Currency.EUR,"",OptionExerciseType.European,
    		ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions,Exchange.CXE,""),
    /**
     * STOXX600 is the target of several mainBaseAsset links set in the static block:
     * MSCI_EUROPE_EUREX, MSCI_EUROPE_PRICE_EUREX, MSCI_EUROPE_USD_EUREX and
     * FTSE_DEVELOP_EUROPE_CME all point here.
     */
    STOXX600("STOXX600",312,BaseAssetType.Index,null,Exchange.Eurex,50.0F,50,"","SXO",Currency.EUR,"",OptionExerciseType.European,
    		ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions,null,""),
    		STOXX200LARGE("STOXX200LARGE",313,BaseAssetType.Index,null,Exchange.Eurex,50.0F,50,"","",Currency.EUR,"",OptionExerciseType.European,
    		ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions,null,""),
    STOXX200MID("STOXX200MID",314,BaseAssetType.Index,null,Exchange.Eurex,50.0F,50,"","",Currency.EUR,"",OptionExerciseType.European,
    		ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions,null,""),
    STOXX200SMALL("STOXX200SMALL",315,BaseAssetType.Index,null,Exchange.Eurex,50.0F,50,"","",Currency.EUR,"",OptionExerciseType.European,
    		ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions,null,""),
    /**
     * STOXX600_E is referenced only as the main asset of MSCI_EMU_EUREX; otherwise it mirrors the
     * STOXX rows above.
     */
    STOXX600_E("STOXX600_E",316,BaseAssetType.Index,null,Exchange.Eurex,50.0F,50,"","",Currency.EUR,"",OptionExerciseType.European,
    		ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.EurexStepStrategyOptions,null,""),
        
    /**
     * DAX passes 5.0 as the options money multiplier and 25 as the futures money multiplier. These
     * are separate fields read by separate getters, so the two values need not agree. Its
     * indexExchange is Exchange.FrankfurtXetra, it is the parent of the German stock rows further
     * down, and the static block makes MINIDAX its mini.
     */
    DAX("DAX",32,BaseAssetType.Index,null,Exchange.Eurex,5.0F,25,"GX","GX", Currency.EUR,"",
        OptionExerciseType.European,
          ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.DAXStepStrategyFutures,
          ConstantStepStrategy.DAXStepStrategyFutures,Exchange.FrankfurtXetra,""),
      
    /**
     * FTSE is on Exchange.ICE in GBP. The static block makes it the main asset of both FTSE100_CME
     * and FTSE100_USD_CME, whose currencies are GBP and USD respectively.
     */
    FTSE("FTSE",33,BaseAssetType.Index,null,Exchange.ICE,10.0F,10,"UE","Z ",Currency.GBP,"",
        OptionExerciseType.European,
          ConstantStepStrategy.FTSEStepStrategyOptions, ConstantStepStrategy.FTSEStepStrategyFutures,
          ConstantStepStrategy.FTSEStepStrategyFutures,null,""),
            
     /**
      * CAC uses Exchange.Euronext and its own CAC strategies. Its null indexExchange means
      * getIndexExchange() returns Exchange.Euronext.
      */
     CAC("CAC",34,BaseAssetType.Index,null,Exchange.Euronext,10.0F,10,"CF","CF",Currency.EUR,"",
        OptionExerciseType.European,
          ConstantStepStrategy.CACStepStrategyOptions, ConstantStepStrategy.CACStepStrategyFutures,
          ConstantStepStrategy.CACStepStrategyFutures,null,""),

     /**
      * MINISP's futures and spread strategies differ (MiniSPAndNasdaq100 for futures, MiniSP
      * spreads for spreads). The static block puts it in msciBaseAssets, so isMSCI is true, and
      * sets its mainBaseAsset to itself. MSCI_US and MINISP_BTIC refer back to it.
      */
     MINISP("MINISP",101,BaseAssetType.Index,null,Exchange.CME,50.0F,50,"ES","ES",Currency.USD,"",
        OptionExerciseType.European,
          RangeStepStrategy.MiniSPAndNasdaq100StepStrategyOptions, ConstantStepStrategy.MiniSPAndNasdaq100StepStrategyFutures,
          ConstantStepStrategy.MiniSPStepStrategySpreads,null,""),
     /**
      * SP uses the Default strategies for all three slots and is not in any classification set, so
      * isMSCI, isTIC and isSwapNote are all false for it.
      */
     SP("SP",102,BaseAssetType.Index,null,Exchange.CME,10.0F,10,"CF","CF",Currency.USD,"",
        OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures,
          ConstantStepStrategy.DefaultStepStrategyFutures,null,""),
     /**
      * MININD100 has futures multiplier 20. The static block makes it its own main asset and the
      * main asset of every SP sector row, and MININD100_BTIC's BTICExtension names it twice.
      */
     MININD100("MININD100",103,BaseAssetType.Index,null,Exchange.CME,20.0F,20,"NQ","NQ",Currency.USD,"",
        OptionExerciseType.European,
          RangeStepStrategy.MiniSPAndNasdaq100StepStrategyOptions, ConstantStepStrategy.MiniSPAndNasdaq100StepStrategyFutures,
          ConstantStepStrategy.MiniSPAndNasdaq100StepStrategyFutures,null,""),
     /**
      * MINISP400MID has multiplier 100. Its futures strategy, MiniSP400MIDStepStrategyFutures, is
      * reused by BDI and by most of the SP sector rows.
      */
     MINISP400MID("MINISP400MID",104,BaseAssetType.Index,null,Exchange.CME,100.0F,100,"ME","ME",Currency.USD,"",
        OptionExerciseType.European,
          RangeStepStrategy.MiniSPAndNasdaq100StepStrategyOptions, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures,
          ConstantStepStrategy.MiniSP400MIDStepStrategyFutures,null,""),
     /**
      * MINIDJ has multiplier 5. It is in msciBaseAssets, is its own main asset, and is named by
      * MINIDJ_BTIC's BTICExtension.
      */
     MINIDJ("MINIDJ",105,BaseAssetType.Index,null,Exchange.CME,5.0F,5,"YM","YM",Currency.USD,"",
        OptionExerciseType.European,
          RangeStepStrategy.MiniSPAndNasdaq100StepStrategyOptions, ConstantStepStrategy.MiniDJStepStrategyFutures,
          ConstantStepStrategy.MiniDJStepStrategyFutures,null,""),
    /**
     * MINISP_BTIC uses MiniSPStepStrategySpreads for both futures and spreads. The static block
     * attaches a BTICExtension naming MINISP twice and adds it to ticBaseAssets, so
     * isTIC(MINISP_BTIC) is true while isTIC(MINISP) is false.
     */
    MINISP_BTIC("MINISP_BTIC",106,BaseAssetType.Index,null,Exchange.CME,50.0F,50,"ES","ES",Currency.USD,"",OptionExerciseType.European,
             RangeStepStrategy.MiniSPAndNasdaq100StepStrategyOptions, ConstantStepStrategy.MiniSPStepStrategySpreads,
             ConstantStepStrategy.MiniSPStepStrategySpreads,null,""),
     MININD100_BTIC("MININD100_BTIC",107,BaseAssetType.Index,null,Exchange.CME,20.0F,20,"NQ","NQ",Currency.USD,"",OptionExerciseType.European,
             RangeStepStrategy.MiniSPAndNasdaq100StepStrategyOptions, ConstantStepStrategy.MiniSPStepStrategySpreads,
             ConstantStepStrategy.MiniSPStepStrategySpreads,null,""),
     MINIDJ_BTIC("MINIDJ_BTIC",108,BaseAssetType.Index,null,Exchange.CME,5.0F,5,"YM","YM",Currency.USD,"",OptionExerciseType.European,
        		 RangeStepStrategy.MiniSPAndNasdaq100StepStrategyOptions, ConstantStepStrategy.MiniDJStepStrategyFutures,
        		 ConstantStepStrategy.MiniDJStepStrategyFutures,null,""),
      /**
       * TECDAX passes 1.0 for options and 10 for futures, and reuses DAX's futures strategies. It
       * has no parent and no link to DAX in the static block.
       */
      TECDAX("TECDAX",321,BaseAssetType.Index,null,Exchange.Eurex,1.0F,10,"TD","TD",Currency.EUR,"",OptionExerciseType.European,
              ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.DAXStepStrategyFutures, 
              ConstantStepStrategy.DAXStepStrategyFutures,null,""),
          /**
           * MINIDAX uses the ESX futures and spread strategies rather than DAX's. The static block
           * sets its mainBaseAsset to DAX and makes it DAX's miniExtension, so the link is
           * recorded in both directions.
           */
          MINIDAX("MINIDAX",322,BaseAssetType.Index,null,Exchange.Eurex,1.0F,5,"","",Currency.EUR,"",OptionExerciseType.European,
              ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.ESXStepStrategyFutures, ConstantStepStrategy.ESXStepStrategyFutures,null,""),
     /**
      * TA25EUREX is a Eurex row in USD with no parent. Nothing in the static block connects it to
      * the TA25 constant.
      */
     TA25EUREX("TA25EUREX",123,BaseAssetType.Index,null,Exchange.Eurex,1.0F,25,"","TUA",Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.DAXStepStrategyFutures, 
              ConstantStepStrategy.DAXStepStrategyFutures,null,""),
      /**
       * NIFTY_SGX uses three different Nifty strategies for options, futures and spreads.
       * NIFTY_MUMBAI below reuses the options and futures ones but takes the futures strategy for
       * spreads too.
       */
      NIFTY_SGX("NIFTY_SGX" ,190,BaseAssetType.Index,null,Exchange.SGX,2.0F,2,"IN","IN",Currency.USD,"",OptionExerciseType.European,
                ConstantStepStrategy.NiftySGXStepStrategyOptions, ConstantStepStrategy.NiftySGXStepStrategyFutures,
                ConstantStepStrategy.NiftySGXStepStrategySpreads,null,""),
      /**
       * MSCI_SGX uses the single MSCISGXStepStrategy for all three slots. MSCI_TW and, for options
       * only, FTSEA50_SGX use it as well.
       */
      MSCI_SGX("MSCI_SGX" ,191,BaseAssetType.Index,null,Exchange.SGX,200.0F,200,"SG","SG",Currency.SGD,"",OptionExerciseType.European,
                ConstantStepStrategy.MSCISGXStepStrategy, ConstantStepStrategy.MSCISGXStepStrategy,
                ConstantStepStrategy.MSCISGXStepStrategy,null,""),
      /**
       * getOptionFractionDigitsByBaseAsset returns 0 for NIKKEI255_SGX on Exchange.SGX. The static
       * block sets its mainBaseAsset to NIKKEI255_OSAKA and makes it NIKKEI255_OSAKA's
       * miniExtension.
       */
      NIKKEI255_SGX("NIKKEI255_SGX" ,192,BaseAssetType.Index,null,Exchange.SGX,500.0F,500,"NI","NI", Currency.JPY,"",
          OptionExerciseType.European,
              ConstantStepStrategy.NikkeiSGXStepStrategyOptions, ConstantStepStrategy.NikkeiSGXStepStrategyFutures,
              ConstantStepStrategy.NikkeiSGXStepStrategySpreads,null,""),
      /**
       * MSCI_TW is the only row whose miniExtension is TAIEX. TAIEX in turn names MSCI_TW as its
       * main asset, so the main/mini roles are the reverse of what the names alone suggest.
       */
      MSCI_TW("MSCI_TW" ,193,BaseAssetType.Index,null,Exchange.SGX,100.0F,100,"TW","TW",Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.MSCISGXStepStrategy, ConstantStepStrategy.MSCISGXStepStrategy, 
              ConstantStepStrategy.MSCISGXStepStrategy,null,""),
      FTSEA50_SGX("FTSEA50_SGX" ,194,BaseAssetType.Index,null,Exchange.SGX,1.0F,1,"CN","CN",Currency.SGD,"",OptionExerciseType.European,
              ConstantStepStrategy.MSCISGXStepStrategy, ConstantStepStrategy.A50StepStrategyFutures,
              ConstantStepStrategy.A50StepStrategyFutures,null,""),

     /**
      * TAIEX passes 50.0 for options and 200 for futures. TAIEX_TW below has the same multipliers
      * and strategies but is on Exchange.TAIFEX and has no static-block links.
      */
     TAIEX("TAIEX",195,BaseAssetType.Index,null,Exchange.Eurex,50.0F, 200,"FT","FT",Currency.TWD,"",OptionExerciseType.European,
              RangeStepStrategy.TaiwanStepStrategyOptions, ConstantStepStrategy.TaiwanStepStrategyFutures,
              ConstantStepStrategy.TaiwanStepStrategyFutures,null,""),
     TAIEX_TW("TAIEX_TW",196,BaseAssetType.Index,null,Exchange.TAIFEX,50.0F,200,"","",Currency.TWD,"",OptionExerciseType.European,
              RangeStepStrategy.TaiwanStepStrategyOptions, ConstantStepStrategy.TaiwanStepStrategyFutures, 
              ConstantStepStrategy.TaiwanStepStrategyFutures,null,""),
     /**
      * NIFTY_MUMBAI passes "NIFTY" as nameForBloomberg, so getNameForBloomberg() returns "NIFTY"
      * while getName() returns "NIFTY_MUMBAI".
      */
     NIFTY_MUMBAI("NIFTY_MUMBAI" ,202,BaseAssetType.Index,null,Exchange.SGX,2.0F,2,"NZ","NZ",Currency.INR,"",OptionExerciseType.European,
                ConstantStepStrategy.NiftySGXStepStrategyOptions, ConstantStepStrategy.NiftySGXStepStrategyFutures, 
                ConstantStepStrategy.NiftySGXStepStrategyFutures,null,"NIFTY"),
     /**
      * INRUSD_SGX is typed Future with futures multiplier 200. The static block gives it a
      * ForexExtension with size 2000000, a value stored separately from the multiplier. It is the
      * main asset of both INRUSD and USDINR_EUROPE, and its miniExtension lists INRUSD.
      */
     INRUSD_SGX("INRUSD_SGX" ,197,BaseAssetType.Future,null,Exchange.SGX,1.0F,200,"IU","IU", Currency.INR,"",OptionExerciseType.European,
                ConstantStepStrategy.INRUSDStepStrategyFutures, ConstantStepStrategy.INRUSDStepStrategyFutures,
                ConstantStepStrategy.INRUSDStepStrategyFutures,null,""),
     /**
      * USDCNH_SGX's miniExtension is USDCNH, and USDCNH names it as main. Its ForexExtension pairs
      * USD with CNH at 100000, while the constructor currency is USD.
      */
     USDCNH_SGX("USDCNH_SGX" ,198,BaseAssetType.Future,null,Exchange.SGX,1.0F,100,"","", Currency.USD,"",OptionExerciseType.European,
                ConstantStepStrategy.INRUSDStepStrategyFutures, ConstantStepStrategy.INRUSDStepStrategyFutures,
                ConstantStepStrategy.INRUSDStepStrategyFutures,null,""),
     /**
      * GBM is on Eurex with both multipliers at 1000. getOptionFractionDigitsByBaseAsset gives it
      * 3 digits. Its miniExtension is GBM_NLX, and O's mainBaseAsset uses GBM as its
      * additionRefAsset.
      */
     GBM("GBM",41,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"OE","OE",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.GBMStepStrategyFutures, ConstantStepStrategy.GBMStepStrategyFutures,
        ConstantStepStrategy.GBMStepStrategyFutures,null,""),
     /**
      * GBL shares the 3-digit rule with GBM. The static block makes GBL_NLX its mini and marks
      * that link with useForPnl.
      */
     GBL("GBL",40,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"RX","RX",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.GBLStepStrategyFutures, ConstantStepStrategy.GBLStepStrategyFutures,
        ConstantStepStrategy.GBLStepStrategyFutures,null,""),
     /**
      * BTP is named in BONO's correlated list. BTP itself gets no list, so
      * getCorrelatedBaseAssets() returns null for BTP.
      */
     BTP("BTP",42,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"IK","IK",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.BTPStepStrategyFutures,
        ConstantStepStrategy.BTPStepStrategyFutures,null,""),
     GBX("GBX",43,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"UB","UB",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.GBXStepStrategyFutures,
        ConstantStepStrategy.GBXStepStrategyFutures,null,""),
      /**
       * GBS is the additionRefAsset on TWS's main link, and GBS_NLX is its mini.
       */
      GBS("GBS",44,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"DU","DU",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.GBSStepStrategyFutures,
        ConstantStepStrategy.GBSStepStrategyFutures,null,""),

      ESB("ESB",45,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"VG","VG",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.ESBStepStrategyFutures,
        ConstantStepStrategy.ESBStepStrategyFutures,null,""),

      /**
       * OAT passes "OATA" as nameForBloomberg, so getNameForBloomberg() returns that instead of
       * "OAT". It is also in the Eurex list that gets 2 option price digits.
       */
      OAT("OAT",46,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"OAT","OAT",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.OATStepStrategyFutures, ConstantStepStrategy.OATStepStrategyFutures,
        ConstantStepStrategy.OATStepStrategyFutures,null,"OATA"),
      OAM("OAM",47,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"BT","BT",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.OATStepStrategyFutures,
        ConstantStepStrategy.OATStepStrategyFutures,null,""),
   	/**
   	 * BONO's correlated list is set to a single entry for BTP. Like every list in this enum, it is
   	 * the live LinkedList, not a copy.
   	 */
   	BONO("BONO",70,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"KOA","KOA",Currency.EUR,"",OptionExerciseType.European,
          ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.OATStepStrategyFutures,
          ConstantStepStrategy.OATStepStrategyFutures,null,""),  
          
      /**
       * REPO_EUREX passes 1.0 for options and 1000000 for futures, so the two money multipliers
       * differ by six orders of magnitude. Its mainBaseAsset is EURIBOR.
       */
      REPO_EUREX("REPO_EUREX",48,BaseAssetType.Index,null,Exchange.Eurex,1.0F,1000000,"","",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.GBSStepStrategyFutures,
        ConstantStepStrategy.GBSStepStrategyFutures,null,""),

      /**
       * REPO_ICE mirrors REPO_EUREX on Exchange.ICE but gets no mainBaseAsset, so
       * getMainBaseAsset() returns null for it.
       */
      REPO_ICE("REPO_ICE",49,BaseAssetType.Index,null,Exchange.ICE,1.0F,1000000,"","",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.GBSStepStrategyFutures,
        ConstantStepStrategy.GBSStepStrategyFutures,null,""),

      /**
       * GILTG is an ICE Future whose correlated list holds STERLING. It is also the
       * additionRefAsset on GBW's main link.
       */
      GILTG("GILTG",461,BaseAssetType.Future,null,Exchange.ICE,1.0F,1000,"","WB",Currency.GBP,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures,
        ConstantStepStrategy.DefaultLifeStepStrategySpreads,null,""),
      GILTH("GILTH",462,BaseAssetType.Future,null,Exchange.ICE,1.0F,1000,"","WX",Currency.GBP,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures,
        ConstantStepStrategy.DefaultLifeStepStrategySpreads,null,""),
      /**
       * GILTR passes 100000.0 for options and 1000 for futures. Its miniExtension is GILT_NLX,
       * which names GILTR as main.
       */
      GILTR("GILTR",463,BaseAssetType.Future,null,Exchange.ICE,100000.0F,1000,"","G",Currency.GBP,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures,
        ConstantStepStrategy.DefaultLifeStepStrategySpreads,null,""),
        
      /**
       * EURIBOR's options multiplier literal 2.5E06F equals 2500000.0, while its futures
       * multiplier is 2500. Spreads use CombinedStepStrategy.EURIBOR_MLEG_STRATEGY. In the static
       * block it becomes the main asset of many rows and carries a MiniExtension of EURIBOR_NLX
       * and EURIBOR_EUREX, whose swap-notes list later receives TWS, O and P.
       */
      EURIBOR("EURIBOR",464,BaseAssetType.Future,null,Exchange.ICE,2.5E06F,2500,"","ER",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.EuriborStepStrategyFutures,
        CombinedStepStrategy.EURIBOR_MLEG_STRATEGY,null,""),

      /**
       * STERLING uses CombinedStepStrategy for both futures and spreads. It is the main asset of
       * STERLING_NLX, GBW, GBO and GBP, and the correlated partner in GILTG's list.
       */
      STERLING("STERLING",465,BaseAssetType.Future,null,Exchange.ICE,1.25E06F,1250,"","L",Currency.GBP,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, CombinedStepStrategy.STERLING_FUTURE_STRATEGY,
        CombinedStepStrategy.STERLING_MLEG_STRATEGY,null,""),
      /**
       * The static block gives O a mainBaseAsset of EURIBOR with additionRefAsset GBM, adds it to
       * swapNotesBaseAssets, and adds it to EURIBOR's swap-notes mini list.
       */
      O("O",466,BaseAssetType.Future,null,Exchange.ICE,100000.0F,1000,"","T",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures,
        ConstantStepStrategy.DefaultLifeStepStrategySpreads,null,""),
      /**
       * The static block links P to EURIBOR in the same three places as O but sets no
       * additionRefAsset. Whatever field default MainBaseAsset defines therefore stays in place.
       */
      P("P",467,BaseAssetType.Future,null,Exchange.ICE,100000.0F,1000,"","P",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures,
        ConstantStepStrategy.DefaultLifeStepStrategySpreads,null,""),
      /**
       * TWS uses the Euribor futures strategy. Its main link to EURIBOR carries GBS as
       * additionRefAsset, and it is in both swap-notes collections.
       */
      TWS("TWS",468,BaseAssetType.Future,null,Exchange.ICE,100000.0F,1000,"","RW",Currency.EUR,"",OptionExerciseType.European,
		  ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.EuriborStepStrategyFutures,
		  ConstantStepStrategy.DefaultLifeStepStrategySpreads,null,""),		
       

      /**
       * M and M2 pass 1250.0 for options and 1 for futures on Exchange.Euronext, so the two money
       * getters return very different scales for the same row.
       */
      M("M",4651,BaseAssetType.Future,null,Exchange.Euronext,1250.0F,1,"M","M",Currency.GBP,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures,
        ConstantStepStrategy.DefaultLifeStepStrategySpreads,null,""),
        
      M2("M2",4652,BaseAssetType.Future,null,Exchange.Euronext,1250.0F,1,"M2","M2",Currency.GBP,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures,
        ConstantStepStrategy.DefaultLifeStepStrategySpreads,null,""),
      /**
       * K, K2 and K3 pass 2500.0 for options and 1 for futures, and use the Euribor futures
       * strategy for both futures and spreads. The static block links none of them.
       */
      K("K",4642,BaseAssetType.Future,null,Exchange.Euronext,2500.0F,1,"K","K",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.EuriborStepStrategyFutures,
        ConstantStepStrategy.EuriborStepStrategyFutures,null,""),
      K2("K2",4643,BaseAssetType.Future,null,Exchange.Euronext,2500.0F,1,"K2","K2",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.EuriborStepStrategyFutures,
        ConstantStepStrategy.EuriborStepStrategyFutures,null,""),
      K3("K3",4644,BaseAssetType.Future,null,Exchange.Euronext,2500.0F,1,"K3","K3",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.EuriborStepStrategyFutures,
        ConstantStepStrategy.EuriborStepStrategyFutures,null,""),
        
      /**
       * EUROSWISS uses DefaultLifeStepStrategySpreads in both the futures and spread slots, with
       * options multiplier 2.5E06F and futures 2500.
       */
      EUROSWISS("EUROSWISS",469,BaseAssetType.Future,null,Exchange.ICE,2.5E06F,2500,"","S",Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategySpreads,
        ConstantStepStrategy.DefaultLifeStepStrategySpreads,null,""),  
        
      /**
       * GBM_NLX is a single-line row of the seventeen-argument form on Exchange.NLX. The static
       * block makes GBM its main asset and gives it a correlated list containing only GBL_NLX.
       */
      GBM_NLX("GBM_NLX",4100,BaseAssetType.Index,null,Exchange.NLX, 1000.0F, 1000, "SE", "WBB", Currency.EUR, "", OptionExerciseType.European, ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.GBMStepStrategyFutures, ConstantStepStrategy.GBMStepStrategyFutures, null, ""),
      /**
       * GBL_NLX is the only NLX row whose main link sets useForPnl to true. Its correlated list
       * has two entries, GBM_NLX and GILT_NLX, and both of those list GBL_NLX back.
       */
      GBL_NLX("GBL_NLX",4000,BaseAssetType.Index,null,Exchange.NLX, 1000.0F, 1000, "SE", "WNW", Currency.EUR, "", OptionExerciseType.European, ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.GBLStepStrategyFutures, ConstantStepStrategy.GBLStepStrategyFutures, null, ""),
      /**
       * GBS_NLX's correlated list holds EURIBOR_NLX, and its main asset is GBS. The reverse
       * correlation is not set: EURIBOR_NLX has no list.
       */
      GBS_NLX("GBS_NLX",4400,BaseAssetType.Index,null,Exchange.NLX, 1000.0F, 1000, "SE", "WNS", Currency.EUR, "", OptionExerciseType.European, ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.GBSStepStrategyFutures, ConstantStepStrategy.GBSStepStrategyFutures, null, ""),

      /**
       * GILT_NLX is typed Future with GILTR as main and GBL_NLX as its single correlated entry.
       */
      GILT_NLX("GILT_NLX",4630,BaseAssetType.Future,null,Exchange.NLX, 1000.0F, 1000, "", "WNR", Currency.GBP, "", OptionExerciseType.European, ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategySpreads, null, ""),
      EURIBOR_NLX("EURIBOR_NLX",4640,BaseAssetType.Future,null,Exchange.NLX, 2500.0F, 2500, "", "WNI", Currency.EUR, "", OptionExerciseType.European, ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.EuriborStepStrategyFutures, ConstantStepStrategy.EuriborStepStrategyFutures, null, ""),

      STERLING_NLX("STERLING_NLX",4650,BaseAssetType.Future,null,Exchange.NLX, 1250.0F, 1250, "", "WNL", Currency.GBP, "", OptionExerciseType.European, ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategySpreads, null, ""),
      
      /**
       * EURIBOR_EUREX is the second argument of EURIBOR's MiniExtension and names EURIBOR as main,
       * so it appears on both sides of that pair.
       */
      EURIBOR_EUREX("EURIBOR_EUREX",4641,BaseAssetType.Future,null,Exchange.Eurex,2500.0F,2500,"FP","FP", Currency.EUR,"",OptionExerciseType.European,
		        ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.EuriborStepStrategyFutures,
		        ConstantStepStrategy.EuriborStepStrategyFutures,null,""),
      
      
      /**
       * NICE returns to the eight-argument TA stock form after many foreign rows. Source position
       * affects only ordinal() and the order of values(), not lookup by number. The main method
       * prints in number order, not declaration order.
       */
      NICE("NICE",73,273011,BaseAssetType.Stock,TA25,false,1.0F,100),
      /**
       * MELANOX uses multiplier 100000. Its underlying id, like every eight-argument row's, is
       * stored only as text.
       */
      MELANOX("MELANOX",74,1101732,BaseAssetType.Stock,TA25,false,1.0F,100000),
      HEVRA("HEVRA",75,576017,BaseAssetType.Stock,TA25,false,1.0F,100),
      ELBIT("ELBIT",76,1081124,BaseAssetType.Stock,TA25,false,1.0F,100),
      CELLCOM("CELLCOM",77,1101534,BaseAssetType.Stock,TA25,false,1.0F,100000),
      PARTNER("PARTNER",78,1083484,BaseAssetType.Stock,TA25,false,1.0F,100000),
      DELEK("DELEK",79,1084128,BaseAssetType.Stock,TA25,false,1.0F,100),
      DELEK_DR("DELEK_DR",80,475020,BaseAssetType.Stock,TA25,false,1.0F,1000),
      AZRIELI("AZRIELI",81,1119478,BaseAssetType.Stock,TA25,false,1.0F,100),
      GAZIT("GAZIT",82,126011,BaseAssetType.Stock,TA25,false,1.0F,1000),
      PAZ("PAZ",83,1100007,BaseAssetType.Stock,TA25,false,1.0F,100),
      STRAUSS("STRAUSS",84,746016,BaseAssetType.Stock,TA25,false,1.0F,1000),
      BAZAN("BAZAN",85,2590248,BaseAssetType.Stock,TA25,false,1.0F,100000),

      OSEM("OSEM",86,304014,BaseAssetType.Stock,TA25,false,1.0F,1000),
      HOT("HOT",87,510016,BaseAssetType.Stock,TA25,false,1.0F,100000),
      EZCHIP("EZCHIP",88,1082544,BaseAssetType.Stock,TA25,false,1.0F,100000),
      /**
       * GVAOT and the three rows after it have TA100 as their parent instead of TA25, so walking
       * up from them skips TA25 entirely.
       */
      GVAOT("GVAOT",171,506022,BaseAssetType.Stock,TA100,false,1.0F,100000),
      BONUS("BONUS",172,485011,BaseAssetType.Stock,TA100,false,1.0F,100000),
      LIVEPERSON("LIVEPERSON",173,1123017,BaseAssetType.Stock,TA100,false,1.0F,100000),
      HAREL_INV("HAREL_INV",174,585018,BaseAssetType.Stock,TA100,false,1.0F,100000),

      /**
       * ADS uses the seventeen-argument form at 1494. After the two prefixes it takes an
       * underlying stock id string, then currency, option exchange text, exercise type, three
       * strategies and an underlying exchange that becomes indexExchange. Java picks this overload
       * over the one at 1490 because the tenth argument is a String, not a Currency. The parent is
       * DAX.
       */
      ADS("ADS", 3201, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100,"ADS","ADSG=","DE000A1EWWW0", Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      /**
       * ALV passes 10 for the futures multiplier, while the other DAX stock rows pass 100.
       * getFuturesMoneyMultiplier() reflects this per row.
       */
      ALV("ALV", 3202, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 10 ,"ALV","ALV=","E:ALV", Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      BAS("BAS", 3203, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100,"BAS","BASG=","E:BAS", Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      BAYN("BAYN", 3204, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100,"BAYN", "BAYN=", "E:BAYN",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      BEI("BEI", 3205, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "BEI","BEIG=","E:BEI",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      BMW("BMW", 3206, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "BMW","BMWG=","DE0005190003",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      CBK("CBK", 3207, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "CBK","CBKG=","E:CBK",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      DAI("DAI", 3208, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "DAI","DAIG=","E:DAI",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      DBK("DBK", 3209, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100,"DBK","DBK=","E:DBK",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      /**
       * Java identifiers cannot start with a digit, so the constant is DU63 while hebName holds
       * "63DU". toString() and getName() differ for this row.
       */
      DU63("63DU", 3210, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100,"63DU","63DU=","E:63DU",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      LHA("LHA", 3211, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100,"LHA","LHA=","E:LHA",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      DPW("DPW", 3212, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100,"DPW","DPW=","E:DPW",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      DTE("DTE", 3213, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100,"DTE","DTE=","E:DTE",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      EOAN("EOAN", 3214, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "EOAN","EOAN=","E:EOAN",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      /**
       * SIE is numbered 3228 after EOAN's 3214. Numbers need not be contiguous, only unique and
       * below 10000.
       */
      SIE("SIE", 3228, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "SIE","SIE=","E:SIE",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      VOW3("VOW3", 3230, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "VOW3","VOW3=","E:VOW3",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      MAN("MAN", 3233, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "MAN","MAN=","E:MAN",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      HEN3("HEN3", 3234, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "HEN3","HEN3=","E:HEN3",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      RWE("RWE", 3235, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "RWE","RWE=","E:RWE",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      MUV2("MUV2", 3236, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "MUV2","MUV2=","E:MUV2",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
      MRK("MRK", 3237, BaseAssetType.Stock, DAX, Exchange.Eurex, 100.0F, 100, "MRK","MRK=","E:MRK",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
              
      /**
       * NSU and PAH3 have the same settings as the DAX stock rows but a null parent, so
       * getParentAsset() returns null for them.
       */
      NSU("NSU", 3231, BaseAssetType.Stock, null, Exchange.Eurex, 100.0F, 100, "NSU","NSU=","E:NSU",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),

      PAH3("PAH3", 3232, BaseAssetType.Stock, null, Exchange.Eurex, 100.0F, 100, "PAH3","PAH3=","E:PAH3",Currency.EUR,"GR",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.FrankfurtXetra),
              
      /**
       * SMI is declared above NESN and the other Swiss rows because they pass it as their parent.
       * Its indexExchange is Exchange.SIX.
       */
      SMI("SMI",35,BaseAssetType.Index,null,Exchange.Eurex,10.0F,10, "SC","SM",Currency.CHF,"",OptionExerciseType.European,
          ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.SMIStepStrategyFutures, ConstantStepStrategy.SMIStepStrategyFutures,Exchange.SIX,""),

      /**
       * NESN and the rows after it in this group use option exchange text "VX" and pass
       * Exchange.SIX as the underlying exchange, which the master constructor stores as
       * indexExchange.
       */
      NESN("NESN", 3501, BaseAssetType.Stock, SMI, Exchange.Eurex, 100.0F, 100, "NESN","NESN","E:NESN",Currency.CHF, "VX", OptionExerciseType.European ,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.SIX),
      CSGN("CSGN", 3502, BaseAssetType.Stock, SMI, Exchange.Eurex, 100.0F, 100, "CSGN","CSGN","E:CSGN",Currency.CHF, "VX", OptionExerciseType.European ,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.SIX),
      NOVN("NOVN", 3503, BaseAssetType.Stock, SMI, Exchange.Eurex, 100.0F, 100, "NOVN","NOVN","E:NOVN",Currency.CHF, "VX", OptionExerciseType.European ,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.SIX),
      ROG("ROG", 3504, BaseAssetType.Stock, SMI, Exchange.Eurex, 100.0F, 100, "ROG","ROG","E:ROG",Currency.CHF, "VX", OptionExerciseType.European ,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.SIX),
      UBSN("UBSN", 3505, BaseAssetType.Stock, SMI, Exchange.Eurex, 100.0F, 100, "UBSN","UBSN","E:UBSN",Currency.CHF, "VX", OptionExerciseType.European ,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.SIX),
      ABBN("ABBN", 3506, BaseAssetType.Stock, SMI, Exchange.Eurex, 100.0F, 100, "ABBN","ABBN","E:ABBN",Currency.CHF, "VX", OptionExerciseType.European ,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.SIX),
              
      /**
       * AEX passes 100.0 for options and 200 for futures, with indexExchange EuronextAmsterdam.
       * Because its exchange is Euronext, getOptionFractionDigitsByBaseAsset returns 2 for it.
       */
      AEX("AEX",36,BaseAssetType.Index,null,Exchange.Euronext,100.0F,200,"EO","EO",Currency.EUR,"",OptionExerciseType.European,
              RangeStepStrategy.AEXOptionsStepStrategy, ConstantStepStrategy.AEXStepStrategyFutures, ConstantStepStrategy.AEXStepStrategyFutures,Exchange.EuronextAmsterdam,""),
      
      /**
       * INGA's own exchange is Eurex while its parent AEX is on Euronext. The parent link does not
       * impose an exchange, so INGA falls through to Exchange.Eurex.optionPricesFractionDigits.
       */
      INGA("INGA", 3601, BaseAssetType.Stock, AEX, Exchange.Eurex, 100.0F, 100, "INGA", "INGA", "E:INGA", Currency.EUR,"NA",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.EuronextAmsterdam),      		
      BOKA("BOKA", 3602, BaseAssetType.Stock, AEX, Exchange.Eurex, 100.0F, 100, "BOKA", "BOKA", "E:BOKA", Currency.EUR,"NA",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.EuronextAmsterdam),      		
      PHIA("PHIA", 3603, BaseAssetType.Stock, AEX, Exchange.Eurex, 100.0F, 100, "PHIA", "PHIA", "E:PHIA", Currency.EUR,"NA",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.EuronextAmsterdam),     		
      RDSA("RDSA", 3604, BaseAssetType.Stock, AEX, Exchange.Eurex, 100.0F, 100, "RDSA", "RDSA", "E:RDSA", Currency.EUR,"NA",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.EuronextAmsterdam),     		
      UNA("UNA", 3605, BaseAssetType.Stock, AEX, Exchange.Eurex, 100.0F, 100, "UNA", "UNA", "E:UNA", Currency.EUR,"NA",OptionExerciseType.European,
              ConstantStepStrategy.EurexSOStepStrategyOptions, ConstantStepStrategy.EurexSOStepStrategyFutures,
              ConstantStepStrategy.EurexSOStepStrategyFutures,Exchange.EuronextAmsterdam),   
      
      /**
       * EURUSD is typed Future. Its option strategy is RangeStepStrategy.CMEFxOptionsStepStrategy,
       * and both futures and spreads use CMEFxStepStrategySpreads. The static block gives it a
       * ForexExtension of EUR/USD with size 125000, the same number as its futures multiplier, and
       * a MiniExtension listing EURUSD_EUROPE and EURUSD_EUREX.
       */
      EURUSD("EURUSD",1001,BaseAssetType.Future,null,Exchange.CME,125000.0F,125000,"EC","EC",Currency.USD,"",OptionExerciseType.European,
              RangeStepStrategy.CMEFxOptionsStepStrategy, ConstantStepStrategy.CMEFxStepStrategySpreads, ConstantStepStrategy.CMEFxStepStrategySpreads,null,""),
      /**
       * GBPUSD passes 62500 for both multipliers, and its ForexExtension size is also 62500. Its
       * mini variants use size 100000.
       */
      GBPUSD("GBPUSD",1002,BaseAssetType.Future,null,Exchange.CME,62500.0F,62500,"BP","BP",Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategyFutures,
        ConstantStepStrategy.CMEFxStepStrategyFutures,null,""),
      /**
       * CHFUSD is the main asset of USDCHF_EUROPE and USDCHF_EUREX. Their ForexExtensions list USD
       * before CHF, while CHFUSD's own lists CHF before USD.
       */
      CHFUSD("CHFUSD",1003,BaseAssetType.Future,null,Exchange.CME,125000.0F,125000,"SF","SF",Currency.USD,"",OptionExerciseType.European,
              RangeStepStrategy.CMEFxOptionsStepStrategy, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategySpreads,null,""),
      GBPCHF("GBPCHF",1004,BaseAssetType.Future,null,Exchange.CME,125000.0F,125000,"BF","BF",Currency.CHF,"",OptionExerciseType.European,
              ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategyFutures,null,""),
      EURGBP("EURGBP",1005,BaseAssetType.Future,null,Exchange.CME,125000.0F,125000,"","RP",Currency.GBP,"",OptionExerciseType.European,
              ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEEuropeFxStepStrategyFutures, ConstantStepStrategy.CMEFxEURGBPStepStrategySpreads,null,""),
      EURCHF("EURCHF",1006,BaseAssetType.Future,null,Exchange.CME,125000.0F,125000,"","",Currency.CHF,"",OptionExerciseType.European,
              ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategyFutures,null,""),
      /**
       * The literal 1.25E07F equals 12500000.0, so JPYUSD's options multiplier, futures multiplier
       * and ForexExtension size all describe the same 12500000.
       */
      JPYUSD("JPYUSD",1007,BaseAssetType.Future,null,Exchange.CME,1.25E07F,12500000,"JY","JY", Currency.USD,"",
          OptionExerciseType.European,ConstantStepStrategy.CMEFxStepStrategyOptions,
          ConstantStepStrategy.CMEFxJPYStepStrategyFutures,ConstantStepStrategy.CMEFxJPYStepStrategySpreads,null,""),
      /**
       * RUBUSD on CME gets no static-block link. RDXMICEX's IndexExtension uses RUBUSD_MICEX
       * instead.
       */
      RUBUSD("RUBUSD",1008,BaseAssetType.Future,null,Exchange.CME,125000.0F,125000,"","", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategyFutures,null,""),

      AUDUSD("AUDUSD",1080,BaseAssetType.Future,null,Exchange.CME,100000.0F,100000,"AD","AD", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategySpreads, null,""),
      NZDUSD("NZDUSD",1081,BaseAssetType.Future,null,Exchange.CME,100000.0F,100000,"","NV", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategySpreads, null,""),
      /**
       * CADUSD's ForexExtension is CAD/USD, while its mini USDCAD_EUROPE is built as USD/CAD, so
       * the two pair orders are inverted.
       */
      CADUSD("CADUSD",1082,BaseAssetType.Future,null,Exchange.CME,100000.0F,100000,"","CD", Currency.USD,"",OptionExerciseType.European,
             ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategySpreads,null,""),
      /**
       * The literal 1E06F equals 1000000.0, matching ILSUSD's futures multiplier and
       * ForexExtension size. Its spreads use the ILS-specific strategy, and USDILS_EUROPE is its
       * mini.
       */
      ILSUSD("ILSUSD",1083,BaseAssetType.Future,null,Exchange.CME,1E06F,1000000,"","", Currency.USD,"",OptionExerciseType.European,
             ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategySpreads, ConstantStepStrategy.CMEFxILSStepStrategySpreads,null,""),
      /**
       * INRUSD passes 5E06F (5000000.0) and 5000000. The static block sets its mainBaseAsset to
       * INRUSD_SGX, so this CME row points at the SGX row as main, and INRUSD_SGX's miniExtension
       * lists INRUSD.
       */
      INRUSD("INRUSD",1084,BaseAssetType.Future,null,Exchange.CME,5E06F,5000000,"","", Currency.USD,"",OptionExerciseType.European,
             ConstantStepStrategy.CME1EStrategyFutures, ConstantStepStrategy.CME1EStrategyFutures, ConstantStepStrategy.CME1EStrategyFutures,null,""),
      USDCNH("USDCNH",1085,BaseAssetType.Future,null,Exchange.CME,100000.0F,100000,"","",Currency.CNH,"",OptionExerciseType.European,
             ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategySpreads,null,""),
      MXNUSD("MXNUSD",1086, BaseAssetType.Future,null,Exchange.CME,500000.0F,500000,"","",Currency.USD,"",OptionExerciseType.European,
             ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEEuropeFxStepStrategySpreads, ConstantStepStrategy.CMEEuropeFxStepStrategySpreads,null,""),
      /**
       * The literal 1.25E08F equals 125000000.0, matching KRWUSD's futures multiplier and its
       * ForexExtension size.
       */
      KRWUSD("KRWUSD",1087, BaseAssetType.Future,null,Exchange.CME,1.25E08F,125000000,"","",Currency.USD,"",OptionExerciseType.European,
             ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategySpreads,null,""),
      BRLUSD("BRLUSD",1088, BaseAssetType.Future,null,Exchange.CME,100000.0F,100000,"","",Currency.USD,"",OptionExerciseType.European,
             ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategySpreads,null,""),
      SEKUSD("SEKUSD",1089, BaseAssetType.Future,null,Exchange.CME,2E06F,2000000,"","",Currency.USD,"",OptionExerciseType.European,
             ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEEuropeFxStepStrategySpreads, ConstantStepStrategy.CMEEuropeFxStepStrategySpreads,null,""),

      /**
       * BDI's mainBaseAsset is DXY. BDI's futures strategy is the MiniSP400MID one, and its
       * spreads use MiniSPStepStrategySpreads.
       */
      BDI("BDI", 1070,BaseAssetType.Future,null,Exchange.CME,100.0F,100,"","", Currency.USD,"",OptionExerciseType.European,
             ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, ConstantStepStrategy.MiniSPStepStrategySpreads,null,""),
      DXY("DXY", 1071, BaseAssetType.Future,null,Exchange.ICE,1000.0F,1000,"","", Currency.USD,"",OptionExerciseType.European,
             ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEURODOLLARStrategyFutures, ConstantStepStrategy.CMEEURODOLLARStrategyFutures,null,""),

      //*************************************** Europe Contracts ***************************************************//
      EURUSD_EUROPE("EURUSD_EUROPE",1024,BaseAssetType.Future,null,Exchange.CME_Europe,100000.0F,100000,"","FV", Currency.USD,"", OptionExerciseType.European ,
        ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEuropeFxStepStrategyFutures, ConstantStepStrategy.CMEEuropeFxStepStrategySpreads, null,""),
      /**
       * AUDUSD_EUROPE is on Exchange.CME_Europe with both multipliers at 100000. Its
       * ForexExtension receives the shared exchanges list, which holds Exchange.SocGen.
       */
      AUDUSD_EUROPE("AUDUSD_EUROPE", 1025, BaseAssetType.Future,null,Exchange.CME_Europe,100000.0F,100000,"","FA", Currency.USD,"", OptionExerciseType.European ,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEuropeFxStepStrategyFutures, ConstantStepStrategy.CMEEuropeFxStepStrategySpreads, null,""),
      GBPUSD_EUROPE("GBPUSD_EUROPE",1026,BaseAssetType.Future,null,Exchange.CME_Europe,100000.0F,100000,"","FX", Currency.USD,"", OptionExerciseType.European ,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEuropeFxStepStrategyFutures, ConstantStepStrategy.CMEEuropeFxStepStrategySpreads, null,""),
      /**
       * EURGBP_EUROPE is built with currency USD, while its ForexExtension pairs EUR with GBP. The
       * two values are set independently.
       */
      EURGBP_EUROPE("EURGBP_EUROPE",1027,BaseAssetType.Future,null,Exchange.CME_Europe,100000.0F,100000,"","FD", Currency.USD,"", OptionExerciseType.European ,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEuropeFxStepStrategyFutures, ConstantStepStrategy.CMEEuropeFxStepStrategySpreads, null,""),
      NZDUSD_EUROPE("NZDUSD_EUROPE",1028,BaseAssetType.Future,null,Exchange.CME_Europe,100000.0F,100000,"","F2", Currency.USD,"", OptionExerciseType.European ,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEEuropeFxStepStrategySpreads, null,""),
      /**
       * USDCAD_EUROPE's currency is CAD and its ForexExtension is USD/CAD. Its mainBaseAsset
       * CADUSD describes the pair the other way round, so code comparing the two must account for
       * the inversion.
       */
      USDCAD_EUROPE("USDCAD_EUROPE",1029,BaseAssetType.Future,null,Exchange.CME_Europe,100000.0F,100000,"","FB", Currency.CAD,"", OptionExerciseType.European ,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEEuropeFxStepStrategySpreads, null,""),
      /**
       * USDJPY_EUROPE is the only CME_Europe row using the JPY-specific Europe futures and spread
       * strategies.
       */
      USDJPY_EUROPE("USDJPY_EUROPE",1040,BaseAssetType.Future,null,Exchange.CME_Europe,100000.0F,100000,"","FZ", Currency.JPY,"", OptionExerciseType.European ,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEuropeJPYStepStrategyFutures, ConstantStepStrategy.CMEEuropeJPYStepStrategySpreads, null,""),
      USDCHF_EUROPE("USDCHF_EUROPE",1041,BaseAssetType.Future,null,Exchange.CME_Europe,100000.0F,100000,"","FC", Currency.CHF,"", OptionExerciseType.European ,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEuropeFxStepStrategyFutures, ConstantStepStrategy.CMEEuropeFxStepStrategySpreads, null,""),
      USDILS_EUROPE("USDILS_EUROPE",1042,BaseAssetType.Future,null,Exchange.CME_Europe,100000.0F,100000,"","", Currency.NIS,"", OptionExerciseType.European ,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategyFutures, null,""),
      /**
       * The constant is USDINR_EUROPE but its text is "INRUSD_EUROPE", so toString() and getName()
       * give different strings. Its ForexExtension is USD/INR with size 100000 and no exchanges
       * list.
       */
      USDINR_EUROPE("INRUSD_EUROPE",1043,BaseAssetType.Future,null,Exchange.CME_Europe,100000.0F,100000,"","", Currency.INR,"", OptionExerciseType.European ,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategyFutures, null,""),
      //*************************************** Europe Contracts ***************************************************//

      //*************************************** Micex Contracts ***************************************************//
      RUBUSD_MICEX("RUBUSD_MICEX",1009,BaseAssetType.Future,null,Exchange.MICEX,1000.0F,1000,"","", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategyFutures, null,""),
      //*************************************** Micex Contracts ***************************************************//

      //*************************************** Forex Contracts ***************************************************//
      BTCUSD("BTCUSD",1017,BaseAssetType.forex,null,Exchange.MTGOX,1.0F,1,"","",Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),

      //*************************************** Eurex currency Future ***************************************************//
      EURUSD_EUREX("EURUSD_EUREX",1018,BaseAssetType.Future,null,Exchange.Eurex,100000.0F,100000,"FEE","FEE", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.EurexFxStepStrategyOptions, ConstantStepStrategy.EurexFxStepStrategyFutures,
              ConstantStepStrategy.EurexFxStepStrategyFutures, null,""),
      /**
       * EURCHF_EUREX is numbered 1020 while the row declared after it, EURGBP_EUREX, is 1019.
       * Declaration order does not need to follow number order.
       */
      EURCHF_EUREX("EURCHF_EUREX",1020,BaseAssetType.Future,null,Exchange.Eurex,100000.0F,100000,"","", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.EurexFxStepStrategyOptions, ConstantStepStrategy.EurexFxStepStrategyFutures,
              ConstantStepStrategy.EurexFxStepStrategyFutures, null,""),
      EURGBP_EUREX("EURGBP_EUREX",1019,BaseAssetType.Future,null,Exchange.Eurex,100000.0F,100000,"","", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.EurexFxStepStrategyOptions, ConstantStepStrategy.EurexFxStepStrategyFutures,
              ConstantStepStrategy.EurexFxStepStrategyFutures, null,""),
      GBPUSD_EUREX("GBPUSD_EUREX",1021,BaseAssetType.Future,null,Exchange.Eurex,100000.0F,100000,"","", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.EurexFxStepStrategyOptions, ConstantStepStrategy.EurexFxStepStrategyFutures,
              ConstantStepStrategy.EurexFxStepStrategyFutures, null,""),
      /**
       * GBPCHF_EUREX's ForexExtension is built without the exchanges list, unlike EURCHF_EUREX and
       * the other Eurex FX rows given one.
       */
      GBPCHF_EUREX("GBPCHF_EUREX",1022,BaseAssetType.Future,null,Exchange.Eurex,100000.0F,100000,"FCC","FCC", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.EurexFxStepStrategyOptions, ConstantStepStrategy.EurexFxStepStrategyFutures,
              ConstantStepStrategy.EurexFxStepStrategyFutures, null,""),
      USDCHF_EUREX("USDCHF_EUREX",1023,BaseAssetType.Future,null,Exchange.Eurex,100000.0F,100000,"UFC","UFC", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.EurexFxStepStrategyOptions, ConstantStepStrategy.EurexFxStepStrategyFutures,
              ConstantStepStrategy.EurexFxStepStrategyFutures, null,""),

      /**
       * EURUSD_FXPair is typed forex with the ECA prefixes. It gets no ForexExtension and no main
       * or mini link in the static block.
       */
      EURUSD_FXPair("EURUSD_FXPair",1045,BaseAssetType.forex,null,Exchange.CME,125000.0F,125000,"ECA","ECA", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategySpreads,null,""),
      /**
       * The constant is USDJPY_FXPair but its text is "USDJP_FXPair". Use getName() to recover the
       * exact constant name.
       */
      USDJPY_FXPair("USDJP_FXPair",1046,BaseAssetType.forex,null,Exchange.CME,125000.0F,125000,"ECA","ECA", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.CMEFxStepStrategyOptions, ConstantStepStrategy.CMEFxStepStrategyFutures, ConstantStepStrategy.CMEFxStepStrategySpreads,null,""),

      //*************************************** Oil Contract *****************************************************//
      CRUDE_OIL_BRENT("CRUDE_OIL_BRENT",1090,BaseAssetType.Future,null,Exchange.CME,1000.0F,1000,"","BZA", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.CME1EStrategyFutures, ConstantStepStrategy.CME1EStrategyFutures, ConstantStepStrategy.CME1EStrategyFutures, null,""),
      /**
       * For WTI, this CME row is the main asset: its miniExtension lists CRUDE_OIL_WTI_ICE and
       * CRUDE_OIL_WTI_NFX. Brent is arranged the other way, with the ICE row as main.
       */
      CRUDE_OIL_WTI("CRUDE_OIL_WTI",1091,BaseAssetType.Future,null,Exchange.CME,1000.0F,1000,"","", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.CME1EStrategyFutures, ConstantStepStrategy.CME1EStrategyFutures, ConstantStepStrategy.CME1EStrategyFutures, null,""),
      /**
       * GASOIL_CME names GASOIL_ICE as main, and GASOIL_ICE's miniExtension lists GASOIL_CME and
       * GASOIL_NFX.
       */
      GASOIL_CME("GASOIL_CME",1097,BaseAssetType.Future,null,Exchange.CME,100.0F,100,"","", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.CMEGasOilStrategyFutures, ConstantStepStrategy.CMEGasOilStrategyFutures, ConstantStepStrategy.CMEGasOilStrategyFutures, null,""),

      /**
       * CRUDE_OIL_BRENT_ICE's miniExtension lists CRUDE_OIL_BRENT and CRUDE_OIL_BRENT_NFX, and
       * both of those name it as main.
       */
      CRUDE_OIL_BRENT_ICE("CRUDE_OIL_BRENT_ICE",1092,BaseAssetType.Future,null,Exchange.ICE,1000.0F,1000,"","CO", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategyFutures, null,""),
      CRUDE_OIL_WTI_ICE("CRUDE_OIL_WTI_ICE",1093,BaseAssetType.Future,null,Exchange.ICE,1000.0F,1000,"","", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategyFutures, null,""),
      /**
       * GASOIL_ICE uses LiffeStepStrategyEuriborPB in all three slots, while GASOIL_NFX uses it
       * only for futures and spreads.
       */
      GASOIL_ICE("GASOIL_ICE",1094,BaseAssetType.Future,null,Exchange.ICE,100.0F,100,"","", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.LiffeStepStrategyEuriborPB, ConstantStepStrategy.LiffeStepStrategyEuriborPB, ConstantStepStrategy.LiffeStepStrategyEuriborPB,null,""),

      CRUDE_OIL_BRENT_NFX("CRUDE_OIL_BRENT_NFX",1095,BaseAssetType.Future,null,Exchange.NFX,1000.0F,1000,"","YNW", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategyFutures, null,""),
      CRUDE_OIL_WTI_NFX("CRUDE_OIL_WTI_NFX",1096,BaseAssetType.Future,null,Exchange.NFX,1000.0F,1000,"","", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategyFutures, null,""),
      GASOIL_NFX("GASOIL_NFX",1098,BaseAssetType.Future,null,Exchange.NFX,100.0F,100,"","", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.LiffeStepStrategyEuriborPB, ConstantStepStrategy.LiffeStepStrategyEuriborPB, null,""),
      /*************************************** Russell Contract ***************************************************/
      RUSSELL_1000_GROWTH_ICE("RUSSELL_1000_GROWTH_ICE",1100,BaseAssetType.Future,null,Exchange.ICE,100.0F,100,"","RGA", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.RussellStepStrategyFutures, ConstantStepStrategy.RussellStepStrategySpreads, null,""),
      RUSSELL_1000_VALUE_ICE("RUSSELL_1000_VALUE_ICE",1101,BaseAssetType.Future,null,Exchange.ICE,100.0F,100,"","RVB", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.RussellStepStrategyFutures, ConstantStepStrategy.RussellStepStrategySpreads, null,""),
      /**
       * RUSSELL_1000_INDEX_ICE is the second argument of RUSSELL_1000_BTIC_INDEX_CME's
       * BTICExtension and the main asset of RUSSELL_1000_INDEX_CME.
       */
      RUSSELL_1000_INDEX_ICE("RUSSELL_1000_INDEX_ICE",1102,BaseAssetType.Future,null,Exchange.ICE,100.0F,100,"","RM", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.LiffeStepStrategyEuriborPB, ConstantStepStrategy.RussellStepStrategyFutures, ConstantStepStrategy.RussellStepStrategySpreads, null,""),

      RUSSELL_2000_GROWTH_ICE("RUSSELL_2000_GROWTH_ICE",1103,BaseAssetType.Future,null,Exchange.ICE,100.0F,100,"","", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.RussellStepStrategyFutures, ConstantStepStrategy.RussellStepStrategySpreads, null,""),
      RUSSELL_2000_VALUE_ICE("RUSSELL_2000_VALUE_ICE",1104,BaseAssetType.Future,null,Exchange.ICE,100.0F,100,"","", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.RussellStepStrategyFutures, ConstantStepStrategy.RussellStepStrategySpreads, null,""),
      RUSSELL_2000_INDEX_ICE("RUSSELL_2000_INDEX_ICE",1105,BaseAssetType.Future,null,Exchange.ICE,100.0F,100,"","", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.LiffeStepStrategyEuriborPB, ConstantStepStrategy.RussellStepStrategyFutures, ConstantStepStrategy.RussellStepStrategySpreads, null,""),

      /**
       * The static block sets each of the three Russell 1000 CME rows' main asset to the matching
       * ICE row and flips useForPnl to true on that link. It also adds these rows to
       * msciBaseAssets.
       */
      RUSSELL_1000_GROWTH_CME("RUSSELL_1000_GROWTH_CME",1106,BaseAssetType.Future,null,Exchange.CME,50.0F,50,"","RGY", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.RussellStepStrategyFutures, ConstantStepStrategy.RussellStepStrategySpreads, null,""),
      RUSSELL_1000_VALUE_CME("RUSSELL_1000_VALUE_CME",1107,BaseAssetType.Future,null,Exchange.CME,50.0F,50,"","RVY", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultLifeStepStrategyOptions, ConstantStepStrategy.RussellStepStrategyFutures, ConstantStepStrategy.RussellStepStrategySpreads, null,""),
      RUSSELL_1000_INDEX_CME("RUSSELL_1000_INDEX_CME",1108,BaseAssetType.Future,null,Exchange.CME,50.0F,50,"","RSY", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.LiffeStepStrategyEuriborPB, ConstantStepStrategy.RussellStepStrategyFutures, ConstantStepStrategy.RussellStepStrategySpreads, null,""),
      /**
       * RUSSELL_1000_BTIC_INDEX_CME's BTICExtension takes two different assets, the CME and ICE
       * index rows, whereas the mini BTIC rows pass the same asset twice. It is added to
       * ticBaseAssets, so isTIC is true for it.
       */
      RUSSELL_1000_BTIC_INDEX_CME("RUSSELL_1000_BTIC_INDEX_CME",1109, BaseAssetType.Future,null,Exchange.CME,50.0F,50,"","", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.LiffeStepStrategyEuriborPB, ConstantStepStrategy.RussellStepStrategySpreads, ConstantStepStrategy.RussellStepStrategySpreads, null,""),

      /**
       * FTSE100_CME names FTSE as main and is in msciBaseAssets. Its futures prefix comes from the
       * constructor; its options prefix argument is blank.
       */
      FTSE100_CME("FTSE100_CME" ,331,BaseAssetType.Index,null,Exchange.CME,10.0F,10,"","FFI", Currency.GBP,"",
          OptionExerciseType.European,ConstantStepStrategy.FTSEStepStrategyOptions,
          ConstantStepStrategy.FTSEStepStrategyFutures,ConstantStepStrategy.FTSEStepStrategyFutures,null,""),
      /**
       * FTSE100_USD_CME is in USD with multiplier 50 and uses CMEFTSEUSDFutures for both futures
       * and spreads. It also names FTSE as main.
       */
      FTSE100_USD_CME("FTSE100_USD_CME" ,332,BaseAssetType.Index,null,Exchange.CME,50.0F,50,"","", Currency.USD,"",
          OptionExerciseType.European,ConstantStepStrategy.FTSEStepStrategyOptions,
            ConstantStepStrategy.CMEFTSEUSDFutures,ConstantStepStrategy.CMEFTSEUSDFutures,null,""),
      /**
       * FTSE_CHINA50_CME takes the MiniDJ futures strategy for its spreads. Its main asset is
       * HSCEI.
       */
      FTSE_CHINA50_CME("FTSE_CHINA50_CME" ,333,BaseAssetType.Index,null,Exchange.CME,2.0F,2,"","FCY", Currency.USD,"",OptionExerciseType.European,
            ConstantStepStrategy.FTSEStepStrategyOptions, ConstantStepStrategy.CMEFTSEChina50Futures, ConstantStepStrategy.MiniDJStepStrategyFutures,null,""),

       /*************************************** S&P Sector Contracts *************************************************************/
      SP_CONSUMER_DISCRETIONARY("SP_CONSUMER_DISCRETIONARY",140,BaseAssetType.Index,null,Exchange.CME,100.0F,100,"","IXY", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, null,""),
      /**
       * SP_ENERGY and the other sector rows each name MININD100 as main and are all in
       * msciBaseAssets, so isMSCI is true for every one of them.
       */
      SP_ENERGY("SP_ENERGY",141,BaseAssetType.Index,null,Exchange.CME,100.0F,100,"","IXP", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, null,""),
      /**
       * SP_FINANCIAL is the one sector row with multiplier 250, and it uses
       * MiniSPStepStrategySpreads for both futures and spreads.
       */
      SP_FINANCIAL("SP_FINANCIAL",142,BaseAssetType.Index,null,Exchange.CME,250.0F,250,"","IXA", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MiniSPStepStrategySpreads, ConstantStepStrategy.MiniSPStepStrategySpreads, null,""),
      SP_HEALTH_CARE("SP_HEALTH_CARE",143,BaseAssetType.Index,null,Exchange.CME,100.0F,100,"","IXC", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, null,""),
      SP_INDUSTRIAL("SP_INDUSTRIAL",144,BaseAssetType.Index,null,Exchange.CME,100.0F,100,"","IXI", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, null,""),
      SP_MATERIALS("SP_MATERIALS",145,BaseAssetType.Index,null,Exchange.CME,100.0F,100,"","IXD", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, null,""),
      SP_CONSUMER_STAPLES("SP_CONSUMER_STAPLES",146,BaseAssetType.Index,null,Exchange.CME,100.0F,100,"","IXR", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, null,""),
      SP_TECHNOLOGY("SP_TECHNOLOGY",147,BaseAssetType.Index,null,Exchange.CME,100.0F,100,"","IXT", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, null,""),
      SP_UTILITIES("SP_UTILITIES",148,BaseAssetType.Index,null,Exchange.CME,100.0F,100,"","IXS", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, ConstantStepStrategy.MiniSP400MIDStepStrategyFutures, null,""),


      /**
       * NIKKEI255_OSAKA passes 1000.0 for options and 100 for futures. Its miniExtension is
       * NIKKEI255_SGX, its correlated list holds NIKKEI255_LARGE_OSAKA, and it is the main asset
       * of JPX400.
       */
      NIKKEI255_OSAKA("NIKKEI255_OSAKA", 50,BaseAssetType.Index,null,Exchange.OSAKA,1000.0F,100,"NK","NO", Currency.JPY,"",OptionExerciseType.European,
            RangeStepStrategy.OsakaStepStrategyOptions, ConstantStepStrategy.OsakaStepStrategyFutures, ConstantStepStrategy.OsakaStepStrategySpreads,null,""),
      /**
       * NIKKEI255_LARGE_OSAKA has futures multiplier 1000 and its own large futures strategy. Its
       * correlated list names NIKKEI255_OSAKA, so the two correlate in both directions.
       */
      NIKKEI255_LARGE_OSAKA("NIKKEI255_LARGE_OSAKA", 59,BaseAssetType.Index,null,Exchange.OSAKA,1000.0F,1000,"","", Currency.JPY,"",OptionExerciseType.European,
              RangeStepStrategy.OsakaStepStrategyOptions, ConstantStepStrategy.OsakaStepStrategyLargeFutures, ConstantStepStrategy.OsakaStepStrategySpreads,null,""),

      SPI200("SPI200",60,BaseAssetType.Index,null,Exchange.ASX,25.0F,25,"","", Currency.AUD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
      /**
       * A dollar sign is a legal Java identifier character, so NIKKEI255$_CME is a valid constant
       * name. It is the main asset of MSCI_PACIFIC_NTR_EUREX, MSCI_PACIFIC_GTR_EUREX and
       * MSCI_JAPAN.
       */
      NIKKEI255$_CME("NIKKEI255$_CME" , 61,BaseAssetType.Index,null,Exchange.CME,5.0F,5,"","NX", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.NIKKEI255$StepStrategyFutures, ConstantStepStrategy.NIKKEI255$StepStrategyFutures, null,""),
      /**
       * NIKKEI255YEN_CME is in JPY with multiplier 500 but reuses the $-named futures strategy for
       * both futures and spreads.
       */
      NIKKEI255YEN_CME("NIKKEI255YEN_CME" , 65,BaseAssetType.Index,null,Exchange.CME, 500.0F, 500,"","", Currency.JPY,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.NIKKEI255$StepStrategyFutures, ConstantStepStrategy.NIKKEI255$StepStrategyFutures, null,""),

      JPX400("JPX400",62,BaseAssetType.Index,null,Exchange.OSAKA,1000.0F,100,"","", Currency.JPY,"",OptionExerciseType.European,
          RangeStepStrategy.OsakaStepStrategyOptions, ConstantStepStrategy.OsakaStepStrategyFutures, ConstantStepStrategy.OsakaStepStrategySpreads, null,""),
      /**
       * TOPIXMINI and TOPIX list each other as correlated. TOPIXMINI also names TOPIX as main and
       * is in msciBaseAssets.
       */
      TOPIXMINI("TOPIXMINI" ,63,BaseAssetType.Index,null,Exchange.OSAKA,1000.0F,1000,"","MP", Currency.JPY,"",OptionExerciseType.European,
          RangeStepStrategy.OsakaStepStrategyOptions, ConstantStepStrategy.OsakaTopixMiniStepStrategyFutures,ConstantStepStrategy.OsakaTopixMiniStepStrategyFutures, null,""),
      /**
       * TOPIX passes 1000.0 for options and 10000 for futures, ten times TOPIXMINI's futures
       * value.
       */
      TOPIX("TOPIX",64,BaseAssetType.Index,null,Exchange.OSAKA,1000.0F,10000,"","TP", Currency.JPY,"",OptionExerciseType.European,
          RangeStepStrategy.OsakaStepStrategyOptions, ConstantStepStrategy.OsakaTopixStepStrategyFutures, ConstantStepStrategy.OsakaTopixStepStrategyFutures, null,""),
      /**
       * HSCEI on Exchange.HKEX reuses the Osaka strategies and is the main asset of
       * FTSE_CHINA50_CME.
       */
      HSCEI("HSCEI",66,BaseAssetType.Index,null,Exchange.HKEX,50.0F,50,"","", Currency.HKD,"",OptionExerciseType.European,
          RangeStepStrategy.OsakaStepStrategyOptions, ConstantStepStrategy.OsakaStepStrategySpreads, ConstantStepStrategy.OsakaStepStrategySpreads, null,""),
      HSCEI_MINI("HSCEI_MINI",67,BaseAssetType.Index,null,Exchange.HKEX,10.0F,10,"","", Currency.HKD,"",OptionExerciseType.European,
          RangeStepStrategy.OsakaStepStrategyOptions, ConstantStepStrategy.OsakaStepStrategySpreads, ConstantStepStrategy.OsakaStepStrategySpreads, null,""),

      /**
       * SPY uses the form at 1494 with American exercise, Exchange.NYSE as exchange and
       * Exchange.NASDAQ as underlying exchange, so getIndexExchange() returns NASDAQ. It has no
       * parent and is itself the parent of XLF.
       */
      SPY("SPY",201,BaseAssetType.Stock,null,Exchange.NYSE,100.0F,100,"SPY","","SPY",Currency.USD,"",OptionExerciseType.American,
          ConstantStepStrategy.SPYStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      /**
       * XLF has parent SPY and is the parent of C, GS and BAC, so those rows reach SPY in two
       * steps of getParentAsset().
       */
      XLF("XLF",225,BaseAssetType.Stock,SPY,Exchange.NYSE,100.0F,100,"XLF","XLF","XLF",Currency.USD,"US",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      /**
       * This row passes XLF as its parent, which gives the chain C, XLF, SPY and then null.
       */
      C("C",200,BaseAssetType.Stock,XLF,Exchange.NYSE,100.0F,100,"C","","C",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      /**
       * QQQ is on Exchange.NASDAQ with no parent; AAPL, AMZN, BIDU, CHKP, GOOG and WYNN name it as
       * theirs.
       */
      QQQ("QQQ",203,BaseAssetType.Stock,null,Exchange.NASDAQ,100.0F,100,"QQQ","","QQQ",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      AAPL("AAPL",204,BaseAssetType.Stock,QQQ,Exchange.NASDAQ,100.0F,100,"AAPL","","AAPL",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      AMZN("AMZN",205,BaseAssetType.Stock,QQQ,Exchange.NASDAQ,100.0F,100,"AMZN","","AMZN",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      BIDU("BIDU",206,BaseAssetType.Stock,QQQ,Exchange.NASDAQ,100.0F,100,"BIDU","","BIDU",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      /**
       * CHKP uses RangeStepStrategy.RegularUSOptionsStepStrategy for options, where most of its
       * QQQ siblings use the penny strategy.
       */
      CHKP("CHKP",207,BaseAssetType.Stock,QQQ,Exchange.NASDAQ,100.0F,100,"CHKP","","CHKP",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.RegularUSOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      CRM("CRM",208,BaseAssetType.Stock,null,Exchange.NYSE,100.0F,100,"CRM","","CRM",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      GOOG("GOOG",209,BaseAssetType.Stock,QQQ,Exchange.NASDAQ,100.0F,100,"GOOG","","GOOG",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.RegularUSOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      GS("GS",210,BaseAssetType.Stock,XLF,Exchange.NYSE,100.0F,100,"GS","","GS",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      IDCC("IDCC",211,BaseAssetType.Stock,null,Exchange.NASDAQ,100.0F,100,"IDCC","","IDCC",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.RegularUSOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      LVS("LVS",212,BaseAssetType.Stock,null,Exchange.NYSE,100.0F,100,"LVS","","LVS",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      POT("POT",213,BaseAssetType.Stock,null,Exchange.NYSE,100.0F,100,"POT","","POT",Currency.USD,"US",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      VHC("VHC",214,BaseAssetType.Stock,null,Exchange.AMEX,100.0F,100,"VHC","","VHC",Currency.USD,"US",OptionExerciseType.American,
          RangeStepStrategy.RegularUSOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      VXX("VXX",215,BaseAssetType.Stock,null,Exchange.NYSE,100.0F,100,"VXX","","VXX",Currency.USD,"US",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      WLT("WLT",216,BaseAssetType.Stock,null,Exchange.NYSE,100.0F,100,"WLT","","WLT",Currency.USD,"US",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      BAC("BAC",217,BaseAssetType.Stock,XLF,Exchange.NYSE,100.0F,100,"BAC","","BAC",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      WYNN("WYNN",218,BaseAssetType.Stock,QQQ,Exchange.NASDAQ,100.0F,100,"WYNN","","WYNN",Currency.USD,"",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      PRGO("PRGO",219,BaseAssetType.Stock,null,Exchange.NASDAQ,100.0F,100,"PRGO","","PRGO",Currency.USD,"US",OptionExerciseType.American,
          RangeStepStrategy.RegularUSOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      /**
       * The constant TEVAUS has the text "TEVA", the same text as the TA stock constant TEVA.
       * toString() cannot tell them apart; getName() returns "TEVAUS" and "TEVA" respectively.
       */
      TEVAUS("TEVA",220,BaseAssetType.Stock,null,Exchange.NASDAQ,100.0F,100,"TEVA","","TEVA",Currency.USD,"US",OptionExerciseType.American,
          RangeStepStrategy.PennyOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      CEL("CEL",221,BaseAssetType.Stock,null,Exchange.NASDAQ,100.0F,100,"CEL","","CEL",Currency.USD,"US",OptionExerciseType.American,
          RangeStepStrategy.RegularUSOptionsStepStrategy, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures,Exchange.NASDAQ),
      /**
       * The constant is TSX60 but its text is "TSX"; getName() and toString() differ.
       */
      TSX60("TSX" ,300,BaseAssetType.Index,null,Exchange.TMX,200.0F,200,"EO","EO", Currency.CAD,"",OptionExerciseType.European,
                 ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.TSXStepStrategyFutures, ConstantStepStrategy.TSXStepStrategySpreads, null,""),
      /**
       * BAX uses Combined strategies for futures and spreads. It is the only member of
       * stirOptionsBaseAssets, so isSTIR is true only for BAX. CGF's correlated list points at it.
       */
      BAX("BAX",301,BaseAssetType.Index,null,Exchange.TMX,2500.0F,2500,"BA","BA", Currency.CAD,"",OptionExerciseType.European,
                 RangeStepStrategy.BAXOptionsStepStrategy, CombinedStepStrategy.BAX_FUTURE_STRATEGY,CombinedStepStrategy.BAX_MLEG_STRATEGY, null,""),
      /**
       * CGZ uses the half-tick strategy, where CGF and CGB use the full tick. Since it is a
       * non-stock on Exchange.TMX, getOptionFractionDigitsByBaseAsset returns 3 for it.
       */
      CGZ("CGZ",302,BaseAssetType.Index,null,Exchange.TMX,1.0F,2000,"EO","EO", Currency.CAD,"",OptionExerciseType.European,
                 ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MXHalfTickStepStrategy, ConstantStepStrategy.MXHalfTickStepStrategy, null,""),
      /**
       * CGF's correlated list holds BAX. BAX gets no list of its own, so this correlation is
       * one-way.
       */
      CGF("CGF",303,BaseAssetType.Index,null,Exchange.TMX,1.0F,1000,"EO","EO", Currency.CAD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MXTickStepStrategy, ConstantStepStrategy.MXTickStepStrategy, null,""),
      CGB("CGB",304,BaseAssetType.Index,null,Exchange.TMX,1.0F,1000, "EO","EO", Currency.CAD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MXTickStepStrategy, ConstantStepStrategy.MXTickStepStrategy, null,""),
      EMW("EMW",305,BaseAssetType.Index,null,Exchange.TMX,1.0F,1000,"EO","EO", Currency.CAD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MXTickStepStrategy, ConstantStepStrategy.MXTickStepStrategy, null,""),
      EMF("EMF",806,BaseAssetType.Index,null,Exchange.TMX,1.0F,1000,"EO","EO", Currency.CAD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MXTickStepStrategy, ConstantStepStrategy.MXTickStepStrategy, null,""),
      LGB("LGB",807,BaseAssetType.Index,null,Exchange.TMX,1.0F,1000,"EO","EO", Currency.CAD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MXTickStepStrategy, ConstantStepStrategy.MXTickStepStrategy, null,""),
      OIS("OIS",808,BaseAssetType.Index,null,Exchange.TMX,1.0F,1000,"EO","EO", Currency.CAD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MXTickStepStrategy, ConstantStepStrategy.MXTickStepStrategy, null,""),
      ONX("ONX",809,BaseAssetType.Index,null,Exchange.TMX,1.0F,1000, "EO","EO", Currency.CAD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MXTickStepStrategy, ConstantStepStrategy.MXTickStepStrategy, null,""),
      ZZZ("ZZZ",817,BaseAssetType.Index,null,Exchange.TMX,1.0F,1000, "EO","EO", Currency.CAD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MXTickStepStrategy, ConstantStepStrategy.MXTickStepStrategy, null,""),

      /**
       * RDX is a Eurex index with Exchange.LSE as index exchange. Its oppositeIndexExtension names
       * RDXMICEX, it is the main asset of MSCI_RUSSIA_EUREX and the parent of the stock rows
       * below, and it gets 2 option price digits.
       */
      RDX("RDX" ,400,BaseAssetType.Index,null,Exchange.Eurex,10.0F,10,"","", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.RDXStepStrategyFutures,ConstantStepStrategy.RDXStepStrategyFutures, Exchange.LSE,""),
      /**
       * RIOB is named alone in RIOBMICEX's IndexExtension; no currency asset is passed alongside
       * it.
       */
      RIOB("RIOB" ,401,BaseAssetType.Index,null,Exchange.Eurex,1.0F,1,"NR","DRI", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures,ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE,""),
      /**
       * RDXMICEX is in RUB on Exchange.MICEX. Its IndexExtension pairs RDX with RUBUSD_MICEX, and
       * RDX's oppositeIndexExtension points back here.
       */
      RDXMICEX("RDXMICEX" ,402,BaseAssetType.Index,null,Exchange.MICEX,10.0F,10,"","",Currency.RUB,"",OptionExerciseType.European,
              ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.MICEX,""),
      RIOBMICEX("RIOBMICEX" ,403,BaseAssetType.Index,null,Exchange.MICEX,1.0F,1,"","",Currency.RUB,"",OptionExerciseType.European,
              ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.MICEX,""),
      /**
       * The RTS row sets its exchange to Exchange.RTS and its indexExchange to Exchange.MICEX, so
       * the two getters return different exchanges.
       */
      RTS("RTS" ,404,BaseAssetType.Index,null,Exchange.RTS,1.0F,1,"","",Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.MICEX,""),
      /**
       * RDXEUR is the only row given both a CurrencyExtension (EURUSD) and a
       * DividendCurrencyExtension (USD, false) in the static block.
       */
      RDXEUR("RDXEUR" ,405,BaseAssetType.Index,null,Exchange.Eurex,10.0F,10,"","",Currency.EUR,"",OptionExerciseType.European,
              ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.RDXStepStrategyFutures,ConstantStepStrategy.RDXStepStrategyFutures, Exchange.LSE,""),

      /**
       * GAZPROM uses the form at 1494. Its underlying stock id is a ticker string and the
       * underlying exchange is Exchange.LSE. With exchange Eurex and a place in the explicit list,
       * it gets 2 option price digits.
       */
      GAZPROM("GAZPROM" , 410, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"GAZ","","OGZD LI Equity",Currency.USD, "GR",
          OptionExerciseType.European,ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures,
          ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      LUKOIL("LUKOIL", 411, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"LUK","","LKOD LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      SBER("SBER" ,412, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"SBN","","SBER LI Equity", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      /**
       * ROSN has the same settings as the other RDX stock rows but is not in the Eurex list in
       * getOptionFractionDigitsByBaseAsset, so it falls through to
       * Exchange.Eurex.optionPricesFractionDigits.
       */
      ROSN("ROSN" , 413, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","ROSN LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      VTBR("VTBR" , 414, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","VTBR LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      TATNEFT("TATNEFT" ,415, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","ATAD LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      MNOD("MNOD" ,416, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","MNOD LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      NVTK("NVTK" ,417, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","NVTK LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      URKA("URKA" ,418, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","URKA LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      MGNT("MGNT" ,419, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","MGNT LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      SGGD("SGGD" ,420, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","SGGD LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      HYDR("HYDR" ,421, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","HYDR LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      SVST("SVST" ,422, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","SVST LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      NLMK("NLMK" ,423, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","NLMK LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      FIVE("FIVE" ,424, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","FIVE LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),
      SSA("SSA" ,425, BaseAssetType.Stock,RDX,Exchange.Eurex,1.0F,1,"","","SSA LI Equity", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.LSE),

      BOVESPA("BOVESPA",37,BaseAssetType.Index,null,Exchange.CME,1.0F,1,"","", Currency.BRL,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
      /**
       * IBEX35 is on Exchange.MEFF with Exchange.BME as index exchange. Its miniExtension is
       * IBEX35MINI, it is the parent of SAN, BBVA, TEF and CABK, and every dividend extension in
       * the static block refers to it.
       */
      IBEX35("IBEX35",38,BaseAssetType.Index,null,Exchange.MEFF,1.0F,10, "ID","IB",Currency.EUR,"",OptionExerciseType.European,
          ConstantStepStrategy.IBEXStepStrategyOptions, ConstantStepStrategy.IBEXStepStrategyFutures, ConstantStepStrategy.IBEXStepStrategySpreads,Exchange.BME, ""),
      /**
       * IBEX35MINI passes 1 for futures against IBEX35's 10 and uses the mini futures strategy.
       * The static block links it back to IBEX35 as main.
       */
      IBEX35MINI("IBEX35MINI",39,BaseAssetType.Index,null,Exchange.MEFF,1.0F,1, "ID","ID",Currency.EUR,"",OptionExerciseType.European,
          ConstantStepStrategy.IBEXStepStrategyOptions, ConstantStepStrategy.IBEXStepStrategyFuturesMini, ConstantStepStrategy.IBEXStepStrategySpreads,null,""),
      /**
       * IBEX35DIV's DividendExtension is built with IBEX35 and a null second argument, while the
       * single-stock dividend rows pass a key string.
       */
      IBEX35DIV("IBEX35DIV",381,BaseAssetType.Index,null,Exchange.MEFF,1.0F,1,"","", Currency.EUR,"",OptionExerciseType.European,
          ConstantStepStrategy.IBEXStepStrategyOptions, ConstantStepStrategy.IBEXStepStrategyFutures, ConstantStepStrategy.IBEXStepStrategySpreads, null,""),
      /**
       * SAN's exchange is Exchange.BME, not MEFF, so the MEFF stock branch in
       * getOptionFractionDigitsByBaseAsset does not match it. It ends at
       * Exchange.BME.optionPricesFractionDigits. Exercise is American.
       */
      SAN("SAN" , 382, BaseAssetType.Stock,IBEX35,Exchange.BME,100.0F,100,"","","ES0113900J37", Currency.EUR,"",OptionExerciseType.American,
          ConstantStepStrategy.IBEXStepStrategyStockOptions, ConstantStepStrategy.IBEXStepStrategyFutures,
          ConstantStepStrategy.IBEXStepStrategyFutures, Exchange.BME),
      BBVA("BBVA" , 383, BaseAssetType.Stock,IBEX35,Exchange.BME,100.0F,100,"","","ES0113211835", Currency.EUR,"",OptionExerciseType.American,
          ConstantStepStrategy.IBEXStepStrategyStockOptions, ConstantStepStrategy.IBEXStepStrategyFutures,
          ConstantStepStrategy.IBEXStepStrategyFutures, Exchange.BME),
      TEF("TEF" , 384, BaseAssetType.Stock,IBEX35,Exchange.BME,100.0F,100,"","","ES0178430E18", Currency.EUR,"",OptionExerciseType.American,
          ConstantStepStrategy.IBEXStepStrategyStockOptions, ConstantStepStrategy.IBEXStepStrategyFutures,
          ConstantStepStrategy.IBEXStepStrategyFutures, Exchange.BME),
      CABK("CABK" , 385, BaseAssetType.Stock,IBEX35,Exchange.BME,100.0F,100,"","","ES0140609019", Currency.EUR,"",OptionExerciseType.American,
          ConstantStepStrategy.IBEXStepStrategyStockOptions, ConstantStepStrategy.IBEXStepStrategyFutures,
          ConstantStepStrategy.IBEXStepStrategyFutures, Exchange.BME),

      /**
       * SANDIV is a Eurex index whose DividendExtension ties it to IBEX35 with a per-stock key.
       * Its futures slot uses IBEXStepStrategyStockDiv and its spread slot uses
       * IBEXStepStrategyFutures.
       */
      SANDIV("SANDIV",3821,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"","", Currency.EUR,"",OptionExerciseType.European,
          ConstantStepStrategy.IBEXStepStrategyStockOptions, ConstantStepStrategy.IBEXStepStrategyStockDiv, ConstantStepStrategy.IBEXStepStrategyFutures, Exchange.BME,""),	
      BBVADIV("BBVADIV",3831,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"","", Currency.EUR,"",OptionExerciseType.European,
              ConstantStepStrategy.IBEXStepStrategyStockOptions, ConstantStepStrategy.IBEXStepStrategyStockDiv, ConstantStepStrategy.IBEXStepStrategyFutures, Exchange.BME,""),	
      TEFDIV("TEFDIV",3841,BaseAssetType.Index,null,Exchange.Eurex,1000.0F,1000,"","", Currency.EUR,"",OptionExerciseType.European,
                      ConstantStepStrategy.IBEXStepStrategyStockOptions, ConstantStepStrategy.IBEXStepStrategyStockDiv, ConstantStepStrategy.IBEXStepStrategyFutures, Exchange.BME,""),	
                      
      /**
       * FTSEMIB passes 2.5 for options and 5 for futures on Exchange.Italy. Its miniExtension is
       * FTSEMIBMINI.
       */
      FTSEMIB("FTSEMIB",51,BaseAssetType.Index,null,Exchange.Italy,2.5F,5, "ID","ST", Currency.EUR,"",OptionExerciseType.European,
          RangeStepStrategy.ItalyStepStrategyOptions, ConstantStepStrategy.ItalyStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures ,null,""),
      FTSEMIBMINI("FTSEMIBMINI",5101,BaseAssetType.Index,null,Exchange.Italy,1.0F,1, "ID","ID", Currency.EUR,"",OptionExerciseType.European,
              RangeStepStrategy.ItalyStepStrategyOptions, ConstantStepStrategy.ItalyStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures ,null,""),

      UX("UX",500,BaseAssetType.Index,null,Exchange.Ukraine,1.0F,1,"","", Currency.UAH,"",OptionExerciseType.European,
          ConstantStepStrategy.UXStepStrategyOptionsAndFutures, ConstantStepStrategy.UXStepStrategyOptionsAndFutures, ConstantStepStrategy.UXStepStrategyOptionsAndFutures, null,""),

      CL("CL",1010,BaseAssetType.Index,null,Exchange.CME,1000.0F,1000,"CL","CL", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategySpreads, null,""),
      /**
       * EURODOLLAR passes 25.0 for options and 2500 for futures, with Combined strategies for
       * futures and spreads. It is the main asset of F1U, T1U, B1U, USO, USP, USW, BU2, BU3 and
       * BU5.
       */
      EURODOLLAR("EURODOLLAR",1011,BaseAssetType.Index,null,Exchange.CME,25.0F,2500,"","ED",Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, CombinedStepStrategy.EURODOLLAR_FUTURE_STRATEGY, CombinedStepStrategy.EURODOLLAR_MLEG_STRATEGY, null,""),
      /**
       * BU2, BU3 and BU5 are recognised by isBU through identity comparison. Each uses the
       * CMEEURODOLLAR futures strategy and the EURODOLLAR multi-leg spread strategy, and names
       * EURODOLLAR as main.
       */
      BU2("BU2",90,BaseAssetType.Index,null,Exchange.CME,25.0F,2500,"","", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEURODOLLARStrategyFutures, CombinedStepStrategy.EURODOLLAR_MLEG_STRATEGY,null,""),
      BU3("BU3",91,BaseAssetType.Index,null,Exchange.CME,25.0F,2500,"","", Currency.USD,"",OptionExerciseType.European,
                      ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEURODOLLARStrategyFutures, CombinedStepStrategy.EURODOLLAR_MLEG_STRATEGY,null,""),
      BU5("BU5",92,BaseAssetType.Index,null,Exchange.CME,25.0F,2500,"","", Currency.USD,"",OptionExerciseType.European,
                              ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEURODOLLARStrategyFutures, CombinedStepStrategy.EURODOLLAR_MLEG_STRATEGY,null,""),
      /**
       * T1U passes 1000.0 for options and 1 for futures. It is a swap note with main EURODOLLAR
       * and no additionRefAsset.
       */
      T1U("T1U",1012,BaseAssetType.Index,null,Exchange.CME,1000.0F,1,"T1U","T1U", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMET1UStrategyFutures, ConstantStepStrategy.CMET1UStrategyFutures, null,""),
      /**
       * N1U uses the 1/32 half-tick jump strategy for futures and the quarter-tick one for
       * spreads. Its main link names ZN both as main asset and as additionRefAsset.
       */
      N1U("N1U",1013,BaseAssetType.Index,null,Exchange.CME,1000.0F,1,"","CNP", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, JumpStepStrategy.CMEBase32HalfTickStepStrategy,
          JumpStepStrategy.CMEBase32QuarterTickStepStrategy, null,""),
      /**
       * F1U's main is EURODOLLAR with additionRefAsset ZF, so its two references point at
       * different assets, unlike N1U's.
       */
      F1U("F1U",1014,BaseAssetType.Index,null,Exchange.CME,1000.0F,1,"","CFP", Currency.USD,"",OptionExerciseType.European,
		  ConstantStepStrategy.DefaultStepStrategyOptions, JumpStepStrategy.CMEBase32HalfTickStepStrategy,
		  JumpStepStrategy.CMEBase32QuarterTickStepStrategy, null,""),
      /**
       * B1U uses the half-tick jump strategy for both futures and spreads. It is a swap note with
       * main EURODOLLAR.
       */
      B1U("B1U",1015,BaseAssetType.Index,null,Exchange.CME,1000.0F,1,"B1U","B1U", Currency.USD,"",OptionExerciseType.European,
		  ConstantStepStrategy.DefaultStepStrategyOptions, JumpStepStrategy.CMEBase32HalfTickStepStrategy,
		  JumpStepStrategy.CMEBase32HalfTickStepStrategy, null,""),
      /**
       * EURODOLLAR_LIFFEUS has the same multipliers as EURODOLLAR but no static-block links, so
       * getMainBaseAsset() returns null for it.
       */
      EURODOLLAR_LIFFEUS("EURODOLLAR_LIFFEUS",1016,BaseAssetType.Index,null,Exchange.LIFFEUS,25.0F,2500,"GE","GE", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEURODOLLARStrategyFutures, ConstantStepStrategy.CMEEURODOLLARStrategyFutures, null,""),
      /**
       * T1E, F1E and N1E are EUR swap notes whose main asset is EURIBOR; T1E uses the
       * CMEEURODOLLAR futures strategy, while F1E and N1E use CME1E.
       */
      T1E("T1E",130,BaseAssetType.Index,null,Exchange.CME,1000.0F,1000,"T1E","T1E",Currency.EUR,"", OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CMEEURODOLLARStrategyFutures, ConstantStepStrategy.CMEEURODOLLARStrategyFutures, null,""),
      F1E("F1E",131,BaseAssetType.Index,null,Exchange.CME,1000.0F,1000,"F1E","F1E",Currency.EUR,"", OptionExerciseType.European,
              ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CME1EStrategyFutures, ConstantStepStrategy.CME1EStrategyFutures, null,""),
      N1E("N1E",132,BaseAssetType.Index,null,Exchange.CME,1000.0F,1000,"N1E","N1E",Currency.EUR,"", OptionExerciseType.European,
                      ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.CME1EStrategyFutures, ConstantStepStrategy.CME1EStrategyFutures, null,""),

      /**
       * USO is on Exchange.Euronext in USD, with EURODOLLAR as main. USP and USW follow the same
       * pattern with the DefaultLife strategies.
       */
      USO("USO",1030,BaseAssetType.Index,null,Exchange.Euronext,1000.0F,1000,"USO","USO", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.EuriborStepStrategyFutures, ConstantStepStrategy.EuriborStepStrategyFutures , null,""),
      USP("USP",1031,BaseAssetType.Index,null,Exchange.Euronext,1000.0F,1000,"USP","USP", Currency.USD,"",OptionExerciseType.European,
                 ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategyFutures , null,""),
      USW("USW",1032,BaseAssetType.Index,null,Exchange.Euronext,1000.0F,1000,"USW","USW", Currency.USD,"",OptionExerciseType.European,
                 ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategyFutures , null,""),
      /**
       * GBW is on ICE in GBP with main STERLING and additionRefAsset GILTG. GBO and GBP below
       * share the main link but have no reference asset.
       */
      GBW("GBW",1034,BaseAssetType.Index,null,Exchange.ICE,1000.0F,1000,"GBW","GBW", Currency.GBP,"",OptionExerciseType.European,
                 ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.EuriborStepStrategyFutures, ConstantStepStrategy.EuriborStepStrategyFutures , null,""),
      GBO("GBO",1035,BaseAssetType.Index,null,Exchange.ICE,1000.0F,1000,"GBO","GBO", Currency.GBP,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategyFutures , null,""),
      GBP("GBP",1036,BaseAssetType.Index,null,Exchange.ICE,1000.0F,1000,"GBP","GBP", Currency.GBP,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultLifeStepStrategyFutures, ConstantStepStrategy.DefaultLifeStepStrategyFutures , null,""),
      TOP40("TOP40",444, BaseAssetType.Index,null,Exchange.Safex,10.0F,10,"","" ,Currency.ZAR,"", OptionExerciseType.European,
              ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures , null,""),
      WIG20("WIG20", 445 ,BaseAssetType.Index,null,Exchange.WarsawSE,10.0F,10,"","",Currency.PLN,"", OptionExerciseType.European,
                 ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures , null,""),
      /**
       * OBX uses Exchange.OsloDeriv for trading and Exchange.OsloStocks as index exchange.
       */
      OBX    ("OBX",446, BaseAssetType.Index,null,Exchange.OsloDeriv,100.0F,100,"OBX","OI",Currency.NOK,"", OptionExerciseType.European,
                             ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.OsloStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures , Exchange.OsloStocks,""),
      /**
       * ATX and ATXF are on Eurex with Exchange.Vienna as index exchange and the Default
       * strategies throughout.
       */
      ATX    ("ATX",460, BaseAssetType.Index,null,Exchange.Eurex,10.0F,10,"ATX","",Currency.EUR,"", OptionExerciseType.European,
                                  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.Vienna,""),
       ATXF   ("ATXF",4601, BaseAssetType.Index,null,Exchange.Eurex,10.0F,10,"ATXF","",Currency.EUR,"", OptionExerciseType.European,
        		          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures , Exchange.Vienna,""),
      /**
       * ASXIR passes 50.0 for options and 2400 for futures, using the SFE combined
       * futures-and-spreads strategy in both slots.
       */
      ASXIR  ("ASXIR" , 447, BaseAssetType.Index,null,Exchange.ASX, 50.0F, 2400,"","", Currency.AUD,"",OptionExerciseType.European,
                             ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.SFEDefaultStepStrategyFuturesSpreads, ConstantStepStrategy.SFEDefaultStepStrategyFuturesSpreads , null,""),
      ASXYT  ("ASXYT" , 453, BaseAssetType.Index,null,Exchange.ASX, 50.0F, 2800,"","", Currency.AUD,"",OptionExerciseType.European,
                             ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.SFEDefaultStepStrategyFuturesSpreads, ConstantStepStrategy.SFEDefaultStepStrategyFuturesSpreads , null,""),
      /**
       * ASXXT differs from ASXIR and ASXYT only in its futures multiplier of 8000 and the
       * XT-specific SFE strategy.
       */
      ASXXT  ("ASXXT" , 454, BaseAssetType.Index,null,Exchange.ASX, 50.0F, 8000,"","", Currency.AUD,"",OptionExerciseType.European,
                             ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.SFEXTStepStrategyFuturesSpreads, ConstantStepStrategy.SFEXTStepStrategyFuturesSpreads , null,""),
      /**
       * OMXS30 is on the Stockholm derivatives exchange with Exchange.NasdaqOMX as index exchange.
       * OMXH25 below is on Eurex but shares that index exchange.
       */
      OMXS30 ("OMXS30", 448, BaseAssetType.Index,null,Exchange.NasdaqOMXStockholmDerivatives, 100.0F, 100,"OMXS30","OI", Currency.SEK,"",OptionExerciseType.European,
                                  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.NasdaqOMXStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.NasdaqOMX,""),
      OMXH25 ("OMXH25", 449, BaseAssetType.Index,null,Exchange.Eurex, 100.0F, 100,"OMXH25","OI", Currency.EUR,"",OptionExerciseType.European,
                                  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.NasdaqOMXStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.NasdaqOMX,""),
      /**
       * ZT is a CBOT Future with multiplier 2000 and the quarter-tick jump strategy for both
       * futures and spreads.
       */
      ZT     ("ZT",450, BaseAssetType.Future,null,Exchange.CBOT, 2000.0F, 2000,"","", Currency.USD,"",OptionExerciseType.European,
              ConstantStepStrategy.DefaultStepStrategyOptions, JumpStepStrategy.CMEBase32QuarterTickStepStrategy, JumpStepStrategy.CMEBase32QuarterTickStepStrategy , null,""),
      ZF     ("ZF",451, BaseAssetType.Future,null,Exchange.CBOT, 1000.0F, 1000,"","", Currency.USD,"",OptionExerciseType.European,
                     ConstantStepStrategy.DefaultStepStrategyOptions, JumpStepStrategy.CMEBase32QuarterTickStepStrategy, JumpStepStrategy.CMEBase32QuarterTickStepStrategy , null,""),
      /**
       * ZN uses the half-tick jump strategy for futures and the quarter-tick one for spreads.
       * N1U's main link points here twice.
       */
      ZN     ("ZN",452, BaseAssetType.Future,null,Exchange.CBOT, 1000.0F, 1000,"","", Currency.USD,"",OptionExerciseType.European,
                     ConstantStepStrategy.DefaultStepStrategyOptions, JumpStepStrategy.CMEBase32HalfTickStepStrategy, JumpStepStrategy.CMEBase32QuarterTickStepStrategy , null,""),
      /**
       * ZB uses the whole-tick jump strategy for futures and the quarter-tick one for spreads, and
       * passes "US" as its futures prefix.
       */
      ZB     ("ZB",459, BaseAssetType.Future,null,Exchange.CBOT, 1000.0F, 1000,"","US", Currency.USD,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, JumpStepStrategy.CMEBase32TickStepStrategy, JumpStepStrategy.CMEBase32QuarterTickStepStrategy , null,""),
      /**
       * This row is on Exchange.TFX in JPY with futures multiplier 250000 and the TIBOR strategies
       * for futures and spreads.
       */
      EY     ("EY",456, BaseAssetType.Index,null,Exchange.TFX, 1.0F, 250000,"","", Currency.JPY,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.TIBORStepStrategyFutures,
		  ConstantStepStrategy.TIBORStepStrategyFutures, null,""),
      /**
       * JGB and JGM on Exchange.TSE pass 1.0 for options and 1000000 for futures, with the TSE
       * default strategy for futures and spreads.
       */
      JGB    ("JGB",457, BaseAssetType.Index,null,Exchange.TSE, 1.0F, 1000000,"","", Currency.JPY,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.TSEDefaultStepStrategyFutures,
    	  ConstantStepStrategy.TSEDefaultStepStrategyFutures, null,""),
      JGM    ("JGM",458, BaseAssetType.Index,null,Exchange.TSE, 1.0F, 1000000,"","", Currency.JPY,"",OptionExerciseType.European,
          ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.TSEDefaultStepStrategyFutures,
    	  ConstantStepStrategy.TSEDefaultStepStrategyFutures, null,""),  

    //******************           BaseAssetType.Index futures                         *****************
    MSCI_EUROPE_EUREX  ("MSCI_EUROPE_EUREX"  , 111, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 100,"","ZRP", Currency.EUR,"",OptionExerciseType.European,
                      ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, null,""),
    /**
     * MSCI_EUROPE_LIFFE names MSCI_EUROPE_EUREX as main, which in turn names STOXX600. This enum
     * stores only the direct link; it never follows chains.
     */
    MSCI_EUROPE_LIFFE  ("MSCI_EUROPE_LIFFE"  , 1111, BaseAssetType.Index,null,Exchange.ICE, 1.0F, 100,"","", Currency.EUR,"",OptionExerciseType.European,
                        ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    /**
     * MSCI_PAN_EURO_LIFFEUS is in msciBaseAssets but gets no main link, so getMainBaseAsset()
     * returns null for it.
     */
    MSCI_PAN_EURO_LIFFEUS("MSCI_PAN_EURO_LIFFEUS", 1112, BaseAssetType.Index,null,Exchange.LIFFEUS, 1.0F, 20,"","", Currency.EUR,"",OptionExerciseType.European,
                        ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MSCIPanEuropeStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    MSCI_EUROPE_PRICE_EUREX( "MSCI_EUROPE_PRICE_EUREX", 1113, BaseAssetType.Index,null,Exchange.Eurex , 1.0F, 100,"","RZA", Currency.EUR,"",OptionExerciseType.European,
                        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, null,""),
    MSCI_EMU_EUREX     ("MSCI_EMU_EUREX", 1114, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 100,"","", Currency.EUR,"",OptionExerciseType.European,
                        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, null,""),
    /**
     * MSCI_EUROPE_USD_EUREX is in USD with multiplier 10, uses the MSCIWorld futures strategy, and
     * names STOXX600 as main.
     */
    MSCI_EUROPE_USD_EUREX("MSCI_EUROPE_USD_EUREX", 1115, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 10,"","FJL", Currency.USD,"",OptionExerciseType.European,
                         ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIWorldStepStrategyFutures, ConstantStepStrategy.MSCIWorldStepStrategyFutures, null,""),
    MSCI_EUROPE_EX_SWISS_EUREX("MSCI_EUROPE_EX_SWISS_EUREX", 1116, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 100,"","", Currency.EUR,"",OptionExerciseType.European,
                         ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, null,""),
    FTSE_DEVELOP_EUROPE_CME("FTSE_DEVELOP_EUROPE_CME", 1117, BaseAssetType.Index,null,Exchange.CME, 1.0F, 200,"","", Currency.EUR,"",OptionExerciseType.European,
                         ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, null,""),
    //World Contracts
    MSCI_WORLD_EUREX   ("MSCI_WORLD_EUREX"   , 112, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 10,"","ZWP", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIWorldStepStrategyFutures, ConstantStepStrategy.MSCIWorldStepStrategyFutures, null,""),
    /**
     * MSCI_WORLD_LIFFE, like the price, EUR, KOKUSAI and ACWI rows, points its main link at
     * MSCI_WORLD_EUREX.
     */
    MSCI_WORLD_LIFFE   ("MSCI_WORLD_LIFFE"   , 1121, BaseAssetType.Index,null,Exchange.ICE, 1.0F, 10,"","", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MSCIWorldStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    /**
     * MSCI_MINI_WORLD_LIFFEUS is in msciBaseAssets with no main link. Its futures strategy is
     * reused by MSCI_WORLD_EUR_EUREX.
     */
    MSCI_MINI_WORLD_LIFFEUS ("MSCI_MINI_WORLD_LIFFEUS" , 1122, BaseAssetType.Index,null,Exchange.LIFFEUS, 1.0F, 50,"","", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MSCIMiniWorldStepStrategyFutures, ConstantStepStrategy.MSCIMiniWorldStepStrategyFutures, null,""),
    MSCI_WORLD_PRICE_EUREX( "MSCI_WORLD_PRICE_EUREX", 1123, BaseAssetType.Index,null,Exchange.Eurex , 1.0F, 10,"","", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIWorldPriceStepStrategyFutures, ConstantStepStrategy.MSCIWorldPriceStepStrategyFutures, null,""),
    MSCI_WORLD_EUR_EUREX("MSCI_WORLD_EUR_EUREX", 1124, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 100,"","RSW", Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIMiniWorldStepStrategyFutures, ConstantStepStrategy.MSCIMiniWorldStepStrategyFutures, null,""),
    /**
     * MSCI_US names MINISP as main and is in msciBaseAssets.
     */
    MSCI_US("MSCI_US", 1125, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 10,"","", Currency.USD,"",OptionExerciseType.European,
                            ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIWorldStepStrategyFutures, ConstantStepStrategy.MSCIWorldStepStrategyFutures, null,""),

    /**
     * MSCI_POLAND_EUREX is not added to msciBaseAssets, so isMSCI returns false for it. Its
     * indexExchange is Exchange.WarsawSE.
     */
    MSCI_POLAND_EUREX  ("MSCI_POLAND_EUREX"  , 113, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 10,"","", Currency.PLN,"",OptionExerciseType.European,
                         ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, Exchange.WarsawSE,""),
    MSCI_EMERGING_EUREX("MSCI_EMERGING_EUREX", 114, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 100,"","ZTS", Currency.USD,"",OptionExerciseType.European,
                         ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, null,""),
    /**
     * MSCI_EMERGING_LIFFE is on Exchange.LIFFE. It is neither in msciBaseAssets nor given a main
     * link.
     */
    MSCI_EMERGING_LIFFE("MSCI_EMERGING_LIFFE", 1141, BaseAssetType.Index,null,Exchange.LIFFE, 1.0F, 100,"","", Currency.USD,"",OptionExerciseType.European,
                         ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, null,""),
    /**
     * MSCI_EMERGING_LIFFEUS is its own main asset and the main asset of most emerging and Asia
     * rows, including FTSE_EMERGING_CME.
     */
    MSCI_EMERGING_LIFFEUS( "MSCI_EMERGING_LIFFEUS", 1142, BaseAssetType.Index,null,Exchange.LIFFEUS, 1.0F, 50,"","MES", Currency.USD,"",OptionExerciseType.European,
                         ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, null,""),
    /**
     * MSCI_EMERGING_MX is on Exchange.TMX, so as a non-stock it gets 3 option price digits. Its
     * main is MSCI_EMERGING_LIFFEUS.
     */
    MSCI_EMERGING_MX("MSCI_EMERGING_MX", 1143, BaseAssetType.Index,null,Exchange.TMX, 1.0F, 100,"","FME", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    MSCI_EMERGING_PRICE_EUREX("MSCI_EMERGING_PRICE_EUREX", 1144, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 50,"","RBE", Currency.USD,"",OptionExerciseType.European,
                         ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEmergingPriceStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    MSCI_EMERGING_EUR_EUREX("MSCI_EMERGING_EUR_EUREX", 1145, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 100,"","RZI", Currency.EUR,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, null,""),
    MSCI_EMERGING_ASIA_EUREX("MSCI_EMERGING_ASIA_EUREX", 1146, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 100,"","ZTWA", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, null,""),
    MSCI_ASIA_P_EX_JP_EUREX("MSCI_ASIA_P_EX_JP_EUREX", 1147, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 100,"","ZAP", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, null,""),
    MSCI_PACIFIC_EX_JP_EUREX("MSCI_PACIFIC_EX_JP_EUREX", 1152, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 10,"","", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIWorldStepStrategyFutures, ConstantStepStrategy.MSCIWorldStepStrategyFutures, null,""),
    MSCI_PACIFIC_NTR_EUREX( "MSCI_PACIFIC_NTR_EUREX", 1148, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 10,"","FKB", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIWorldStepStrategyFutures, ConstantStepStrategy.MSCIWorldStepStrategyFutures, null,""),
    MSCI_PACIFIC_GTR_EUREX( "MSCI_PACIFIC_GTR_EUREX", 1149, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 10,"","", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIWorldStepStrategyFutures, ConstantStepStrategy.MSCIWorldStepStrategyFutures, null,""),
    /**
     * MSCI_JAPAN names NIKKEI255$_CME as main, as do the two Pacific total-return rows.
     */
    MSCI_JAPAN("MSCI_JAPAN", 1150, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 10,"","FMI", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIWorldStepStrategyFutures, ConstantStepStrategy.MSCIWorldStepStrategyFutures, null,""),
    FTSE_EMERGING_CME("FTSE_EMERGING_CME", 1151, BaseAssetType.Index,null,Exchange.CME, 1.0F, 100,"","OEI", Currency.USD,"",OptionExerciseType.European,
        ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEmergingStepStrategyFutures, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, null,""),
    /**
     * MSCI_RUSSIA_EUREX's main is RDX. It uses the Default futures strategy rather than an MSCI
     * one.
     */
    MSCI_RUSSIA_EUREX  ("MSCI_RUSSIA_EUREX"  , 115, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 10,"","", Currency.USD,"",OptionExerciseType.European,
                         ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    MSCI_KOKUSAI_EUREX ("MSCI_KOKUSAI_EUREX" , 116, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 10,"","ZQW", Currency.USD,"",OptionExerciseType.European,
                         ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIWorldStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    MSCI_KOKUSAI_GTR_EUREX( "MSCI_KOKUSAI_GTR_EUREX", 118, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 10,"","ZRA",  Currency.USD,"",OptionExerciseType.European,
                         ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIWorldStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    /**
     * MSCI_ACWI_EUREX's main is MSCI_WORLD_EUREX, and its futures use the MSCIEurope strategy.
     */
    MSCI_ACWI_EUREX    ("MSCI_ACWI_EUREX"    , 117, BaseAssetType.Index,null,Exchange.Eurex, 1.0F, 100,"","", Currency.USD,"",OptionExerciseType.European,
                         ConstantStepStrategy.EurexStepStrategyOptions, ConstantStepStrategy.MSCIEuropeStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    
    /**
     * IBOV is a CME index in BRL whose options, futures and spreads all use CMEIBOV strategies.
     */
    IBOV("IBOV",700,BaseAssetType.Index,null,Exchange.CME,1.0F,1,"","", Currency.BRL,"",OptionExerciseType.European, ConstantStepStrategy.CMEIBOVStrategyOptions,
         ConstantStepStrategy.CMEIBOVStrategyFutures, ConstantStepStrategy.CMEIBOVStrategyFutures, null,""),

    /**
     * The three ERIS swap rows on Exchange.ERIS share the Eris futures strategy for futures and
     * spreads and pass 1 for both multipliers.
     */
    ERIS_SWAP_2Y  ("ERIS_SWAP_2Y",701,BaseAssetType.Index,null,Exchange.ERIS, 1.0F, 1,"","", Currency.USD,"",OptionExerciseType.European,
    		ConstantStepStrategy.DefaultStepStrategyOptions,ConstantStepStrategy.ErisStepStrategyFutures, ConstantStepStrategy.ErisStepStrategyFutures, null,""),
    ERIS_SWAP_5Y  ("ERIS_SWAP_5Y",702,BaseAssetType.Index,null,Exchange.ERIS, 1.0F, 1,"","", Currency.USD,"",OptionExerciseType.European,
    		ConstantStepStrategy.DefaultStepStrategyOptions,ConstantStepStrategy.ErisStepStrategyFutures, ConstantStepStrategy.ErisStepStrategyFutures, null,""),
    ERIS_SWAP_10Y ("ERIS_SWAP_10Y",703,BaseAssetType.Index,null,Exchange.ERIS, 1.0F, 1,"","", Currency.USD,"",OptionExerciseType.European,
    		ConstantStepStrategy.DefaultStepStrategyOptions,ConstantStepStrategy.ErisStepStrategyFutures, ConstantStepStrategy.ErisStepStrategyFutures, null,""),
    
    //**************************             IRSIA Futures    Contracts              *****************************
    GDI_IRSIA_EUR_1Y  ("GDI-IRSIA-EUR-1Y" , 501, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    /**
     * Java identifiers cannot contain hyphens, so each GDI_IRSIA constant keeps the hyphenated
     * form in hebName. toString() returns the hyphenated text and getName() the underscored one.
     * The EUR tenors take numbers 501 to 530.
     */
    GDI_IRSIA_EUR_2Y  ("GDI-IRSIA-EUR-2Y" , 502, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_3Y  ("GDI-IRSIA-EUR-3Y" , 503, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_4Y  ("GDI-IRSIA-EUR-4Y" , 504, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_5Y  ("GDI-IRSIA-EUR-5Y" , 505, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_6Y  ("GDI-IRSIA-EUR-6Y" , 506, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_7Y  ("GDI-IRSIA-EUR-7Y" , 507, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_8Y  ("GDI-IRSIA-EUR-8Y" , 508, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_9Y  ("GDI-IRSIA-EUR-9Y" , 509, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_10Y ("GDI-IRSIA-EUR-10Y", 510, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_11Y ("GDI-IRSIA-EUR-11Y", 511, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_12Y ("GDI-IRSIA-EUR-12Y", 512, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_13Y ("GDI-IRSIA-EUR-13Y", 513, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_14Y ("GDI-IRSIA-EUR-14Y", 514, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_15Y ("GDI-IRSIA-EUR-15Y", 515, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_16Y ("GDI-IRSIA-EUR-16Y", 516, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_17Y ("GDI-IRSIA-EUR-17Y", 517, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_18Y ("GDI-IRSIA-EUR-18Y", 518, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_19Y ("GDI-IRSIA-EUR-19Y", 519, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_20Y ("GDI-IRSIA-EUR-20Y", 520, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_21Y ("GDI-IRSIA-EUR-21Y", 521, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_22Y ("GDI-IRSIA-EUR-22Y", 522, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_23Y ("GDI-IRSIA-EUR-23Y", 523, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_24Y ("GDI-IRSIA-EUR-24Y", 524, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_25Y ("GDI-IRSIA-EUR-25Y", 525, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_26Y ("GDI-IRSIA-EUR-26Y", 526, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_27Y ("GDI-IRSIA-EUR-27Y", 527, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_28Y ("GDI-IRSIA-EUR-28Y", 528, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_29Y ("GDI-IRSIA-EUR-29Y", 529, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_EUR_30Y ("GDI-IRSIA-EUR-30Y", 530, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.EUR,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),

    /**
     * The GBP tenors take numbers 531 to 560 with the same settings as the EUR series apart from
     * currency.
     */
    GDI_IRSIA_GBP_1Y  ("GDI-IRSIA-GBP-1Y" , 531, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_2Y  ("GDI-IRSIA-GBP-2Y" , 532, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_3Y  ("GDI-IRSIA-GBP-3Y" , 533, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_4Y  ("GDI-IRSIA-GBP-4Y" , 534, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_5Y  ("GDI-IRSIA-GBP-5Y" , 535, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_6Y  ("GDI-IRSIA-GBP-6Y" , 536, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_7Y  ("GDI-IRSIA-GBP-7Y" , 537, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_8Y  ("GDI-IRSIA-GBP-8Y" , 538, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_9Y  ("GDI-IRSIA-GBP-9Y" , 539, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_10Y ("GDI-IRSIA-GBP-10Y", 540, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),

    GDI_IRSIA_GBP_11Y ("GDI-IRSIA-GBP-11Y", 541, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_12Y ("GDI-IRSIA-GBP-12Y", 542, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_13Y ("GDI-IRSIA-GBP-13Y", 543, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_14Y ("GDI-IRSIA-GBP-14Y", 544, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_15Y ("GDI-IRSIA-GBP-15Y", 545, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_16Y ("GDI-IRSIA-GBP-16Y", 546, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_17Y ("GDI-IRSIA-GBP-17Y", 547, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_18Y ("GDI-IRSIA-GBP-18Y", 548, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_19Y ("GDI-IRSIA-GBP-19Y", 549, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_20Y ("GDI-IRSIA-GBP-20Y", 550, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_21Y ("GDI-IRSIA-GBP-21Y", 551, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_22Y ("GDI-IRSIA-GBP-22Y", 552, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_23Y ("GDI-IRSIA-GBP-23Y", 553, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_24Y ("GDI-IRSIA-GBP-24Y", 554, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_25Y ("GDI-IRSIA-GBP-25Y", 555, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_26Y ("GDI-IRSIA-GBP-26Y", 556, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_27Y ("GDI-IRSIA-GBP-27Y", 557, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_28Y ("GDI-IRSIA-GBP-28Y", 558, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_29Y ("GDI-IRSIA-GBP-29Y", 559, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_GBP_30Y ("GDI-IRSIA-GBP-30Y", 560, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.GBP,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),

    /**
     * The USD tenors take numbers 561 to 590.
     */
    GDI_IRSIA_USD_1Y  ("GDI-IRSIA-USD-1Y" , 561, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_2Y  ("GDI-IRSIA-USD-2Y" , 562, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_3Y  ("GDI-IRSIA-USD-3Y" , 563, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_4Y  ("GDI-IRSIA-USD-4Y" , 564, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_5Y  ("GDI-IRSIA-USD-5Y" , 565, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_6Y  ("GDI-IRSIA-USD-6Y" , 566, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_7Y  ("GDI-IRSIA-USD-7Y" , 567, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_8Y  ("GDI-IRSIA-USD-8Y" , 568, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_9Y  ("GDI-IRSIA-USD-9Y" , 569, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_10Y ("GDI-IRSIA-USD-10Y", 570, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_11Y ("GDI-IRSIA-USD-11Y", 571, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_12Y ("GDI-IRSIA-USD-12Y", 572, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_13Y ("GDI-IRSIA-USD-13Y", 573, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_14Y ("GDI-IRSIA-USD-14Y", 574, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_15Y ("GDI-IRSIA-USD-15Y", 575, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_16Y ("GDI-IRSIA-USD-16Y", 576, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_17Y ("GDI-IRSIA-USD-17Y", 577, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_18Y ("GDI-IRSIA-USD-18Y", 578, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_19Y ("GDI-IRSIA-USD-19Y", 579, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_20Y ("GDI-IRSIA-USD-20Y", 580, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_21Y ("GDI-IRSIA-USD-21Y", 581, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_22Y ("GDI-IRSIA-USD-22Y", 582, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_23Y ("GDI-IRSIA-USD-23Y", 583, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_24Y ("GDI-IRSIA-USD-24Y", 584, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_25Y ("GDI-IRSIA-USD-25Y", 585, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_26Y ("GDI-IRSIA-USD-26Y", 586, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_27Y ("GDI-IRSIA-USD-27Y", 587, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_28Y ("GDI-IRSIA-USD-28Y", 588, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_29Y ("GDI-IRSIA-USD-29Y", 589, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_USD_30Y ("GDI-IRSIA-USD-30Y", 590, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.USD,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),

    /**
     * The JPY tenors take numbers 591 to 599 here; 600 and 601 already belong to K2I and
     * K2I_EUREX, so any renumbering must avoid them.
     */
    GDI_IRSIA_JPY_1Y  ("GDI-IRSIA-JPY-1Y" , 591, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_2Y  ("GDI-IRSIA-JPY-2Y" , 592, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_3Y  ("GDI-IRSIA-JPY-3Y" , 593, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_4Y  ("GDI-IRSIA-JPY-4Y" , 594, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_5Y  ("GDI-IRSIA-JPY-5Y" , 595, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_6Y  ("GDI-IRSIA-JPY-6Y" , 596, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_7Y  ("GDI-IRSIA-JPY-7Y" , 597, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_8Y  ("GDI-IRSIA-JPY-8Y" , 598, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_9Y  ("GDI-IRSIA-JPY-9Y" , 599, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    /**
     * JPY 10Y is numbered 6001 and 11Y is numbered 6011; the series then resumes at 602 for 12Y
     * and runs to 620.
     */
    GDI_IRSIA_JPY_10Y ("GDI-IRSIA-JPY-10Y", 6001, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_11Y ("GDI-IRSIA-JPY-11Y", 6011, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European ,  ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_12Y ("GDI-IRSIA-JPY-12Y", 602, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_13Y ("GDI-IRSIA-JPY-13Y", 603, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_14Y ("GDI-IRSIA-JPY-14Y", 604, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_15Y ("GDI-IRSIA-JPY-15Y", 605, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_16Y ("GDI-IRSIA-JPY-16Y", 606, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_17Y ("GDI-IRSIA-JPY-17Y", 607, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_18Y ("GDI-IRSIA-JPY-18Y", 608, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_19Y ("GDI-IRSIA-JPY-19Y", 609, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_20Y ("GDI-IRSIA-JPY-20Y", 610, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_21Y ("GDI-IRSIA-JPY-21Y", 611, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_22Y ("GDI-IRSIA-JPY-22Y", 612, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_23Y ("GDI-IRSIA-JPY-23Y", 613, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_24Y ("GDI-IRSIA-JPY-24Y", 614, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_25Y ("GDI-IRSIA-JPY-25Y", 615, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_26Y ("GDI-IRSIA-JPY-26Y", 616, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_27Y ("GDI-IRSIA-JPY-27Y", 617, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_28Y ("GDI-IRSIA-JPY-28Y", 618, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_29Y ("GDI-IRSIA-JPY-29Y", 619, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    GDI_IRSIA_JPY_30Y ("GDI-IRSIA-JPY-30Y", 620, BaseAssetType.Index,null,Exchange.GMEX, 1.0F, 100000,"","", Currency.JPY,"",OptionExerciseType.European , ConstantStepStrategy.DefaultStepStrategyOptions, ConstantStepStrategy.DefaultStepStrategyFutures, ConstantStepStrategy.DefaultStepStrategyFutures, null,""),
    /**
     * The semicolon closes the constant list. Fields, the static block and the methods can only
     * follow it.
     */
    ;

    /**
     * hebName is what toString() and getHebName() return, and the Display annotation labels it
     * "Name". It often equals the constant name but can differ, as in URO versus "EURO".
     */
    @Display(value = "Name")
    private final transient String hebName;
    /**
     * baseAssetNumber is both the result of getPegasusId() and the index into baseAssetMappings.
     * It must stay in 0..9999 and be unique.
     */
    private final transient int baseAssetNumber;
    /**
     * baseAssetType drives isStock() and isIndex(), and getOptionFractionDigitsByBaseAsset asks it
     * whether an asset is a stock.
     */
    private final transient BaseAssetType baseAssetType;
    private final transient TABaseAsset parentAsset;
    /**
     * exchange is public and final; getExchange() returns it, and
     * getOptionFractionDigitsByBaseAsset branches on it.
     */
    public final transient Exchange exchange;
    /**
     * indexExchange falls back to exchange in the master constructor, so it is null only if
     * exchange itself is null.
     */
    public final transient Exchange indexExchange;
    /**
     * calcCurrWeights is true only where a TA row passes true; every seventeen-argument form
     * passes false through the master constructor.
     */
    private final transient boolean calcCurrWeights;
    /**
     * indexMultiplier is 1.0 for every row in the table: the TA rows pass 1.0F explicitly and the
     * other forms pass 1F.
     */
    private final transient float indexMultiplier;
    /**
     * baseAssetMultiplier is the constructor value for TA rows and 1 for every row built through
     * the seventeen-argument forms. getBaseAssetMultiplier(Date) may substitute a value from
     * tempSGMultipliers.
     */
    private final transient int baseAssetMultiplier;
    /**
     * optionsMoneyMultiplier is a float while futuresMoneyMultiplier is an int. The TA
     * constructors set both to 1, and other rows supply them independently.
     */
    public final transient float optionsMoneyMultiplier;
    public final transient int futuresMoneyMultiplier;
    public final transient String bloombergOptPrefix;
    public final transient String bloombergFutPrefix;
    public final transient String bloombergOptExchange;
    public final transient OptionExerciseType exerciseType;
    /**
     * underlyingStockId is the one non-final constructor value. setUnderlyingStockId() can replace
     * it at runtime, which changes the value every user of this singleton sees.
     */
    private transient String underlyingStockId;

    /**
     * These feed and order-system extension slots start null and are public and mutable. Nothing
     * in this enum assigns them; the two getBaseAssetExtension methods only read them back by feed
     * or order-system type.
     */
    public transient BaseAssetExt sivronExt = null;
    public transient BaseAssetExt idExt = null;
    public transient BaseAssetExt fnxExt = null;
    public transient BaseAssetExt enbsExt = null;
    public transient BaseAssetExt emdiExt = null;
    public transient BaseAssetExt liffeExt = null;
    public transient BaseAssetExt cmeExt = null;
    public transient BaseAssetExt cqgExt = null;
    public transient BaseAssetExt etsExt = null;
    public transient BaseAssetExt newedgeExt = null;
    public transient BaseAssetExt jpExt = null;
    public transient BaseAssetExt bloombergExt = null;
    public transient BaseAssetExt iceExt = null;
    public transient BaseAssetExt tmxExt = null;
    public transient BaseAssetExt nfxExt = null;
    public transient BaseAssetExt nlxExt = null;
    public transient BaseAssetExt omnetExt = null;
    /**
     * Each constant gets its own BaseAssetGuardsExt when the constant is constructed. Because
     * constants are singletons, every caller shares that one object.
     */
    public final transient BaseAssetGuardsExt guardsExt = new BaseAssetGuardsExt();
    /**
     * multipleGuardsExt stays null until setMultipleGuardsExt() is called, and
     * getMultipleGuardsExt() returns whatever was last set.
     */
    public transient BaseAssetGuardsExt multipleGuardsExt = null;
    public final transient Currency currency;

    /**
     * The three step strategies are fixed per constant and come straight from the row's arguments;
     * the TA constructors supply the TA strategies.
     */
    private final transient StepStrategy optionStepStrategy;
    private final transient StepStrategy futureStepStrategy;
    private final transient StepStrategy spreadStepStrategy;

    /**
     * These extension fields stay null unless the static block assigns them, so each matching
     * getter returns null for most constants and callers must check.
     */
    private transient IndexExtension indexExt = null;

    private transient String nameForBloomberg = null;

    private transient MiniExtension miniExtension = null;

    private transient MainBaseAsset mainBaseAsset = null;

    /**
     * correlatedBaseAssets is a LinkedList filled in the static block. The getter returns the live
     * list, so a caller that adds to it changes it for everyone.
     */
    private transient List<CorrelatedBaseAsset> correlatedBaseAssets = null;

    private transient OppositeIndexExtension oppositeIndexExtension = null;

    private transient DividendExtension dividendExtension = null;

    private transient CurrencyExtension currencyExtension = null;

    private transient DividendCurrencyExtension dividendCurrencyExtension = null;

    private transient ForexExtension forexExtension = null;

    private transient BTICExtension bticExtension = null;
    /**
     * These static sets are filled once in the static block; the is* helpers only test membership
     * in them.
     */
    private static transient Set<BaseAsset> swapNotesBaseAssets = new HashSet<BaseAsset>();
    private static transient Set<BaseAsset> msciBaseAssets = new HashSet<BaseAsset>();
    private static transient Set<BaseAsset> stirOptionsBaseAssets = new HashSet<BaseAsset>();
    private static transient Set<BaseAsset> ticBaseAssets = new HashSet<BaseAsset>();

    /**
     * The array is sized 10000 so that any baseAssetNumber up to 9999 can index it directly.
     */
    private static final TABaseAsset[] baseAssetMappings = new TABaseAsset[10000];

    /**
     * tempSGMultipliers holds per-asset multipliers that getBaseAssetMultiplier(Date) uses for
     * expirations before maxDateForDifferentMultiplier.
     */
    private static Map<BaseAsset, Integer> tempSGMultipliers = new HashMap<BaseAsset, Integer>();
    /**
     * The cutoff is parsed once when the class initialises; getBaseAssetMultiplier(Date) compares
     * expirations against it with before(), so an expiration equal to the cutoff uses the regular
     * multiplier.
     */
    private static Date maxDateForDifferentMultiplier = DateUtils.stringToDate("yyyy-MM-dd",
            "2016-04-01");

    static {
        // Static initialisers run in textual order, and the constants come first, so by this point
        // every constant and static field exists. That is why links pointing forward or both ways
        // are made here rather than in the constant arguments. RDXMICEX pairs RDX with the MICEX
        // currency row.
        RDXMICEX.indexExt = new IndexExtension(RDX, RUBUSD_MICEX);
        // RDX and RDXMICEX are linked both ways: RDXMICEX carries an IndexExtension naming RDX,
        // and RDX carries an OppositeIndexExtension naming RDXMICEX.
        RDX.oppositeIndexExtension = new OppositeIndexExtension(RDXMICEX);
        RDXEUR.currencyExtension = new CurrencyExtension(EURUSD);
        RDXEUR.dividendCurrencyExtension = new DividendCurrencyExtension(Currency.USD, false);
        RIOBMICEX.indexExt = new IndexExtension(RIOB);

        // Main/mini links are stored on both sides separately. IBEX35 gets the MiniExtension and
        // IBEX35MINI gets the MainBaseAsset, so changing one side does not update the other.
        IBEX35.miniExtension = new MiniExtension(IBEX35MINI);
        IBEX35MINI.mainBaseAsset = new MainBaseAsset(IBEX35);

        FTSEMIB.miniExtension = new MiniExtension(FTSEMIBMINI);

        // NIKKEI255_OSAKA is treated as main and NIKKEI255_SGX as its mini, even though they are
        // on different exchanges.
        NIKKEI255_OSAKA.miniExtension = new MiniExtension(NIKKEI255_SGX);
        NIKKEI255_SGX.mainBaseAsset = new MainBaseAsset(NIKKEI255_OSAKA);
        GBL.miniExtension = new MiniExtension(GBL_NLX);
        GBM.miniExtension = new MiniExtension(GBM_NLX);
        GBS.miniExtension = new MiniExtension(GBS_NLX);
        GILTR.miniExtension = new MiniExtension(GILT_NLX);

        // EURIBOR's MiniExtension takes two minis; its swapNotesMiniBaseAssets list is filled
        // further down and relies on this object already existing.
        EURIBOR.miniExtension = new MiniExtension(EURIBOR_NLX, EURIBOR_EUREX);
        STERLING.miniExtension = new MiniExtension(STERLING_NLX);

        GBL_NLX.mainBaseAsset = new MainBaseAsset(GBL);
        // useForPnl is set on the MainBaseAsset after construction, so it must come after the
        // assignment on the line above.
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
        // These adds dereference EURIBOR.miniExtension, so they must stay after the line that
        // creates it; moving them earlier would throw NullPointerException during class
        // initialisation.
        EURIBOR.miniExtension.swapNotesMiniBaseAssets.add(TWS);
        EURIBOR.miniExtension.swapNotesMiniBaseAssets.add(O);
        EURIBOR.miniExtension.swapNotesMiniBaseAssets.add(P);
        // additionRefAsset is written onto a MainBaseAsset that must already exist, so each of
        // these lines must follow the matching mainBaseAsset assignment. Here TWS gets GBS and O
        // gets GBM.
        TWS.mainBaseAsset.additionRefAsset = GBS;
        O.mainBaseAsset.additionRefAsset = GBM;
        // The swap-note rows below are linked to EURODOLLAR, ZN or EURIBOR as their main asset.
        // N1U and F1U additionally get ZN and ZF as reference assets.
        F1U.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
        T1U.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
        N1U.mainBaseAsset = new MainBaseAsset(ZN);
        B1U.mainBaseAsset = new MainBaseAsset(EURODOLLAR);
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

        // For Brent the ICE row is main, with the CME and NFX rows as minis; WTI, a few lines
        // down, makes its CME row main instead.
        CRUDE_OIL_BRENT_ICE.miniExtension = new MiniExtension(CRUDE_OIL_BRENT, CRUDE_OIL_BRENT_NFX);
        CRUDE_OIL_BRENT.mainBaseAsset = new MainBaseAsset(CRUDE_OIL_BRENT_ICE);
        CRUDE_OIL_BRENT_NFX.mainBaseAsset = new MainBaseAsset(CRUDE_OIL_BRENT_ICE);

        CRUDE_OIL_WTI.miniExtension = new MiniExtension(CRUDE_OIL_WTI_ICE, CRUDE_OIL_WTI_NFX);
        CRUDE_OIL_WTI_ICE.mainBaseAsset = new MainBaseAsset(CRUDE_OIL_WTI);
        CRUDE_OIL_WTI_NFX.mainBaseAsset = new MainBaseAsset(CRUDE_OIL_WTI);

        GASOIL_ICE.miniExtension = new MiniExtension(GASOIL_CME, GASOIL_NFX);
        GASOIL_CME.mainBaseAsset = new MainBaseAsset(GASOIL_ICE);
        GASOIL_NFX.mainBaseAsset = new MainBaseAsset(GASOIL_ICE);

        // Each FX main/mini pair is recorded on both sides: the mini names the CME-style main, and
        // the main's MiniExtension lists its minis.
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
        USDCAD_EUROPE.mainBaseAsset = new MainBaseAsset(CADUSD);
        CADUSD.miniExtension = new MiniExtension(USDCAD_EUROPE);
        USDJPY_EUROPE.mainBaseAsset = new MainBaseAsset(JPYUSD);
        JPYUSD.miniExtension = new MiniExtension(USDJPY_EUROPE);
        USDCHF_EUROPE.mainBaseAsset = new MainBaseAsset(CHFUSD);
        USDCHF_EUREX.mainBaseAsset = new MainBaseAsset(CHFUSD);
        CHFUSD.miniExtension = new MiniExtension(USDCHF_EUROPE, USDCHF_EUREX);
        USDILS_EUROPE.mainBaseAsset = new MainBaseAsset(ILSUSD);
        ILSUSD.miniExtension = new MiniExtension(USDILS_EUROPE);
        // For INR the SGX row is main and the CME INRUSD row is its mini, the reverse of the other
        // CME FX rows.
        INRUSD.mainBaseAsset = new MainBaseAsset(INRUSD_SGX);
        USDINR_EUROPE.mainBaseAsset = new MainBaseAsset(INRUSD_SGX);
        INRUSD_SGX.miniExtension = new MiniExtension(INRUSD);

        USDCNH.mainBaseAsset = new MainBaseAsset(USDCNH_SGX);
        USDCNH_SGX.miniExtension = new MiniExtension(USDCNH);

        // This one LinkedList holding Exchange.SocGen is passed as the same object to every
        // ForexExtension built with an exchanges argument below.
        LinkedList<Exchange> exchanges = new LinkedList<Exchange>();
        exchanges.add(Exchange.SocGen);

        // The ForexExtension sizes mirror each row's contract size. For example EURUSD gets
        // 125000, matching its futures multiplier, while the Europe and Eurex variants get 100000
        // and the shared exchanges list.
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

        // DOLLAR's forex extension pairs USD with NIS at size 1 and receives the shared exchanges
        // list.
        DOLLAR.forexExtension = new ForexExtension(Currency.USD, Currency.NIS, 1, exchanges);

        // Each correlated list is a new LinkedList, and the correlations are written separately on
        // each side: GBL_NLX lists GBM_NLX and GILT_NLX, and each of those lists GBL_NLX back.
        GBL_NLX.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        GBL_NLX.correlatedBaseAssets.add(new CorrelatedBaseAsset(GBM_NLX));
        GBL_NLX.correlatedBaseAssets.add(new CorrelatedBaseAsset(GILT_NLX));
        GBM_NLX.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        GBM_NLX.correlatedBaseAssets.add(new CorrelatedBaseAsset(GBL_NLX));
        GILT_NLX.correlatedBaseAssets = new LinkedList<CorrelatedBaseAsset>();
        GILT_NLX.correlatedBaseAssets.add(new CorrelatedBaseAsset(GBL_NLX));

        // GBS_NLX, GILTG, CGF and BONO get one-way correlations; the assets they name receive no
        // list pointing back.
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

        // Each single-stock dividend row is tied to IBEX35 with a key string, while IBEX35DIV
        // passes null for the key.
        SANDIV.dividendExtension = new DividendExtension(IBEX35, "E:SAN");
        BBVADIV.dividendExtension = new DividendExtension(IBEX35, "E:BBVA");
        TEFDIV.dividendExtension = new DividendExtension(IBEX35, "E:TEF");
        IBEX35DIV.dividendExtension = new DividendExtension(IBEX35, null);

        // swapNotesBaseAssets is the set isSwapNote() checks; adding a row here is the only way to
        // make isSwapNote true for it.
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

        // msciBaseAssets also includes non-MSCI rows, such as the Russell, FTSE and S&P sector
        // rows, MINISP, MINIDJ, MININD100, TOPIXMINI and JPX400. isMSCI() is defined purely by
        // membership in this set.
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

        // BAX is the only row put in stirOptionsBaseAssets, so isSTIR() is true for BAX alone.
        stirOptionsBaseAssets.add(BAX);

        // Each BTIC row is given its BTICExtension and then added to ticBaseAssets, which is all
        // isTIC() consults.
        RUSSELL_1000_BTIC_INDEX_CME.bticExtension = new BTICExtension(RUSSELL_1000_INDEX_CME, RUSSELL_1000_INDEX_ICE);
        ticBaseAssets.add(RUSSELL_1000_BTIC_INDEX_CME);
        MINISP_BTIC.bticExtension = new BTICExtension(MINISP, MINISP);
        ticBaseAssets.add(MINISP_BTIC);
        MININD100_BTIC.bticExtension = new BTICExtension(MININD100, MININD100);
        ticBaseAssets.add(MININD100_BTIC);
        MINIDJ_BTIC.bticExtension = new BTICExtension(MINIDJ, MINIDJ);
        ticBaseAssets.add(MINIDJ_BTIC);
        // These MSCI main links form chains. For example MSCI_EUROPE_LIFFE points to
        // MSCI_EUROPE_EUREX, which points to STOXX600; each link stores only one step.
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
        // MSCI_EMERGING_LIFFEUS, MINISP, MINIDJ and MININD100 name themselves as main, so
        // getMainBaseAsset().get-style lookups on them return the same constant rather than null.
        MSCI_EMERGING_LIFFEUS.mainBaseAsset = new MainBaseAsset(MSCI_EMERGING_LIFFEUS);
        MINISP.mainBaseAsset = new MainBaseAsset(MINISP);
        MINIDJ.mainBaseAsset = new MainBaseAsset(MINIDJ);
        MININD100.mainBaseAsset = new MainBaseAsset(MININD100);

        MSCI_EUROPE_EUREX.mainBaseAsset = new MainBaseAsset(STOXX600);
        TOPIXMINI.mainBaseAsset = new MainBaseAsset(TOPIX);
        JPX400.mainBaseAsset = new MainBaseAsset(NIKKEI255_OSAKA);

        DAX.miniExtension = new MiniExtension(MINIDAX);
        MINIDAX.mainBaseAsset = new MainBaseAsset(DAX);

        // TAIEX names MSCI_TW as main and MSCI_TW's MiniExtension lists TAIEX, linking the two in
        // both directions.
        TAIEX.mainBaseAsset = new MainBaseAsset(MSCI_TW);
        MSCI_TW.miniExtension = new MiniExtension(TAIEX);

        BDI.mainBaseAsset = new MainBaseAsset(DXY);

        for (int i = 0; i < baseAssetMappings.length; i++) {
            baseAssetMappings[i] = null;
        }
        // index the assets by their number for fast lookup
        for (TABaseAsset baseAsset : TABaseAsset.values()) {
            // A duplicate number would make the later constant overwrite the earlier slot, and a
            // number outside 0..9999 would throw ArrayIndexOutOfBoundsException. That exception
            // would fail class initialisation, and every later use of this enum would then fail
            // too.
            baseAssetMappings[baseAsset.baseAssetNumber] = baseAsset;
        }

        // Only these five TA stocks have temporary multipliers. For example CHIL drops from 1000
        // to 250 and PERIGO from 100 to 25 for expirations before the cutoff.
        tempSGMultipliers.put(CHIL, 250);
        tempSGMultipliers.put(DISCOUNT, 2000);
        tempSGMultipliers.put(MIZRAHI, 500);
        tempSGMultipliers.put(AVNER, 2000);
        tempSGMultipliers.put(PERIGO, 25);
    }
	
	/**
	 * Membership is a HashSet lookup on the enum singletons: isSwapNote(T1U) is true and
	 * isSwapNote(EURODOLLAR) is false. A null argument returns false, since HashSet accepts null
	 * in contains().
	 */
	public static boolean isSwapNote(BaseAsset baseAsset) {
		return swapNotesBaseAssets.contains(baseAsset);
	}
	
	/**
	 * isMSCI(MINISP) is true because MINISP was added to the set, while isMSCI(SP) and
	 * isMSCI(MSCI_POLAND_EUREX) are false because they were not.
	 */
	public static boolean isMSCI(BaseAsset baseAsset) {
		return msciBaseAssets.contains(baseAsset);
	}
	
	/**
	 * Only BAX was added to stirOptionsBaseAssets, so every other argument, including null,
	 * returns false.
	 */
	public static boolean isSTIR(BaseAsset baseAsset) {
		return stirOptionsBaseAssets.contains(baseAsset);
	}
	
	/**
	 * True only for the four BTIC rows added in the static block: RUSSELL_1000_BTIC_INDEX_CME,
	 * MINISP_BTIC, MININD100_BTIC and MINIDJ_BTIC.
	 */
	public static boolean isTIC(BaseAsset baseAsset) {
		return ticBaseAssets.contains(baseAsset);
	}

	public static boolean isBU(BaseAsset baseAsset) {
		// Uses identity comparison on the three constants, so it does not depend on any set and is
		// false for null or any other BaseAsset.
		return baseAsset == TABaseAsset.BU2 || baseAsset == TABaseAsset.BU3 || baseAsset == TABaseAsset.BU5;
	}
	
	/*** PRIVATE CONST ***/
	
	private TABaseAsset(String hebName, int id, BaseAssetType baseAssetType, TABaseAsset parentAsset, boolean calcCurrWeights, float indexMultiplier, int baseAssetMultiplier) {
		// Fills the TA defaults: exchange and indexExchange Exchange.TA, both money multipliers 1,
		// a null underlying id, NIS currency, European exercise and the TA strategies. The
		// (String) cast marks the null as the underlyingStockId argument of the master
		// constructor.
		this(hebName, id, baseAssetType, parentAsset, Exchange.TA, calcCurrWeights, indexMultiplier, baseAssetMultiplier, 1F, 1, "", "", (String)null, Currency.NIS, "", OptionExerciseType.European, RangeStepStrategy.TAStepStrategyOptions, ConstantStepStrategy.TAStepStrategyFutures, ConstantStepStrategy.TAStepStrategyFutures, Exchange.TA, "");
	}
	
	/**
	 * Same defaults as the seven-argument form, except that the extra int becomes
	 * underlyingStockId as its decimal string. This overload is chosen because the third argument
	 * is an int rather than a BaseAssetType.
	 */
	private TABaseAsset(String hebName, int id, int underlyingStockId, BaseAssetType baseAssetType, TABaseAsset parentAsset, boolean calcCurrWeights, float indexMultiplier, int baseAssetMultiplier) {
		this(hebName, id, baseAssetType, parentAsset, Exchange.TA, calcCurrWeights, indexMultiplier, baseAssetMultiplier, 1F, 1, "", "", String.valueOf(underlyingStockId), Currency.NIS, "", OptionExerciseType.European, RangeStepStrategy.TAStepStrategyOptions, ConstantStepStrategy.TAStepStrategyFutures, ConstantStepStrategy.TAStepStrategyFutures, Exchange.TA, "");
	}
	
	private TABaseAsset(String hebName, int id, BaseAssetType baseAssetType, TABaseAsset parentAsset, Exchange exchange, float optionsMoneyMultiplier, int futuresMoneyMultiplier, String bloombergOptionPrefix, String bloombergFuturePrefix, Currency currency, String bloombergOptionExchange, OptionExerciseType exerciseType, StepStrategy optionStepStrategy, StepStrategy futureStepStrategy, StepStrategy spreadStepStrategy, Exchange indexExchange, String nameForBloomberg) {
		// Forwards the foreign-index shape to the master constructor, fixing calcCurrWeights
		// false, indexMultiplier 1, baseAssetMultiplier 1 and a null underlying id, and passing
		// indexExchange and nameForBloomberg through.
		this(hebName, id, baseAssetType, parentAsset, exchange, false, 1F, 1, optionsMoneyMultiplier, futuresMoneyMultiplier, bloombergOptionPrefix, bloombergFuturePrefix, null, currency, bloombergOptionExchange, exerciseType, optionStepStrategy, futureStepStrategy, spreadStepStrategy, indexExchange, nameForBloomberg);
	}
	
	private TABaseAsset(String hebName, int id, BaseAssetType baseAssetType, TABaseAsset parentAsset, Exchange exchange, float optionsMoneyMultiplier, int futuresMoneyMultiplier, String bloombergOptionPrefix, String bloombergFuturePrefix, String underlyingStockId, Currency currency, String bloombergOptionExchange, OptionExerciseType exerciseType, StepStrategy optionStepStrategy, StepStrategy futuresStepStrategy, StepStrategy spreadStepStrategy, Exchange underlyingExchange) {
		// Forwards the stock shape: the underlying id string is kept, underlyingExchange becomes
		// the master's indexExchange, and nameForBloomberg is set to a literal so the fallback to
		// name() is not used for these rows.
		this(hebName, id, baseAssetType, parentAsset, exchange, false, 1F, 1, optionsMoneyMultiplier, futuresMoneyMultiplier, bloombergOptionPrefix, bloombergFuturePrefix, underlyingStockId, currency, bloombergOptionExchange, exerciseType, optionStepStrategy, futuresStepStrategy, spreadStepStrategy, underlyingExchange, "");
	}

	private TABaseAsset(String hebName, int baseAssetNumber, BaseAssetType baseAssetType, TABaseAsset parentAsset, Exchange exchange, boolean calcCurrWeights, float indexMultiplier, int baseAssetMultiplier, 
			float optionsMoneyMultiplier, int futuresMoneyMultiplier, String bloombergOptPrefix, String bloombergFutPrefix, String underlyingStockId, Currency currency, String bloombergOptExchange, OptionExerciseType exerciseType, 
			StepStrategy optionStepStrategy, StepStrategy futureStepStrategy, StepStrategy spreadStepStrategy, Exchange indexExchange, String nameForBloomberg){
		
		// The master constructor only stores its arguments; every convenience constructor ends
		// here, so defaults live in the delegating calls rather than in this body.
		this.hebName = hebName;
		this.baseAssetNumber = baseAssetNumber;
		this.baseAssetType = baseAssetType;
		this.parentAsset = parentAsset;
		this.exchange = exchange;
		this.calcCurrWeights = calcCurrWeights;
		this.indexMultiplier = indexMultiplier;
		this.baseAssetMultiplier = baseAssetMultiplier;
		this.optionsMoneyMultiplier = optionsMoneyMultiplier;		
		this.futuresMoneyMultiplier = futuresMoneyMultiplier;
		this.bloombergOptPrefix = bloombergOptPrefix;
		this.bloombergFutPrefix = bloombergFutPrefix;
		this.underlyingStockId = underlyingStockId;
		this.currency = currency;
		this.bloombergOptExchange = bloombergOptExchange;
		this.exerciseType = exerciseType;
		this.optionStepStrategy = optionStepStrategy;
		this.futureStepStrategy = futureStepStrategy;
		this.spreadStepStrategy = spreadStepStrategy;
		// The fallback to exchange is why rows passing null as the last exchange argument still
		// report a non-null indexExchange. For example FTSE reports Exchange.ICE.
		this.indexExchange = indexExchange!=null ? indexExchange : exchange;
		this.nameForBloomberg = nameForBloomberg;
	}

	/*** INTERFACE FUNC ***/
	
	@Override
	public String getHebName() {
		return hebName;
	}

	@Override
	public int getGuardId() {
		// Defaults to the row number, so TA100 gives 21. If sivronExt is set, its guardId replaces
		// that number.
		int guardId = getPegasusId();
		if(sivronExt!=null) {
			// The cast requires sivronExt to be a SivronBaseAssetExt whenever it is non-null; any
			// other BaseAssetExt stored there would throw ClassCastException here.
			guardId = ((SivronBaseAssetExt)sivronExt).guardId;
		}

		return guardId;
	}

	@Override
	public int getPegasusId() {
		// The row number doubles as this id, so getPegasusId() and fromBaseAssetNumber() are
		// inverses for every row with a unique number.
		return baseAssetNumber;
	}

	@Override
	public String toString() {

		// Returns hebName rather than the constant name, so string output and logs show "EURO" for
		// URO and "63DU" for DU63.
		return hebName;
	}

	@Override
	public String getName() {

		// name() is the Java constant name, which valueOf() accepts back. getName() and toString()
		// therefore differ wherever hebName differs.
		return name();
	}

	@Override
	public BaseAssetType getBaseAssetType() {
		return baseAssetType;
	}
	
	@Override
	public float getIndexMultiplier() {
		return indexMultiplier;
	}

	@Override
	public float getOptionsMoneyMultiplier() {
		return optionsMoneyMultiplier;
	}

	@Override
	public int getFuturesMoneyMultiplier() {
		return futuresMoneyMultiplier;
	}
	
	@Override
	public int getBaseAssetMultiplier() {
		return baseAssetMultiplier;
	}
	
	// Assets with a temporary multiplier use it for expirations before the cutoff date
	@Override
	public int getBaseAssetMultiplier(Date expirationDate) {
		// The map check comes first, so the date is read only for the five mapped stocks; for
		// those a null date throws NullPointerException. Example: CHIL with an expiration before
		// the cutoff gives 250, and any other date gives 1000.
		return (tempSGMultipliers.containsKey(this) && expirationDate.before(maxDateForDifferentMultiplier)) ? tempSGMultipliers.get(this) : baseAssetMultiplier;
	}

	@Override
	public TABaseAsset getParentAsset() {
		return parentAsset;
	}

	@Override
	public boolean shouldCalcCurrWeights() {
		return calcCurrWeights;
	}
	
	@Override
	public String getBloombergOptPrefix() {
		return bloombergOptPrefix;
	}

	@Override
	public String getBloombergFutPrefix() {
		return bloombergFutPrefix;
	}

	@Override
	public String getBloombergOptExchange() {
		return bloombergOptExchange;
	}

	@Override
	public OptionExerciseType getExerciseType() {
		return exerciseType;
	}

	@Override
	public BaseAssetExt getBaseAssetExtension(FeedHandlerType feedHandlerType) {
	    // Only the enum implementation of FeedHandlerType is handled; any other implementation
	    // skips the switch and gets null.
	    if (feedHandlerType instanceof FeedHandlerType.FeedHandlerTypeEnum) {
    		switch ((FeedHandlerType.FeedHandlerTypeEnum)feedHandlerType) {
    		// Sivron and SivronTest share sivronExt, and MDP3 and CME share cmeExt. The remaining
    		// cases map one feed type to one field.
    		case Sivron:
			case SivronTest:
    			return sivronExt;
    		case InteractiveData:
    			return idExt;
    		case Fixnetix:
    			return fnxExt;
    		case EurexEMDI:
    			return emdiExt;
    		case Liffe:
    			return liffeExt;
    		case MDP3:
			case CME:
    			return cmeExt;
		case Bloomberg:
			return bloombergExt;
		case ICE:
			return iceExt;
		case MXHSV:
			return tmxExt;
		case NFX:
			return nfxExt;
		case Omnet:
			return omnetExt;
		case NLX:
			return nlxExt;
    		// Feed types without a case fall through to the null below. Extension slots with no
    		// case here can be set but are never returned by this method.
    		default:break;
    		}
        }
        return null;
	}

	@Override
	public BaseAssetExt getBaseAssetExtension(OMSType omsType) {
		// The order-system variant recognises only ETS, by identity with the enum constant; every
		// other type gets null.
		if(omsType==OMSType.OMSTypeEnum.ETS) {
			return etsExt;
		}
		return null;
	}

	@Override
	public StepStrategy getOptionsStepStrategy() {
		return optionStepStrategy;
	}

	@Override
	public StepStrategy getFuturesStepStrategy() {
		return futureStepStrategy;
	}

	@Override
	public StepStrategy getSpreadsStepStrategy() {
		return spreadStepStrategy;
	}

	@Override
	public boolean isStock() {
		// Delegates to the asset type, so a row's kind is decided only by the BaseAssetType passed
		// in its declaration.
		return baseAssetType.isStock();
	}

	@Override
	public boolean isIndex(){
		return baseAssetType.isIndex();
	}
	
	//Note: Returns null if the number is unmapped or out of range
	@Deprecated
	public static TABaseAsset fromBaseAssetNumber(int baseAssetNumber) {
		// Array indexing covers valid numbers with no matching row, which yield null. The catch
		// turns a negative or too-large number into null as well. Example: 21 gives TA100 and 52
		// gives TA75.
		try {
			return TABaseAsset.baseAssetMappings[baseAssetNumber];
		} catch(Exception ex) {
			return null;
		}
	}

	@Override
	public String getUnderlyingStockId() {
		return underlyingStockId;
	}
	
	@Override
	public String getUnderlyingStockId(FeedHandlerType fht) {
		// For the Bloomberg feed the id comes from bloombergExt, which must then hold a
		// BloombergExtension; a null or different extension throws instead of falling back. Every
		// other feed type returns the constructor or setter value.
		if(fht==FeedHandlerType.FeedHandlerTypeEnum.Bloomberg) {
			return ((BloombergExtension) bloombergExt).underlyingStockId;
		}
		return getUnderlyingStockId();
	}

	@Override
	public void setUnderlyingStockId(String underlyingStockId) {
		// The new value is visible to every caller of getUnderlyingStockId(), since the constant
		// is shared; the Bloomberg variant above is unaffected because it reads bloombergExt.
		this.underlyingStockId = underlyingStockId;
	}


	@Override
	public Exchange getExchange() {
		return this.exchange;
	}
	
	@Override
	public Exchange getIndexExchange() {
		// Never null when exchange is set, because the master constructor substituted exchange for
		// a null indexExchange.
		return this.indexExchange;
	}
	
	@Override
	public Currency getCurrency() {
		return this.currency;
	}
	
	@Override
	public BaseAssetGuardsExt getGuardsExt() {
		// Returns the per-constant object created with the field, so changes made through it
		// persist on the singleton.
		return guardsExt;
	}
	
	@Override
	public void setMultipleGuardsExt(BaseAssetGuardsExt guardsExt) {
		// Replaces the previous value with no checks; passing null clears it.
		multipleGuardsExt = guardsExt;
	}

	@Override
	public BaseAssetGuardsExt getMultipleGuardsExt() {
		return multipleGuardsExt;
	}

	@Override
	public IndexExtension getIndexExt() { return this.indexExt; }

	@Override
	public MiniExtension getMiniExtension() {
		return miniExtension;
	}

	@Override
	public MainBaseAsset getMainBaseAsset() {
		return mainBaseAsset;
	}
	
	@Override
	public List<CorrelatedBaseAsset> getCorrelatedBaseAssets() {
		// Returns the live list built in the static block, or null for rows with no correlations.
		return correlatedBaseAssets;
	}
	
	@Override
	public DividendExtension getDividendExtension() {
		return dividendExtension;
	}
	
	@Override
	public CurrencyExtension getCurrencyExtension() {
		return currencyExtension;
	}
	
	@Override
	public OppositeIndexExtension getOppositeIndexExtension() {
		return oppositeIndexExtension;
	}

	@Override
	public DividendCurrencyExtension getDividendCurrencyExtension() {
		return dividendCurrencyExtension;
	}
	
	@Override
	public ForexExtension getForexExtension() {
		return forexExtension;
	}

	@Override
	public BTICExtension getBTICExtension() {
		return bticExtension;
	}

	@Override
	public String getNameForBloomberg() {
		// Only a null value falls back to the constant name. K2I, K2I_EUREX and KRX_CME passed
		// null and get their names; NIFTY_MUMBAI returns "NIFTY" and OAT returns "OATA".
		return (nameForBloomberg!=null) ? nameForBloomberg : getName();
	}
	
	public static int getOptionFractionDigitsByBaseAsset(BaseAsset baseAsset) {
		// The exchange is read from the argument, so any BaseAsset implementation works, but a
		// null argument throws NullPointerException here.
		final Exchange exchange = baseAsset.getExchange();
		
		// This global switch is checked before any asset rule, so when it is on every asset gets 5
		// digits.
		if (GlobalProperties.getInstance().isBTSForForex()) {
			return 5;
		}
		// AEX matches only because its exchange is Euronext; the asset check and the exchange
		// check must both hold.
		if (exchange == Exchange.Euronext && baseAsset == AEX) {
			return 2;
		} else if (exchange == Exchange.Eurex && (baseAsset == RDX ||
				baseAsset == GAZPROM ||
				baseAsset == LUKOIL ||
				baseAsset == SBER ||
				baseAsset == TATNEFT ||
				baseAsset == SGGD ||
				baseAsset == OAT ||
				baseAsset == K2I_EUREX)) {
			return 2;
		} else if (exchange == Exchange.Eurex && (baseAsset == GBM || baseAsset == GBL)) {
			return 3;
		} else if (exchange == Exchange.SGX && baseAsset == NIKKEI255_SGX) {
			return 0;
		} else if (exchange == Exchange.MEFF && baseAsset.getBaseAssetType().isStock()) {
			return 2;
		} else if (exchange == Exchange.TMX) {
			return baseAsset.getBaseAssetType().isStock() ? 2 : 3;
		} else {
			// The fallback reads the exchange's own digit setting. DAX, for example, ends here
			// with Exchange.Eurex.optionPricesFractionDigits.
			return exchange.optionPricesFractionDigits;
		}

	}

	public static void main(String[] args) {
		// Builds its own array indexed by number and prints it, so the output is sorted by number,
		// unlike values(), which follows declaration order. It starts with "1 = TA25", "2 =
		// DOLLAR", "3 = TA25_2".
		BaseAsset[] arr = new BaseAsset[10000];
		for (TABaseAsset baseAsset : TABaseAsset.values()) {
			arr[baseAsset.getPegasusId()] = baseAsset;
		}
		// Empty slots are skipped, and because later rows overwrite earlier ones in the array,
		// only the last constant declared for a given number is printed.
		for (BaseAsset baseAsset : arr) {
			if (baseAsset != null) {
				System.out.println(baseAsset.getPegasusId() + " = " + baseAsset.getName());
			}
		}
	}
}
