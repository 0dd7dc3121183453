package com.dorrovan.mmm.utils;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class GlobalProperties {

    Logger log = Logger.getLogger(GlobalProperties.class);

    public int getMEFFLayersForImpliedChanged() {
        return get("MEFFLayersForImpliedChanged", 1);
    }

    public int getClientLayersForImpliedChanged() {
        return get("ClientLayersForImpliedChanged", 1);
    }

    /**
     * Parses the comma-separated index list. If it cannot be parsed, an empty array is returned
     * rather than the default list.
     */
    public int[] getMsciIndices() {
        String indices = get("msciIndices", "33,35,31,101,61,1142");
        try {
            return getNumbersFromString(indices);
        } catch (Exception e) {
            log.error("Could not parse property msciBaseAssetsToIndices", e);
            return new int[0];
        }
    }

    /**
     * Falls back to the MSCI index list when CorrelationIndices is unset or empty, so both
     * properties share one default.
     */
    public int[] getCorrelationIndices() {
        String indices = get("CorrelationIndices", "");
        if (indices.isEmpty()) {
            return getMsciIndices();
        }
        try {
            return getNumbersFromString(indices);
        } catch (Exception e) {
            log.error("Could not parse property msciBaseAssetsToIndices", e);
            return new int[0];
        }
    }

    /**
     * Expects "a:b" pairs separated by commas, for example "33:35,31:101" gives {33=35, 31=101}.
     * Empty items from doubled or trailing commas are skipped. A duplicate key keeps the later
     * value.
     */
    public Map<Integer, Integer> getMsciCorrelativeIndicesForMA() {
        String pairs = get("msciCorrelativeIndicesForMA", "");
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        // One try wraps the whole loop, so the first bad pair ends parsing. Pairs read before it
        // stay in the returned map, and the rest are dropped.
        try {
            for (String pairStr : pairs.split(",")) {
                if (!pairStr.isEmpty()) {
                    String[] correlatedArr = pairStr.split(":");
                    map.put(Integer.parseInt(correlatedArr[0]), Integer.parseInt(correlatedArr[1]));
                }
            }
        } catch (Exception e) {
            log.error("Could not parse property msciCorrelativeIndicesForMA", e);
        }
        return map;
    }

    public int getMsciCorrelativeSamplesNum() {
        return get("msciCorrelativeSamplesNum", 100);
    }

    public boolean getVolGenCoverInRefMarket() {
        return get("volGenCoverInRefMarket", true);
    }

    public boolean showSave5Params() {
        return get("showSave5Params", true);
    }

    public float MSCIMinAmountPercent() {
        return get("MSCIMinAmountPercent", 20F);
    }

    public float MSCIDiffFromCalcPercent() {
        return get("MSCIDiffFromCalcPercent", 0.25f);
    }

    public float MSCIDiffForCenterPercent() {
        return get("MSCIDiffForCenterPercent", 0.075f);
    }

    /**
     * Parses "NAME(value);NAME(value)" into a map keyed by base asset. A blank or whitespace-only
     * text returns an empty map without parsing anything.
     */
    private Map<BaseAsset, Float> buildBaseAssetFloatMap(String text) {
        Map<BaseAsset, Float> baseAssets = new HashMap<BaseAsset, Float>();
        if (text.trim().length() > 0) {
            try {
                String[] baseAssetsStr = text.split(";");
                for (String entry : baseAssetsStr) {
                    int openIndex = entry.indexOf("(");
                    int closeIndex = entry.indexOf(")");
                    // Entries without "(" are ignored, which covers the empty piece left by a
                    // trailing ";". The name before "(" is trimmed and upper-cased before the
                    // lookup, so "euribor (12)" and "EURIBOR(12)" give the same key.
                    if (openIndex > -1) {
                        BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                        // If ")" is missing, closeIndex is -1 and substring throws. The catch
                        // below then ends the whole parse, keeping only the entries put so far.
                        Float f = Float.valueOf(entry.substring(openIndex + 1, closeIndex));
                        baseAssets.put(baseAsset, f);
                    }
                }

            } catch (Exception e) {
                log.error("error in buildBaseAssetFloatMap from GlobalProperties", e);
            }
        }
        return baseAssets;
    }

    public Map<BaseAsset, Integer> getFutureIndexForMidFV() {
        String futureForMarketStr = get("futureIndexForMidFV", "EURIBOR(12);STERLING(12);");
        return getBaseAssetIntegerMap(futureForMarketStr);
    }

    /**
     * Same "NAME(n);" format as the other base-asset maps, for example "EURIBOR(12);STERLING(12);"
     * gives EURIBOR=12 and STERLING=12. A later duplicate name overwrites an earlier one.
     */
    private Map<BaseAsset, Integer> getBaseAssetIntegerMap(String text) {
        Map<BaseAsset, Integer> baseAssets = new HashMap<BaseAsset, Integer>();
        // The single try around the loop means one malformed entry drops it and every entry after
        // it, not just the bad one.
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    Integer index = Integer.valueOf(entry.substring(openIndex + 1, closeIndex));
                    baseAssets.put(baseAsset, index);
                }
            }
        } catch (Exception e) {
            log.error("error reading from GlobalProperties: " + text, e);
        }

        return baseAssets;
    }

    /**
     * Float variant of the "NAME(value);" parser. Unlike buildBaseAssetFloatMap it does not check
     * for blank text first. An empty string still yields an empty map, because the single empty
     * piece has no "(".
     */
    private Map<BaseAsset, Float> getBaseAssetFloatMap(String text) {
        Map<BaseAsset, Float> baseAssets = new HashMap<BaseAsset, Float>();
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    Float index = Float.parseFloat(entry.substring(openIndex + 1, closeIndex));
                    baseAssets.put(baseAsset, index);
                }
            }

        } catch (Exception e) {
            log.error("error in reading getFutureForMarket from GlobalProperties", e);
        }

        return baseAssets;
    }
    /**
     * Boolean.parseBoolean never throws. Any text other than a case-insensitive "true" gives
     * false, so a typo reads as false rather than being logged.
     */
    private Map<BaseAsset, Boolean> getBaseAssetBooleanMap(String text) {
        Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    Boolean val = Boolean.parseBoolean(entry.substring(openIndex + 1, closeIndex));
                    baseAssets.put(baseAsset, val);
                }
            }

        } catch (Exception e) {
            log.error("error in reading getBaseAssetBooleanMap from GlobalProperties", e);
        }

        return baseAssets;
    }

    /**
     * The value between the parentheses is kept verbatim, with no trimming.
     */
    private Map<BaseAsset, String> getBaseAssetStringMap(String text) {
        Map<BaseAsset, String> baseAssets = new HashMap<BaseAsset, String>();
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    String value = entry.substring(openIndex + 1, closeIndex);
                    baseAssets.put(baseAsset, value);
                }
            }

        } catch (Exception e) {
            log.error("Error reading baseAsset string map from GlobalProperties", e);
        }

        return baseAssets;
    }

    private Map<BaseAsset, Double> getBaseAssetDoubleMap(String text) {
        Map<BaseAsset, Double> baseAssets = new HashMap<BaseAsset, Double>();
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    Double index = Double.parseDouble(entry.substring(openIndex + 1, closeIndex));
                    baseAssets.put(baseAsset, index);
                }
            }

        } catch (Exception e) {
            log.error("Error reading baseAsset double map from GlobalProperties", e);
        }

        return baseAssets;
    }

    /**
     * Each value is parsed with datePattern and wrapped in a DateTime. A value that does not match
     * the pattern raises an error, which ends parsing here.
     */
    private Map<BaseAsset, DateTime> getBaseAssetDateTimeMap(String text, String datePattern) {
        Map<BaseAsset, DateTime> baseAssets = new HashMap<BaseAsset, DateTime>();
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    DateTime date = new DateTime(DateUtils.stringToDate(datePattern, entry.substring(openIndex + 1, closeIndex)));
                    baseAssets.put(baseAsset, date);
                }
            }

        } catch (Exception e) {
            log.error("Error reading baseAsset dateTIme map from GlobalProperties", e);
        }

        return baseAssets;
    }

    /**
     * Expects "key:value" pairs separated by ";", unlike the comma-separated pair properties
     * above. An entry without ":" throws and stops parsing.
     */
    private Map<Integer, Float> getIntToFloatMap(String text) {

        Map<Integer, Float> map = new HashMap<Integer, Float>();
        try {
            String[] pairsStr = text.split(";");
            for (String entry : pairsStr) {
                if (!entry.isEmpty()) {
                    String[] split = entry.split(":");
                    Integer key = Integer.parseInt(split[0]);
                    Float value = Float.parseFloat(split[1]);
                    map.put(key, value);
                }
            }

        } catch (Exception e) {
            log.error("error in reading getIntToFloatMap from GlobalProperties", e);
        }

        return map;
    }

    public String getBloombergServerIp() {
        return get("bloombergServerIp", "localhost");

    }

    public int getBloombergServerPort() {
        return get("bloombergServerPort", 8194);

    }

    /**
     * Day-month-year pattern shared by all the Bloomberg coupon and delivery date maps.
     */
    private String bloombergDateFormat = "dd-MM-yyyy";

    public Map<BaseAsset, String> bloombergTicker() {
        String bloombergTicker = get("bloombergTicker", "GILTG(EI4503385);");
        return getBaseAssetStringMap(bloombergTicker);

    }

    public Map<BaseAsset, Float> bloombergActualCoupon() {
        String bloombergActualCoupon = get("bloombergActualCoupon", "GILTG(0);");
        return getBaseAssetFloatMap(bloombergActualCoupon);

    }

    /**
     * No default entries, so the map is empty unless the property is set.
     */
    public Map<BaseAsset, DateTime> bloombergFirstCoupon() {
        String bloombergFirstCoupon = get("bloombergFirstCoupon", "");
        return getBaseAssetDateTimeMap(bloombergFirstCoupon, bloombergDateFormat);
    }

    public Map<BaseAsset, DateTime> bloombergSecondCoupon() {
        String bloombergSecondCoupon = get("bloombergSecondCoupon", "");
        return getBaseAssetDateTimeMap(bloombergSecondCoupon, bloombergDateFormat);
    }

    public Map<BaseAsset, DateTime> bloombergLastCoupon() {
        String bloombergLastCoupon = get("bloombergLastCoupon", "");
        return getBaseAssetDateTimeMap(bloombergLastCoupon, bloombergDateFormat);
    }

    public Map<BaseAsset, DateTime> bloombergFutureDeliveryDate() {
        String bloombergFutureDeliveryDate = get("bloombergFutureDeliveryDate", "");
        return getBaseAssetDateTimeMap(bloombergFutureDeliveryDate, bloombergDateFormat);
    }

    public Map<BaseAsset, Double> bloombergCf() {
        String bloombergCf = get("bloombergCf", "GILTG(1);");
        return getBaseAssetDoubleMap(bloombergCf);
    }

    public Map<BaseAsset, Double> bloombergR() {
        String bloombergR = get("bloombergR", "GILTG(0);");
        return getBaseAssetDoubleMap(bloombergR);
    }

    public Map<BaseAsset, Integer> bloombergDayBase() {
        String bloombergDayBase = get("bloombergDayBase", "GILTG(365);");
        return getBaseAssetIntegerMap(bloombergDayBase);
    }

    public Double bloombergActualRepo() {
        return get("bloombergActualRepo", 0.0);
    }

    public Double bloombergCouponRate() {
        return get("bloombergCouponRate", 0.0);
    }

    public Double bloombergReceivingCoupon() {
        return get("bloombergReceivingCoupon", 0.0);
    }

    public int GILTStepsFromCalc() {
        return get("GILTStepsFromCalc", 3);
    }

    public int GILTStepsFromBloomberg() {
        return get("GILTStepsFromBloomberg", 3);
    }

    public float GILTStepsForCenter() {
        return get("GILTStepsForCenter", 0.075f);
    }

    public boolean usePartialGuards() {
        return get("usePartialGuards", false);
    }

    public boolean workOffline() {
        return get("workOffline", false);
    }

    public float getTMMMaxDistanceFromQuotes() {
        return get("TMMMaxDistanceFromQuotes", 20);
    }

    public Map<BaseAsset, Integer> getFutureSpecialAmounts() {
        return getBaseAssetIntegerMap(get("futureSpecialAmounts", ""));
    }

    /**
     * The property name is built from the duration, for example duration 3 reads
     * "multiLegSpecialAmounts3".
     */
    public Map<BaseAsset, Integer> getMultiLegSpecialAmounts(int duration) {
        return getBaseAssetIntegerMap(get("multiLegSpecialAmounts" + duration, ""));
    }

    /**
     * An unset or empty Far property falls back to the non-Far map for the same duration.
     */
    public Map<BaseAsset, Integer> getMultiLegSpecialAmountsFar(int duration) {
        String amounts = get("multiLegSpecialAmountsFar" + duration, "");
        if (amounts == null || amounts.isEmpty()) {
            return getMultiLegSpecialAmounts(duration);
        }
        return getBaseAssetIntegerMap(amounts);
    }

    public Map<BaseAsset, Integer> getMultiLegSpecialAmountsSmall(int duration) {
        return getBaseAssetIntegerMap(get("multiLegSpecialAmountsSmall" + duration, ""));
    }

    /**
     * An unset or empty SmallFar property falls back to the Small map for the same duration.
     */
    public Map<BaseAsset, Integer> getMultiLegSpecialAmountsSmallFar(int duration) {
        String amounts = get("multiLegSpecialAmountsSmallFar" + duration, "");
        if (amounts == null || amounts.isEmpty()) {
            return getMultiLegSpecialAmountsSmall(duration);
        }
        return getBaseAssetIntegerMap(amounts);
    }

    public Map<BaseAsset, Integer> getMultiLegSpecialAmountsLeg(int duration) {
        return getBaseAssetIntegerMap(get("multiLegSpecialAmountsLeg" + duration, ""));
    }

    /**
     * An unset or empty LegFar property falls back to the Leg map for the same duration.
     */
    public Map<BaseAsset, Integer> getMultiLegSpecialAmountsLegFar(int duration) {
        String amounts = get("multiLegSpecialAmountsLegFar" + duration, "");
        if (amounts == null || amounts.isEmpty()) {
            return getMultiLegSpecialAmountsLeg(duration);
        }
        return getBaseAssetIntegerMap(amounts);
    }

    public boolean useRefFutureAsMarketProvider() {
        return get("refFutureAsMarketProvider", false);
    }

    public boolean disableQuotesWhenSpreadOpens() {
        return get("disableQuotesWhenSpreadOpens", false);
    }

    public Map<BaseAsset, Integer> getTMMAutoCoverMaxMonth() {
        return getBaseAssetIntegerMap(get("TMMAutoCoverMaxMonth", ""));
    }

    public Map<BaseAsset, Integer> getTMMAutoCoverMaxAmount() {
        return getBaseAssetIntegerMap(get("TMMAutoCoverMaxAmount", ""));
    }

    public Map<BaseAsset, Integer> getTCNumForThrottle() {
        return getBaseAssetIntegerMap(get("TCNumForThrottle", ""));
    }

    public Map<BaseAsset, Float> getTCTimeForThrottle() {
        return getBaseAssetFloatMap(get("TCTimeForThrottle", ""));
    }

    public Map<BaseAsset, Float> getDiffFromMidSmall() {
        return getBaseAssetFloatMap(get("diffFromMidSmall", ""));
    }

    public Map<BaseAsset, Integer> getSeparateQuoteAloneFutureIndex() {
        return getBaseAssetIntegerMap(get("separateQuoteAloneFutureIndex", "EURIBOR_NLX(16);EURIBOR_EUREX(16);STERLING_NLX(16);"));
    }

    public int getTMMSecondsForSuspension() {
        return get("TMMSecondsForSuspension", 3);
    }

    public int getTMMTickerAmountForSuspension() {
        return get("TickerAmountForSuspension", 10000);
    }

    /**
     * Each comma-separated item is read as two three-letter Bloomberg currency names back to back,
     * for example "EURUSD" gives (EUR, USD). Spaces around items shift the substrings, and an item
     * shorter than six characters throws. Either case ends parsing, with the pairs read so far
     * kept.
     */
    public List<Pair<Currency, Currency>> getCurrencyPairs() {
        String pairs = get("currencyPairs", "");
        List<Pair<Currency, Currency>> list = new ArrayList<Pair<Currency, Currency>>();
        try {
            if (!pairs.isEmpty()) {
                for (String pairStr : pairs.split(",")) {
                    Currency firstCurrency = Currency.fromBloombergName(pairStr.substring(0, 3));
                    Currency secondCurrency = Currency.fromBloombergName(pairStr.substring(3, 6));
                    list.add(Pair.pairOf(firstCurrency, secondCurrency));
                }
            }
        } catch (Exception e) {
            log.error("Could not parse property currencyPairs", e);
        }
        return list;
    }

    public String getMailPassword() {
        return get("mailPassword", "<mail-password>");
    }

    /**
     * The comma-separated list is split without trimming, so spaces after commas stay part of the
     * addresses.
     */
    public String[] getSelfDealMailRecipients() {
        return get("selfDealMail", "recipient1@mail.example,recipient2@mail.example").split(",");
    }

    public boolean sendMailOnGuardsOff() {
        return get("sendMailOnGuardsOff", true);
    }

    public boolean isFeedForOMSServer() {
        return get("feedForOMSServer", false);
    }

    public boolean isClientForOMSServer() {
        return get("clientForOMSServer", false);
    }

    public int getFeedServerMaxMessagesInQueue() {
        return get("feedServerMaxMessagesInQueue", 300);
    }

    public int getMillisecondsForSelfDealAlert() {
        return get("millisecondsForSelfDealAlert", 50);
    }

    public int getExtraStepsOnAuction() {
        return get("extraStepsOnAuction", 5);
    }

    public Map<BaseAsset, Integer> getExtraStepsOnAuctionByAsset() {
        return getBaseAssetIntegerMap(get("extraStepsOnAuctionByAsset", ""));
    }

    public float getStepsFromFairValue() {
        return get("stepsFromFairValue", 0.5f);
    }

    /**
     * Comma-separated list of start times. The default holds a single entry.
     */
    public String[] getMAStartTime() {
        return get("MAStartTime", "07:05").split(",");

    }

    /**
     * Comma-separated list of end times. The default holds a single entry.
     */
    public String[] getMAEndTime() {
        return get("MAEndTime", "20:55").split(",");
    }

    public float getMASampleInMinutes() {
        return get("MASampleInMinutes", 0f);
    }

    public int getMAMaxDaysToSave() {
        return get("MAMaxDaysToSave", 5);
    }

    public int getMADaysToDisplay() {
        return get("MADaysToDisplay", 3);
    }

    public float getMADiff() {
        return get("MADiff", 0);
    }

    public int getInterestMaxDaysToDisplay() {
        return get("interestMaxDaysToDisplay", 3);
    }

    public int getSkewMASamples() {
        return get("MASamples", 210);
    }

    public boolean isBloombergSkew() {
        return get("BloombergSkew", true);
    }

    public int getMaxDeltaForSleep() {
        return get("MaxDeltaForSleep", 5);
    }


    public String getICESenderCompID() {
        return get("ICESenderCompID", "");
    }

    public int getPriceDiffTCs() {
        return get("priceDiffTCs", 2000);
    }

    public int getAveragingSamples() {
        return get("averagingSamples", 200);
    }

    /**
     * The default halves the weight at each layer: 1, 0.5, 0.25, 0.125, 0.0625. There is no try
     * here, so a non-numeric item throws NumberFormatException to the caller instead of being
     * logged.
     */
    public float[] getLayerCoefficients() {
        String[] coefficientsStr = get("layerCoefficients", "1,0.5,0.25,0.125,0.0625").split(",");
        float[] coefficients = new float[coefficientsStr.length];
        for (int i = 0; i < coefficientsStr.length; i++) {
            coefficients[i] = Float.parseFloat(coefficientsStr[i]);
        }
        return coefficients;
    }

    public int getSendAwayAmountDivisor() {
        return get("sendAwayAmountDivisor", 4);
    }

    public boolean sivronUseFiveLayersStocks() {
        return get("sivronUseFiveLayersStocks", true);
    }

    public boolean sivronUseFiveLayersOptions() {
        return get("sivronUseFiveLayersOptions", true);
    }

    public boolean checkOMSResponseForOrders() {
        return get("checkOMSResponseForOrders", true);
    }

    /**
     * Enabling autoPlayCSV also makes autoPlay true, whatever the autoPlay property says.
     */
    public boolean autoPlay() {
        return autoPlayCSV() || get("autoPlay", false);
    }

    public boolean autoPlayCSV() {
        return get("autoPlayCSV", false);
    }

    public boolean autoPlayWithUI() {
        return get("autoPlayWithUI", true);
    }

    public boolean isCheckAlive() {
        return get("checkAlive", false);
    }

    public String getProcessToExecute() {
        return get("processToExecute", "");
    }

    public int getMinRunTime() {
        return get("minRunTime", 18);
    }

    public String getStartFastPlayTime() {
        return get("startFastPlayTime", "");
    }

    public String getMarketOpeningTime() {
        return get("marketOpeningTime", "");
    }

    public String getActivateSettingsTime() {
        return get("activateSettingsTime", "");
    }

    public boolean isDeactivateGuards() {
        return get("deactivateGuards", false);
    }

    /**
     * Both conditions must hold: the K300 feed source must be Manager, and the
     * fastMarketTimeSupport property must be true.
     */
    public boolean fastMarketTimeSupport() {
        return K300FeedSource.Manager.equals(getInstance().getK300FeedSource()) && get("fastMarketTimeSupport", false);
    }

    public boolean isGenerateDealsLog() {
        return get("generateDealsLog", false);
    }

    /**
     * Parses only when the property is set. This guard is needed because splitting an empty string
     * gives one empty entry, and that entry would fail to parse in the two-argument overload.
     */
    public TreeMap<Integer, Float> getTreeMapProperty(String propertyName) {
        if (!"".equals(get(propertyName, ""))) {
            return getTreeMapProperty(propertyName, "");
        } else {
            return new TreeMap<Integer, Float>();
        }
    }

    /**
     * Expects "key:value" pairs separated by commas, sorted by key, for example "5:0.5,1:1" gives
     * {1=1.0, 5=0.5}. There is no try, so a malformed entry throws to the caller.
     */
    public TreeMap<Integer, Float> getTreeMapProperty(String propertyName, String defaultValue) {
        TreeMap<Integer, Float> propertyMap = new TreeMap<Integer, Float>();
        String[] keyValuePairs = get(propertyName, defaultValue).split(",");
        for (String entry : keyValuePairs) {
            String[] pair = entry.split(":");
            propertyMap.put(Integer.valueOf(pair[0]), Float.valueOf(pair[1]));
        }
        return propertyMap;
    }

    public boolean shouldFollowOrderPositionInBook() {
        return get("shouldFollowOrderPositionInBook", false);
    }

    /**
     * The default of -1 is kept as the value when the property is unset.
     */
    public int getSpecialOrderPosInBook() {
        return get("specialOrderPosInBook", -1);
    }

    public String getGroupQuoterGroupsStr() {
        return get("groupQuoterGroups", "");
    }

    public float getVolatilityReactivationFactor() {
        return get("volatilityReactivationFactor", 0.9f);
    }

    public long getAfterAlertReactivationDelay() {
        // The default is 5 * 60 * 1000 = 300000 milliseconds, which is five minutes. The L suffix
        // keeps the multiplication in long arithmetic.
        return get("afterAlertReactivationDelay", 5 * 60 * 1000L);
    }

    public int getF1UMaxAmountForCoverSingle() {
        return get("F1UMaxAmountForCoverSingle", 100);
    }

    /**
     * Same "NAME(value);" format as getBaseAssetBooleanMap. Boolean.valueOf gives false for any
     * text other than "true", ignoring case.
     */
    public Map<BaseAsset, Boolean> allowSpecialOrdersByBaseAsset() {
        String gpStr = get("allowSpecialOrdersByBaseAsset", "");
        Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
        try {
            String[] baseAssetsStr = gpStr.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    Boolean allowSpecial = Boolean.valueOf(entry.substring(openIndex + 1, closeIndex));
                    baseAssets.put(baseAsset, allowSpecial);
                }
            }

        } catch (Exception e) {
            log.error("error in reading allowSpecialOrdersByBaseAsset from GlobalProperties", e);
        }

        return baseAssets;
    }

    public boolean useInterestCurveSolver() {
        return get("useICSolver", false);
    }
}
