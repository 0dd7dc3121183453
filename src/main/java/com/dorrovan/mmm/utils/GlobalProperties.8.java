package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class GlobalProperties {
	Logger log = Logger.getLogger(GlobalProperties.class);

	public String getFixVersionName() {
		return get("fixVersionName", "TT");
	}

	public boolean highlightNotTradedOptions() {
		return get("highlightNotTradedOptions", false);
	}

	public boolean getReportToManagement() {
		return get("reportToManagement", false);
	}

	public boolean getCanChangeManagementStationConfig() {
		return get("canChangeManagementStationConfig", false);
	}

	public boolean isManagement() {
		return get("isManagement", false);
	}

	public int getBTSHighlightDealMaxAgeInMillis() {
		return get("BTSHighlightDealMaxAgeInMillis", 500);
	}

	public boolean getTradableMMMaxOppositeAmountEnabledAlways() {
		return get("tradableMMMaxOppositeAmountEnabledAlways", true);
	}

	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMaxOppositeAmountForQuotingAloneFuture() {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMaxOppositeAmountForQuotingAloneFutures", ""));
	}

	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMaxOppositeAmountForQuotingAloneSpread() {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMaxOppositeAmountForQuotingAloneSpreads", ""));
	}

	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinReferenceAmountForFuture() {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMinReferenceAmountForQuotingFutures", ""));
	}

	/**
	 * The duration is appended to the key, so duration 3 reads
	 * "tradableMMMinReferenceAmountForQuotingSpreads3".
	 */
	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinReferenceAmountForSpread(int duration) {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMinReferenceAmountForQuotingSpreads" + duration, ""));
	}

	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinAmountForQuotingSpreadsAccordingToLegs(int duration) {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMinAmountForQuotingSpreadsAccordingToLegs" + duration, ""));
	}

	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinAmountForSpreadLegs(int duration) {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMinAmountForSpreadLegs" + duration, ""));
	}

	/**
	 * If the "Far" key for this duration is unset or empty, this falls back to the non-far spread
	 * table for the same duration. An explicitly set but unparsable value does not fall back; it
	 * returns null.
	 */
	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinReferenceAmountForSpreadFar(int duration) {
		String str = get("tradableMMMinReferenceAmountForQuotingSpreadsFar" + duration, "");
		if (str == null || str.isEmpty()) {
			return parseTMMMinReferenceAmountForSpread(duration);
		} else {
			return parseTMMMinReferenceAmountProperty(str);
		}
	}

	/**
	 * Uses the same fallback rule as the other "Far" lookups. Only an empty value defers to the
	 * non-far key.
	 */
	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinAmountForQuotingSpreadsAccordingToLegsFar(int duration) {
		String str = get("tradableMMMinAmountForQuotingSpreadsAccordingToLegsFar" + duration, "");
		if (str == null || str.isEmpty()) {
			return parseTMMMinAmountForQuotingSpreadsAccordingToLegs(duration);
		} else {
			return parseTMMMinReferenceAmountProperty(str);
		}
	}

	/**
	 * Uses the same fallback rule as the other "Far" lookups. Only an empty value defers to the
	 * non-far key.
	 */
	public Map<BaseAsset, Map<Integer, Integer>>  parseTMMMinAmountForSpreadLegsFar(int duration) {
		String str = get("tradableMMMinAmountForSpreadLegsFar" + duration, "");
		if (str == null || str.isEmpty()) {
			return parseTMMMinAmountForSpreadLegs(duration);
		} else {
			return parseTMMMinReferenceAmountProperty(str);
		}
	}

	/**
	 * Parses a per-asset month-to-amount table. Assets are separated by ";;" and each is written
	 * as NAME(config;config). A config is "months->amount", where months is a comma list of single
	 * months or inclusive "from-to" ranges. For example, "abc(1-3,5->10;6->20);;XYZ(2->7)" gives
	 * ABC={1:10,2:10,3:10,5:10,6:20} and XYZ={2:7}. The name is trimmed and upper-cased before
	 * lookup. An empty or blank string yields an empty map. Any parse error discards everything
	 * and returns null, not a partial map.
	 */
	private Map<BaseAsset, Map<Integer, Integer>> parseTMMMinReferenceAmountProperty(String str) {
		try {
			Map<BaseAsset, Map<Integer, Integer>> referenceAmounts = new HashMap<BaseAsset, Map<Integer, Integer>>();

			String[] baseAssetsStr = str.split(";;");
			for (String baseAssetStr : baseAssetsStr) {
				int i1 = baseAssetStr.indexOf("(");
				int i2 = baseAssetStr.indexOf(")");

				// An asset segment lacking either parenthesis is skipped silently. This is also
				// how an empty input ends up as an empty map.
				if (i1 <= -1 || i2 <= -1) {
					continue;
				}

				BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
				String[] baseAssetConfigsStr = baseAssetStr.substring(i1 + 1, i2).split(";");

				for (String baseAssetConfigStr : baseAssetConfigsStr) {
					String[] baseAssetConfigPartsStr = baseAssetConfigStr.split("->");

					List<Integer> months = new ArrayList<Integer>();
					// Because "-" always marks a range, a single negative month cannot be written.
					// A range with from greater than to adds no months.
					for (String f : baseAssetConfigPartsStr[0].split(",")) {
						int sepInd = f.indexOf("-");

						if (sepInd > -1) {
							int from = Integer.parseInt(f.substring(0, sepInd));
							int to = Integer.parseInt(f.substring(sepInd + 1));

							for (int i=from; i <= to; i++) {
								months.add(i);
							}
						} else {
							months.add(Integer.valueOf(f));
						}
					}
					// A config whose months list came out empty is ignored, so the asset gets no
					// map entry from it.
					if (0 < months.size()) {
						Map<Integer, Integer> monthMap = referenceAmounts.get(baseAsset);
						if (null == monthMap) {
							monthMap = new HashMap<Integer, Integer>();
							referenceAmounts.put(baseAsset, monthMap);
						}
						for (Integer month : months) {
							// The amount is read only here. A config without "->" therefore
							// throws, and the whole table becomes null. A month named twice,
							// within this asset or in a repeated asset segment, keeps the last
							// amount.
							monthMap.put(month, Integer.parseInt(baseAssetConfigPartsStr[1]));
						}
					}
				}
			}

			return referenceAmounts;
		} catch (Exception e) {
			log.error("error in reading NLX min reference amounts from GlobalProperties", e);
		}

		return null;
	}

	/**
	 * Tokens are passed to Exchange.getExchange untrimmed, so "A, B" hands over " B". If a token
	 * fails, the exchanges added before it are still returned.
	 */
	public List<Exchange> getListedStocksExchanges() {
		String str = get("listedStocksExchanges", "");
		List<Exchange> exchanges = new ArrayList<Exchange>();
		if (str.trim().length() > 0) {
			try {
				String split[] = str.split(",");
				for (String exchangeStr : split) {
					exchanges.add(Exchange.getExchange(exchangeStr));
				}
			} catch (Exception e) {
				log.error("error in reading listedStocksExchanges from GlobalProperties", e);
			}
		}
		return exchanges;
	}

	public boolean useCurrencyForListedStocks() {
		return get("useCurrencyForListedStocks", false);
	}

	/**
	 * The format is NAME(index:m,m;index:m);;NAME(...). For example, "ABC(1:2,3;4:5)" gives
	 * ABC={1:[2,3],4:[5]}. Only "(" is checked. On a parse error the assets already put stay in
	 * the result, including the current asset's partial map. A repeated asset name replaces its
	 * earlier map.
	 */
	public Map<BaseAsset, Map<Integer, List<Integer>>> getTMMSwapNotesRefMonth() {
		String str = get("TMMSwapNotesRefMonth", "");
		Map<BaseAsset, Map<Integer, List<Integer>>> map = new HashMap<BaseAsset, Map<Integer, List<Integer>>>();
		if (str.trim().length() > 0) {
			try {
				String baseAssetSplit[] = str.split(";;");
				for (String baseAssetStr : baseAssetSplit) {
					int i1 = baseAssetStr.indexOf("(");
					int i2 = baseAssetStr.indexOf(")");
					if (i1 <= -1) {
						continue;
					}
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					Map<Integer, List<Integer>> baseAssetMap = new HashMap<Integer, List<Integer>>();
					map.put(baseAsset, baseAssetMap);
					String monthsSplit[] = (baseAssetStr.substring(i1 + 1, i2)).split(";");
					for (String monthStr : monthsSplit) {
						String pairSplit[] = monthStr.split(":");
						int monthIndex = Integer.parseInt(pairSplit[0]);
						String monthsSplit2[] = pairSplit[1].split(",");
						List<Integer> list = new ArrayList<Integer>();
						for (String month : monthsSplit2) {
							list.add(Integer.valueOf(month));
						}
						baseAssetMap.put(monthIndex, list);
					}

				}
			} catch (Exception e) {
				log.error("error in reading TMMStocks from GlobalProperties", e);
			}
		}
		return map;
	}

	/**
	 * The format is NAME(index::REF:month,REF:month;...). For example, "ABC(1::xyz:2,DEF:3)" gives
	 * ABC={1:[(XYZ,2),(DEF,3)]}. Reference names are upper-cased but not trimmed. On error, what
	 * was parsed so far is kept.
	 */
	public Map<BaseAsset, Map<Integer, List<Pair<BaseAsset, Integer>>>> getTMMSwapNotesRefAssetAndMonth() {
		String str = get("TMMSwapNotesRefAssetAndMonth", "");
		Map<BaseAsset, Map<Integer, List<Pair<BaseAsset, Integer>>>> map = new HashMap<BaseAsset, Map<Integer, List<Pair<BaseAsset, Integer>>>>();
		if (str.trim().length() > 0) {
			try {
				String baseAssetSplit[] = str.split(";;");
				for (String baseAssetStr : baseAssetSplit) {
					int i1 = baseAssetStr.indexOf("(");
					int i2 = baseAssetStr.indexOf(")");
					if (i1 <= -1) {
						continue;
					}
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					Map<Integer, List<Pair<BaseAsset, Integer>>> baseAssetMap = new HashMap<Integer, List<Pair<BaseAsset, Integer>>>();
					map.put(baseAsset, baseAssetMap);
					String monthsSplit[] = (baseAssetStr.substring(i1 + 1, i2)).split(";");
					for (String monthStr : monthsSplit) {
						String pairSplit[] = monthStr.split("::");
						int monthIndex = Integer.parseInt(pairSplit[0]);
						String monthsSplit2[] = pairSplit[1].split(",");
						List<Pair<BaseAsset, Integer>> list = new ArrayList<Pair<BaseAsset, Integer>>();
						for (String assetAndMonth : monthsSplit2) {
							String split[] = assetAndMonth.split(":");
							BaseAsset refBaseAsset = BaseAssetUtils.getBaseAssetByName(split[0].toUpperCase());
							list.add(Pair.pairOf(refBaseAsset, Integer.valueOf(split[1])));
						}
						baseAssetMap.put(monthIndex, list);
					}

				}
			} catch (Exception e) {
				log.error("error in reading TMMStocks from GlobalProperties", e);
			}
		}
		return map;
	}

	/**
	 * The format is NAME(index:mult::REF:month:factor,...;...). For example,
	 * "ABC(1:0.5::XYZ:2:1.5)" gives ABC={1:({XYZ:(2,1.5)},0.5)}. A reference asset listed twice
	 * for one index keeps its last pair. On error, what was parsed so far is kept.
	 */
	public Map<BaseAsset, Map<Integer, Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float>>> getTMMSwapNotesAdditionalRef() {
		String str = get("TMMSwapNotesAdditionalRef", "");
		Map<BaseAsset, Map<Integer, Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float>>> map = new HashMap<BaseAsset, Map<Integer, Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float>>>();
		if (str.trim().length() > 0) {
			try {
				String baseAssetSplit[] = str.split(";;");
				for (String baseAssetStr : baseAssetSplit) {
					int i1 = baseAssetStr.indexOf("(");
					int i2 = baseAssetStr.indexOf(")");
					if (i1 <= -1) {
						continue;
					}
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					Map<Integer, Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float>> baseAssetMap = new HashMap<Integer, Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float>>();
					map.put(baseAsset, baseAssetMap);
					String monthsSplit[] = (baseAssetStr.substring(i1 + 1, i2)).split(";");
					for (String monthStr : monthsSplit) {
						String pairSplit[] = monthStr.split("::");
						String monthAndMult[] = pairSplit[0].split(":");
						int monthIndex = Integer.parseInt(monthAndMult[0]);
						float mult = Float.parseFloat(monthAndMult[1]);
						String monthsSplit2[] = pairSplit[1].split(",");
						HashMap<BaseAsset, Pair<Integer, Float>> refAssetsMap = new HashMap<BaseAsset, Pair<Integer, Float>>();
						for (String assetAndMonth : monthsSplit2) {
							String split[] = assetAndMonth.split(":");
							BaseAsset refBaseAsset = BaseAssetUtils.getBaseAssetByName(split[0].toUpperCase());
							refAssetsMap.put(refBaseAsset, Pair.pairOf(Integer.valueOf(split[1]), Float.parseFloat(split[2])));
						}
						Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float> pair = Pair.pairOf(refAssetsMap, mult);
						baseAssetMap.put(monthIndex, pair);
					}

				}
			} catch (Exception e) {
				log.error("error in reading TMMStocks from GlobalProperties", e);
			}
		}
		return map;
	}

	public int getTMMSwapNotesFirstMonthForNonSpecial() {
		return get("TMMSwapNotesFirstMonthForNonSpecial", 2);
	}

	public int getTMMCanadaFirstMonthForNonSpecial() {
		return get("TMMCanadaFirstMonthForNonSpecial", 8);
	}

	public int getOLTsWindowDurationInMillis() {
		return get("OLTsWindowDurationInMillis", 50);
	}

	public boolean useVwap() {
		return get("vwap", false);
	}

	/**
	 * When unset, this falls back to the general Rabbit port.
	 */
	public int getGMRabbitPort() {
		return get("GMRabbitPort", getRabbitPort());
	}

	/**
	 * When unset, this falls back to the general Rabbit address.
	 */
	public String getGMRabbitIp() {
		return get("GMRabbitIp", getRabbitIp());
	}
	
	public boolean isSimLiquidMarket() {
		return get("simLiquidMarket", false);
	}
	
	public boolean isSimFillOnOpenSpread() {
		return get("simFillOnOpenSpread", false);
	}
	
	public boolean isSimOnReappearanceAssumeLast() {
		return get("simOnReappearanceAssumeLast", false);
	}

	public int getCSRWeeklyIndex() {
		return get("CSRWeeklyIndex", 0);
	}

	public int getCSRMonthIndex() {
		return get("CSRMonthIndex", 0);
	}

	public boolean addChiX() {
		return get("addChiX", false);
	}
	
	public boolean batsChiXUnitedBook() {
		return get("batsChiXUnitedBook", false);
	}
	
	public int getCrossingAllowedStepsForUnitedBook() {
		return get("crossingAllowedStepsForUnitedBook", 3);
	}
	
	public boolean interactiveDataUnitedBook() {
		return get("interactiveDataUnitedBook", false);
	}
	
	/**
	 * The format is "SRC:SRC,SRC;SRC:SRC" using source ids, each trimmed. For example, "A:B,C"
	 * maps A to [B,C]. An entry without ":" throws, and the map keeps only the entries before it.
	 */
	public Map<IDExchange, List<IDExchange>> getCorrelatingExchangesForUnitedBook() {
		String correlatingExchangesForUnitedBook = get("correlatingExchangesForUnitedBook", "");
		Map<IDExchange, List<IDExchange>> exchangeMap = new HashMap<IDExchange, List<IDExchange>>();
		try {
			if (!correlatingExchangesForUnitedBook.isEmpty()) {
				String[] typesArr = correlatingExchangesForUnitedBook.split(";");
				for (String typeStr : typesArr) {
					String[] split = typeStr.split(":");
					IDExchange exchange = IDExchange.exchangesBySrcId.get(split[0].trim());
					String[] exchanges = split[1].split(",");
					List<IDExchange> exchangeList = new ArrayList<IDExchange>();
					for (String exchangeStr : exchanges) {
						IDExchange correlatingExchange = IDExchange.exchangesBySrcId.get(exchangeStr.trim());
						exchangeList.add(correlatingExchange);
					}
					exchangeMap.put(exchange, exchangeList);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getCorrelatingExchangesForUnitedBook from GlobalProperties", e);
		}
		return exchangeMap;
	}

	public boolean supportCallOrPutMissing() {
		return get("supportCallOrPutMissing", false);
	}

	public boolean futuresSpreadImproveQuotes() {
		return get("futuresSpreadImproveQuotes", true);
	}

	public boolean enableFeedMonitor() {
		return get("enableFeedMonitor", true);
	}

	public boolean limitUpdatesSameOrder() {
		return get("limitUpdatesSameOrder", false);
	}

	public int getSameOrderUpdateLimit() {
		return get("sameOrderUpdateLimit", 750);
	}

	public boolean allowBasketAuctionAutoCover() {
		return get("allowBasketAuctionAutoCover", true);
	}

	public int getSecondsToAlertBeforeEndOfAuction() {
		return get("secondsToAlertBeforeEndOfAuction", 10);
	}

	public int getMilliSecondsToSleepBetweenUpdates() {
		return get("milliSecondsToSleepBetweenUpdates", 0);
	}

	public boolean tryToHuntWhenClosed() {
		return get("tryToHuntWhenClosed", false);
	}

	/**
	 * A signed offset; 0 leaves the time in UTC.
	 */
	public int getHoursToAddToUTC() {
		return get("hoursToAddToUTC", 0);
	}

	public String getMomentumTradablesType() {
		return get("momentumTradablesType", "stock");
	}

	/**
	 * Returns null, not an empty array, when the property is unset or blank. Tokens are not
	 * trimmed.
	 */
	public String[] getMomentumStocks() {
		String str = get("MomentumStocks", "");
		String[] stocks = null;
		if (str.trim().length() > 0) {
			stocks = str.split(",");
		}
		return stocks;
	}

	/**
	 * The format is "asset:month,month;asset:month" with numeric ids. For example, "12:1,2;13:3"
	 * gives {12:[1,2],13:[3]}. A repeated asset replaces its earlier list, and on error the
	 * entries parsed so far are kept.
	 */
	public Map<Integer, List<Integer>> getMomentumFutures() {
		String str = get("MomentumFutures", "");
		Map<Integer, List<Integer>> futures = new HashMap<Integer, List<Integer>>();
		if (str.trim().length() > 0) {
			try {
				String split[] = str.split(";");
				for (String futureStr : split) {
					String pairSplit[] = futureStr.split(":");
					int baseAsset = Integer.parseInt(pairSplit[0]);
					String monthsSplit[] = pairSplit[1].split(",");
					List<Integer> list = new ArrayList<Integer>();
					for (String month : monthsSplit) {
						list.add(Integer.valueOf(month));
					}
					futures.put(baseAsset, list);
				}
			} catch (Exception e) {
				log.error("error in reading MomentumFutures from GlobalProperties", e);
			}
		}
		return futures;
	}

	public boolean getStocksExchangeFromBaseAssetExtension() {
		return get("stocksExchangeFromBaseAssetExtension", false);
	}

	public int getMaxQuotesInMassQuote() {
		return get("maxQuotesInMassQuote", 10);
	}

	public boolean getSavePositionForExpirationDay() {
		return get("savePositionForExpirationDay", false);
	}

	/**
	 * Returned as the raw string in the form "HH:mm"; nothing here validates it.
	 */
	public String getAutoSavePositionHour() {
		return get("autoSavePositionHour", "00:00");
	}

	public boolean getSaveExcelPosition() {
		return get("saveExcelPosition", false);
	}

	public int getMaxOrdersPerSecond() {
		return get("maxOrdersPerSecond", 150);
	}

	/**
	 * The default applies only when the property is absent.
	 */
	public Set<BaseAsset> getBaseAssetsForCrossNotify() {
		return getBaseAssetsSet("baseAssetSForCrossNotify", "4640,4650,4641");
	}

	public boolean playSoundOnCross() {
		return get("playSoundOnCross", true);
	}

	public Set<BaseAsset> getBaseAssetsForPlaceHolder() {
		return getBaseAssetsSet("BaseAssetsForPlaceHolder", "");
	}

	public Set<BaseAsset> getOptionBaseAssetsForPlaceHolder() {
		return getBaseAssetsSet("OptionBaseAssetsForPlaceHolder", "");
	}

	public Set<BaseAsset> getBaseAssetsForFVQuoter() {
		return getBaseAssetsSet("BaseAssetsForFVQuoter", "");
	}

	/**
	 * Reads a comma list of numeric ids and maps each through getBaseAssetByPegasusId. Tokens are
	 * trimmed and empty tokens are skipped by StringTokenizer. A non-numeric token stops parsing,
	 * but the ids added before it are still returned.
	 */
	@NotNull
	protected Set<BaseAsset> getBaseAssetsSet(String paramName, String defaultValue) {
	    final String baseAssetsStr = get(paramName, defaultValue).trim();
	    final StringTokenizer st = new StringTokenizer(baseAssetsStr, ",");
	    final Set<BaseAsset> baseAssets = new HashSet<BaseAsset>();
	    try {
	        while (st.hasMoreTokens()) {
	            final String baseAssetStr = st.nextToken().trim();
	            baseAssets.add(BaseAssetUtils.getBaseAssetByPegasusId(Integer.valueOf(baseAssetStr)));
	        }
	    } catch (Exception e) {
	        log.error("Could not parse " + paramName + " from GP", e);
	    }
	    if (baseAssets == null) {
	    	//noinspection ConstantConditions
	    	throw new IllegalStateException(String.format(
	    			"@NotNull method %s.%s must not return null",
	    			"com/programa17/mmm/utils/GlobalProperties",
	    			"getBaseAssetsSet"
	    	));
	    }
	    return baseAssets;
	}

	public int getTMMMinDistance() {
		// The default is negative.
		return get("TMMMinDistance", -2);
	}

	public int getWipeIdentifierTimeFrameMillis() {
		return get("wipeIdentifierTimeFrameMillis", 1000);
	}

	public int getWipeIdentifierTickersCount() {
		return get("wipeIdentifierTickersCount", 3);
	}

	public int getIcebergIdentifierTimeFrameMillis() {
		return get("icebergIdentifierTimeFrameMillis", 3000);
	}

	public int getIcebergIdentifierTickersCount() {
		return get("icebergIdentifierTickersCount", 15);
	}

	public int getIcebergIdentifierTickerMaxSize() {
		return get("icebergIdentifierTickerMaxSize", 20);
	}

	public int getIcebergIdentifierIcebergSideMaxSize() {
		return get("icebergIdentifierIcebergSideMaxSize", 100);
	}

	public int getIcebergIdentifierVolume() {
		return get("icebergIdentifierVolume", 100);
	}

	public float getSensitivityForAutoAuction() {
		return get("sensitivityForAutoAuction", 0.15f);
	}

	public boolean sendAllBasketsInAuction() {
		return get("sendAllBasketsInAuction", false);
	}

	public boolean showSivronAmounts() {
		return get("showSivronAmounts", true);
	}

	public int getEMDILayersForTradableChanged() {
		return get("EMDILayersForTradableChanged", 1);
	}

	public int getLiffeLayersForTradableChanged() {
		return get("LiffeLayersForTradableChanged", 3);
	}

	public int getCMELayersForTradableChanged() {
		return get("CMELayersForTradableChanged", 1);
	}

	public int getICELayersForTradableChanged() {
		return get("ICELayersForTradableChanged", 1);
	}

	public int getMXLayersForTradableChanged() {
		return get("MXLayersForTradableChanged", 1);
	}

	public int getNFXLayersForTradableChanged() {
		return get("NFXLayersForTradableChanged", 1);
	}

	public int getMEFFLayersForTradableChanged() {
		return get("MEFFLayersForTradableChanged", 1);
	}

	public int getBMELayersForTradableChanged() {
		return get("BMELayersForTradableChanged", 1);
	}

	public int getIDLayersForTradableChanged() {
		return get("IDLayersForTradableChanged", 1);
	}

	public int getNLXLayersForTradableChanged() {
		return get("NLXLayersForTradableChanged", 1);
	}

	public int getClientLayersForTradableChanged() {
		return get("ClientLayersForTradableChanged", 1);
	}

	public int getLiffeLayersForImpliedChanged() {
		return get("LiffeLayersForImpliedChanged", 1);
	}

	public int getNFXLayersForImpliedChanged() {
		return get("NFXLayersForImpliedChanged", 1);
	}

	public int getICELayersForImpliedChanged() {
		return get("ICELayersForImpliedChanged", 1);
	}

	public int getEMDILayersForImpliedChanged() {
		return get("EMDILayersForImpliedChanged", 1);
	}

	public int getCMELayersForImpliedChanged() {
		return get("CMELayersForImpliedChanged", 1);
	}

	public int getMXLayersForImpliedChanged() {
		return get("MXLayersForImpliedChanged", 1);
	}

	public int getNLXLayersForImpliedChanged() {
		return get("NLXLayersForImpliedChanged", 1);
	}
}
