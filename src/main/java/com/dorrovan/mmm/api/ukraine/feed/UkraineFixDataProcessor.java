/*
 * Loads the Ukraine feed's fixed data. It first walks the tradable groups to learn which stock
 * symbols and which option, future and index base assets are wanted, and reads each index's
 * constituents from a local ".index" file. One pass over the received instruments then registers
 * the wanted stocks, queues option and future contracts in their fix-data managers, and records
 * matching index instruments. After that pass the managers process what they collected. A wanted
 * stock, option base asset or future base asset that never arrived is logged and raises a
 * PlatformException.
 */
package com.dorrovan.mmm.api.ukraine.feed;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.TradableFactory;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.ukraine.UkraineProperties;
import com.dorrovan.mmm.api.ukraine.model.UAInstrumentInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOptionTypeInfo;
import com.dorrovan.mmm.api.ukraine.model.UASecurityTypeInfo;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.symbology.BloombergSymbolGenerator;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.IndexGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

@SuppressWarnings("unused")
public class UkraineFixDataProcessor {
	private static final Logger log = Logger.getLogger(UkraineFixDataProcessor.class);
	
	/**
	 * Group 1 is the base asset name, followed by one letter, one digit and an '@'. For "AB H5@X",
	 * group 1 is "AB " with its trailing space, because the greedy group has to give back "H" and
	 * "5".
	 */
	private static final Pattern futurePattern = Pattern.compile("^([A-Z ]+)([A-Z])(\\d)\\@.+$");
	/**
	 * Chosen once, when the class loads: a "Local" feed type (any case) means day-first dates, and
	 * any other type means month-first.
	 */
	private static final String dateFormat = UkraineProperties.instance.getFeedType().equalsIgnoreCase("Local") ? "dd/MM/yyyy hh:mm:ss" : "MM/dd/yyyy hh:mm:ss"; 
	
	/**
	 * Fills instrumentsToSubscribeTo, indexInstrumentInfo and indexSymbolsToBaseAssetMap in place
	 * and returns the same subscription map. Throws PlatformException when requested data is
	 * missing.
	 */
	public static Map<String, UAInstrumentInfo> processFixedData(MarketsManager marketsManager, final IndexesAndWeights indicesAndWeights,
			final Iterable<TradableGroup> tradableGroups, final List<UAInstrumentInfo> instruments,
			Map<String, UAInstrumentInfo> instrumentsToSubscribeTo, List<UAInstrumentInfo> indexInstrumentInfo,
			Map<String, BaseAsset> indexSymbolsToBaseAssetMap) throws Exception {
		Set<BaseAsset> optionBaseAssets = new HashSet<>();
		Set<BaseAsset> futureBaseAssets = new HashSet<>();
		// Also serves as a to-do list: each symbol is removed once its equity is processed, so any
		// symbols left after the scan are the missing ones.
		Set<String> stockSymbols = new HashSet<>();
		Set<BaseAsset> indexBaseAssets = new HashSet<>();
		Map<String, String> stockNamesMap = new HashMap<>();
		for (TradableGroup tradableGroup : tradableGroups) {
			if (tradableGroup instanceof OptionsGroup) {
				optionBaseAssets.add(((OptionsGroup) tradableGroup).getBaseAsset());
			} else if (tradableGroup instanceof IndexGroup) {
				IndexGroup indexGroup = (IndexGroup) tradableGroup;
				// Runs before getStockIDs is read, so the group has already been inflated with the
				// weights just loaded from its file.
				handleIndexGroup(indexGroup, indicesAndWeights, stockNamesMap);
				stockSymbols.addAll(indexGroup.getStockIDs());
				indexBaseAssets.add(indexGroup.getBaseAsset());
			} else if (tradableGroup instanceof FutureGroup) {
				futureBaseAssets.add(((FutureGroup) tradableGroup).getBaseAsset());
			}
		}

		// Only base assets that are also in the requested sets are added, so each received set is
		// a subset of its requested set and a size comparison is enough later.
		Set<BaseAsset> optionReceivedBaseAssets = new HashSet<>();
		Set<BaseAsset> futureReceivedBaseAssets = new HashSet<>();
		// The managers only collect contracts during the scan; nothing is built from them until
		// processCollectedFixData runs after the loop.
		OptionFixDataManager optionsFixDataManager = new OptionFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
		FuturesFixDataManager futuresFixDataManager = new FuturesFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
		DerivativesProperties derivativesProperties = DerivativesProperties.getInstance();
		for (UAInstrumentInfo instrumentInfo : instruments) {
			if (instrumentInfo.getType() == UASecurityTypeInfo.Equity) {// stock
				if (stockSymbols.contains(instrumentInfo.getId())) {
					processStockFixData(instrumentInfo, marketsManager, stockNamesMap, instrumentsToSubscribeTo);
					// Removing the symbol means a second equity entry with the same id is ignored.
					stockSymbols.remove(instrumentInfo.getId());
				}
			} else if (instrumentInfo.getType() == UASecurityTypeInfo.Option) {// option
				try {
					// For an option, the base asset comes from its underlying security id; for a
					// future, it comes from the instrument's own id.
					Matcher matcher = futurePattern.matcher(instrumentInfo.getUnderlyingSecurityId());
					if (matcher.matches()) {
						String baseAssetStr = matcher.group(1);
						BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByHebName(baseAssetStr);
						if (optionBaseAssets.contains(baseAsset)) {
							processOptionFixData(instrumentInfo, baseAsset, optionsFixDataManager,
									derivativesProperties, instrumentsToSubscribeTo);
							// The asset counts as received even when processOptionFixData dropped
							// the contract as expired or outside the strike range.
							optionReceivedBaseAssets.add(baseAsset);
						}
					}
				} catch (IllegalArgumentException ignored) {
					//in case we have strange options
				}
			} else if (instrumentInfo.getType() == UASecurityTypeInfo.Future) {// future
				try {
					Matcher matcher = futurePattern.matcher(instrumentInfo.getId());
					if (matcher.matches()) {
						String baseAssetStr = matcher.group(1);
						BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByHebName(baseAssetStr);
						if (futureBaseAssets.contains(baseAsset)) {
							processFutureFixData(instrumentInfo, baseAsset, futuresFixDataManager, instrumentsToSubscribeTo);
							futureReceivedBaseAssets.add(baseAsset);
						}
					}
				} catch (IllegalArgumentException ignored) {
					//in case we have strange futures
				}
			} else if (instrumentInfo.getType() == UASecurityTypeInfo.Index) {
				// This is a prefix match: an id that starts with several base asset names is added
				// to the list once per match, and the map keeps the last match.
				for (BaseAsset baseAsset : indexBaseAssets) {
					if (instrumentInfo.id.startsWith(baseAsset.getName())) {
						log.info("Subscribing to index " + instrumentInfo.id);
						indexInstrumentInfo.add(instrumentInfo);
						indexSymbolsToBaseAssetMap.put(instrumentInfo.id, baseAsset);
					}
				}
			}
		}
		// Must follow the scan, because the managers build tradables only from contracts already
		// added.
		optionsFixDataManager.processCollectedFixData(UkraineTradableExtExtractor.extractor);
		futuresFixDataManager.processCollectedFixData(UkraineTradableExtExtractor.extractor);
		
		boolean receivedAllRequestedData = true;
		if (!stockSymbols.isEmpty()) {
			for (String stockSymbol : stockSymbols) {
				receivedAllRequestedData = false;
				log.error("************* Missing stock " + stockSymbol);
			}
		}
		// Missing option base assets are logged here, but the exception is thrown only after all
		// three checks, so every gap gets logged.
		if (optionReceivedBaseAssets.size() < optionBaseAssets.size()) {
			receivedAllRequestedData = false;
			for (BaseAsset baseAsset : optionBaseAssets) {
				if (!optionReceivedBaseAssets.contains(baseAsset)) {
					log.error("************* Missing option base asset " + baseAsset);
				}				
			}
		}
		if (futureReceivedBaseAssets.size() < futureBaseAssets.size()) {
			receivedAllRequestedData = false;
			for (BaseAsset baseAsset : futureBaseAssets) {
				if (!futureReceivedBaseAssets.contains(baseAsset)) {
					log.error("************* Missing future base asset " + baseAsset);
				}				
			}
		}
		
		if (!receivedAllRequestedData) {
			throw new PlatformException("UkraineFeed is missing requested fixed data");
		}
		
		return instrumentsToSubscribeTo;
	}

	private static void handleIndexGroup(final IndexGroup indexGroup, final IndexesAndWeights indicesAndWeights,
			Map<String, String> stockNamesMap) throws IOException {
		loadIndexSnapshotFromFile(indexGroup.getBaseAsset(), indicesAndWeights, stockNamesMap);
		indexGroup.inflate(indicesAndWeights);
	}

	/**
	 * A missing file is skipped silently, so the index is neither added nor given weights. Only
	 * lines with exactly three comma-separated fields count: the first field is the stock symbol
	 * and the third is its name.
	 */
	private static void loadIndexSnapshotFromFile(BaseAsset baseAsset, IndexesAndWeights indexesAndWeights,
			Map<String, String> stockNamesMap) throws IOException {
		File file = new File(getIndexFileName(baseAsset));
		if (!file.exists()) {
			return;
		}															
		
		float basePrice = 0.0f;
		Index index = new Index(baseAsset, String.valueOf(baseAsset.getPegasusId()), basePrice, baseAsset.getHebName());
		indexesAndWeights.addIndex(index);

		@SuppressWarnings("unchecked")
		List<String> list = FileUtils.readLines(file);
		int i = 0;
		for (String line : list) {
			String[] fields = line.split(",");
			if (fields.length == 3) {
				String stockSymbol = fields[0];
				String stockName = fields[2];								
				stockNamesMap.put(stockSymbol, stockName);
				
				// The weight is the total line count minus the number of valid lines seen so far.
				// With four lines and an invalid first line, the three stocks get weights 4, 3 and
				// 2.
				indexesAndWeights.setWeight(baseAsset, stockSymbol, list.size() - i);
				i++;
			}
		}
	}
	
	private static String getIndexFileName(BaseAsset baseAsset) {
		return baseAsset.getName() + ".index";
	}

	/**
	 * Registers one stock in the stock market from the feed's daily values and queues it for
	 * subscription. Its full name is null if no index file listed the symbol.
	 */
	private static void processStockFixData(UAInstrumentInfo instrumentInfo, MarketsManager marketsManager,
			Map<String, String> stockNamesMap, Map<String, UAInstrumentInfo> instrumentsToSubscribeTo) {
		String symbol = instrumentInfo.getId();
		String fullName = stockNamesMap.get(symbol);
		Exchange exchange = Exchange.Ukraine;
		Stock stock = TradableFactory.createTradable(new StockTradableIdentifier(symbol, fullName, TradableType.stock, exchange));

		stock.setBloombergSymbol(BloombergSymbolGenerator.generateStockSymbol(stock, ""));
		stock.setVolume(instrumentInfo.getDayVolumeValue());
		stock.setHighDailyPrice(instrumentInfo.getHighPrice());
		stock.setLowDailyPrice(instrumentInfo.getLowPrice());
		stock.setLastDealPrice(instrumentInfo.getLastTradePrice());
		stock.setTradingPhase(instrumentInfo.getState().getTradingPhase());
		stock.setTradingStatus(instrumentInfo.getState().getTradingStatus());
		// The feed's minimum lot size is rounded to the nearest whole number.
		stock.setMinimumAmount(Math.round(instrumentInfo.getMinLotSize()));
		
		// The extension carries the feed's instrument code and the stock's minimum price step.
		UkraineTradableExt tradableExt = new UkraineTradableExt(instrumentInfo.getCode());
		tradableExt.stepForStock = instrumentInfo.minStepPrice;
		stock.ext = tradableExt;
		
		// The close price sets both the base price and the closing price.
		stock.setBasePrice(instrumentInfo.getClosePrice());
		stock.setOpeningPrice(instrumentInfo.getOpenPrice());
		stock.setClosingPrice(instrumentInfo.getClosePrice());
		marketsManager.getStockMarket().register(stock.getId(), stock);
		instrumentsToSubscribeTo.put(instrumentInfo.getId(), instrumentInfo);
	}

	/**
	 * Builds an option contract; anything that is not a Call becomes a Put. Expiry is parsed with
	 * dateFormat, and month and year are taken from it. An expired contract returns before it is
	 * subscribed to.
	 */
	private static void processOptionFixData(final UAInstrumentInfo instrumentInfo, final BaseAsset baseAsset,
			OptionFixDataManager optionsFixDataManager, DerivativesProperties derivativesProperties, Map<String, UAInstrumentInfo> instrumentsToSubscribeTo) {
		String securityID = instrumentInfo.getId();
		ContractType contractType = instrumentInfo.getOptionType() == UAOptionTypeInfo.Call ? ContractType.Call : ContractType.Put;
		Contract contract = new Contract(securityID, baseAsset.getExchange(), baseAsset, contractType);
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		contract.strike = instrumentInfo.getStrike();

		Date expirationDate = DateUtils.stringToDate(dateFormat, instrumentInfo.getExpireDate());
		contract.expiryDate = expirationDate;
		DateTime dateTime = new DateTime(expirationDate.getTime());
		Month month = Month.fromId(dateTime.getMonthOfYear());
		contract.month = month.name();
		contract.year = String.valueOf(dateTime.getYear());

		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
		// Example: an expiry 10 days after today's date at 00:00:00, with 2 days to subtract,
		// gives 8. An expiry 1 day away gives -1, and the contract is dropped.
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())
                    - daysToSubtract);
		if (contract.daysToExpiry < 0) {
			return;
		}
		addExtraFields(instrumentInfo, contract);

		// only contracts inside the configured strike range are added
        Float fromStrike = derivativesProperties.getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
        Float toStrike = derivativesProperties.getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
        if((fromStrike == null || contract.strike >= fromStrike) &&
				(toStrike == null || contract.strike <= toStrike)) {
			optionsFixDataManager.addContract(contract);
		}
		// Subscription happens even when the strike range rejected the contract; only an expired
		// contract skips it.
		instrumentsToSubscribeTo.put(instrumentInfo.getId(), instrumentInfo);
	}

	/**
	 * Uses the same expiry and days-to-expiry steps as options, but has no strike filter.
	 */
	private static void processFutureFixData(UAInstrumentInfo instrumentInfo, BaseAsset baseAsset,
			FuturesFixDataManager futuresFixDataManager, Map<String, UAInstrumentInfo> instrumentsToSubscribeTo) {
		String securityID = instrumentInfo.getId();
		Contract contract = new Contract(securityID, baseAsset.getExchange(), baseAsset, ContractType.Future);
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		
		Date expirationDate = DateUtils.stringToDate(dateFormat, instrumentInfo.getExpireDate());
		contract.expiryDate = expirationDate;
		DateTime dateTime = new DateTime(expirationDate.getTime());
		Month month = Month.fromId(dateTime.getMonthOfYear());
		contract.month = month.name();
		contract.year = String.valueOf(dateTime.getYear());

		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())
						- daysToSubtract);
		if (contract.daysToExpiry < 0) {
			return;
		}
		// Must run before the fixed phase and status below, because those lines overwrite the feed
		// values it copies.
		addExtraFields(instrumentInfo, contract);
		
		// futures are always treated as normally traded
		contract.tradingPhase = TradingPhase.Normal;
		contract.tradingStatus = TradingStatus.Traded;
		futuresFixDataManager.addContract(contract);
		instrumentsToSubscribeTo.put(instrumentInfo.getId(), instrumentInfo);
	}

	/**
	 * The code copied here is what UkraineTradableExtExtractor later reads to build each
	 * contract's extension.
	 */
	private static void addExtraFields(UAInstrumentInfo instrumentInfo, Contract contract) {
		contract.volume = instrumentInfo.getDayVolumeValue();
		contract.tradingStatus = instrumentInfo.getState().getTradingStatus();
		contract.tradingPhase = instrumentInfo.getState().getTradingPhase();
		contract.tradeHighPrice = instrumentInfo.getHighPrice();
		contract.tradeLowPrice = instrumentInfo.getLowPrice();
		contract.code = instrumentInfo.getCode();
	}
	
}
