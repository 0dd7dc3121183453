package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.entity.CustomSpreadProperties;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.steps.RangeStepStrategy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class GlobalProperties {
	Logger log = Logger.getLogger(GlobalProperties.class);

	public boolean miniBTS() {
		return get("miniBTS", false);
	}

	public int getTradableMMMidAmount() {
		return get("futureMMMidAmount", 10);
	}

	public float getTradableMMMidFactor() {
		return get("futureMMMidFactor", 0.5f);
	}

	public int getTradableMMMaxTrackerTicks() {
		return get("futureMMMaxTrackerTicks", 15);
	}

	public int getTradableMMTrackerResetTimeInSeconds() {
		return get("futureMMTrackerResetTimeInSeconds", 20);
	}

	public boolean getTradableMMWriteCsv() {
		return get("tradableMMWriteCsv", false);
	}

	public boolean isTMMNotBasketRef() {
		return get("FutureQuoterNoStocks", false);
	}

	public boolean isTMMQuoteMidTrades() {
		return get("TMMQuoteMidTrades", false);
	}

	public boolean isTMMIndexCorrelation() {
		return get("TMMIndexCorrelation", false);
	}

	public boolean isTMMIndexCorrelationMA() {
		return get("TMMIndexCorrelationMA", false);
	}

	public int getTradableMMMaxCoverLossInSteps() {
		return get("tradableMMMaxCoverLossInSteps", 3);
	}

	public int getTradableMMSleepTimeForNLX() {
		return get("tradableMMSleepTimeForNLX", 30);
	}

	public float getTradableMMStepsBeforeFirst() {
		return get("tradableMMStepsBeforeFirst", 1);
	}

	public float getTradableMMMaxSpreadForNLXFutures() {
		return get("tradableMMMaxSpreadForNLXFutures", 0.005f);
	}

	public float getTradableMMMaxSpreadForNLXSpreads() {
		return get("tradableMMMaxSpreadForNLXSpreads", 0.0025f);
	}

	public boolean getTradableMMCoverByPosition() {
		return get("tradableMMCoverByPosition", false);
	}

	public int getTradableMMSecondsToNotStandingInRegSound() {
		return get("tradableMMSecondsToNotStandingInRegSound", 120);
	}

	public float getMarketMonitorGraphRangeInMinutes() {
		return get("marketMonitorGraphRangeInMinutes", 10f);
	}

	public int getMarketMonitorGraphBarInMillis() {
		return get("marketMonitorGraphBarInMillis", 10000);
	}

	public String getTradableMMMidType() {
		return get("tradableMMMidType", "Gilt");
	}

	public int getMaxJumpSecondsDelayAfterAlert() {
		return get("maxJumpSecondsDelayAfterAlert", -1);
	}

	public boolean returnQuoteAfterBookCross() {
		return get("returnQuoteAfterBookCross", false);
	}

	public int getMaxMarketDepth() {
		return get("maxMarketDepth", -1);
	}

	public Map<BaseAsset, Integer> getMaxMarketDepthByAsset() {
		return getBaseAssetIntegerMap(get("maxMarketDepthByAsset", ""));
	}

	public int getOptionsMarketDepth() {
		// This default depends on another flag, so it is worked out on every call before the
		// stored value is looked up.
		return get("optionsMarketDepth", sivronUseFiveLayersOptions() ? 5 : 3);
	}

	public int getStockMarketDepth() {
		return get("stockMarketDepth", 10);
	}

	public boolean isFeedServerLoggingEnabled() {
		return get("feedServerLoggingEnabled", false);
	}

	public boolean getUseLogicToFilterTickersAndQuotes() {
		return get("useLogicToFilterTickersAndQuotes", false);
	}

	public long getTimeoutMilliAfterTickerWipedTopOfBook() {
		return get("timeoutMilliAfterTickerWipedTopOfBook", 500);
	}

	public int getInternalHeartBeatRateMilli() {
		return get("internalHeartBeatRateMilli", 500);
	}

	public boolean hasInternalHeartBeat() {
		return get("hasInternalHeartBeat", false);
	}

	public double getInternalHeartBeatAlertThr() {
		return get("internalHeartBeatAlertThr", 1.05);
	}

	public boolean getUseExtraLoggingInfo() {
		return get("useExtraLoggingInfo", false);
	}

	public boolean getETIUseExternalThreadForSendingMessage() {
		return get("ETIUseExternalThreadForSendingMessage", true);
	}

	public boolean getAutoCloseOpenPosition() {
		return get("autoCloseOpenPosition", false);
	}

	public boolean isBTSForInterest() {
		return get("BTSForInterest", false);
	}

	public boolean isBTSForIBEX() {
		return get("BTSForIBEX", false);
	}

	public boolean isBTSForForex() {
		return get("BTSForForex", false);
	}

	public boolean isBTSForOil() {
		return get("BTSForOil", false);
	}

	public boolean addCurrencyToForex() {
		return get("addCurrencyToForex", false);
	}

	public boolean listenToForexSubscriber() {
		return get("listenToForexSubscriber", false);
	}

	public boolean quoteForexSpreads() {
		return get("quoteForexSpreads", false);
	}

	public boolean loadBasePricesFromExcel() {
		return get("loadBasePricesFromExcel", true);
	}

	public int getBTSAmountToExecuteForInterest() {
		return get("BTSAmountToExecuteForInterest", 1);
	}

	public String getMarketEventsDetectorClassName() {
		return get("marketEventsDetectorClassName", null);
	}

	public int getMarketEventsDetectorDelayInMillis() {
		return get("marketEventsDetectorDelayInMillis", 5);
	}

	public int getMarketEventsDetectorSleepTime() {
		return get("marketEventsDetectorSleepTime", 5);
	}

	public float getMarketEventsDetectorSpreadRiskFactor() {
		return get("marketEventsDetectorSpreadRiskFactor", 0f);
	}

	public int getMarketEventsDetectorTickerSize() {
		return get("marketEventsDetectorTickerSize", 200);
	}

	public int getMarketEventsDetectorTickerAndTCAmount() {
		return get("marketEventsDetectorTickerAndTCAmount", 100);
	}

	public int getMarketEventsDetectorMovingAverageSamples() {
		return get("marketEventsDetectorMovingAverageSamples", 60);
	}

	public boolean marketEventsDetectorShowLadder() {
		return get("marketEventsDetectorShowLadder", true);
	}

	/**
	 * Format is "NAME(month=steps,month=steps);...", e.g. "X(1=2,3=4)" maps months 1 to 2 and 3 to
	 * 4. Only an opening parenthesis is checked, so a missing ")" throws and ends parsing.
	 */
	public Map<BaseAsset, Map<Integer, Integer>> getSpreadInSteps() {
		String str = get("spreadInSteps", "");

		Map<BaseAsset, Map<Integer, Integer>> baseAssets = new HashMap<BaseAsset, Map<Integer, Integer>>();
		try {
			String[] baseAssetsStr = str.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());

					Map<Integer, Integer> monthsMap = new HashMap<Integer, Integer>();
					// The month map is put into the result before it is filled, so a parse failure
					// part way leaves this asset with the months read so far. Entries that come
					// after it are lost.
					baseAssets.put(baseAsset, monthsMap);
					String monthArr[] = s.substring(i1 + 1, i2).split(",");
					for (String monthStr : monthArr) {
						String split[] = monthStr.split("=");

						monthsMap.put(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
					}
				}
			}
		} catch (Exception e) {
			// The message says spreadInTicks but the property read is "spreadInSteps".
			log.error("error in reading spreadInTicks from GlobalProperties", e);
		}
		return baseAssets;
	}

	public boolean activateMarketEventsPlayer() {
		return get("activateMarketEventsPlayer", false);
	}

	public int getMarketEventsPlayerMillisBack() {
		return get("marketEventsPlayerMillisBack", 500);
	}

	public int getMarketEventsPlayerMaxTCLayer() {
		return get("marketEventsPlayerMaxTCLayer", 1);
	}

	public int getMarketEventsPlayerMinTCAmount() {
		return get("marketEventsPlayerMinTCAmount", 10);
	}

	public int getMarketEventsPlayerMinTickerAmount() {
		return get("marketEventsPlayerMinTickerAmount", 5);
	}

	private boolean useTwoSidedQuotingController() {
		return get("useTwoSidedQuotingController", false);
	}

	/**
	 * A per-asset entry takes precedence, including an explicit false. Assets that are not listed
	 * use the global flag.
	 */
	public boolean useTwoSidedQuotingControllerByAsset(BaseAsset baseAsset) {
		String str = get("useTwoSidedQuotingControllerByAsset", "");
		Map<BaseAsset, Boolean> map = getBaseAssetBooleanMap(str);
		if (map.containsKey(baseAsset))
			return map.get(baseAsset);
		else
			return useTwoSidedQuotingController();
	}

	public boolean useMassQuote() {
		return get("useMassQuote", false);
	}

	public boolean futureMarketMakingRenewAmountAfterDeal() {
		return get("futureMarketMakingRenewAmountAfterDeal", true);
	}

	public int getAlertsHoursToAdd() {
		return get("alertsHoursToAdd", 2);
	}

	/**
	 * The list is fixed-size and its values are not trimmed, so "3, 6" yields " 6".
	 */
	public List<String> getWantedSpreadSpans() {
		String wantedSpreads = get("wantedSpreadsForNLX", "3,6,9,12");
		return Arrays.asList(wantedSpreads.split(","));
	}

	/**
	 * Returns null on a parse failure but an empty map for an empty property. Entries without both
	 * parentheses are skipped.
	 */
	public Map<BaseAsset, List<String>> getWantedSpreadsByBaseAsset() {
		String wantedSpreadsByBaseAsset = get("wantedSpreadsByBaseAsset", "");
		try {
			Map<BaseAsset, List<String>> wantedSpreads = new HashMap<BaseAsset, List<String>>();
			String[] baseAssetsStr = wantedSpreadsByBaseAsset.split(";");
			for (String baseAssetStr : baseAssetsStr) {
				int i1 = baseAssetStr.indexOf("(");
				int i2 = baseAssetStr.indexOf(")");
				if (i1 > -1 && i2 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					String[] spreads = baseAssetStr.substring(i1 + 1, i2).split(",");
					wantedSpreads.put(baseAsset, Arrays.asList(spreads));
				}
			}

			return wantedSpreads;
		} catch (Exception e) {
			log.error("error in reading wantedSpreadsByBaseAsset from GlobalProperties", e);
			return null;
		}
	}

	public List<String> getTMMStocks() {
		String stocksForTMM = get("TMMStocks", "");

		// An empty property gives an empty mutable list. A non-empty one gives a fixed-size list
		// backed by the split array, so it cannot be added to.
		return !stocksForTMM.equals("") ? Arrays.asList(stocksForTMM.split(",")) : new ArrayList<String>();
	}

	/**
	 * Each entry must be exactly "NAME,value"; any other shape is skipped quietly. The name is
	 * trimmed but its case is kept.
	 */
	public Map<BaseAsset, String> getTMMStocksByBaseAsset() {
		String stocksByBaseAsset = get("TMMStocksByBaseAsset", "");
		Map<BaseAsset, String> stocks = new HashMap<BaseAsset, String>();
		try {
			String[] baseAssets = stocksByBaseAsset.split(";");

			for (String baseAssetAndAccount : baseAssets) {
				String[] baseAssetAndAccountArr = baseAssetAndAccount.split(",");
				if (baseAssetAndAccountArr.length == 2) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetAndAccountArr[0].trim());
					stocks.put(baseAsset, baseAssetAndAccountArr[1]);
				}
			}
		} catch (Exception e) {
			log.error("error in reading TMMStocksByBaseAsset from GlobalProperties", e);
		}

		return stocks;
	}

	public List<String> getWantedButterflySpans() {
		String wantedSpreads = get("wantedButterfliesForNLX", "3,12");
		return Arrays.asList(wantedSpreads.split(","));
	}

	public int[] getSpreadsForNLXQuoteFutureSpan() {
		String wantedSpreads = get("spreadsForNLXQuoteFutureSpan", "1");
		return parseIntegerArray(wantedSpreads);
	}

	public int[] getSpreadsForNLXQuoteStartFuture() {
		String wantedSpreads = get("spreadsForNLXQuoteStartFuture", "1,2,3,4,5,6");
		return parseIntegerArray(wantedSpreads);
	}

	/**
	 * Any value that is not a number is left as 0 in its slot rather than removed, so the array
	 * length always equals the number of comma separated parts. For example "1,a,3" gives {1, 0,
	 * 3}, and an empty string gives {0}.
	 */
	private int[] parseIntegerArray(String intergerStr) {
		String[] stringArr = intergerStr.split(",");
		int res[] = new int[stringArr.length];
		for (int i = 0; i < stringArr.length; i++) {
			try {
				res[i] = Integer.parseInt(stringArr[i]);
			} catch (NumberFormatException e) {
			}
		}
		return res;
	}

	public int getPacksCountForQuote() {
		return get("packsCountForQuote", 5);
	}

	public int[] getBundlesMonthCountForQuote() {
		String str = get("bundlesMonthCountForQuote", "8,12,16,20");
		return parseIntegerArray(str);
	}

	public boolean getClearSlaveMessages() {
		return get("clearSlaveMessages", true);
	}

	public int[] getBaseAssetsForLadder() {
		String baseAssetsStr = get("baseAssetsForLadder", "1").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public boolean isShowDealsOnLadder() {
		return get("showDealsOnLadder", false);
	}

	public int[] getBaseAssetsForTrendChange() {
		String baseAssetsStr = get("baseAssetsForTrendChange", "1").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	/**
	 * A blank value means every base asset, whereas the custom spread list below treats blank as
	 * none.
	 */
	public int[] getBaseAssetsForSpreadHunter() {
		String baseAssetsStr = get("baseAssetsForHunter", "").trim();
		return baseAssetsStr.isEmpty() ? getBaseAssets() : getNumbersFromString(baseAssetsStr);
	}

	public boolean fixWaitForFeedToConnect() {
		return get("fixWaitForFeedToConnect", false);
	}

	public boolean useWorsePriceOnOpeningClosing() {
		return get("useWorsePriceOnOpeningClosing", false);
	}

	/**
	 * The new property wins whenever it has any non-blank text; the old one is read only when the
	 * new one is empty or blank. The boolean tells the parser which format it has.
	 */
	public List<CustomSpreadProperties> getCustomSpreadProperties() {
		String newStr = get("customSpreadPropertiesNew", "");
		if (!newStr.trim().isEmpty()) {
			return CustomSpreadProperties.parse(newStr, true);
		}

		return CustomSpreadProperties.parse(get("customSpreadProperties", ""), false);
	}

	/**
	 * Blank gives an empty array, so no asset is selected.
	 */
	public int[] getBaseAssetsForSpreadCustomSpread() {
		String baseAssetsStr = get("baseAssetsForSpreadCustomSpread", "").trim();
		return baseAssetsStr.isEmpty() ? new int[0] : getNumbersFromString(baseAssetsStr);
	}

	public boolean calcKoreaComplexMid() {
		return get("calcKoreaComplexMid", false);
	}

	public boolean addIndexStocksIfExist() {
		return get("addIndexStocksIfExist", true);
	}

	public int getHighlightRowForDealHappenedTime() {
		return get("highlightRowForDealHappenedTime", 30);
	}

	public boolean TMMCheckRegulation() {
		return get("TMMCheckRegulation", false);
	}

	public String getFuturesRegulationsForNLX() {
		String propertyName = "futureRegulationForNlx";
		return get(propertyName, "");

	}

	/**
	 * The property name ends with the duration, e.g. duration 3 reads "spreadRegulationForNlx3".
	 */
	public String getSpreadsRegulationsForNLX(int duration) {
		String propertyName = "spreadRegulationForNlx" + duration;
		return get(propertyName, "");

	}

	public String getFuturesRegulationsInPercent() {
		String propertyName = "futureRegulationPercent";
		return get(propertyName, "");
	}

	/**
	 * Same null-on-error rule as the private overload, since this method only passes the raw
	 * property through.
	 */
	public Map<BaseAsset, Integer> getRegulationHours() {
		return getRegulationHours(get("regulationHours", ""));
	}

	private Map<BaseAsset, Integer> getRegulationHours(String allStr) {
		try {
			Map<BaseAsset, Integer> regulations = new HashMap<BaseAsset, Integer>();
			String[] baseAssetsStr = allStr.split(";");
			for (String baseAssetStr : baseAssetsStr) {
				int i1 = baseAssetStr.indexOf("(");
				int i2 = baseAssetStr.indexOf(")");
				if (i1 > -1 && i2 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					String[] hoursStanding = baseAssetStr.substring(i1 + 1, i2).split(":");
					// Converts an "H:M:S" value to seconds of day, e.g. "(1:30:15)" gives 1*3600 +
					// 30*60 + 15 = 5415. Fewer than three parts throws, and the catch makes the
					// whole map null rather than skipping the bad entry.
					int seconds = Integer.parseInt(hoursStanding[0]) * 3600 + Integer.parseInt(hoursStanding[1]) * 60 + Integer.parseInt(hoursStanding[2]);
					regulations.put(baseAsset, seconds);
				}
			}

			return regulations;
		} catch (Exception e) {
			log.error("error in reading regulation hours from GlobalProperties", e);
			return null;
		}
	}

	/**
	 * Returns null, not an empty map, when any entry fails to parse, so callers must check for
	 * null. An empty property yields an empty map.
	 */
	public Map<BaseAsset, Long> getRegulationStartTime() {
		try {
			String regulationStartTime = get("regulationStartTime", "");
			Map<BaseAsset, Long> regulations = new HashMap<BaseAsset, Long>();
			String[] baseAssetsStr = regulationStartTime.split(";");
			for (String baseAssetStr : baseAssetsStr) {
				int i1 = baseAssetStr.indexOf("(");
				int i2 = baseAssetStr.indexOf(")");
				if (i1 > -1 && i2 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					String startTime = baseAssetStr.substring(i1 + 1, i2);
					String split[] = startTime.split(":");
					DateMidnight dateMidnight = new DateMidnight();
					// The result is today's midnight in the default time zone plus the configured
					// hour and minute, so it is recomputed on each call and moves to the new day
					// after midnight. Seconds are not read, so "9:30" and "9:30:45" give the same
					// millis.
					DateTime dateTime = new DateTime(dateMidnight.getMillis()).withHourOfDay(Integer.parseInt(split[0])).withMinuteOfHour(Integer.parseInt(split[1]));
					regulations.put(baseAsset, dateTime.getMillis());
				}
			}
			return regulations;
		} catch (Exception e) {
			log.error("error in reading regulation start time from GlobalProperties", e);
			return null;
		}
	}

	public boolean checkRegulationAmounts() {
		return get("checkRegulationAmounts", false);
	}

	public boolean requestForQuoteSupport() {
		return get("requestForQuoteSupport", false);
	}

	public int getRFQTimeToQuote() {
		return get("RFQTimeToQuote", 30);
	}

	public int getRFQMinFV() {
		return get("RFQMinFV", 2);
	}

	/**
	 * Format is "from-to:spread,..." with floats, e.g. "0-10:0.5". Ranges read before a bad one
	 * are kept; with an empty property the first parse throws, the error is logged and an empty
	 * list comes back.
	 */
	public List<RangeStepStrategy.PriceRange> getRFQSpreads() {
		String spreadsStr = get("RFQSpreads", "");
		List<RangeStepStrategy.PriceRange> rangeList = new ArrayList<RangeStepStrategy.PriceRange>();
		try {
			String[] split = spreadsStr.split(",");
			for (String rangeStr : split) {
				String[] rangeSpreadSplit = rangeStr.split(":");
				String[] rangeSplit = rangeSpreadSplit[0].split("-");
				rangeList.add(new RangeStepStrategy.PriceRange(Float.parseFloat(rangeSplit[0]), Float.parseFloat(rangeSplit[1]), Float.parseFloat(rangeSpreadSplit[1])));
			}
		} catch (Exception e) {
			log.error("error in reading RFQSpreads from GlobalProperties", e);
		}

		return rangeList;
	}

	/**
	 * Pairs are separated by "," and each key and value by "::". An entry without "::" throws and
	 * stops parsing, keeping the earlier pairs.
	 */
	public Map<String, String> getETFtoIndex() {
		String str = get("ETFtoIndex", "");
		Map<String, String> map = new HashMap<String, String>();
		if (str.trim().length() > 0) {
			try {
				String[] split = str.split(",");
				for (String pairStr : split) {
					String[] pairSplit = pairStr.split("::");
					map.put(pairSplit[0], pairSplit[1]);
				}
			} catch (Exception e) {
				log.error("error in reading ETFtoIndex from GlobalProperties", e);
			}
		}
		return map;
	}

	/**
	 * Entries are separated by ";" and name and value by "::". The name is passed to the lookup as
	 * written, without trim or upper casing, unlike the parenthesis formats. On an error only the
	 * raw value is logged, not the exception.
	 */
	public Map<BaseAsset, String> getETFtoBaseAsset() {
		String etfStr = get("ETFtoBaseAsset", "");
		Map<BaseAsset, String> etfMap = new HashMap<BaseAsset, String>();
		try {
			if (!etfStr.equals("")) {
				String[] baseAssetsSplit = etfStr.split(";");
				for (String baseAssetStr : baseAssetsSplit) {
					String split[] = baseAssetStr.split("::");
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(split[0]);
					etfMap.put(baseAsset, split[1]);
				}
			}
		} catch (Exception e) {
			log.error("Can't parse etf IDs - value is " + etfStr);
		}

		return etfMap;
	}

	public int getNLXMaxAllowedSpreadInSteps() {
		return get("tradableMMNLXMaxAllowedSpreadInSteps", 2);
	}

	/**
	 * Format is "NAME(steps);...". A bad number ends parsing, and entries read before it are kept.
	 */
	public Map<BaseAsset, Integer> getMaxAllowedSpreadInStepsByBaseAsset() {
		String gpStr = get("maxAllowedSpreadInStepsByBaseAsset", "");
		Map<BaseAsset, Integer> baseAssets = new HashMap<BaseAsset, Integer>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				// Only "(" is checked here, so a missing ")" makes substring throw and stops all
				// later entries.
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Integer maxSpread = Integer.parseInt(s.substring(i1 + 1, i2));

					baseAssets.put(baseAsset, maxSpread);
				}
			}
		} catch (Exception e) {
			log.error("error in reading maxAllowedSpreadInStepsByBaseAsset from GlobalProperties", e);
		}
		return baseAssets;
	}

	/**
	 * Format is "NAME(month:steps,from-to:steps);...". A bad entry stops parsing at that point,
	 * keeping the assets already put; the asset being parsed is dropped because its map is put
	 * only after all its months are read.
	 */
	public Map<BaseAsset, Map<Integer, Integer>> getMaxAllowedSpreadInStepsByBaseAssetAndMonth() {
		String gpStr = get("maxAllowedSpreadInStepsByBaseAssetAndMonth", "");
		Map<BaseAsset, Map<Integer, Integer>> baseAssets = new HashMap<BaseAsset, Map<Integer, Integer>>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Map<Integer, Integer> monthToSpreadMap = new HashMap<Integer, Integer>();
					String monthsStr = s.substring(i1 + 1, i2);
					for (String spreadStr : monthsStr.split(",")) {
						String[] split = spreadStr.split(":");
						Integer maxSpread = Integer.parseInt(split[1]);
						if (split[0].contains("-")) {
							// A month range like "3-6:2" puts spread 2 for months 3, 4, 5 and 6.
							// If the first month is larger than the last, nothing is added for
							// that entry.
							int firstMonth = Integer.parseInt(split[0].substring(0, split[0].indexOf("-")));
							int lastMonth = Integer.parseInt(split[0].substring(split[0].indexOf("-") + 1));
							for (int i = firstMonth; i <= lastMonth; i++) {
								monthToSpreadMap.put(i, maxSpread);
							}
						} else {
							int monthIndex = Integer.parseInt(split[0]);
							monthToSpreadMap.put(monthIndex, maxSpread);
						}

					}
					baseAssets.put(baseAsset, monthToSpreadMap);
				}
			}
		} catch (Exception e) {
			log.error("error in reading maxAllowedSpreadInStepsByBaseAssetAndMonth from GlobalProperties", e);
		}
		return baseAssets;
	}

	public boolean checkNLXBTF() {
		return get("checkNLXBTF", true);
	}

}
