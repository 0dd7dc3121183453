package com.dorrovan.mmm.utils;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GlobalProperties {
	Logger log = Logger.getLogger(GlobalProperties.class);

	public Map<OMSType, Boolean> jpOMSFixVerboseByOMSType() {
		String str = get("jpOMSFixVerboseByOMSType", "");
		Map<OMSType, Boolean> verboseByOMSType = new HashMap<OMSType, Boolean>();
		try {
			// Entries are "omsType:true;omsType:false"; a blank entry between semicolons is
			// skipped, but an entry without a colon throws, and the catch returns the map as built
			// so far, so later entries are lost.
			String[] oms = str.split(";");
			for (String omsStr : oms) {
				if (!omsStr.isEmpty()) {
					String[] types = omsStr.split(":");
					OMSType omsType = OMS.getOMSType(types[0].trim());
					// Boolean.valueOf yields false for anything other than "true" in any case, so
					// a misspelled value turns verbosity off rather than failing.
					verboseByOMSType.put(omsType, Boolean.valueOf(types[1]));
				}

			}
		} catch (Exception e) {
			log.error("error in reading jpOMSFixVerboseByOMSType from GlobalProperties", e);
		}
		return verboseByOMSType;
	}
	public boolean fixFeedHandlerIsVerbose() {
		return get("fixFeedHandlerIsVerbose", false);
	}
	
	public boolean jpmOMSFixIsVerbose() {
		return get("jpmOMSFixIsVerbose", false);
	}
	
	public boolean closeOnException() {
		return get("closeOnException", true);
	}
	
	public boolean ignoreEventDispatcherThreadExceptions() {
		return get("ignoreEventDispatcherThreadExceptions",true);
	}

	public Map<BaseAsset, List<Integer>> getFutureForMarket() {
		String futureForMarketStr = get("futureForMarket", "");
		Map<BaseAsset, List<Integer>> baseAssets = new HashMap<BaseAsset, List<Integer>>();
		try {
			String[] baseAssetsStr = futureForMarketStr.split(";");
			for (String s : baseAssetsStr) {
				// Format is "NAME(1,2,3);NAME(4)". Entries without "(" are ignored; an entry with
				// "(" but no ")" makes substring throw and ends parsing with the entries read so
				// far.
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					// Names are trimmed and upper-cased before lookup, so "ta25 (0,1)" and
					// "TA25(0,1)" resolve to the same base asset.
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					String[] futuresForMarket = s.substring(i1 + 1, i2).split(",");
					List<Integer> futuresForMarketList = new ArrayList<Integer>();
					for (String f : futuresForMarket) {
						// Numbers are not trimmed, so "TA25(0, 1)" fails on " 1" and stops parsing
						// of this and all later entries.
						futuresForMarketList.add(Integer.parseInt(f));
					}
					// A repeated base asset replaces the earlier list.
					baseAssets.put(baseAsset, futuresForMarketList);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getFutureForMarket from GlobalProperties", e);
		}
		return baseAssets;
	}

	public Map<BaseAsset, Integer> getOptionSyntheticForMarket() {
		String opSynForMarketStr = get("optionSyntheticForMarket", "");
		Map<BaseAsset, Integer> baseAssets = new HashMap<BaseAsset, Integer>();
		try {
			String[] baseAssetsStr = opSynForMarketStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				// Format is "NAME(n);"; only one integer per asset, parsed the same way as
				// futureForMarket, and a non-integer stops parsing.
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					baseAssets.put(baseAsset, Integer.parseInt(s.substring(i1 + 1, i2)));
				}
			}
		} catch (Exception e) {
			log.error("error in reading optionSyntheticForMarket from GlobalProperties", e);
		}
		return baseAssets;
	}

	public boolean throwExceptionOnSkewNotUpdated() {
		return get("throwExceptionOnSkewNotUpdated", false);
	}

	public int daysToSubtractInOptionsExpiration() {
		return get("daysToSubtractInOptionsExpiration", 1);
	}
	/**
	 * A base asset without its own entry falls back to daysToSubtractInOptionsExpiration, default
	 * 1.
	 */
	public int daysToSubtractInExpirationByBaseAsset(BaseAsset baseAsset) {
		Map<BaseAsset, Integer> map = getDaysToSubtractInExpirationByBaseAssetMap();
		// The per-asset map is re-read and re-parsed from the property on every call, so changes
		// to the property show up on the next call.
		return map.containsKey(baseAsset) ? map.get(baseAsset) : daysToSubtractInOptionsExpiration();
	}
	
	private Map<BaseAsset, Integer> getDaysToSubtractInExpirationByBaseAssetMap() {
		return getBaseAssetIntegerMap(get("daysToSubtractInExpirationByBaseAsset", ""));
	}

	public boolean excelSupport() {
		return get("excelSupport", false);
	}

	public int excelSupportPort() {
		return get("excelSupportPort", 5454);
	}
	public boolean excelSupportVerbose() {
		return get("excelSupportVerbose", false);
	}
	public Map<OMSType, String> getUserRefGeneratorClassByOMS() {
		String userRefGeneratorStr = get("userRefGeneratorClassByOMS", "Sivron:com.dorrovan.mmm.utils.userref.StandardUserRefGenerator;"
				+ "ETS:com.dorrovan.mmm.utils.userref.ETSUserRefGenerator;"
				+ "XETS:com.dorrovan.mmm.utils.userref.XETSUserRefGenerator;"
				+ "Ukraine:com.dorrovan.mmm.utils.userref.NumericUserRefGenerator;"
				+ "KRX:com.dorrovan.mmm.utils.userref.KoreaUserRefGenerator;"
				+ "fixGMEX:com.dorrovan.mmm.utils.userref.JPUserRefGenerator;"
				+ "fixSOLA:com.dorrovan.mmm.utils.userref.JPUserRefGenerator;"
				+ "fixSOLATEST:com.dorrovan.mmm.utils.userref.JPUserRefGenerator;"
				+ "FMR:com.dorrovan.mmm.utils.userref.NumericUserRefGenerator;"
				+ "Client:client.orders.ClientUserRefGenerator;");
		// Unlike jpOMSFixVerboseByOMSType, empty entries are not skipped; the default string
		// avoids them because String.split drops the trailing empty entry after the final
		// semicolon.
		Map<OMSType, String> getUserRefGeneratorMap = new HashMap<OMSType, String>();
		try {
			String[] oms = userRefGeneratorStr.split(";");
			for (String omsStr : oms) {
				// Split on the first and every ":" means a class name must not contain ":"; an
				// entry without ":" throws and stops parsing.
				String[] types = omsStr.split(":");
				OMSType omsType = OMS.getOMSType(types[0].trim());
				getUserRefGeneratorMap.put(omsType,types[1]);
			}
		} catch (Exception e) {
			log.error("error in reading getUserRefGeneratorClassByOMS from GlobalProperties", e);
		}

		return getUserRefGeneratorMap;
	}
	
	public String getEladProxyProxyAddress() {
		return get("eladProxy_proxyAddress", "10.128.81.35");
	}
	public int getEladProxyProxyPort() {
		return get("eladProxy_proxyPort", 51015);
	}
	
	public String getEladProxyServerAddress() {
		return get("eladProxy_serverAddress", "203.0.113.7");
	}
	
	public int getEladProxyServerPort() {
		return get("eladProxy_serverPort", 10145);
	}

	public boolean btsAddSparklineGraph() {
		return get("btsAddSparklineGraph", false);
	}

	public long skewMakerUpdateUITime() {
		return get("skewMakerUpdateUITime", 1000);
	}

	public long optionBSTimeInterval() {
		return get("optionBSTimeInterval", 500);
	}

	public boolean showOptionsUI() {
		return get("showOptionsUI", true);
	}

	public boolean calcFarSyntheticWithIntervalLimits() {
		return get("calcFarSyntheticWithIntervalLimits", false);
	}

	@Deprecated
	public boolean useFutureAsSyntetic() {
		return get("useFutureAsSyntetic", false);
	}

	@Deprecated
	public boolean useBasketAsSynthetic() {
		return get("useBasketAsSynthetic", false);
	}

	public Map<BaseAsset, Boolean> useFutureAsSyntheticByBaseAsset() {
		String gpStr = get("useFutureAsSyntheticByBaseAsset", "");
		Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				// Value inside the parentheses goes through Boolean.valueOf, so only "true" (any
				// case) enables the future for that asset.
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Boolean useFuture = Boolean.valueOf(s.substring(i1 + 1, i2));
					baseAssets.put(baseAsset, useFuture);
				}
			}
		} catch (Exception e) {
			log.error("error in reading useFutureAsSyntheticByBaseAsset from GlobalProperties", e);
		}
		return baseAssets;
	}

	public Map<BaseAsset, Boolean> useBasketAsSyntheticByBaseAsset() {
		// Unlike the future and forex variants, this defaults to enabling the basket for BANKS
		// when the property is absent.
		String gpStr = get("useBasketAsSyntheticByBaseAsset", "BANKS(true);");
		Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Boolean useFuture = Boolean.valueOf(s.substring(i1 + 1, i2));
					baseAssets.put(baseAsset, useFuture);
				}
			}
		} catch (Exception e) {
			log.error("error in reading useBasketAsSyntheticByBaseAsset from GlobalProperties", e);
		}
		return baseAssets;
	}

	public Map<BaseAsset, Boolean> useForexAsSyntheticByBaseAsset() {
		String gpStr = get("useForexAsSyntheticByBaseAsset", "");
		Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Boolean useForex = Boolean.valueOf(s.substring(i1 + 1, i2));
					baseAssets.put(baseAsset, useForex);
				}
			}
		} catch (Exception e) {
			log.error("error in reading useForexAsSyntheticByBaseAsset from GlobalProperties", e);
		}
		return baseAssets;
	}

	public boolean importFiveParametersSkew() {
		return get("importFiveParametersSkew", false);
	}

	public boolean areThereSlaveModules() {
		return get("slaveModules", false);
	}

	public boolean shouldAvoidSelfDeals() {
		return get("AvoidSelfDeals", true);
	}

	public boolean roundMinimumAmount() {
		return get("RoundMinimumAmount", true);
	}

	public boolean calcBSBySensitivity() {
		return get("calcBSBySensitivity", false);
	}

	public float calcBSSensitivityValue() {
		return get("calcBSSensitivityValue", 1.0f);
	}

	public float getVolSpreadSleepForHuntInMillis() {
		return get("volSpreadSleepForHuntInMillis", 10f);
	}

	public float getMarketSensitivityForRecalcAll() {
		return get("marketSensitivityForRecalcAll", 0.5f);
	}
	
	public Map<BaseAsset, List<Integer>> getMarketSensitivityForRecalcAllMonths() {
		// Parsed by buildBaseAssetsMap; the default gives TA25 the month range "0-2".
		String monthsStr = get("marketSensitivityForRecalcAllMonths", "TA25(0-2);");
		return buildBaseAssetsMap(monthsStr);
	}
	
	public float getOrderCountRythemDiffInOneSecond() {
		// The int default 100 is widened to float.
		return get("orderCountRythemDiffInOneSecond", 100);
	}

	/**
	 * The local host address is only the default; a configured nameForRabbit wins. If the address
	 * cannot be resolved, the literal "host" is used.
	 */
	public String getNameForRabbit() {
		String hostAddress = "host";
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			log.error("Could not load host address, using default", e);
		}
		return get("nameForRabbit", hostAddress);
	}

	
	public boolean getContinuesTimeAggressiveMode() {
		return get("continuesTimeAggressiveMode", true);
	}

	public boolean useNewGreeksModel() {
		return get("useNewGreeksModel", false);
	}

	public long optionTickerTimeForHighlight() {
		return get("optionTickerTimeForHighlight", 5000);
	}

	public float getDaysToBurnInContinuesTime() {
		return get("daysToBurnInContinuesTime", 1f);
	}
	
	public void setDaysToBurnInContinuesTime(Float daysToBurnInContinuesTime) {
		// A null argument leaves the stored value unchanged rather than clearing it.
		if(daysToBurnInContinuesTime != null) { 
			setProperty("daysToBurnInContinuesTime", daysToBurnInContinuesTime.toString());
		}
	}

	public boolean applyContinuesTimeToAllAssets() {
		return get("applyContinuesTimeToAllAssets", false);
	}

	public String getWorkingCallSkewVersions() {
		return get("workingCallSkewVersions", "TA25(7,7,7);");
	}

	/**
	 * Always false, regardless of configuration.
	 */
	public boolean useSeparateCallSkew() {
		return false;
	}

	public float overrideBaseMarket() {
		return get("overrideBaseMarket", 0f);
	}

	public String getSlaveClassNames() {
		return get("slaveClassName", "com.dorrovan.mmm.modules.volspread.VolSpreadRunner");
	}

	public String getExchangeName() {
		return get("exchangeName", "BloombergFH");
	}
	
	public String getRoutingKey() {
		return get("routingKey", "BloombergRK");
	}

	public String getPortfolio() {
		return get("portfolio", "");
	}

	public void setPortfolio(String portfolio) {
		setProperty("portfolio", portfolio);
	}

	public List<TradableType> getAdditionalBasketHedgeTypes() {
		List<TradableType> hedgeTypesList= new ArrayList<TradableType>();
		String hedgeTypeStr = get("AdditionalBasketHedgeTypes", "");
		// Comma-separated; unknown or empty names, including the empty default, are dropped
		// because fromString returns null for them, giving an empty list.
		String[] hedgeTypes = hedgeTypeStr.split(",");
		for (String hedgeType : hedgeTypes) {
			TradableType tradableType = TradableType.fromString(hedgeType.trim());
			if (tradableType != null) {
				hedgeTypesList.add(tradableType);
			}
		}
		return hedgeTypesList;
	}
	
	public TradableType getBasketHedgeType() {
		String hedgeType = get("BasketHedgeType", "option");
		// Matching is case-insensitive; any unrecognised value, not only "option", falls back to
		// option.
		if (hedgeType.equalsIgnoreCase("Future")) {
			return TradableType.future;
		} else if (hedgeType.equalsIgnoreCase("ETF")) {  
			return TradableType.etf;
		} else if (hedgeType.equalsIgnoreCase("OTC")) {
			return TradableType.otc;
		} 

		
		return TradableType.option;
	}

	public boolean positionServerAttach() {
		return get("positionServerAttach", false);
	}

	public boolean shouldListenToPositionsServer() {
		return get("listenToPositionsServer", false);
	}

	public boolean shouldReportOnConnect() {
		return get("reportOnConnect", false);
	}

	public boolean shouldReportOnPositionLoad() {
		return get("reportOnPositionLoad", false);
	}

	public boolean positionServerUseGson() {
		return get("positionServerUseGson", false);
	}

	public boolean positionServerResendMessage() {
		return get("positionServerResendMessage", false);
	}
	

	public String[] getPositionServerErrorMailRecipients() {
		// The default is split like a configured value; entries are not trimmed, so spaces after
		// commas stay in the addresses.
		return get("positionServerErrorMailRecipients", "alerts1@company.example,alerts2@company.example,alerts3@company.example").split(",");
	}

	public float getCommission() {
		return get("commission", 0.5f);
	}

	public int getVVDetLimit() {
		return get("VVDetLimit", 10000);
	}

	public String[] getInitialPortfoliosSubscription() {
		// Defaults to the current portfolio, so with neither property set this returns an array
		// holding a single empty string, not an empty array.
		return get("InitialPortfoliosSubscription", getPortfolio()).split(",");
	}

	public void setInitialPortfoliosSubscription(String portfolio) {
		setProperty("InitialPortfoliosSubscription", portfolio);
	}


	public boolean isJumpToTabOnDeal() {
		return get("jumpToTabOnDeal", false);
	}

	public int getSecondsToHighlightTabOnDeal() {
		return get("secondsToHighlightTabOnDeal", 10);
	}

	public boolean isVolSpreadSleepAll() {
		return get("volSpreadSleepAll",false);
	}


	public float getVolSpreadMinPriceDiffForUpdate() {
		return get("volSpreadMinPriceDiffForUpdate",0.01f);
	}


	public boolean shouldResetOpenOrdersOnReconnect() {
		return get("shouldResetOpenOrdersOnReconnect",false);
	}

	public boolean overrideZeroVol() {
		return get("overrideZeroVol",true);
	}

	public boolean allowReloadPosition() {
		return get("allowReloadPosition",false);
	}
	public boolean useRealCallPutAmounts() {
		return get("useRealCallPutAmounts",false);
	}

	public String getBaseCurrency() {
		return get("baseCurrency","USD");
	}
	public String getMainCurrency() {
		return get("mainCurrency","EUR");
	}

	// Format: "feedHandler::tradable1,tradable2;..."
	public Map<FeedHandlerType, String[]> getPersonalListTradables() {
		String personalListTradables = get("personalListTradables","");
		Map<FeedHandlerType, String[]> map = new HashMap<FeedHandlerType, String[]>();
		// The empty check avoids splitting "" into one entry whose split("::") has no second
		// element.
		if (!personalListTradables.equals("")) {
			try {
				String[] baseAssetsStr = personalListTradables.split(";");
				for (String baseAssetStr : baseAssetsStr) {
					// Separator is "::" between feed handler and tradables; an entry without it
					// throws, and since Throwable is caught without being logged, later entries
					// are lost silently.
					String[] split = baseAssetStr.split("::");
					map.put(FeedHandler.getFeedHandlerType(split[0]), split[1].split(","));
				}
			} catch (Throwable e) {
				log.error("error in reading getPersonalListTradables from GlobalProperties");
			}
		}
		return map;
	}
	
	public boolean addExchangeToPersonalList() {
		return get("addExchangeToPersonalList",false);
	}
	
	public boolean personalListForETF() {
		return get("personalListForETF",false);
	}
	
	public int[] getTMMETFBaseAssets() {
		// Trimmed before parsing, so surrounding whitespace in the property is tolerated.
		String baseAssetsStr = get("TMMETFBaseAssets","").trim();
		return getNumbersFromString(baseAssetsStr);
	}
	
	public Map<BaseAsset,FeedHandlerType> getFeedHandlerTypes() {
		String feedHandlerTypes = get("feedHandlerTypes","");
		Map<BaseAsset, FeedHandlerType> baseAssets = new HashMap<BaseAsset, FeedHandlerType>();
		try {
			String[] baseAssetsStr = feedHandlerTypes.split(";");
			for (String s : baseAssetsStr) {
				// Format is "NAME:feedHandler;"; entries without exactly one ":" are skipped
				// rather than failing, so the empty default yields an empty map.
				String[] split = s.split(":"); 
				if (split.length == 2) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(split[0].trim().toUpperCase());
					// The feed handler name is not trimmed, unlike the asset name.
					FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(split[1]);
					baseAssets.put(baseAsset, feedHandlerType);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getFeedHandlerTypes from GlobalProperties", e);
		}
		return baseAssets;
	}
	public Map<FeedHandlerType,OMSType> getFeedHandlerToOMS() {
		String feedHandlerTypes = get("feedHandlerToOMS","");
		Map<FeedHandlerType, OMSType> map = new HashMap<FeedHandlerType, OMSType>();
		try {
			String[] str = feedHandlerTypes.split(";");
			for (String s : str) {
				String[] split = s.split(":"); 
				// Entries need exactly one ":"; malformed ones are skipped. Neither side is
				// trimmed.
				if (split.length == 2) {
					FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(split[0]);
					OMSType omsType = OMS.getOMSType(split[1]);
					map.put(feedHandlerType, omsType);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getFeedHandlerToOMS from GlobalProperties", e);
		}
		return map;
	}
	
	public Map<BaseAsset,OMSType> getOMSByBaseAsset() {
		String omsTypes = get("OMSByBaseAsset","");
		Map<BaseAsset, OMSType> map = new HashMap<BaseAsset, OMSType>();
		try {
			String[] str = omsTypes.split(";");
			for (String s : str) {
				String[] split = s.split(":"); 
				if (split.length == 2) {
					// Asset names are trimmed and upper-cased; the OMS name is passed as written.
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(split[0].trim().toUpperCase());
					OMSType omsType = OMS.getOMSType(split[1]);
					map.put(baseAsset, omsType);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getFeedHandlerToOMS from GlobalProperties", e);
		}
		return map;
	}
	
	public Map<OMSType, String> getOMSAccounts() {
		String feedHandlerTypes = get("OMSAccounts","");
		Map<OMSType, String> accounts = new HashMap<OMSType, String>();
		try {
			String[] omsStr = feedHandlerTypes.split(";");
			for (String s : omsStr) {
				String[] split = s.split(":"); 
				// Account strings are stored as written, without trimming; entries with an extra
				// ":" are skipped.
				if (split.length == 2) {
					OMSType omsType = OMS.getOMSType(split[0].trim());
					accounts.put(omsType, split[1]);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getOMSAccounts from GlobalProperties", e);
		}
		return accounts;
	}
	
	public Map<BaseAsset, String> getOMSAccountsByBaseAsset() {
		String feedHandlerTypes = get("OMSAccountsByBaseAsset","");
		Map<BaseAsset, String> accounts = new HashMap<BaseAsset, String>();
		// Unlike getOMSAccounts, this checks for an empty property before splitting.
		if (!feedHandlerTypes.isEmpty()) {
			try {
				String[] omsStr = feedHandlerTypes.split(";");
				for (String s : omsStr) {
					String[] split = s.split(":"); 
					if (split.length == 2) {
						// The asset name is trimmed but not upper-cased here, unlike the other
						// base-asset maps, so case must match what getBaseAssetByName expects.
						BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(split[0].trim());
						accounts.put(baseAsset, split[1]);
					}
				}
			} catch (Exception e) {
				log.error("error in reading OMSAccountsByBaseAsset from GlobalProperties", e);
			}
		}
		return accounts;
	}
	
	public boolean isAcademy() {
		return get("isAcademy", false);
	}
	
	public boolean academySaveOptionValues() {
		return get("academySaveOptionValues",false);
	}
	
	public boolean dumpOrderRegistryToFile() {
		return get("dumpOrderRegistryToFile",false);
	}
	
	public boolean shouldETFUseCurrency() {
		return get("shouldETFUseCurrency",false);
	}

	public int getSleepSecondsForFix() {
		return get("sleepSecondsForFix",30);
	}

	public int getSleepSecondsForRecalcMorningPnl() {
		return get("sleepSecondsForRecalcMorningPnl",30);
	}

	public boolean separateAccountsByTradableType() {
		return get("separateAccountsByTradableType",false);
	}

	// Format: "oms::tradableType:account,tradableType:account;..."
	public Map<OMSType, Map<TradableType, String>> getAccountByTradableType() {
		String accountsByTradableTypes = get("accountByTradableType", "");
		Map<OMSType, Map<TradableType, String>> accounts = new HashMap<OMSType, Map<TradableType, String>>();
		try {
			String[] oms = accountsByTradableTypes.split(";");
			for (String omsStr : oms) {
				// Each entry is "oms::type:account,type:account". An entry with an OMS but no "::"
				// throws on types[1] and stops parsing; the map for that OMS is already registered
				// but stays empty.
				String[] types = omsStr.split("::");
				if (!types[0].isEmpty()) {
					OMSType omsType = OMS.getOMSType(types[0].trim());
					Map<TradableType, String> omsMap = new HashMap<TradableType, String>();
					accounts.put(omsType, omsMap);
					String[] strings = types[1].split(",");
					for (String s : strings) {
						String[] split = s.split(":");
						if (split.length == 2) {
							// TradableType.valueOf is exact and case-sensitive, unlike fromString
							// used elsewhere; an unknown name throws and ends parsing of all
							// remaining entries.
							TradableType tradableType = TradableType.valueOf(split[0].trim());
							omsMap.put(tradableType, split[1]);
						}
					}
				}

			}
		} catch (Exception e) {
			log.error("error in reading separateAccountsByTradableType from GlobalProperties", e);
		}
		return accounts;
	}


}
