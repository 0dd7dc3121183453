/*
 * Turns a batch of Korea feed reference messages into option, future and two-leg spread contracts
 * for the tradable groups of a markets manager. processFixData first gathers the base assets of
 * the options groups. It then sends each message flagged for use to a handler chosen by
 * information type and issue-name prefix. Each handler maps the feed's underlying code through a
 * static table, skips assets outside the gathered set, derives expiry fields from the market clock
 * and adds the contract to its manager. Only after every message has been routed does each of the
 * three managers process what it collected, using the Korea extension extractor.
 */
package com.dorrovan.mmm.api.korea.feedhandler.fixdata;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.LegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.MultiLegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedBatchDataMessage;
import com.dorrovan.mmm.api.korea.feedhandler.messages.KoreaFeedHeaderMessage;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class KoreaFixDataCollector
{
  /**
   * Maps the feed's underlying code to a base asset; only K2I is registered, so any other code
   * resolves to null and the handlers drop that message at their base-asset check.
   */
  private static Map<String, BaseAsset> baseAssetsMap;
  
  static
  {
    baseAssetsMap = new HashMap<>();
    baseAssetsMap.put("K2I", TABaseAsset.K2I);
  }
  
  public static void processFixData(Collection<KoreaFeedBatchDataMessage> messages, MarketsManager marketsManager)
  {
    /*
     * first, collect the base assets of all the options groups...
     */
    Set<BaseAsset> baseAssets = new HashSet<>();
    // Only options groups contribute, so a future or spread is kept only when its base asset also
    // has an options group in this markets manager.
    for (TradableGroup tradableGroup : marketsManager.getTradableGroups())
      if (tradableGroup instanceof OptionsGroup)
      {
        OptionsGroup optionsGroup = (OptionsGroup)tradableGroup;
        baseAssets.add(optionsGroup.getBaseAsset());
      }
    
    // The managers are created fresh on each call and only accumulate contracts until
    // processCollectedFixData runs at the end.
    OptionFixDataManager optionFixDataManager = new OptionFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
    FuturesFixDataManager futuresFixDataManager = new FuturesFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
    MultiLegFixDataManager multiLegFixDataManager = new MultiLegFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
    
    for (KoreaFeedBatchDataMessage message : messages)
      if (message.isUse())
      {
        // Messages the header test does not classify as index options all go to the futures/spread
        // path, where unrecognised prefixes add nothing.
        if (KoreaFeedHeaderMessage.isInformationTypeKospi200IndexOptions(message.informationType))
          handleOptionMessage(message, baseAssets, optionFixDataManager);
        else
          handleFutureOrSpreadMessage(message, baseAssets, futuresFixDataManager, multiLegFixDataManager);
      }
    
    // Processing runs once the whole batch has been collected; running it inside the loop would
    // process partial sets.
    optionFixDataManager.processCollectedFixData(KoreaTradableExtExtractor.extractor);
    futuresFixDataManager.processCollectedFixData(KoreaTradableExtExtractor.extractor);
    multiLegFixDataManager.processCollectedFixData(KoreaTradableExtExtractor.extractor);
  }
  
  /**
   * Adds an option only if its underlying is tracked, its days to expiry pass the filter and its
   * strike lies inside the configured range for its expiry month and year.
   */
  private static void handleOptionMessage(KoreaFeedBatchDataMessage marketBatchDataMessage, Set<BaseAsset> baseAssets, OptionFixDataManager fixDataManager)
  {
    String underlyingAssetD = marketBatchDataMessage.getUnderlyingAssetD();
    String securityId = marketBatchDataMessage.getIsin();
    
    BaseAsset baseAsset = baseAssetsMap.get(underlyingAssetD);
    
    if (!baseAssets.contains(baseAsset))
      return;
    
    // The first character of the Korean abbreviation decides the type: "C" gives a call and
    // anything else a put; an empty abbreviation would throw here.
    boolean isCall = marketBatchDataMessage.getIssueNameKoreanAbbrev().substring(0, 1).equals("C");
    
    Contract contract = new Contract(securityId, baseAsset.getExchange(), baseAsset, isCall ? ContractType.Call : ContractType.Put);
    
    contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
    contract.strike = Stuff.removeFloatBullshit(marketBatchDataMessage.getExercisePrice().floatValue(), 1000);
    
    Date expirationDate = DateUtils.stringToDate("yyyyMMdd", marketBatchDataMessage.getExpirationDate());
    contract.expiryDate = expirationDate;
    
    // Truncating market time to midnight makes the day count run from the start of the current
    // market day rather than from the current clock time.
    Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
    
    // The per-asset subtraction comes off the raw day difference before rounding; e.g. 30 days to
    // expiry with 1 day subtracted gives 29.
    contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) -
      GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
    
    if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry))
      return;
    
    DateTime dateTime = new DateTime(expirationDate.getTime());
    Month month = Month.fromId(dateTime.getMonthOfYear());
    contract.month = month.name();
    contract.year = String.valueOf(dateTime.getYear());
    
    contract.basePrice = marketBatchDataMessage.getBasePrice();
    
    // A null bound means no limit on that side; bounds are inclusive, so with fromStrike 250 a
    // strike of 250 is kept and 247.5 is dropped.
    Float fromStrike = DerivativesProperties.getInstance().getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
    Float toStrike = DerivativesProperties.getInstance().getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
    if (fromStrike != null && contract.strike < fromStrike)
      return;
    
    if (toStrike != null && contract.strike > toStrike)
      return;
    
    contract.tradingPhase = TradingPhase.Normal;
    /*
     * add this contract to the optionFixDataManager...
     */
    fixDataManager.addContract(contract);
  }
  
  /**
   * Futures and spreads are told apart only by the Korean abbreviation prefix; a message starting
   * with neither "F" nor "SP" is skipped.
   */
  private static void handleFutureOrSpreadMessage(KoreaFeedBatchDataMessage marketBatchDataMessage, Set<BaseAsset> baseAssets, FuturesFixDataManager futureFixDataManager, MultiLegFixDataManager multiLegFixDataManager)
  {
    if (marketBatchDataMessage.getIssueNameKoreanAbbrev().startsWith("F"))	//Not spread
      handleFuture(marketBatchDataMessage, baseAssets, futureFixDataManager);
    else if (marketBatchDataMessage.getIssueNameKoreanAbbrev().startsWith("SP"))	//spread
      handleSpread(marketBatchDataMessage, baseAssets, multiLegFixDataManager);
  }
  
  /**
   * Uses the same derivation as an option (tracked underlying, expiry, days-to-expiry filter,
   * month, year, base price) but has no call/put choice and no strike range check.
   */
  private static void handleFuture(KoreaFeedBatchDataMessage marketBatchDataMessage, Set<BaseAsset> baseAssets, FuturesFixDataManager futureFixDataManager)
  {
    String underlyingAssetD = marketBatchDataMessage.getUnderlyingAssetD();
    String securityId = marketBatchDataMessage.getIsin();
    
    BaseAsset baseAsset = baseAssetsMap.get(underlyingAssetD);
    if (!baseAssets.contains(baseAsset))
      return;
    
    Contract contract = new Contract(securityId, baseAsset.getExchange(), baseAsset, ContractType.Future);
    
    contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
    
    Date expirationDate = DateUtils.stringToDate("yyyyMMdd", marketBatchDataMessage.getExpirationDate());
    contract.expiryDate = expirationDate;
    
    Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
    
    contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) -
      GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
    
    if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry))
      return;
    
    DateTime dateTime = new DateTime(expirationDate.getTime());
    Month month = Month.fromId(dateTime.getMonthOfYear());
    contract.month = month.name();
    contract.year = String.valueOf(dateTime.getYear());
    
    contract.basePrice = marketBatchDataMessage.getBasePrice();
    
    contract.tradingPhase = TradingPhase.Normal;
    
    /*
     * add this contract to the futureFixDataManager...
     */
    futureFixDataManager.addContract(contract);
  }
  
  private static void handleSpread(KoreaFeedBatchDataMessage marketBatchDataMessage, Set<BaseAsset> baseAssets, MultiLegFixDataManager multiLegFixDataManager)
  {
    String underlyingAssetD = marketBatchDataMessage.getUnderlyingAssetD();
    String securityId = marketBatchDataMessage.getIsin();
    
    BaseAsset baseAsset = baseAssetsMap.get(underlyingAssetD);
    if (!baseAssets.contains(baseAsset))
      return;
    
    // after a 3-char prefix the abbreviation holds the two leg months, each as yyMM
    String datesStr = marketBatchDataMessage.getIssueNameEnglishAbbrev().substring(3).trim();
    
    // For "2406 2409" the first leg takes "2406" and sells it, and the second skips the separator
    // at index 4 and buys "2409".
    LegContract mainLegContract = createLegContract(baseAsset, datesStr.substring(0, 4), BuySell.sell);
    LegContract secondaryContract = createLegContract(baseAsset, datesStr.substring(5), BuySell.buy);
    
    // Unlike options and futures, a spread gets no days-to-expiry filter and no base price here;
    // only its legs carry expiry data.
    MultiLegContract multiLegContract = new MultiLegContract(baseAsset, securityId, baseAsset.getExchange(), new LegContract[]{mainLegContract, secondaryContract});
    multiLegFixDataManager.addContract(multiLegContract);
  }
  
  /**
   * Builds a leg future with weight 1.0 from a yyMM string: for "2409" the month is parsed from
   * "09" as 9, the year becomes "2024", and the expiry is the first day of that month because the
   * string holds no day.
   */
  private static LegContract createLegContract(BaseAsset baseAsset, String monthYear, BuySell action)
  {
    // The leg has an empty security id; only the spread itself carries the message's ISIN.
    Contract contract = new Contract("", baseAsset.getExchange(), baseAsset, ContractType.Future);
    
    Month month = Month.fromId(Integer.parseInt(monthYear.substring(2)));
    
    contract.month = month.name();
    contract.year = "20" + monthYear.substring(0, 2);
    
    contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
    
    contract.expiryDate = DateUtils.stringToDate("yyMMdd", monthYear + "01");
    
    Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
    
    contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) -
      GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
    
    /*
     * create the leg contract...
     */
    return new LegContract(contract, action, new MonthYear(month, Integer.parseInt(contract.year)), 1.0f);
  }
}
