package com.dorrovan.mmm.utils;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class GlobalProperties {
	Logger log = Logger.getLogger(GlobalProperties.class);

	public K300FeedSource getK300FeedSource(FeedHandlerType type) {
		// A per-type key "K300FeedSource_<type>" overrides the global setting. An empty or missing
		// value falls through to the global key, while an unparseable value becomes Live rather
		// than the global setting.
		String feedSourceStr = this.get("K300FeedSource_" + type.name(), "");
		if (feedSourceStr.equals("")) {
			return this.getK300FeedSource();
		}

		K300FeedSource feedSource;
		try {
			feedSource = K300FeedSource.valueOf(feedSourceStr);
		} catch (Exception ex) {
			feedSource = K300FeedSource.Live;
		}

		return feedSource;
	}

	public K300FeedSource getK300FeedSource() {
		String feedSourceStr = this.get("K300FeedSource",
				K300FeedSource.Live.name());
		K300FeedSource feedSource;
		try {
			// valueOf is case-sensitive and throws on unknown names, so any unrecognised setting
			// becomes Live.
			feedSource = K300FeedSource.valueOf(feedSourceStr);
		} catch (Exception ex) {
			feedSource = K300FeedSource.Live;
		}

		return feedSource;
	}

	public int getK300NoOfReconnects() {
		return this.get("K300NoOfReconnects", 2000);
	}

	public long getK300DelayBetweenReconnects() {
		return this.get("K300DelayBetweenReconnects", 1000);
	}

	public String getK300RecordingFile() {
		return this.get("K300RecordingFile", "./test/recording.dump");
	}

	public float getK300FastForwardFactor() {
		return this.get("K300FastForwardFactor", 1f);
	}

	public float getK300LifeSpeedFFFactor() {
		return this.get("K300LifeSpeedFFFactor", 1f);
	}

	public long getK300ListenDelayInSec() {
		return this.get("K300ListenDelayInSec", 5L);
	}

	// Either a single directory, or "feedType@directory" entries separated by ';'
	public String getK300RecordingsDirectory(FeedHandlerType type) {
		String k300RecordingsDirectory = "";
		String[] firstSplit = this.get("K300RecordingsDirectory", "./").split(
				";");
		// A value with one entry and no '@' is a single shared directory for all feed types.
		// Otherwise each ';' entry must be "feedType@directory", and an entry without '@' throws
		// on split[1].
		if (firstSplit.length == 1 && firstSplit[0].split("@").length == 1) {
			k300RecordingsDirectory = firstSplit[0];
		} else {
			for (String feedRecordingFolder : firstSplit) {
				String[] split = feedRecordingFolder.split("@");
				FeedHandlerType feedHandlerType = FeedHandler
						.getFeedHandlerType(split[0]);
				if (feedHandlerType.equals(type)) {
					k300RecordingsDirectory = split[1];
					break;
				}
			}
		}

		// The result is empty when no entry matches the requested type; the first matching entry
		// wins.
		return k300RecordingsDirectory;
	}

	public boolean isK300DataDistributor() {
		return this.get("K300DataDistributor", false);
	}

	public void setK300DataDistributor(boolean dd) {
		this.setProperty("K300DataDistributor", String.valueOf(dd));
	}

	public int getK300DataDistributorPort() {
		return this.get("K300DataDistributorPort", 8765);
	}

	public String getK300DataDistributorListenToPort() {
		return this.get("K300DataDistributorListenToPort", "8765");
	}

	public String getK300DataDistributorIP() {
		return this.get("K300DataDistributorIP", "127.0.0.1");
	}

	public String getK300DataDistributorMulticastIP() {
		return this.get("K300DataDistributorMulticastIP", "224.0.30.219");
	}

	public int getK300DataDistributorMulticastPort() {
		return this.get("K300DataDistributorMulticastPort", 50666);
	}

	public String getK300DataDistributorNetworkInterfaceIP() {
		return this.get("K300DataDistributorNetworkInterfaceIP",
				"172.25.120.202");
	}

	public boolean overrideIndexCalculatedValueFromK300() {
		return this.get("overrideIndexCalculatedValueFromK300", false);
	}

	public Date getK300DistributorSaveTime() {
		try {
			String timeStr = this.get("K300DistributorSaveTime", "08:30:00");
			// The time string is resolved against today's date. Any parse failure returns null, so
			// callers must handle a null result.
			return DateUtils.timeStrToTargetDate(timeStr, new Date());
		} catch (Exception ex) {
			return null;
		}
	}

	public int getMinDaysToExpiration() {
		// A non-numeric value throws NumberFormatException here rather than falling back to 1.
		return Integer.valueOf(this.get("minDaysToExpiration", "1"));
	}

	public String getStockSpreadStock1() {
		return this.get("StockSpreadStock1", null);
	}

	public String getStockSpreadStock2() {
		return this.get("StockSpreadStock2", null);
	}

	public boolean isScheduleSkewReader() {
		// Boolean.valueOf is true only for "true" in any case. Any other text, including a typo,
		// gives false.
		return Boolean.valueOf(this.get("scheduleSkewReader", "True"));
	}

	public double getSkewUpdaterTimeInterval() {
		return Double.valueOf(this.get("skewUpdaterTimeInterval", "1"));
	}

	public float getSkewSpreadsQuoterAverageCoverMissesRatio() {
		return Float.valueOf(this.get("skewSpreadsQuoterAverageCoverMissesRatio", "0.3"));
	}

	public float getSkewOptionsQuoterMaxStepProfitRatio() {
		return Float.valueOf(this.get("skewOptionsQuoterMaxStepProfitRatio", "1"));
	}

	public int[] getApplicationMonthIndices() {
		// The list is parsed by getNumbersFromString, and the default "0" selects index 0.
		String monthIndicesStr = this.get("skewOptionsQuoterMonthIndices", "0").trim();
		return getNumbersFromString(monthIndicesStr);
	}

	public float getSkewOptionsQuoterMaxDeltaToJoin() {
		return Float.valueOf(this.get("skewOptionsQuoterMaxDeltaToJoin", "0"));
	}

	public boolean shouldSkewOptionsQuoterCoverWithLMTOrders() {
		return Boolean.valueOf(this.get("skewOptionsQuoterCoverWithLMTOrders", "False"));
	}

	public boolean shouldSkewOptionsQuoterCoverDealOnMarket() {
		return Boolean.valueOf(this.get("skewOptionsQuoterCoverDealOnMarket", "True"));
	}

	public int getSkewOptionsQuoterQRMThreadPoolSize() {
		return Integer.valueOf(this.get("skewOptionsQuoterQRMThreadPoolSize", "4"));
	}

	public boolean shouldSkewOptionsQuoterCoverHuntOnQuote() {
		return Boolean.valueOf(this.get("skewOptionsQuoterCoverHuntOnQuote", "False"));
	}

	public float getSkewTraderWorstDeltaCostForStopLoss() {
		return Float.valueOf(this.get("skewTraderWorstDeltaCostForStopLoss", "100"));
	}

	public boolean isSkewSpreadsQuoterTrendy() {
		return Boolean.valueOf(this.get("skewSpreadsQuoterIsTrendy", "False"));
	}

	public int getSkewTraderMorningMaxAmount() {
		return Integer.valueOf(this.get("skewTraderMorningMaxAmount", "20"));
	}

	public boolean shouldSkewBeShowMarketStats() {
		return Boolean.valueOf(this.get("skewBeShowMarketStats", "true"));
	}

	public boolean shouldCalcFarSynthethicMarketWithoutInterval() {
		return Boolean.valueOf(this.get("calcFarSynthethicMarketWithoutInterval", "false"));
	}

	public double getAssetSpreadUIPriceSpinnerStep() {
		return Double.valueOf(this.get("assetSpreadUIPriceSpinnerStep", "0.05"));
	}

	public boolean getAssetSpreadOptionsOnly() {
		return Boolean.valueOf(this.get("assetSpreadOptionsOnlyFlag", "true"));
	}

	public int getAttractiveTradableCount() {
		return Integer.valueOf(this.get("attractiveTradableCount", "2"));
	}

	public boolean loadSettlementMarketsFromBasket() {
		return Boolean.valueOf(this.get("LoadSettlementMarketsFromBasket", "False"));
	}

	public String getSql_Db_Url() {
		return this.get("sql_db_url", "jdbc:mysql://10.11.44.251:1433/schemaName?useUnicode=true&characterEncoding=UTF-8");

	}

	public Integer getMinDaysToExpirationForMonth() {
		return this.get("minDaysToExpirationForMonth", -1);
	}

	public boolean fixStockPosition() {
		return this.get("fixStockPosition", false);
	}

	public String[] getFixStockPositionIds() {
		String fixStockIdsStr = this.get("fixStockId", "0").trim();
		// Tokens are split on ',' and trimmed, and empty tokens are skipped by StringTokenizer.
		// The default "0" gives the single id "0".
		StringTokenizer st = new StringTokenizer(fixStockIdsStr, ",");
		int size = st.countTokens();
		String[] stockIds = new String[size];
		int index = 0;
		while (st.hasMoreTokens()) {
			stockIds[index] = st.nextToken().trim();
			index = index + 1;
		}

		return stockIds;
	}

	public int[] getFixStockPositionAmounts() {
		// An empty value gives a zero-length array. A non-integer token throws
		// NumberFormatException to the caller. The result is matched by index with
		// getFixStockPositionIds, so both lists must be the same length.
		String fixStockAmountsStr = this.get("fixStockAmount", "").trim();
		StringTokenizer st = new StringTokenizer(fixStockAmountsStr, ",");
		int size = st.countTokens();
		int[] stockAmounts = new int[size];
		int index = 0;
		while (st.hasMoreTokens()) {
			stockAmounts[index] = Integer.parseInt(st.nextToken().trim());
			index = index + 1;
		}

		return stockAmounts;
	}

	public boolean isFOKCOntractsCover() {
		return this.get("FOKContractsCover", false);
	}

	public boolean isReadSettingsFromFile() {
		return this.get("readSettingsFromFile", true);
	}

	public String getSettingsTable() {
		return this.get("settingsTable", "");
	}

	public float[] getBTSMinProfitForHighlight() {
		// Thresholds are read in the order written, for example the default gives [1, 50, 100,
		// 200]. A non-numeric token throws to the caller.
		String profitStr = this.get("btsMinProfitForHightlight",
				"1,50,100,200").trim();
		StringTokenizer st = new StringTokenizer(profitStr, ",");
		int size = st.countTokens();
		float[] profitArr = new float[size];
		int index = 0;
		while (st.hasMoreTokens()) {
			profitArr[index] = Float.parseFloat(st.nextToken().trim());
			index++;
		}
		return profitArr;
	}

	public float[] getBTSMinProfitForHighlightByBaseAsset(BaseAsset baseAsset) {
		Map<BaseAsset, float[]> map = getBTSMinProfitForHighlightByBaseAsset();
		// Asset-specific thresholds replace the global list completely. An asset that is not
		// listed, or a map cut short by a parse error, uses the global "btsMinProfitForHightlight"
		// list.
		return (map.containsKey(baseAsset)) ? map.get(baseAsset) : getBTSMinProfitForHighlight();
	}

	private Map<BaseAsset, float[]> getBTSMinProfitForHighlightByBaseAsset() {
		// The format is "ASSET(v1,v2,...);...", for example "TA25(1,50,100);" maps TA25 to [1.0,
		// 50.0, 100.0]. The asset name is trimmed and upper-cased before lookup. The key keeps its
		// own spelling and must match the properties file exactly.
		String profitStr = this.get("btsMinProfitForHightlightByBaseAsset", "").trim();
		Map<BaseAsset, float[]> baseAssets = new HashMap<>();
		try {
			String[] baseAssetsStr = profitStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					StringTokenizer st = new StringTokenizer(s.substring(i1 + 1, i2), ",");
					int size = st.countTokens();
					float[] profitArr = new float[size];
					int index = 0;
					while (st.hasMoreTokens()) {
						profitArr[index] = Float.parseFloat(st.nextToken().trim());
						index++;
					}
					baseAssets.put(baseAsset, profitArr);
				}
			}
		} catch (Exception e) {
			log.error("error in reading btsMinProfitForHighlightByBaseAsset from GlobalProperties", e);
		}
		return baseAssets;
	}

	public int numberOfDigistsAfterDescimalPoint() {
		return this.get("numberOfDigistsAfterDescimalPoint", 0);
	}

	public double getSpinnerStep() {
		return this.get("spinnerStep", 0.1);
	}

	public boolean getDriverMode() {
		return this.get("driverMode", false);
	}

	public int getBasketTraderCalcAmountThreadPoolSize() {
		return this.get("basketTraderCalcAmountThreadPoolSize", 2);
	}
	public int getSpreadTraderOrdersThreadPoolSize() {
		return this.get("spreadTraderOrdersThreadPoolSize", 4);
	}
	public int getBasketsContractsMonthIndex() {
		return this.get("basketsContractsMonthIndex", 0);
	}

	public boolean enableRhythmGuards() {
		return this.get("enableRhythmGuards", false);
	}

	public boolean clearTCStateEveryTC() {
		return this.get("clearTCStateEveryTC", false);
	}

	public String getSql_Db_UserName() {
		return this.get("sql_db_User_name", "root");
	}

	public String getSql_Db_Password() {
		return this.get("sql_db_password", "CHANGE_ME");
	}

	public String getTalMorningStock() {
		return this.get("talMorningStock", "");
	}

	public String getTalMorningMachineId() {
		return this.get("talMorningMachineId", "");
	}

	public String getSCDealsAnalyzerMachineId() {
		return this.get("scDealsAnalyzerMachineId", "");
	}

	public String getRTMessageServerHost() {
		return this.get("rt_msg_server_host", "10.11.44.251");
	}

	public Integer getRTMessageServerPort() {
		return this.get("rt_msg_server_port", 1435);
	}

	public long getPublishTimeFix() {
		return this.get("message_time_fix", 25L);
	}

	public String getMockServerHost() {
		return this.get("mockOrdersServer", "10.78.94.123");
	}

	public boolean isUseMockOrderServer() {
		return this.get("useMockOrderServer", false);
	}
	public String getTalMorningManagerMachineId() {
		return this.get("talMorningManagerMachineId", "mgr");
	}

	public int getRabbitPort() {
		return this.get("rabbitPort", 1434);
	}

	public String getRabbitIp() {
		return this.get("rabbitIp", "10.11.44.251");
	}

	public int getRabbitHeartbeat() {
		return this.get("rabbitHeartbeat", 0);
	}

	public long getRabbitEarlyAlertTime() {
		// The value is in milliseconds: 10 * 60 * 1000 = 600000.
		return this.get("earlyAlertTime", 10L * 60L * 1000L); // 10 minutes
	}

	public String getGliderStockId() {
		return this.get("gliderStockId", "691212");
	}

	public boolean bypassStopAllFromManager() {
		return this.get("bypassStopAllFromManager", false);
	}

	public boolean shouldSendBufferedOrders() {
		return this.get("shouldSendBufferedOrders", false);
	}

	public boolean usingInteractiveBrokers() {
		return this.get("useIB", false);
	}

    public boolean shouldCreateValueGuards() {
        return this.get("createValueGuards", false);
    }

    public int getBtsMaxRespondOrderAmount() {
        return this.get("btsMaxRespondOrderAmount", 10);
    }

	public int getBtsMaxOptionAmountPerOrder() {
		return this.get("btsMaxOptionAmountPerOrder", 50);
	}

	public int getBtsMaxFutureAmountPerOrder() {
		return this.get("btsMaxFutureAmountPerOrder", 20);
	}

    public boolean enableOtcSupport() {
        return this.get("otcSupport", false);
    }

	public String getSkewVersions() {
		return this.get("skewVersions", "TA25(8,8,8);");
	}

	public String getWorkingSkewVersions() {
		return this.get("workingSkewVersions", "TA25(1,3.5,3.5);");
	}

	public String getIntervals() {
		return this.get("intervals", "TA25(0,-0.5,-1);");
	}

	public boolean btsShowGuardAndMessagesTabs() {
		return this.get("btsShowGuardAndMessagesTabs", true);
	}

	public boolean isShowCheckList() {
		return this.get("showCheckList", true);
	}

	public boolean isSpecialAccountModeForRisk() {
		return this.get("specialAccountModeForRisk", false);
	}

	public String getMessagingType() {
		return this.get("messagingType", "rabbit");
	}

	public Map<BaseAsset, String[]> getTradeHours() {
		String tradeHours = this.get("tradeHours", "TA25(9:30,16:30,9:45);");
		// A parse error keeps the entries read so far and logs the failure; it does not throw.
		Map<BaseAsset, String[]> baseAssets = new HashMap<>();
		try {
			String[] baseAssetsStr = tradeHours.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					// Hour strings are kept exactly as written, unparsed and untrimmed. The
					// default "TA25(9:30,16:30,9:45);" gives TA25 -> ["9:30", "16:30", "9:45"].
					String[] hours = s.substring(i1 + 1, i2).split(",");
					baseAssets.put(baseAsset, hours);
				}
			}
		} catch (Exception e) {
			log.error("error in reading trade hours from GlobalProperties", e);
		}
		return baseAssets;
	}

	public double getNumberOfDaysPerYear() {
		return this.get("numberOfDaysPerYear", 365d);
	}

	public String saveSkewSettingsTo() {
		return this.get("saveSkewSettingsTo", "file");
	}

	public boolean deleteAllOpenOrdersOnRecover() {
		return this.get("deleteAllOpenOrdersOnRecover", true);
	}

	public boolean shouldBTSListenToTTTime() {
		return this.get("btsListenToTTTime", false);
	}

	public boolean shouldBTSListenToCinemaTime() {
		return this.get("btsListenToCinemaTime", false);
	}

	public String getBTSListenToCinemaTimeMachineId() {
		return this.get("btsListenToCinemaTimeMachineId", "");
	}

	public boolean addSL() {
		return this.get("addSL", false);
	}

	public String getStockIDs() {
		return this.get("stockIDs", "");
	}

	public String getDualStockIDs() {
		return this.get("dualStockIDs", "");
	}

	public Map<BaseAsset, String[]> getEtfIDs() {
		// The format is "ASSET::id1,id2;...". Unlike the bracket formats, the asset name is passed
		// as written, without trim or upper-casing. An entry without "::" throws, and everything
		// after it is dropped.
		String etfStr = this.get("etfIDs", "");
		Map<BaseAsset, String[]> etfMap = new HashMap<>();
		try {
			if (!etfStr.equals("")) {
				String[] baseAssetsSplit = etfStr.split(";");
				for (String baseAssetStr : baseAssetsSplit) {
					String[] split = baseAssetStr.split("::");
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(split[0]);
					String[] etfArr = split[1].split(",");
					etfMap.put(baseAsset, etfArr);
				}
			}
		} catch (Exception e) {
			log.error("Can't parse etf IDs - value is " + etfStr);
		}
		return etfMap;
	}

	public int getWipingThreadPoolSize() {
		return this.get("wipingThreadPoolSize", 1);
	}

	public int getMaxSecondsWhereSkewWasNotUpdated() {
		return this.get("maxSecondsWhereSkewWasNotUpdated", 30);
	}

	public boolean useSolverServer() {
		return this.get("useSolverServer", false);
	}

	public String getFeedHandler() {
		return this.get("feedHandler", "Sivron");
	}

	public String getOMS() {
		return this.get("oms", "Sivron");
	}

	public Map<BaseAsset, List<Integer>> getOptionMonths() {
		String monthsStr = this.get("optionMonths", "");
		return buildBaseAssetsMap(monthsStr);
	}

	public Map<BaseAsset, List<Integer>> getFutureMonths() {
		String monthsStr = this.get("futureMonths", "");
		return buildBaseAssetsMap(monthsStr);
	}

	// Parses entries of the form "ASSET(m1,m2-m4);..." into a map of month lists
	private Map<BaseAsset, List<Integer>> buildBaseAssetsMap(String monthsStr) {
		Map<BaseAsset, List<Integer>> baseAssets = new HashMap<>();
		try {
			String[] baseAssetsStr = monthsStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					String baseAssetsMonthsStr = s.substring(i1 + 1, i2);
					List<Integer> months = getMonthsList(baseAssetsMonthsStr);
					baseAssets.put(baseAsset, months);
				}
			}
		} catch (Exception e) {
			log.error("error in reading months from GlobalProperties", e);
		}
		// Each entry is "ASSET(list)"; entries without '(' are skipped, and a missing ')' makes
		// substring throw. Any exception aborts the rest of the parse, so the map keeps only the
		// entries read before the bad one.
		return baseAssets;
	}

	@NotNull
	private List<Integer> getMonthsList(String baseAssetsStr) {
		// Items are split on ','. An item with '-' is an inclusive range, so "1,3-5" gives [1, 3,
		// 4, 5]. A range whose start is greater than its end adds nothing, and a non-numeric item
		// throws up to the caller.
		List<Integer> months = new ArrayList<>();
		for (String f : baseAssetsStr.split(",")) {
			int sepInd = f.indexOf("-");
			if (sepInd > -1) {
				int from = Integer.parseInt(f.substring(0, sepInd));
				int to = Integer.parseInt(f.substring(sepInd + 1));
				for (int i = from; i <= to; i++) {
					months.add(i);
				}
			} else {
				months.add(Integer.valueOf(f));
			}
		}
		return months;
	}

	public boolean fixOMSUseFileStoreFactory(OMSType omsType) {
		Map<OMSType, Boolean> map = fixUseFileStoreFactoryByOMS();
		// A type missing from the map, including one lost to a parse error, defaults to true.
		return map.containsKey(omsType) ? map.get(omsType) : true;
	}

	private Map<OMSType, Boolean> fixUseFileStoreFactoryByOMS() {
		String str = this.get("fixUseFileStoreFactoryByOMS", "fixTT:true;fixNLX:true;fixMEFF:false;fixBME:false;" +
				"fixStocks:true;fixDeriv:true;fixCME:true");
		Map<OMSType, Boolean> useFileStoreFactoryMap = new HashMap<>();
		try {
			String[] oms = str.split(";");
			for (String omsStr : oms) {
				// Each entry must be "name:bool". An empty entry, such as after a trailing ';',
				// throws on types[1]. Values other than "true" (any case) become false.
				String[] types = omsStr.split(":");
				OMSType omsType = OMS.getOMSType(types[0].trim());
				useFileStoreFactoryMap.put(omsType, Boolean.valueOf(types[1]));
			}
		} catch (Exception e) {
			log.error("error in reading fixUseFileStoreFactoryByOMS from GlobalProperties", e);
		}
		return useFileStoreFactoryMap;
	}

	public boolean fixFeedUseFileStoreFactory(FeedHandlerType feedHandlerType) {
		Map<FeedHandlerType, Boolean> map = fixUseFileStoreFactoryByFeed();
		// A feed type missing from the map, including one lost to a parse error, defaults to true.
		return map.containsKey(feedHandlerType) ? map.get(feedHandlerType) : true;
	}

	private Map<FeedHandlerType, Boolean> fixUseFileStoreFactoryByFeed() {
		// The default value ends with ';'. Java's split drops trailing empty strings, so this does
		// not create an empty entry.
		String str = this.get("fixUseFileStoreFactoryByFeed", "fixTT:true;fixNLX:true;fixMEFF:false;fixBME:false;");
		Map<FeedHandlerType, Boolean> useFileStoreFactoryMap = new HashMap<>();
		try {
			String[] oms = str.split(";");
			for (String omsStr : oms) {
				String[] types = omsStr.split(":");
				FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(types[0].trim());
				useFileStoreFactoryMap.put(feedHandlerType, Boolean.valueOf(types[1]));
			}
		} catch (Exception e) {
			log.error("error in reading fixUseFileStoreFactoryByFeed from GlobalProperties", e);
		}
		return useFileStoreFactoryMap;
	}

	public boolean jpOMSFixIsVerbose() {
		return this.get("jpOMSFixIsVerbose", false);
	}
}
