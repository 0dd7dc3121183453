package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Typed accessors over named settings, each read with a fallback value passed to get. The key
 * string, not the method name, is what the settings file must use. Several differ from their
 * method: shouldLoadGraphTradableMarketMaking reads "LoadGraphFutureMarketMaking", and
 * shouldSplitPortfoliosForMailReport reads "shouldSplitPortfoliosForReport". Renaming a method
 * leaves its key unchanged, and changing a key string breaks existing settings files.
 */
public class GlobalProperties {
    Logger log = Logger.getLogger(GlobalProperties.class);

    public int getTSRVRealizedVolReadMarketSampleCycleInMillis() {
        return get("realizedTSRVVolReadMarketSampleCycleInMillis", 1000);
    }

    public int getRSRealizedVolReadMarketSampleCycleInMillis() {
        return get("realizedVolRSReadMarketSampleCycleInMillis", 1000);
    }

    public int getYZRealizedVolReadMarketSampleCycleInMillis() {
        return get("realizedVolYZReadMarketSampleCycleInMillis", 1000);
    }

    public float getOtcSkewVersion() {
        return get("otcSkewVersion", 18);
    }

    public ArrayList<BaseAsset> getMonitoredBaseAssets() {
        ArrayList<BaseAsset> baList = new ArrayList<BaseAsset>();
        // The default "32" is used when unset. Each number found is looked up as a Pegasus id, in
        // the order it appears.
        String baseAssets = get("monitoredBaseAssets", "32").trim();
        int[] numbersFromString = getNumbersFromString(baseAssets);
        for (int i : numbersFromString) {
            baList.add(BaseAssetUtils.getBaseAssetByPegasusId(i));
        }
        return baList;
    }

    public boolean useV8NineParams() {
        return get("useV8NineParams", false);
    }

    public boolean isMaxDiffFromBsActive() {
        return get("MaxDiffFromBsActive", true);
    }

    public boolean showDeltaInMoney() {
        return get("showDeltaInMoney", false);
    }

    public boolean useCurrentTimeForExpirationAtEndOfDay() {
        return get("useCurrentTimeForExpirationAtEndOfDay", false);
    }

    public int getDaysToSubtractExpirationAtEndOfDay() {
        return get("daysToSubtractExpirationAtEndOfDay", 0);
    }

    public boolean isQuoteBasket() {
        return get("QuoteBasket", false);
    }

    public boolean isQuoteSimpleBasket() {
        return get("QuoteSimpleBasket", false);
    }

    public Map<BaseAsset, List<Integer>> getGammaScalperManualButtonsAmounts() {
        // Format is "NAME(n1,n2,...);NAME2(...)". For example, "TEVA(10,20);LEUMI(5)" maps TEVA to
        // [10, 20] and LEUMI to [5]. An empty setting returns an empty map.
        String gammaScalperManualButtonsAmountsString = (get("GammaScalperManualAmounts", ""));
        Map<BaseAsset, List<Integer>> mapBaseAssetToManualGammaScalperButtonsValues = new HashMap<BaseAsset, List<Integer>>();
        if (!gammaScalperManualButtonsAmountsString.equals("")) {
            try {
                String[] split = gammaScalperManualButtonsAmountsString.split(";");
                for (String s : split
                ) {
                    // Only the first "(" and the first ")" of each entry are used. Entries with no
                    // "(" are skipped, so a trailing ";" is harmless.
                    int i1 = s.indexOf("(");
                    int i2 = s.indexOf(")");
                    if (i1 > -1) {
                        // The asset name is trimmed and upper-cased before lookup, so "teva (" and
                        // "TEVA(" resolve alike.
                        BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
                        List<Integer> valuesList = new ArrayList<Integer>();
                        // The list goes into the map before its values are parsed. If a value
                        // fails to parse, that asset keeps only the numbers read before it. Later
                        // entries are not read, because the loop sits inside the try.
                        mapBaseAssetToManualGammaScalperButtonsValues.put(baseAsset, valuesList);
                        String[] values = s.substring(i1 + 1, i2).split(",");
                        for (String value : values
                        ) {
                            // Values are not trimmed, so "10, 20" fails to parse at " 20".
                            valuesList.add(Integer.parseInt(value));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return mapBaseAssetToManualGammaScalperButtonsValues;
    }

    public boolean isSeparateOtcFromMonth() {
        return get("SeparateOtcFromMonth", false);
    }

    public Map<OMSType, Boolean> useSelfDealsPrevention() {
        // Format is "OMSNAME:true|false;...". String.split drops the trailing empty piece of the
        // default, leaving the single entry "Sivron:false".
        String useSelfDealsPreventionStr = get("useSelfDealsPrevention", "Sivron:false;");
        Map<OMSType, Boolean> map = new HashMap<OMSType, Boolean>();
        try {
            String[] omsStr = useSelfDealsPreventionStr.split(";");
            for (String s : omsStr) {
                String[] split = s.split(":");
                // Only entries with exactly one ':' are used. Blank pieces and malformed entries
                // are skipped silently.
                if (split.length == 2) {
                    OMSType omsType = OMS.getOMSType(split[0].trim());
                    // Boolean.valueOf is true only for "true" in any case. The value is not
                    // trimmed, so " true" reads as false.
                    map.put(omsType, Boolean.valueOf(split[1]));
                }
            }
        } catch (Exception exception) {
            log.error("error in reading getOMSAccounts from GlobalProperties", exception);
        }
        return map;
    }

    public boolean shouldMarketMonitorSendEventsOnRabbit() {
        return get("MarketMonitorOnRabbit", false);
    }

    public float getCSVBasketPercent() {
        return get("BasketPercent", .7f);
    }

    public boolean showMyStocksActivity() {
        return get("showMyStocksActivity", false);
    }

    /**
     * Returns an array of asset pairs.<br/>
     * The Format of each pair is "<BaseAssetA>-<BaseAssetB>" (i.e : "1-32")
     *
     * @return a String array whose length is the amount of correlated asset pairs to be monitored.
     */
    public String[] getAssetCorrelation() {
        // No trimming is done, so "101 - 0" keeps its spaces inside the returned strings.
        String assetCorrelation = get("AssetCorrelation", "101-0,1001-0");
        return assetCorrelation.split(",");
    }

    public boolean scalperCalcRealizedVol() {
        return get("scalperCalcRealizedVol", false);
    }

    public String getRealizedVolCalculatorType() {
        return get("RealizedVolCalculatorType", "YZ");
    }

    public long getRewindInterval() {
        return get("RewindInterval", 60000);
    }

    /**
     * this returns the setting for the stop hunt algo
     */
    public String stopHunt() {
        return get("stopHunt", "");
    }

    /**
     * Same "OMSNAME:bool;" format as useSelfDealsPrevention. The default is empty, so the map is
     * empty unless the key is set.
     */
    public Map<OMSType, Boolean> splitIndexDeltaToSingleStocks() {
        String splitIndexDeltaToSingleStocksStr = get("splitIndexDeltaToSingleStocks", "");
        Map<OMSType, Boolean> map = new HashMap<OMSType, Boolean>();
        try {
            String[] omsStr = splitIndexDeltaToSingleStocksStr.split(";");
            for (String s : omsStr) {
                String[] split = s.split(":");
                if (split.length == 2) {
                    OMSType omsType = OMS.getOMSType(split[0].trim());
                    map.put(omsType, Boolean.valueOf(split[1]));
                }
            }
        } catch (Exception exception) {
            log.error("error in reading splitIndexDeltaToSingleStocks from GlobalProperties", exception);
        }
        return map;
    }

    public String getSplitIndexDeltaToSingleStocksPortfolio() {
        // The fallback is null, so callers must handle an unset key.
        return get("splitIndexDeltaToSingleStocksPortfolio", null);
    }

    public int getBaseAssetForCombinedGamma() {
        // The fallback comes from TABaseAsset.RDX's Pegasus id, not from a literal.
        return get("baseAssetForCombinedGamma", TABaseAsset.RDX.getPegasusId());
    }

    public boolean shouldSplitPortfoliosForMailReport() {
        return get("shouldSplitPortfoliosForReport", false);
    }

    public String scheduleMailReportTime() {
        return get("scheduleMailReportTime", "00:00");
    }

    public int getPositionsServerDelayTime() {
        return get("PositionsServerDelayTime", 10);
    }

    public boolean shouldSaveAmountFilesByDate() {
        return get("saveAmountFilesByDate", false);
    }

    public boolean useBusinessDays() {
        return get("useBusinessDays", false);
    }

    public boolean shouldNotifyDisconnect() {
        return get("shouldNotifyDisconnect", true);
    }

    public boolean shouldCloseTraderOnFeedDisconnect() {
        return get("shouldCloseTraderOnFeedDisconnect", false);
    }

    /**
     * Gets should we notify before loading skew solve parameters, for each base asset (according to the configured cycles to notify)
     *
     * @return should we notify before loading skew solve parameters
     */
    public Map<BaseAsset, Map<Integer, Boolean>> shouldNotifyBeforeLoadSkewSolveParams() {
        // Format is "NAME(c1,c2,...);...". Each listed cycle maps to true. For example,
        // "TEVA(1,3)" gives TEVA -> {1:true, 3:true}. Unlisted cycles have no key at all, so
        // callers looking one up get null, not false.
        String str = get("NotifyBeforeLoadSkewSolveParams", "");
        Map<BaseAsset, Map<Integer, Boolean>> map = new HashMap<>();
        try {
            for (String baseAssetStr : str.split(";")) {
                int i1 = baseAssetStr.indexOf("(");
                int i2 = baseAssetStr.indexOf(")");
                if (i1 > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
                    Map<Integer, Boolean> baseAssetMap = new HashMap<>();
                    map.put(baseAsset, baseAssetMap);
                    // Values are parsed without trimming, and the first bad one aborts the
                    // remaining entries. The error log includes the raw setting value.
                    String[] values = baseAssetStr.substring(i1 + 1, i2).split(",");
                    for (String value : values) {
                        baseAssetMap.put(Integer.parseInt(value), true);
                    }
                }
            }
        } catch (Exception e) {
            log.error("Could not load property NotifyBeforeLoadSkewSolveParams, value=" + str, e);
        }
        return map;
    }

    public static String getReplicationSourcePath() {
        // This is a static shortcut that reads through the shared instance from getInstance.
        return getInstance().get("replicationSourcePath", "");
    }

    /**
     * @return the SCD interest
     */
    public Float getSCDInterest() {
        return get("SCDInterest", (float) 0);
    }

    public long getSCDTimeFrame() {
        return get("SCDTimeFrame", 10000);
    }

    public boolean graphMonitorAutoMarkInBars() {
        return get("graphMonitorAutoMarkInBars", true);
    }

    public boolean useStockLastPriceAsMarket() {
        return get("useStockLastPriceAsMarket", false);
    }

    public boolean deltaSeekerExternalModules() {
        return get("DeltaSeekerExternalModules", false);
    }

    public boolean scGetDataFromNetwork() {
        return get("scGetDataFromNetwork", false);
    }

    public boolean registerSafetyAssets() {
        return get("registerSafetyAssets", false);
    }

    public boolean checkLastInBounds() {
        return get("checkLastInBounds", false);
    }

    public Map<BaseAsset, Map<Month, String>> getFuturesExpirationDays() {
        return getExpirationDate("futuresExpirationDays");
    }

    public Map<BaseAsset, Map<Month, String>> getOptionsExpirationDays() {
        return getExpirationDate("optionsExpirationDays");
    }

    /**
     * Builds the expiration date map, that map has base asset mapped to map From Month to EXP Date(day)
     */
    private Map<BaseAsset, Map<Month, String>> getExpirationDate(String typeAsset) {
        Map<BaseAsset, Map<Month, String>> monthToEXPDate = new HashMap<>();
        String[] baseAssetsMonthExpirationDaysSTR = get(typeAsset, "").split(";");
        for (String baseAssetMonthExpirationDaysSTR : baseAssetsMonthExpirationDaysSTR) {
            // Empty pieces, such as the one made by a trailing ";", are skipped.
            if (!baseAssetMonthExpirationDaysSTR.equals("")) {
                Map<Month, String> mapMonthToDay = new HashMap<>();
                // There is no try block here. An entry without ':' makes split[1] throw
                // ArrayIndexOutOfBoundsException out to the caller.
                String[] split = baseAssetMonthExpirationDaysSTR.split(":");
                // The asset name is used as written, without trim or upper-casing, unlike the
                // other parsers in this class.
                String baseAsset = split[0];
                String[] dates = split[1].split(",");
                for (String s : dates) {
                    int i1 = s.indexOf("(");
                    if (i1 > -1) {
                        String monthName = s.substring(0, i1).trim().toUpperCase();
                        // Strips the month text and the parentheses, leaving the day. For example,
                        // " jan(25)" gives "25".
                        String date = s.replace(s.substring(0, i1).trim(), "").replace("(", "").replace(")", "").trim();
                        Month month = Month.fromString(monthName.toUpperCase());
                        mapMonthToDay.put(month, date);
                    }
                }
                // An asset whose entries held no "(" is left out rather than mapped to an empty
                // map.
                if (mapMonthToDay.size() != 0) {
                    monthToEXPDate.put(BaseAssetUtils.getBaseAssetByName(baseAsset), mapMonthToDay);
                }
            }
        }
        return monthToEXPDate;
    }

    /**
     * gets the ratio of orders vs deals
     */
    public float getOrderDealsRatio() {
        return get("orderDealsRatio", 5);
    }

    /**
     * checks if need to export ratio on load
     */
    public boolean shouldExportOrderDealsRatioOnLoad() {
        return get("shouldExportOrderDealsRatioOnLoad", false);
    }

    /**
     * interval of ratio export
     */
    public float getExportOrderDealsRatioInterval() {
        return get("exportOrderDealsRatioInterval", 10);
    }

    /**
     * whether sound exists; true unless set otherwise in the properties file
     */
    public boolean doesSoundExist() {
        return get("soundExists", true);
    }

    public boolean RealizedVolExtraLogs() {
        return get("RealizedVolExtraLogs", false);
    }

    public int[] getBaseAssetsListenMarketMonitor() {
        // The default is "1", and the value is trimmed before its numbers are extracted.
        String baseAssetsStr = (get("baseAssetsListenMarketMonitor", "1")).trim();
        return getNumbersFromString(baseAssetsStr);
    }

    public boolean shouldK300DistributorLoadAndSaveFixData() {
        return get("K300DistributorLoadAndSaveFixData", true);
    }

    public boolean alertsOnRabbit() {
        return get("alertsOnRabbit", false);
    }

    public boolean closeModulesOnAlert() {
        return get("closeModulesOnAlert", false);
    }

    public int minutesDelayAfterAlert() {
        return get("minutesDelayAfterAlert", -1);
    }

    public int getDeltaSeekerMainAsset() {
        return get("DeltaSeekerMainAsset", 1);
    }

    public int[] getDeltaSeekerExternalAssets() {
        // The default lists two numeric ids. Numbers are extracted from the string without
        // trimming first, unlike getBaseAssetsListenMarketMonitor.
        String deltaSeekerExternalAssets = (get("DeltaSeekerExternalAssets", "32,101"));
        return getNumbersFromString(deltaSeekerExternalAssets);
    }

    public boolean isSimulationServerMode() {
        return get("simulationServerMode", false);
    }

    public boolean isCalcRealizedVol() {
        return get("CalcRealizedVol", false);
    }

    public float getScalperContractsStep() {
        return get("scalperContractsStep", 0.05f);
    }

    public boolean shouldLoadGraphTradableMarketMaking() {
        return get("LoadGraphFutureMarketMaking", false);
    }

    public float getMonitorFactor() {
        return get("MonitorFactor", (float) 2);
    }

    public int getMonitorFactorTime() {
        return get("MonitorFactorTime", 10);
    }

    public String[] marketMonitorAlertsCurrencies() {
        // This splits on ',' only, so "USD, EUR" yields " EUR" with a leading space.
        return get("marketMonitorAlertsCurrencies", "USD,EUR,GBP,CHF").split(",");
    }

    public boolean sendTimeFramesOnRabbit() {
        return get("sendTimeFramesOnRabbit", false);
    }

    public boolean isExtraOrderRegistryLogs() {
        return get("ExtraOrderRegistryLogs", false);
    }

    public String getCinemaTimeRabbitExchange() {
        return get("CinemaTimeRabbitExchange", "CinemaTimeRabbitExchange");
    }

    public String getCinemaTimeRabbitRouting() {
        return get("CinemaTimeRabbitRouting", "CinemaTimeRabbitRouting");
    }

    public String getCinemaTimeRabbitQueueName() {
        return get("CinemaTimeRabbitQueueName", "CinemaTimeRabbitQueueName");
    }

    public boolean autoPublishCinemaTime() {
        return get("autoPublishCinemaTime", false);
    }

    public long getMinK300RecordingFile() {
        return get("minK300RecordingFile", 100000000);
    }

    /**
     * gets the interval limits (min, max) for each BaseAsset
     */
    public Map<BaseAsset, Float[]> getSOMarketMakerIntervalLimits() {
        // Format is "NAME(min,max);...". Each entry must hold at least two comma-separated
        // numbers, and extra numbers are ignored. For example, "TEVA(-1,0.2)" gives TEVA -> [-1.0,
        // 0.2].
        String tradeHours = get("SOMarketMakerIntervalLimits", "LEUMI(-0.05,0.05);POALIM(-0.05,0.05);TEVA(-1,0.2);CHIL(-0.1,0.1);");
        Map<BaseAsset, Float[]> baseAssets = new HashMap<>();
        try {
            String[] baseAssetsStr = tradeHours.split(";");
            for (String s : baseAssetsStr) {
                int i1 = s.indexOf("(");
                int i2 = s.indexOf(")");
                if (i1 > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
                    // Float.parseFloat trims whitespace, so "(-1, 0.2)" parses. A missing second
                    // value throws and ends parsing of all later entries.
                    String[] rangeStrArr = s.substring(i1 + 1, i2).split(",");
                    Float[] rangeArr = new Float[2];
                    rangeArr[0] = Float.parseFloat(rangeStrArr[0]);
                    rangeArr[1] = Float.parseFloat(rangeStrArr[1]);
                    baseAssets.put(baseAsset, rangeArr);
                }
            }
        } catch (Exception exception) {
            log.error("error in reading SOMarketMakerIntervalLimits from GlobalProperties", exception);
        }
        return baseAssets;
    }

    /**
     * Matching is case-insensitive. Anything other than "future" or "forex", including
     * misspellings, yields TradableType.option.
     */
    public TradableType getMarketMakerHedgeType() {
        String hedgeType = get("marketMakerHedgeType", "option");
        if (hedgeType.equalsIgnoreCase("Future")) {
            return TradableType.future;
        } else if (hedgeType.equalsIgnoreCase("Forex")) {
            return TradableType.forex;
        }
        return TradableType.option;
    }

    public Map<BaseAsset, TradableType> getMarketMakerHedgeTypeByBaseAsset() {
        String gpStr = get("marketMakerHedgeTypeByBaseAsset", "");
        Map<BaseAsset, TradableType> baseAssets = new HashMap<>();
        try {
            String[] baseAssetsStr = gpStr.split(";");
            for (String s : baseAssetsStr) {
                int i1 = s.indexOf("(");
                int i2 = s.indexOf(")");
                if (i1 > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
                    String hedgeType = s.substring(i1 + 1, i2);
                    // Same mapping as getMarketMakerHedgeType, but per asset. The text inside the
                    // parentheses is not trimmed, so "( Future)" becomes option.
                    TradableType tradableType = hedgeType.equalsIgnoreCase("Future") ? TradableType.future : hedgeType.equalsIgnoreCase("Forex") ? TradableType.forex : TradableType.option;
                    baseAssets.put(baseAsset, tradableType);
                }
            }
        } catch (Exception exception) {
            log.error("error in reading marketMakerHedgeTypeByBaseAsset from GlobalProperties", exception);
        }
        return baseAssets;
    }

    public boolean getMarketMakerSeparateCoverByMonth() {
        return get("marketMakerSeparateCoverByMonth", false);
    }

    public int getMarketMakerMaxQuoteStepDiff() {
        return get("marketMakerMaxQuoteStepDiff", 5);
    }

    public int getMarketMakerMaxStepDiff() {
        return get("marketMakerMaxStepDiff", 8);
    }

    public int getMarketMakerMaxQuotePosSteps() {
        return get("marketMakerMaxQuotePosSteps", 3);
    }

    public int getFVtoWeightedMidStepDiff() {
        return get("FVtoWeightedMidStepDiff", 1);
    }

    public boolean isMarketMakerForMaof() {
        return get("isMarketMakerForMaof", false);
    }

    public float getMarketMakerDeltaForLayers() {
        return get("marketMakerDeltaForLayers", .45f);
    }

    public float getContractsPercentForInOut() {
        return get("contractsPercentForInOut", .8f);
    }

    public boolean isMarketMakerCoverWithOpposite() {
        return get("marketMakerCoverWithOpposite", false);
    }

    /**
     * gets turn off times for BaseAsset
     */
    public Map<BaseAsset, String[]> getMarketMakerTurnOffTime() {
        String str = get("marketMakerTurnOffTime", "");
        Map<BaseAsset, String[]> baseAssets = new HashMap<>();
        try {
            String[] baseAssetsStr = str.split(";");
            for (String s : baseAssetsStr) {
                int i1 = s.indexOf("(");
                int i2 = s.indexOf(")");
                if (i1 > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
                    // Times are returned as raw strings split on ','. They are not trimmed or
                    // validated here.
                    baseAssets.put(baseAsset, s.substring(i1 + 1, i2).split(","));
                }
            }
        } catch (Exception exception) {
            log.error("error in reading SOMarketMakerIntervalLimits from GlobalProperties", exception);
        }
        return baseAssets;
    }

    public float getMinNegativeSpread() {
        return get("minNegativeSpread", -.5f);
    }

    public long getMaxOrdersRatio() {
        return get("maxOrdersRatio", 350000);
    }

    public boolean ukraineAddStocks() {
        return get("ukraineAddStocks", true);
    }

    public int getLadderRowsNum() {
        return get("ladderRowsNum", 45);
    }

    public boolean useLastForLadderCenter() {
        return get("useLastForLadderCenter", false);
    }

    public float getAdjustedGreeksFactor() {
        return get("adjustedGreeksFactor", 0.001f);
    }

    public String[] getMailRecipients() {
        String mailRecipients = get("mailRecipients", "reports@company.example");
        // Multiple recipients are comma-separated, with no trimming of each address.
        return mailRecipients.split(",");
    }

    public boolean getSendMailReport() {
        return get("sendMailReport", true);
    }

    public boolean getSendDealsReport() {
        return get("sendDealsReport", false);
    }

    public boolean getSendRegulationReport() {
        return get("sendRegulationReport", false);
    }

    public int getAllowedUnknownTradablesInPersonalList() {
        return get("allowedUnknownTradablesInPersonalList", 4);
    }

    /**
     * a parameter for number of steps in bypass alg
     **/
    public int getBypassSteps() {
        return get("bypassSteps", 5);
    }

    /**
     * a parameter for length of update timer in bypass alg
     **/
    public float getBypassSleepSeconds() {
        return get("bypassSleepSeconds", .5f);
    }

    /**
     * sleep minutes of quote last update times on the map
     */
    public int getQuoteLastUpdateSleepMinutes() {
        return get("quoteLastUpdateSleepMinutes", 5);
    }

    /**
     * number of times the quote should be updated per minute
     */
    public int getQuoteLastUpdateTimesPerMinute() {
        return get("quoteLastUpdateTimesPerMinute", 100);
    }

    public boolean shouldMonitorByApplicationRiskGuards() {
        return get("shouldMonitorByApplicationRiskGuards", false);
    }

    /**
     * Get should we audit trail by OMS
     *
     * @return should we audit trail by OMS
     */
    public Map<OMSType, Boolean> shouldAuditTrailByOMS() {
        // Same "OMSNAME:bool;" format as useSelfDealsPrevention. Boolean.parseBoolean gives the
        // same result as valueOf, so only "true" in any case counts.
        String auditTrailStr = get("shouldAuditTrailByOMS", "");
        Map<OMSType, Boolean> auditTrailMap = new HashMap<>();
        try {
            String[] oms = auditTrailStr.split(";");
            for (String omsStr : oms) {
                String[] types = omsStr.split(":");
                if (types.length == 2) {
                    OMSType omsType = OMS.getOMSType(types[0].trim());
                    auditTrailMap.put(omsType, Boolean.parseBoolean(types[1]));
                }
            }
        } catch (Exception exception) {
            log.error("error in reading shouldAuditTrailByOMS from GlobalProperties", exception);
        }
        return auditTrailMap;
    }

    public String getAuditTrailPath() {
        return get("auditTrailPath", "D:/data/AuditTrail/");
    }

    public String getAuditTrailTransactionFilePath() {
        // The fallback is getSavedDataFolder(), evaluated on every call even when the key is set.
        return get("auditTrailTransactionPath", getSavedDataFolder());
    }

    public boolean shouldCalcAverageSkew() {
        return get("CalcAverageSkew", false);
    }

    /**
     * @return moving average skew slope parameter
     */
    public boolean getHasMovingAverageSkewRisky() {
        return get("hasMovingAverageSkewRisky", false);
    }

    /**
     * @return max size of skew slope samples
     */
    public int getMaxSizeOfSkewSlopeSamples() {
        return get("maxSizeOfSkewSlopeSamples", 1000);
    }

    /**
     * @return max skew samples to hold of daily skew creation
     */
    public Integer maxSkewSamplesToHold() {
        return get("maxSkewSamplesToHold", 900);
    }

    /**
     * @return get audit trail class
     */
    public String getAuditTrailClass() {
        return get("auditTrailClass", "com.dorrovan.mmm.api.newedge.NewedgeSGXAuditTrail");
    }

    /**
     * Get audit trail classes by OMS type
     *
     * @return audit trail classes by OMS type
     */
    public Map<OMSType, String> getAuditTrailClassByOMS() {
        // Format is "OMSNAME:fully.qualified.ClassName;...". The class name is stored untrimmed,
        // so spaces after ':' become part of it.
        String auditTrailStr = get("auditTrailClassByOMS", "");
        Map<OMSType, String> auditTrailMap = new HashMap<>();
        try {
            String[] oms = auditTrailStr.split(";");
            for (String omsStr : oms) {
                String[] types = omsStr.split(":");
                if (types.length == 2) {
                    OMSType omsType = OMS.getOMSType(types[0].trim());
                    auditTrailMap.put(omsType, types[1]);
                }
            }
        } catch (Exception exception) {
            log.error("error in reading auditTrailClassByOMS from GlobalProperties", exception);
        }
        return auditTrailMap;
    }

    /**
     * Gets if should add mini or mini staggered to sending state
     *
     * @return if should add mini or mini staggered to sending state
     */
    public boolean addMiniBaseAsset() {
        return get("addMiniBaseAsset", false);
    }

    /**
     * Gets basket max percent diff between estimated value from basket quote and instant basket last price
     *
     * @return basket max percent diff between estimated value from basket quote and instant basket last price
     */
    public float basketMaxPercentDiffFromLast() {
        return get("basketMaxPercentDiffFromLast", 3f);
    }

    /**
     * Gets the time frames of the baskets last price checks (for the maximum percent diff from last price).
     */
    public int basketLastPriceTimeFrameSeconds() {
        return get("basketLastPriceTimeFrameSeconds", 3);
    }

    /**
     * Gets should create consolidated greeks panel with all bottoms in one place - new business table.
     *
     * @return should create consolidated greeks panel with all bottoms in one place - new business table
     */
    public boolean bigGreeksTable() {
        return get("bigGreeksTable", false);
    }

    public boolean sivronSweepCancel() {
        return get("sivronSweepCancel", false);
    }

    public int sivronSocketVer() {
        return get("sivronSocketVer", 3);
    }

    public int getContractsAmountForBuySellProfit() {
        return get("contractsAmountForBuySellProfit", 100);
    }

}
