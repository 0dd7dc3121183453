package com.dorrovan.mmm.utils;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetProperties;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.modules.api.ApplicationMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Typed accessors for application configuration properties. Each getter reads
 * a value from the shared property store, falls back to a default, and parses
 * it into the needed type or domain object.
 */
public class GlobalProperties {
    Logger log = Logger.getLogger(GlobalProperties.class);

    public void setShouldSyntheticContractsMarketProviderCalcBidAsk(boolean shouldSyntheticContractsMarketProviderCalcBidAsk) {
        setProperty("syntheticContractsMarketProviderCalcBidAsk", String.valueOf(shouldSyntheticContractsMarketProviderCalcBidAsk));
    }

    public int getSyntheticContractsMarketProviderDeltaForBidAsk() {
        return Integer.valueOf(get("syntheticContractsMarketProviderDeltaForBidAsk", "5"));
    }

    public int getExposureProvidersUIVisibleLayers() {
        return Integer.valueOf(get("exposureProvidersUIVisibleLayers", "10"));
    }

    public int getOptionsPositionTraderUIVisibleLayers() {
        return Integer.valueOf(get("optionsTraderUIVisibleLayers", "5"));
    }
    /**
     * Surrounding whitespace is trimmed before parsing. Getters below that call Integer.valueOf
     * without trim throw NumberFormatException on padded values.
     */
    public int getBaseAssetForAll() {
        return Integer.valueOf(get("baseAssetForAll", "1").trim());
    }

    public boolean enableBasketStockOptionStockExt() {
        return get("enableBasketStockOptionStockExt", false);
    }

    /**
     * A blank value falls back to the shared base-asset list, taken from BaseAssetProperties when
     * useBaseAssetProperties() is set and from "baseAssets" otherwise.
     */
    public int[] getGammaScalperBaseAssets() {
        String baseAssetsStr = get("gammaScalperBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    public int[] getBaseAssets() {
        String baseAssetsStr = get("baseAssets", "1").trim();
        return getNumbersFromString(baseAssetsStr);
    }

    public int[] getSQBaseAssets() {
        String baseAssetsStr = get("SQBaseAssets", "1").trim();
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Same parsing as getNumbersFromString on the "baseAssets" key, but each id is resolved to its
     * BaseAsset. The array length equals the number of non-empty tokens.
     */
    public BaseAsset[] getBaseAssetObjects() {
        String baseAssetsStr = get("baseAssets", "1").trim();
        StringTokenizer st = new StringTokenizer(baseAssetsStr, ",");
        int size = st.countTokens();
        BaseAsset[] baseAssets = new BaseAsset[size];
        int index = 0;
        while (st.hasMoreTokens()) {
            String baseAssetStr = st.nextToken().trim();
            baseAssets[index] = BaseAssetUtils.getBaseAssetByPegasusId(Integer.valueOf(baseAssetStr));
            index++;
        }
        return baseAssets;
    }


    /**
     * Reads comma-separated pegasus ids, with default "65".
     */
    public Set<BaseAsset> getBaseAssetForQuarterly() {
        String baseAssetsStr = get("baseAssetsForQuarterly", "65").trim();
        StringTokenizer st = new StringTokenizer(baseAssetsStr, ",");
        Set<BaseAsset> baseAssets = new HashSet<BaseAsset>();
        // A bad id stops parsing and is logged. The set then holds only the assets added before
        // it, so a partial result is possible.
        try {
            while (st.hasMoreTokens()) {
                String baseAssetStr = st.nextToken().trim();
                baseAssets.add(BaseAssetUtils.getBaseAssetByPegasusId(Integer.valueOf(baseAssetStr)));
            }
        } catch (Exception e) {
            log.error("Could not parse baseAssetForQuarterly from GP", e);
        }
        return baseAssets;
    }


    /**
     * Same blank-value fallback as getGammaScalperBaseAssets.
     */
    public int[] getTMMBaseAssets() {
        String baseAssetsStr = get("TMMBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * The raw string is passed on unchanged and not trimmed. Its parsing is left to
     * buildBaseAssetsMap.
     */
    public Map<BaseAsset, List<Integer>> getTMMFutureMonths() {
        String monthsStr = get("TMMFutureMonths", "");
        return buildBaseAssetsMap(monthsStr);
    }

    public int[] getRTQuotingBaseAssets() {
        String baseAssetsStr = get("RTQuotingBaseAssets", "31,32").trim();
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * No fallback here, so an unset value yields an empty array.
     */
    public int[] getSimpleHunterBaseAssets() {
        String baseAssetsStr = get("SimpleHunterBaseAssets", "").trim();
        return getNumbersFromString(baseAssetsStr);
    }

    public boolean createRTJavaLog() {
        return get("createRTJavaLog", false);
    }

    public boolean useNamedPipesRT() {
        return get("useNamedPipesRT", true);
    }

    public int getRTSocketPort() {
        return get("socketPortRT", 0);
    }

    public String getRTSocketIP() {
        return get("socketIPRT", "localhost");
    }

    public String getRTAlgorithmType() {
        return get("RTAlgorithmType", "EUROZONE");
    }

    public int getRTTickersTimeFrameMicros() {
        return get("RTTickersTimeFrameMicros", 500);
    }

    public int getRTSidesAmountRelation() {
        return get("RTSidesAmountRelation", 1000000);
    }

    public Map<Integer, Float> getRTCumulativeDeltaMultipliers() {
        return getIntToFloatMap(get("RTCumulativeDeltaMultipliers", ""));
    }

    /**
     * Same blank-value fallback as getGammaScalperBaseAssets.
     */
    public int[] getMarketAnalyzerBaseAssets() {
        String baseAssetsStr = get("baseAssetsToAnalyze", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();

        }
        return getNumbersFromString(baseAssetsStr);
    }

    public boolean separateAnalyzersByAsset() {
        return get("separateAnalyzersByAsset", true);
    }

    /**
     * Same blank-value fallback as getGammaScalperBaseAssets.
     */
    public int[] getFutureSpreadsBaseAssets() {
        String baseAssetsStr = get("FutureSpreadsBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Same blank-value fallback as getGammaScalperBaseAssets.
     */
    public int[] getSOMMBaseAssets() {
        String baseAssetsStr = get("SOMMBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Same blank-value fallback as getGammaScalperBaseAssets.
     */
    public int[] getSkewMakerBaseAssets() {
        String baseAssetsStr = get("SkewMakerBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Same blank-value fallback as getGammaScalperBaseAssets.
     */
    public int[] getSkewMarketMakerBaseAssets() {
        String baseAssetsStr = get("skewMarketMakerBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    public boolean skewMarketMakerShowHunter() {
        return get("skewMarketMakerShowHunter", true);
    }

    public boolean skewMarketMakerShowQuoter() {
        return get("skewMarketMakerShowQuoter", false);
    }

    public boolean skewMarketMakerShowStatisticHunter() {
        return get("skewMarketMakerShowStatisticHunter", false);
    }

    public boolean skewMarketMakerShowProfitQuoter() {
        return get("skewMarketMakerShowProfitQuoter", false);
    }

    public boolean skewMarketMakerCoverForTradeProfit() {
        return get("skewMarketMakerCoverForTradeProfit", false);
    }

    public String[] getBaseAssetsPlusTypeForMarketMonitor() {
        String baseAssetsStr = get("baseAssetsForMarketMonitor", "32").trim();
        return processBaseAssetPlusTypeUtil(baseAssetsStr);
    }

    /**
     * String.split keeps surrounding spaces in each token and drops trailing empty tokens. For
     * example, "32, 33," gives {"32", " 33"}.
     */
    private String[] processBaseAssetPlusTypeUtil(String baseAssetsStr) {
        String[] tickers = baseAssetsStr.split(",");
        return tickers;
    }

    /**
     * Expected format is "id-opt1,opt2;id2-opt3", with ";" between entries, "-" between the
     * pegasus id and its options, and "," between options. An empty value returns an empty map.
     */
    public Map<BaseAsset, List<String>> getOptionsForIndices() {
        Map<BaseAsset, List<String>> indexToListOfOptionsMap = new HashMap<BaseAsset, List<String>>();
        String baseAssetsOptions = get("OptionsForIndex", "").trim();
        if (baseAssetsOptions.equals("")) {
            return indexToListOfOptionsMap;
        }
        String[] baseAssets = baseAssetsOptions.split(";");
        for(String s : baseAssets){
            // An entry with no "-" leaves split[1] out of range and throws, and a non-numeric id
            // throws NumberFormatException. Neither is caught here.
            String[] split = s.trim().split("-");
            String baseAsset = split[0];
            String[] optionsArray = split[1].split(",");
            // A repeated id replaces the earlier entry. Arrays.asList gives a fixed-size list
            // backed by the array, so callers cannot add to or remove from it. Option names after
            // the first split are not trimmed.
            indexToListOfOptionsMap.put(BaseAssetUtils.getBaseAssetByPegasusId(Integer.valueOf(baseAsset)), Arrays.asList(optionsArray));
        }
        return indexToListOfOptionsMap;
    }

    /**
     * StringTokenizer skips empty tokens, so "1,,2," gives {1, 2}, and an empty or blank string
     * gives a zero-length array. Tokens are trimmed, but a non-numeric token throws
     * NumberFormatException.
     */
    public static int[] getNumbersFromString(String baseAssetsStr) {
        StringTokenizer st = new StringTokenizer(baseAssetsStr, ",");
        int size = st.countTokens();
        int[] baseAssets = new int[size];
        int index = 0;
        while (st.hasMoreTokens()) {
            String baseAssetStr = st.nextToken().trim();
            baseAssets[index] = Integer.valueOf(baseAssetStr);
            index++;
        }
        return baseAssets;
    }

    /**
     * Tokens are trimmed and empty ones skipped. An unset value gives a zero-length array.
     */
    public String[] getTickerSpreadAnalyzerStocks() {
        String baseAssetsStr = get("tickerSpreadAnalyzerStocks", "").trim();
        StringTokenizer st = new StringTokenizer(baseAssetsStr, ",");
        int size = st.countTokens();
        String[] stockIds = new String[size];
        int index = 0;
        while (st.hasMoreTokens()) {
            stockIds[index] = st.nextToken().trim();
            index++;
        }
        return stockIds;
    }

    /**
     * The value must exactly match an ApplicationMode constant name. Otherwise valueOf throws
     * IllegalArgumentException.
     */
    public ApplicationMode getAppMode() {
        return ApplicationMode.valueOf(get("appMode", ApplicationMode.Combined.name()));
    }

    /**
     * The value is lowercased, so comparisons should use lowercase names such as "scalper1".
     */
    public String getScalperType() {
        return get("scalperType", "scalper1").toLowerCase();
    }

    public String getScalperAssetType() {
        return get("scalperAssetType", "Equity");
    }

    public String getScalperEquitySymbol() {
        return get("scalperEquitySymbol", "");
    }

    /**
     * The default is the empty string, which no enum constant matches. An unset or unknown value
     * therefore returns null instead of throwing.
     */
    public IDExchange getScalperEquityIDL1Source() {
        try {
            return IDExchange.valueOf(get("scalperEquityIDL1Source", ""));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * An unset or unknown value returns null, as in getScalperEquityIDL1Source.
     */
    public IDExchange getScalperEquityIDL2Source() {
        try {
            return IDExchange.valueOf(get("scalperEquityIDL2Source", ""));
        } catch (Exception ex) {
            return null;
        }
    }

    public BaseAsset getScalperFutureBaseAsset() {
        return BaseAssetUtils.getBaseAssetByName(get("scalperFutureBaseAsset", TABaseAsset.DAX.name()));
    }

    public int getScalperFutureMonthIndex() {
        return get("scalperFutureMonthIndex", 0);
    }

    /**
     * Names are resolved one by one. A name that throws during lookup leaves null at its index, so
     * positions stay aligned with the list from getDealsAnalyzerFutureMonths.
     */
    public BaseAsset[] getDealsAnalyzerFutureBaseAssets() {
        String[] baseAssetNames = getDelimitedProperty("dealsAnalyzerFutureBaseAssets", "", ",");
        // The array's runtime type is TABaseAsset[], so storing any other BaseAsset subtype into
        // it throws ArrayStoreException.
        BaseAsset[] baseAssets = new TABaseAsset[baseAssetNames.length];
        int baseAssetNamesLength = baseAssetNames.length;
        for (int i = 0; i < baseAssetNamesLength; i++) {
            String baseAssetName = baseAssetNames[i];
            try {
                baseAssets[i] = BaseAssetUtils.getBaseAssetByName(baseAssetName);
            } catch (Exception ex)  {
                baseAssets[i] = null;
            }
        }
        return baseAssets;
    }

    /**
     * A month index that is not an integer becomes 0 at its position instead of failing the whole
     * list.
     */
    public int[] getDealsAnalyzerFutureMonths() {
        String[] monthIndicesStr = getDelimitedProperty("dealsAnalyzerFutureMonths", "", ",");
        int[] monthIndices = new int[monthIndicesStr.length];
        int monthIndicesLength = monthIndicesStr.length;
        for (int i = 0; i < monthIndicesLength; i++) {
            String monthIndexStr = monthIndicesStr[i];
            try {
                monthIndices[i] = Integer.parseInt(monthIndexStr);
            } catch (Exception ex)  {
                monthIndices[i] = 0;
            }
        }
        return monthIndices;
    }

    public boolean isPTAnalyzerVerbose() {
        return get("ptAnalyzerVerbose", false);
    }

    public boolean shouldTrackLatency() {
        return get("shouldTrackLatency", false);
    }

    public boolean shouldTrackOrdersInMarket() {
        return get("shouldTrackOrdersInMarket", false);
    }

    public boolean shouldTrackOrderApproves() {
        return get("shouldTrackOrderApproves", true);
    }

    public boolean shouldTrackPreApproved() {
        return get("shouldTrackPreApproved", false);
    }


    public boolean shouldCreateWarmupManager() {
        return get("shouldCreateWarmupManager", false);
    }

    public String[] getIDRecorderSymbols() {
        return getDelimitedProperty("idRecorderSymbols", "", ",");
    }

    public String[] getIDRecorderL1Sources() {
        return getDelimitedProperty("idRecorderL1Sources", "", ",");
    }

    public String[] getIDRecorderL2Sources() {
        return getDelimitedProperty("idRecorderL2Sources", "", ",");
    }

    public String[] getIDFeedTypes() {
        return getDelimitedProperty("idFeedTypes", "", ",");
    }

    public String[] getFNXRecorderSymbols() {
        return getDelimitedProperty("fnxRecorderSymbols", "", ",");
    }

    public String[] getFNXRecorderL1Sources() {
        return getDelimitedProperty("fnxRecorderL1Sources", "", ",");
    }

    public String[] getFNXRecorderL2Sources() {
        return getDelimitedProperty("fnxRecorderL2Sources", "", ",");
    }

    public double getVTRTradingSessionLength() {
        return get("vtrTradingSessionLength", 6.5);
    }

    /**
     * The int read is widened to long. Values above the int range cannot be configured through
     * this key.
     */
    public long getDVOMinVolumeForEvaluation() {
        return get("dvoMinVolumeForEvaluation", 1).intValue();
    }

    /**
     * The "h:mm:ss" time is resolved against the current date. Any parse failure returns null, so
     * callers must handle a missing shutdown time.
     */
    public Date getTimeToShutdown() {
        try {
            String timeToShutdownStr = get("timeToShutdown", "1:30:00");
            return DateUtils.timeStrToTargetDate(timeToShutdownStr, new Date());
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean shutdownApp() {
        return get("shutdownApp", false);
    }

    public long getIDServerSlowClientTimeout() {
        return get("IDServerSlowClientTimeout", 500L);
    }

    /**
     * Boolean.valueOf is case-insensitive, so "True" and "False" work as well. Any other text
     * reads as false.
     */
    public boolean isPlatformInSocialMode(){
        return Boolean.valueOf(get("platformInSocialMode", "false"));
    }

    public boolean shouldNotifyOnHistoryDealsWithUserRefPrefix(){
        return Boolean.valueOf(get("notifyOnHistoryDealsWithUserRefPrefix", "false"));
    }

    public boolean isAutoLoginToAgent(){
        return Boolean.valueOf(get("autoLoginToAgent", "true"));
    }

    public float getContractSpreadQuoterMinOptionDelta(){
        return Float.valueOf(get("contractSpreadQuoterMinOptionDelta", "0.5"));
    }

    public float getContractSpreadQuoterMaxOptionDelta(){
        return Float.valueOf(get("contractSpreadQuoterMaxOptionDelta", "0.9"));
    }

    public int getContractSpreadQuoterMaxQuotingDeltaForOption(){
        return Integer.valueOf(get("contractSpreadQuoterMaxQuotingDeltaForOption", "1"));
    }

    /**
     * Float.valueOf accepts a trailing "f" type suffix, so the default "0.5f" parses as 0.5.
     */
    public float getContractSpreadQuoterCoverContractMaxJump() {
        return Float.valueOf(get("contractSpreadQuoterCoverContractMaxJump", "0.5f"));
    }

    public float getContractSpreadQuoterMaxJumpIgnoreTime(){
        return Float.valueOf(get("contractSpreadQuoterMaxJumpIgnoreTime", "0.5"));
    }

    /**
     * Boolean.parseBoolean is case-insensitive, so the default "False" reads as false.
     */
    public boolean sivronMsgListenerShouldNotifyOnDeals(){
        return Boolean.parseBoolean(get("sivronMsgListenerShouldNotifyOnDeals", "False"));
    }

    public String getSkewMakerSivronExportDVFilename() {
        return get("skewMakerSivronExportDvFile","");
    }

    public String getSkewMakerFmrExportDVFilename() {
        return get("skewMakerFmrExportDvFile","");
    }

    public float getSkewMakerTickerRelaventTimeFrame() {
        return Float.valueOf(get("skewMakerTickerRelaventTimeFrame", "120"));
    }

    public boolean shouldSkewMakerRoundToHalfPipsInFileExport() {
        return Boolean.valueOf(get("skewMakerRoundToHalfPipsInFileExport", "False"));
    }

    public boolean shouldLoadIndicesAndWeightsFromFile(){
        return Boolean.valueOf(get("LoadIndicesAndWeightsFromFile", "false"));
    }

    public int getSkewMakerTickerDeltaQuota() {
        return Integer.valueOf(get("skewMakerTickerQuotaDelta","50"));
    }

    public float getSkewMakerTickerCleanupTimer(){
        return Float.valueOf(get("skewMakerTickerCleanupTimer", "300"));
    }

    public int getCsvLayers() {
        return get("csvLayers",1);
    }

    public boolean shouldCSVSaveTradableChange() {
        return get("csvSaveTradableChange",true);
    }

    public String getSkewImporterExportDirectory() {
        return get("skewImporterExportDirectory", ".\\");
    }

    public boolean isSkewImporterWithTA25History() {
        return get("skewImporterWithTA25History", false);
    }

    public float getSkewVersionToImportNear() {
        return Float.valueOf(get("skewVersionToImportNear", "3"));
    }

    public float getSkewVersionToImportMid() {
        return Float.valueOf(get("skewVersionToImportMid", "3"));
    }

    public float getSkewVersionToImportFar() {
        return Float.valueOf(get("skewVersionToImportFar", "3"));
    }

    public int getMaxSolveTime() {
        return get("MaxSolveTime", 20);
    }

    public boolean isSkewTimeValidationEnabled() {
        return get("skewImportMaxAgeValidationEnabled", false);
    }

    public int getSkewImportMaxAgeAlarmInIntervals() {
        return Integer.valueOf(get("skewImportMaxAgeAlarmInIntervals", "10"));
    }

    public boolean isUseComplexskewFromDB() {
        return Boolean.valueOf(get("useComplexSkewFromDB", "true"));
    }

    public boolean isUseComplexSkewIndependentCalc() {
        return Boolean.valueOf(get("useComplexSkewIndependentCalc", "False"));
    }

    /**
     * The default of -1 serves as the unset value for this day count.
     */
    public int getDaysForNearExpirationEmail() {
        return get("daysForNearExpirationEmail", -1);
    }

    /**
     * The empty check returns a zero-length array, because "".split(";") would give a one-element
     * array holding "".
     */
    public String[] getDerivativesExpirationRecipients() {
        String recipients = get("derivativesExpirationRecipients", "");
        return "".equals(recipients) ? new String[0] : recipients.split(";");
    }

    public boolean isIgnoreCoordinatedStrikesForRegulation(){
        return Boolean.valueOf(get("ignoreCoordinatedStrikesForRegulation", "True"));
    }

    public boolean isGuardsEditable() {
        return Boolean.valueOf(get("isGuardsEditable", "True"));
    }

    /**
     * Parses "OMS:flag" pairs separated by ";". With the default, "Sivron:false;SimLight:true"
     * maps Sivron to false and SimLight to true. A later pair for the same OMS type replaces an
     * earlier one.
     */
    public Map<OMSType, Boolean> getSelfManagedPosition() {
        String selfManagedPositionStr = get("selfManagedPositionByOMS", "Sivron:false;SimLight:true;fixETI:true;XETS:true;Ukraine:true;Omnet:true;FMR:true");
        Map<OMSType, Boolean> selfManagedPositionMap = new HashMap<OMSType, Boolean>();
        // If any pair fails, such as one with no ":", the error is logged and the map is returned
        // holding only the pairs read before it. Callers can therefore get a partial map rather
        // than an exception.
        try{
            String[] oms = selfManagedPositionStr.split(";");
            for(String omsStr : oms){
                String[] types = omsStr.split(":");
                OMSType omsType = OMS.getOMSType(types[0].trim());
                // Boolean.parseBoolean is case-insensitive, and any text other than "true" gives
                // false.
                selfManagedPositionMap.put(omsType,Boolean.parseBoolean(types[1]));
            }
        }catch (Exception e){
            log.error("error in reading getSelfManagedPosition from GlobalProperties",e);
        }
        return selfManagedPositionMap;
    }

    public boolean isMarketMaker(){
        return Boolean.valueOf(get("isMarketMaker", "False"));
    }

    public int getQuotingControllerUpdateQuotePendingTimeout(){
        return Integer.valueOf(get("quotingControllerUpdateQuotePendingTimeout", "2"));
    }

    /**
     * Only the first character is kept, so "PX" becomes "P". An empty configured value makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public String getUserRefApplicationUniqueChar(){
        return get("userRefApplicationUniqueChar", "P").substring(0, 1);
    }

    public long getPunishment_Time_Milis(){
        return Long.valueOf(get("punishment_time_milis", "30000"));
    }

    public long getTimeSlotOfInterestMilis(){
        return Long.valueOf(get("time_slot_of_interest_milis", "2000"));

    }

    public long getTruncateListTimeMilis(){
        return Long.valueOf(get("truncate_list_time_milis", "300000"));
    }

    public long getDelayBetweenReactions(){
        return Long.valueOf(get("delay_Between_Reactions", "1000"));
    }

    /**
     * The argument is multiplied by 1000 before storing, and String.valueOf of the float product
     * is what gets written.
     */
    public void setDelayBetweenReactions(float delayBetweenReactions){
        setProperty("delay_Between_Reactions", String.valueOf(1000*delayBetweenReactions));
    }

    public long getSettingsReaderDelay(){
        return Long.valueOf(get("settings_Reader_Delay", "1000"));
    }

    public long getSettingsReaderCycle(){
        return Long.valueOf(get("settings_Reader_Cycle", "1000"));
    }

    public int getSettingsTimeOut(){
        return Integer.valueOf(get("settings_TimeOut", "20"));
    }

    public int getPunishmentToleranceNumber(){
        return Integer.valueOf(get("punishment_ToleranceNumber", "2"));
    }

    public int getButterfliesQuoterMonthIndex(){
        return Integer.valueOf(get("butterfliesQuoterMonthIndex", "0"));
    }


    /**
     * When the key is unset, the default depends on the feed source. It is true unless the K300
     * feed source is Manager.
     */
    public boolean isSimLightSingleIndependentThreadPFD() {
        return get("simLightSingleIndependentThreadPFD", getK300FeedSource() != K300FeedSource.Manager);
    }

    /**
     * The int read is widened to long, as in getDVOMinVolumeForEvaluation.
     */
    public long getPFDLatencyMicros() {
        return get("PFDLatencyMicros", 5000).intValue();
    }

    public boolean isFastData() {
        return Boolean.valueOf(get("fastData", "False"));
    }

    /**
     * The host name is lowercased before use.
     */
    public String getK300Server() {
        return get("K300Server", "k300host.example").toLowerCase();
    }

    public String getK300User() { return get("K300User", "k300user"); }

    public String getK300Password() {return get("K300Password","CHANGE_ME"); }
}
