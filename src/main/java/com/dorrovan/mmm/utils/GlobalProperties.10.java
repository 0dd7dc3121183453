package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeZone;

public class GlobalProperties {
	Logger log = Logger.getLogger(GlobalProperties.class);

	/**
	 * The format is "NAME(TradableType);" repeated. The name is trimmed and upper-cased before
	 * lookup, and the value must match an enum constant exactly. Entries without "(" are skipped,
	 * including the empty piece after a trailing ";". Any exception stops parsing and returns only
	 * the entries read so far.
	 */
	public Map<BaseAsset, TradableType> getInterestCurveSolverTypeByAsset() {
		String str = get("interestCurveSolverType", "CRUDE_OIL_WTI(multiLeg);CRUDE_OIL_BRENT_ICE(multiLeg);GASOIL_ICE(multiLeg);BAX(multiLeg);");
		Map<BaseAsset, TradableType> map = new HashMap<BaseAsset, TradableType>();
		try {
			String[] baseAssetsStr = str.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					TradableType type = TradableType.valueOf(s.substring(i1 + 1, i2));
					map.put(baseAsset, type);
				}
			}
		} catch (Exception e) {
			log.error("error in interestCurveSolverType from GlobalProperties", e);
		}
		return map;
	}
	public int getInterestCurveSolverStartIndex() {
		return get("ICSolverStartIndex",7);
	}

	public int getInterestCurveSolverEndIndex() {
		return get("ICSolverEndIndex",19);
	}

	/**
	 * The anchor defaults are derived from the start and end indexes, so changing those moves the
	 * anchors unless the anchors are set explicitly. With the defaults 7 and 19, start anchor is
	 * 8, middle is (7+19)/2 = 13, and end is 18.
	 */
	public int getInterestCurveSolverStartAnchorIndex() {
		return get("ICSolverStartAnchorIndex",getInterestCurveSolverStartIndex()+1);
	}

	public int getInterestCurveSolverMiddleAnchorIndex() {
		// Integer division is used, so an odd sum rounds down. For example, start 7 and end 20
		// give 13.
		return get("ICSolverMiddleAnchorIndex",(getInterestCurveSolverStartIndex() + getInterestCurveSolverEndIndex()) / 2);
	}

	public int getInterestCurveSolverEndAnchorIndex() {
		return get("ICSolverEndAnchorIndex",getInterestCurveSolverEndIndex()-1);
	}
	
	public float getInterestCurveDeltaA() {
		return get("ICDeltaA",  1);
	}
	
	public float getInterestCurveDeltaB() {
		return get("ICDeltaB",  1);
	}
	
	public boolean useComplexMid() {
		return get("useComplexMid",  false);
	}

	public boolean useMidPriceForBasketProvider() {
		return get("useMidPriceForBasketProvider",  false);
	}

	public DateTimeZone getTimeZone() {
		// "default" selects the JVM default zone. Any other value must be a zone ID that Joda-Time
		// accepts, otherwise forID throws.
		String timeZoneStr = get("timeZone", "default");
		return timeZoneStr.equals("default") ? DateTimeZone.getDefault() : DateTimeZone.forID(timeZoneStr);
	}

	public boolean useSpecialEuriborHunter() {
		return get("useSpecialEuriborHunter",  false);
	}

	public long getPositionCheckTime() {
		return get("positionCheckTime",  0L);
	}
	
	public int[] getFIMMBaseAssets() {
		String baseAssetsStr = get("FIMMBaseAssets","465").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public int[] getFlyHunterBaseAssets() {
		String baseAssetsStr = get("FlyHunterBaseAssets","301").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public int[] getFlyHunterCorrelatedBaseAssets() {
		String baseAssetsStr = get("FlyHunterCorrelatedBaseAssets","304").trim();
		return getNumbersFromString(baseAssetsStr);
	}
	
	public List<Integer> getFlyHunterIndicatorBTFs() {
		String baseAssetsStr = get("FlyHunterIndicatorBTFs","1-4").trim();
		return getMonthsList(baseAssetsStr);
	}

	public boolean zzzOnTrade() {
		return get("zzzOnTrade", false);
	}

	public int[] getFlyMakerBaseAssets() {
		String baseAssetsStr = get("FlyMakerBaseAssets","465").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public int[] getFlyMakerBTFIndex() {
		String str = get("FlyMakerBTFIndex","2").trim();
		return getNumbersFromString(str);
	}

	public int[] getBoxMakerBaseAssets() {
		String baseAssetsStr = get("BoxMakerBaseAssets","").trim();
		return getNumbersFromString(baseAssetsStr);
	}
	
	public int[] getSpreadMakerBaseAssets() {
		String baseAssetsStr = get("SpreadMakerBaseAssets","465").trim();
		return getNumbersFromString(baseAssetsStr);
	}
	
	public int[] getSpreadPriceHunterBaseAssets() {
		String baseAssetsStr = get("SpreadPriceHunterBaseAssets","301").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public int[] getLargeTickerHunterBaseAssets() {
		String baseAssetsStr = get("LargeTickerHunterBaseAssets","").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public int getLargeTickerAmountForHunt() {
		return get("LargeTickerAmountForHunt", 10000);
	}

	public float getStepForPairHunter() {
		return get("stepForPairHunter", 0.0005f);
	}
	
	public Float getBufferedStepForPairHunter() {
		return get("bufferedStepForPairHunter", 0f);
	}
	
	public int getMaxAmountForCoverWithProfit() {
		return get("maxAmountForCoverWithProfit", 10000);
	}
	
	public Map<BaseAsset, Integer> getMaxAmountForCoverWithProfitByAsset() {
		return getBaseAssetIntegerMap(get("maxAmountForCoverWithProfitByAsset", ""));
	}
	
	public boolean setTcpNoDelay() {
		return get("setTcpNoDelay", true);
	}
	
	public boolean useProRataSim() {
		return get("useProRataSim", false);
	}
	
	public boolean useOsakaL2() {
		return get("useOsakaL2", true);
	}
	
	public float getImpliedSkewValidityThreshold() {
		return get("impliedSkewValidityThreshold", 1.00f);
	}
	
	public Map<Integer, Float> getImpliedSkewValidityThresholdByMonth() {
		// The default maps month index 0 to the single threshold value, which is 1.00 unless
		// "impliedSkewValidityThreshold" is set.
		return getTreeMapProperty("impliedSkewValidityThresholdByMonth", "0:"+getImpliedSkewValidityThreshold());
	}
	
	/**
	 * The format is "NAME(month:threshold,month:threshold);". For example, "X(0:1.5,3:2.0)" maps
	 * month 0 to 1.5 and month 3 to 2.0. A malformed pair throws, and the entries already parsed
	 * are kept.
	 */
	public Map<BaseAsset, Map<Integer, Float>> getImpliedSkewValidityThresholds() {
		String futureForMarketStr = get("impliedSkewValidityThresholds","");
		Map<BaseAsset, Map<Integer, Float>> baseAssets = new HashMap<BaseAsset, Map<Integer, Float>>();
		try {
			String[] baseAssetsStr = futureForMarketStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					String[] thresholdsByMonthIndex = s.substring(i1 + 1, i2).split(",");
					Map<Integer,Float> thresholdsByMonthIndexMap = new HashMap<Integer,Float>();
					for (String thresholdByMonthIndex : thresholdsByMonthIndex) {
						 String[] split = thresholdByMonthIndex.split(":");
						 thresholdsByMonthIndexMap.put(Integer.parseInt(split[0]), Float.parseFloat(split[1]));
					}
					baseAssets.put(baseAsset, thresholdsByMonthIndexMap);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getImpliedSkewValidityThresholds from GlobalProperties", e);
		}
		return baseAssets;		
	}
	
	public String scheduleTruNettingMailTime() {
		return get("scheduleTrueNettingMailTime", "00:00");
	}

	public boolean closeModulesOnInvalidSkew() {
		return get("closeModulesOnInvalidSkew", false);
	}

	public String getWorkingDirPath() {
		return get("workingDirPath", "C:\\workspace\\platform\\runenv\\DemoApps\\Active\\DemoTest\\");
	}

	public boolean useServerTimeForRecordings() {
		return get("useServerTimeForRecordings", true);
	}

	public boolean readServerTimeFromRecordings() {
		return get("readServerTimeFromRecordings", true);
	}

	/**
	 * Entries are "feed:date" separated by ";". Each date is parsed with the pattern of
	 * DateUtils.dateFormat. The split on ":" means only the first two parts are used. A trailing
	 * ";" gives an empty piece, which throws and ends parsing.
	 */
	public Map<String, Date> getServerTimeNanoByDate() {
		String serverTimeNanoStr = get("serverTimeNanoByDate","EMDI:2015-10-14;ICE:2015-10-14;LIFFE:2015-10-14;MXHSV:2015-10-16;MDP3:2015-10-14;Client:2015-01-01");
		Map<String, Date> serverTimeNanoMap = new HashMap<String, Date>();
		try {
			String[] feeds = serverTimeNanoStr.split(";");
			for (String feed : feeds) {
				String[] feedAndDate = feed.split(":");
				serverTimeNanoMap.put(feedAndDate[0].trim(), DateUtils.stringToDate(DateUtils.dateFormat.toPattern(), feedAndDate[1])); 
			}
		} catch (Exception e) {
			log.error("error in reading useServerTimeNano from GlobalProperties", e);
		}
		return serverTimeNanoMap;		
	}

	public boolean useServerTimeNano() {
		return get("serverTimeNano", true);
	}

	public boolean useNonBlockingSocket() {
		return get("useNonBlockingSocket", false);
	}

	public boolean getUseLatencyStat() {
		return get("useLatencyStat",  false);
	}
	
	public boolean getUseAssyncLogging() {
		return get("useAssyncLogging",  false);
	}
	

	public boolean getSingleThreadMultipleChannels() {
		return get("singleThreadMultipleChannels",  false);
	}

	public boolean shouldIgnoreIntervalForGreeks() {
		return get("ignoreIntervalForGreeks",  false);
	}

	public boolean useLiffeEquityChannel() {
		return get("useLiffeEquityChannel",  false);
	}

	public float getMinFVForOptionQuote() {
		// The default is 30 × 10 = 300.
		return get("minFVForOptionQuote",  30f*10);
	}

	public float getSentimentThreshold() {
		return get("sentimentThreshold",  0.6f);
	}

	public int getMaxRejectionsPerSecond() {
		return get("maxRejectionsPerSecond",  10);
	}

	public int getMaxNewOrUpdateAttemptsAfterReject() {
		return get("maxNewOrUpdateAttemptsAfterReject",  5);
	}

	public int getNLXSendAwaySpread() {
		return get("NLXSendAwaySpread",  10);
	}

	public int getBasePlaceHolderOrders() {
		return get("basePlaceHolderOrders",  0);
	}

	public boolean isGreedySensitivity() {
		return get("isGreedySensitivity",  false);
	}

	public String getFastMarketMailRecipients() {
		return get("fastMarketMailRecipients", "");
	}

	public boolean isWriteToMarketDatabase() {
		return get("writeToMarketDatabase",  false);
	}

	public int getForceCoverDelay() {
		return get("ForceCoverDelay",  20);
	}

	public int getProfitSteps() {
		return get("ProfitSteps",  3);
	}

	public int getMinSignalAmount() {
		return get("MinSignalAmount",  5);
	}

	/**
	 * The keys come from OMS.getOMSType on the trimmed name. Pieces that do not split into exactly
	 * two parts are skipped, including the empty piece after a trailing ";".
	 */
	public Map<OMSType,Integer> getMessagesPerSecondByOMS() {
		String useSelfDealsPreventionStr = get("messagesPerSecondByOMS","fixETI:130;SimLight:130;");
		Map<OMSType, Integer> map = new HashMap<OMSType, Integer>();
		try {
			String[] omsStr = useSelfDealsPreventionStr.split(";");
			for (String s : omsStr) {
				String[] split = s.split(":");
				if (split.length == 2) {
					OMSType omsType = OMS.getOMSType(split[0].trim());
					map.put(omsType, Integer.valueOf(split[1]));
				} 
			}
		} catch (Exception e) {
			log.error("error in reading getOMSAccounts from GlobalProperties", e);
		}
		return map;		
	}

	public boolean useSeparateReferences() {
		return get("SeparateReferences", false);
	}

	public boolean isHuntOnly() {
		return get("HuntOnly", true);
	}

	public int getFileBufferSize() {
		// The default is 400 × 1024 = 409600 bytes.
		return get("BufferSize", 400*1024);
	}

	public boolean swapSpreadThroughImpliedLegs() {
		return get("swapSpreadThroughImpliedLegs", false);
	}
	
	public boolean allowExecutionThroughLegs() {
		return get("allowExecutionThroughLegs", false);
	}
	
	public Map<BaseAsset, List<Integer>> getRandomForests() {
		String monthsStr = get("RandomForest","");
		return buildBaseAssetsMap(monthsStr);
	}

	public boolean isSampleAttributesForML() {
		return get("sampleAttributesForML", false);
	}
	
	public boolean loadLimitFileFromSSH() {
		return get("loadLimitFileFromSSH", false);
	}	

	/**
	 * A value of "" gives an empty set. Non-empty values are comma-separated floats with no
	 * trimming, so a space or an empty item throws NumberFormatException.
	 */
	public Set<Float> getSkewVersionsForDisplay() {
		String skewVersionsStr = get("skewVersionsForDisplay","");
		Set<Float> skewVersions = new HashSet<Float>();
		if (!skewVersionsStr.isEmpty()) {
			for (String skewVersionStr : skewVersionsStr.split(",")) {
				skewVersions.add(Float.parseFloat(skewVersionStr));
			}
		}
		return skewVersions;
		
	}

	/**
	 * Same parsing as above. The default is "3", which gives the set {3.0}.
	 */
	public Set<Float> getSkewVersionsForRiskyDisplay() {
		String skewVersionsStr = get("skewVersionsForRiskyDisplay","3");
		Set<Float> skewVersions = new HashSet<Float>();
		if (!skewVersionsStr.isEmpty()) {
			for (String skewVersionStr : skewVersionsStr.split(",")) {
				skewVersions.add(Float.parseFloat(skewVersionStr));
			}
		}
		return skewVersions;
		
	}

	public boolean isRTUseMediator() {
		return get("RTUseMediator", false);
	}
	
	public String getMediatorExchangeName() {
		return get("MediatorExchangeName", "MediatorExchange");
	}
	
	public Boolean isSubscribeForSkewPublish() {
		return get("SubscribeForSkewPublish", true);
	}
	
	public String getNameForSkewPublish() {
		return get("exchangeNameForSkewPublish", "PublishSkew");
	}
	
	public boolean showGUI() {
		return get("showGUI", true);
	}

	public Map<BaseAsset, Map<Integer, Integer>> getQuoteAloneMinAmount() {
		String minAmountStr = get("quoteAloneMinAmount", "");
		return parseBaseAssetIntIntMap(minAmountStr);
	}

	public Map<BaseAsset, Map<Integer, Integer>> getQuoteAloneReduceAmount() {
		String minAmountStr = get("quoteAloneReduceAmount", "");
		return parseBaseAssetIntIntMap(minAmountStr);
	}

	private Map<BaseAsset, Map<Integer, Integer>> parseBaseAssetIntIntMap(String minAmountStr) {
		Map<BaseAsset, Map<Integer, Integer>> map = new HashMap<BaseAsset, Map<Integer, Integer>>();
		try {
			// Entries for different base assets are separated by ";;" because a single ";"
			// separates the amount entries inside each pair of parentheses. Example:
			// "A(1-3->5;7->2);;B(0->4)".
			String[] split = minAmountStr.split(";;");
			for (String baseAssetStr : split) {
				int i1 = baseAssetStr.indexOf("(");
				int i2 = baseAssetStr.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					HashMap<Integer, Integer> amountsMap = new HashMap<Integer, Integer>();
					// The asset is put into the map before its amounts are parsed. A parse failure
					// further on stops the whole loop, and this asset stays in the result with a
					// partly filled map.
					map.put(baseAsset, amountsMap);
					String[] amountsStrArr = baseAssetStr.substring(i1 + 1, i2).split(";");
					for (String amountStr : amountsStrArr) {
						String[] split2 = amountStr.split("->");
						int minAmount = Integer.parseInt(split2[1]);
						String[] split1 = split2[0].split("-");
						// With one part this is a single index, as in "7->2", which maps 7 to 2.
						if (split1.length == 1){
							amountsMap.put(Integer.valueOf(split1[0]), minAmount);
						} else {
							int start = Integer.valueOf(split1[0]);
							int end = Integer.valueOf(split1[1]);
							// A range is inclusive at both ends, so "1-3->5" maps 1, 2 and 3 to 5.
							// If the start is greater than the end, nothing is added.
							for (int i = start; i <= end; i++) {
								amountsMap.put(i, minAmount);								
							}						
						}						
					}
				}
			}
		} catch (Exception e) {
			log.error("Error parsing quoteAloneMinAmount property", e);
		}
		return map;
	}
	
	public int getPlaceHolderSuspendAfterDealMillis() {
		return get("PlaceHolderSuspendAfterDealMillis",  1000);
	}

	public boolean isPlaceHolderUseGTC() {
		return get("isPlaceHolderUseGTC",  true);
	}

	public float getDSF5YearsInterest() {
		return get("DSF5YearsInterest",  2.0f);
	}
	
	public float getConvTAdjA() {
		return get("convTAdjA",  0.03f);
	}

	public float getConvTAdjSigma() {
		return get("convTAdjSigma",  0.00886f);
	}

	public boolean isWeightByDelta() {
		return get("isWeightByDelta",  false);
	}

	public boolean isStructureModel() {
		return get("StructureModel",  false);
	}	
	
	public int getTMMDealsNumberForDealSleep() {
		return get("TMMDealsNumberForDealSleep",  0);
	}	

	public int getTMMMillisForDealSleep() {
		return get("TMMMillisForDealSleep",  3000);
	}	
	
	public int getControllerNumOfUpdatesThrottle() {
		return get("controllerNumOfUpdatesThrottle",  100);
	}	

	public int getControllerMillisForUpdateThrottle() {
		return get("controllerMillisForUpdateThrottle",  1000);
	}	

	public int getControllerMillisForSleepAfterThrottle() {
		return get("controllerMillisForSleepAfterThrottle",  5000);
	}

	public boolean shouldPublishRTHaltAllQuotes() {
		return get("shouldPublishRTHaltAllQuotes",  false);
	}	

	public String getPublishRTHaltAllQuotesIP() {
		return get("PublishRTHaltAllQuotesIP",  "");
	}	
	
	public int getPublishRTHaltAllQuotesPort() {
		return get("PublishRTHaltAllQuotesPort",  1437);
	}	
	
	public String[] getRTHaltAllQuotesListenToIPAndPort() {		
		String rtHaltAllQuotesListenTo = get("RTHaltAllQuotesListenTo",  "");
		// Empty is checked first because "".split(";") returns one empty element, not an empty
		// array.
		return rtHaltAllQuotesListenTo.isEmpty() ? new String[0] : rtHaltAllQuotesListenTo.split(";");
	}	

	public boolean addFeedLatencyDetector() {
		return get("addFeedLatencyDetector", false);
	}

	public long getShortTermSeconds() {
		return get("ShortTermSeconds", 1);
	}

	public long getShortTermDiffLimitMillis() {
		return get("ShortTermDiffLimitMillis", 2);
	}

	public long getLongTermMillisSampleCycle() {
		return get("longTermMillisSampleCycle",  1000);
	}

	public int getLongTermSamplesRequiredSize() {
		return get("longTermSamplesRequiredSize",  120);
	}

	public long getLongTermDiffLimitMillis() {
		return get("longTermDiffLimitMillis", 2);
	}

	public boolean getIgnoreOffScreenTrades(){
		return get("IgnoreOffScreenTrades", false);
	}

	/**
	 * The map is rebuilt from the property on every call. An asset that is absent or unparsed
	 * gives false. Boolean.valueOf returns true only for "true", ignoring case.
	 */
	public boolean quoteByETFOnlyByBaseAsset(BaseAsset baseAsset) {
		String gpStr = get("quoteByETFOnlyByBaseAsset","");
		Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset asset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Boolean useFuture = Boolean.valueOf(s.substring(i1 + 1, i2));
					baseAssets.put(asset, useFuture);
				}
			}
		} catch (Exception e) {
			log.error("error in reading quoteByETFOnlyByBaseAsset from GlobalProperties", e);
		}
		// containsKey is checked before get, so a missing asset returns false instead of unboxing
		// a null.
		return baseAssets.containsKey(baseAsset) ? baseAssets.get(baseAsset) : false;
	}

	/**
	 * Empty pieces are skipped here, so a trailing ";" is harmless. A piece with no ":" throws and
	 * ends parsing.
	 */
	public Map<OMSType, Boolean> getConnectToFixLaterByOMS() {
		String connectToFixLaterByOMS = get("connectToFixLaterByOMS","");
		Map<OMSType, Boolean> connectLaterMap = new HashMap<OMSType, Boolean>();
		try {
			String[] oms = connectToFixLaterByOMS.split(";");
			for (String omsStr : oms) {
				if (!omsStr.isEmpty()) {
					String[] types = omsStr.split(":");
					OMSType omsType = OMS.getOMSType(types[0].trim());
					connectLaterMap.put(omsType, Boolean.parseBoolean(types[1]));
				}				
			}
		} catch (Exception e) {
			log.error("error in reading getConnectToFixLaterByOMS from GlobalProperties", e);
		}
		return connectLaterMap;		
	}

	public String scheduleFixConnectTime() {
		return get("scheduleFixConnectTime", "00:00");
	}
	
	public String scheduleFixConnectEndTime() {
		return get("scheduleFixConnectEndTime", "00:00");
	}

	public boolean applyAmountsOnFMM() {
		return get("applyAmountsOnFMM",  false);
	}

	public boolean activateMMProtection() {
		return get("activateMMProtection",  false);
	}
	
	public Map<BaseAsset,Integer> getMMProtectionDeltaByAsset() {
		return getBaseAssetIntegerMap(get("MMProtectionDeltaByAsset", ""));
	}
	
	public Map<BaseAsset,Integer> getMMProtectionTimeWindowByAsset() {
		return getBaseAssetIntegerMap(get("MMProtectionTimeWindowByAsset", ""));
	}

	public boolean useThread() {
		return get("useThread",  true);
	}

	public boolean checkLatencyTCThread() {
		return get("checkLatencyTCThread",  false);
	}

	public boolean sampleETFMA() {
		return get("sampleETFMA",  false);
	}

	public String getETFMASampleHours() {
		return get("ETFMASampleHours",  "9:00-15:00");
	}

	public boolean tolerantParsing() {
		// The default depends on the feed source from getInstance(). It is true only when that
		// source is K300FeedSource.Manager.
		return get("tolerantParsing",  K300FeedSource.Manager.equals(getInstance().getK300FeedSource()));
	}	
}
