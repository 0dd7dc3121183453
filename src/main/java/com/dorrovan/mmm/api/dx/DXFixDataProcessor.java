/*
 * Loads static instrument data from an instrument-profile file and registers the stocks and option
 * contracts that the given tradable groups ask for. processFixedData first sorts the groups into
 * wanted option base assets and wanted stock symbols, inflating each index group from its snapshot
 * file on the way. It then walks every profile once: stock and ETF profiles go to
 * processStockFixData, and option profiles go to processOptionFixData, which filters them and
 * hands survivors to an OptionFixDataManager. Only after the walk is the manager told to process
 * what it collected. The result is false when any wanted stock symbol or option base asset never
 * appeared in the file.
 */
package com.dorrovan.mmm.api.dx;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.TradableFactory;
import com.dxfeed.ipf.InstrumentProfile;
import com.dxfeed.ipf.InstrumentProfileReader;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetProperties;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.model.symbology.BloombergSymbolGenerator;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.IndexGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class DXFixDataProcessor {
	private static final Logger log = Logger.getLogger(DXFixDataProcessor.class);
	
	/**
	 * Profile types are matched by exact, case-sensitive equals against
	 * InstrumentProfile.getType(), so any other type value is ignored by the main loop.
	 */
	private static final String StockType = "STOCK";
	private static final String EtfType = "ETF";
	private static final String OptionType = "OPTION";
	
	// CFI code of an option: group 1 is call or put, group 2 is the last attribute letter
	private static final Pattern CFIPattern = Pattern.compile("O([CP])ASP([NS])");
	
	/**
	 * Resolved once when the class loads, from base-asset properties when those are enabled and
	 * otherwise from global properties. An asset missing from the map is treated as not using
	 * weekly options.
	 */
	private static final Map<BaseAsset, Boolean> useWeeklyOptions = GlobalProperties.getInstance().useBaseAssetProperties() ? BaseAssetProperties.getInstance().useWeeklyOptions() : GlobalProperties.getInstance().useWeeklyOptions();

	public static boolean processFixedData(MarketsManager marketsManager, Iterable<TradableGroup> tradableGroups,
	                                       IndexesAndWeights indicesAndWeights) throws IOException {
		// The whole profile file is read before any group is looked at, so an unreadable file
		// throws IOException before any index group is inflated or anything is registered.
		List<InstrumentProfile> instrumentProfiles = new InstrumentProfileReader().readFromFile(DXProperties.instance.getSymbolsFixDataFileName());
		
		// Collect required base assets and stocks from trading groups
		Set<BaseAsset> optionBaseAssets = new HashSet<>();
		Set<String> stockSymbols = new HashSet<>();
		
		// Groups of any other type contribute nothing to either set.
		for (TradableGroup tradableGroup : tradableGroups) {
			if (tradableGroup instanceof OptionsGroup) {
				optionBaseAssets.add(((OptionsGroup) tradableGroup).getBaseAsset());
			} else if (tradableGroup instanceof IndexGroup) {
				IndexGroup indexGroup = (IndexGroup) tradableGroup;
				handleIndexGroup(indexGroup, indicesAndWeights);
				// Index members are also requested as stocks, so they must appear in the profile
				// file as well.
				stockSymbols.addAll(indexGroup.getStockIDs());
			} else if (tradableGroup instanceof CustomStocksIdGroup) {
				stockSymbols.addAll(((CustomStocksIdGroup) tradableGroup).getStockIDs());
			}
		}
		
		// Track received data
		Set<BaseAsset> optionReceivedBaseAssets = new HashSet<>();
		
		OptionFixDataManager optionsFixDataManager = new OptionFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
		DerivativesProperties derivativesProperties = DerivativesProperties.getInstance();
		
		// Process instrument profiles
		for (InstrumentProfile instrumentProfile : instrumentProfiles) {
			// An unknown stock exchange throws PlatformException out of this method, because only
			// IllegalArgumentException is caught, and only on the option path.
			if (instrumentProfile.getType().equals(StockType) || instrumentProfile.getType().equals(EtfType)) {
				if (stockSymbols.contains(instrumentProfile.getSymbol())) {
					processStockFixData(instrumentProfile, marketsManager);
					// Removing the symbol means a repeated profile registers the stock only once,
					// and whatever is left in the set afterwards is exactly the list of missing
					// stocks.
					stockSymbols.remove(instrumentProfile.getSymbol());
				}
			} else if (instrumentProfile.getType().equals(OptionType)) {
				try {
					// An underlying that maps to no base asset throws IllegalArgumentException,
					// which skips the profile.
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByHebName(instrumentProfile.getUnderlying());
					if (optionBaseAssets.contains(baseAsset)) {
						processOptionFixData(instrumentProfile, baseAsset, optionsFixDataManager, derivativesProperties);
						// The asset counts as received as soon as one of its profiles is seen,
						// even if processOptionFixData filtered that contract out.
						optionReceivedBaseAssets.add(baseAsset);
					}
				} catch (IllegalArgumentException e) {
					// Ignore unknown base assets
				}
			}
		}
		
		// Process all the fix data for all option instruments that the "fix data manager" collected
		optionsFixDataManager.processCollectedFixData();
		
		// Check if we received all requested data
		boolean receivedAllRequestedData = true;
		// Each leftover symbol is logged; an empty set leaves the result true.
		if (!stockSymbols.isEmpty()) {
			for (String stockSymbol : stockSymbols) {
				receivedAllRequestedData = false;
                log.error("************* Missing stock " + stockSymbol);
			}
		}
		// Comparing sizes is enough because the received set only ever holds assets that were
		// taken from optionBaseAssets.
		if (optionReceivedBaseAssets.size() < optionBaseAssets.size()) {
			receivedAllRequestedData = false;
			for (BaseAsset baseAsset : optionBaseAssets) {
				if (!optionReceivedBaseAssets.contains(baseAsset)) {
                    log.error("************* Missing base asset " + baseAsset);
				}
			}
		}
		
		return receivedAllRequestedData;
	}
	
	/**
	 * Loads the index snapshot file of the group's base asset, if there is one,
	 * and then inflates the index group with the indices and weights.
	 */
	private static void handleIndexGroup(IndexGroup indexGroup, IndexesAndWeights indicesAndWeights) throws IOException {
		// Loading first means inflate receives the container already holding this asset's index
		// and weights.
		loadIndexSnapshotFromFile(indexGroup.getBaseAsset(), indicesAndWeights);
		
		// Create the Index Tradables and index weights
		indexGroup.inflate(indicesAndWeights);
	}
	
	/**
	 * Reads <asset name>.index from the working directory, and a missing file is silently skipped.
	 * Each line with exactly three comma-separated fields gives its first field a weight counting
	 * down from the file's line count. A file of three such lines gives weights 3, 2 and 1 in
	 * order. Other lines are skipped without using up a weight.
	 */
	private static void loadIndexSnapshotFromFile(BaseAsset baseAsset, IndexesAndWeights indexesAndWeights) throws IOException {
		File file = new File(getIndexFileName(baseAsset));
		if (file.exists()) {
			float basePrice = 0f;
			Index index = new Index(baseAsset, String.valueOf(baseAsset.getPegasusId()), basePrice, baseAsset.getHebName());
			indexesAndWeights.addIndex(index);
			
			@SuppressWarnings("unchecked")
			List<String> list = FileUtils.readLines(file);
			int i = 0;
			for (String line : list) {
				String[] parts = line.split(",");
				if (parts.length == 3) {
					String stockSymbol = parts[0];
					indexesAndWeights.setWeight(baseAsset, stockSymbol, list.size() - i);
					i++;
				}
			}
		}
	}
	
	static private String getIndexFileName(BaseAsset baseAsset) {
		return baseAsset.getName() + ".index";
	}
	
	/**
	 * Builds a Contract from one option profile and passes it to the manager only if it survives
	 * every filter. Each rejected profile simply returns with nothing recorded.
	 */
	private static void processOptionFixData(InstrumentProfile instrumentProfile, BaseAsset baseAsset, OptionFixDataManager fixDataManager,
	                                         DerivativesProperties derivativesProperties) {
		String securityID = instrumentProfile.getSymbol();
		
		Matcher matcher = CFIPattern.matcher(instrumentProfile.getCFI());
		boolean cfiMatches = matcher.matches();
		// A CFI code that doesn't fit the pattern as a whole is ignored.
		if (!cfiMatches) {
			return;
		}
		String style = matcher.group(2);
		// Only codes whose last letter is S go on; those ending in N are dropped.
		if (!style.equals("S")) {
			return;
		}
		boolean isWeekly = false;
		if ("Weeklys".equals(instrumentProfile.getExpirationStyle())) {
			isWeekly = true;
			// An asset absent from the map counts as false, so its weekly contracts are dropped.
			boolean shouldUseWeeklyOptions = useWeeklyOptions.containsKey(baseAsset) ? useWeeklyOptions.get(baseAsset) : false;
			if (!shouldUseWeeklyOptions) {
				return;
			}
		}
		String callOrPut = matcher.group(1);
		// Given the pattern, anything other than C in group 1 can only be P.
		ContractType contractType = callOrPut.equals("C") ? ContractType.Call : ContractType.Put;
		
		Contract contract = new Contract(securityID, baseAsset.getExchange(), baseAsset, contractType);
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		contract.strike = (float) instrumentProfile.getStrike();
		
		// The MMY field is parsed as a full yyyyMMdd date, and both the month label and the year
		// label are taken from it.
		Date expirationDate = DateUtils.stringToDate("yyyyMMdd", instrumentProfile.getMMY());
		contract.expiryDate = expirationDate;
		DateTime dateTime = new DateTime(expirationDate.getTime());
		Month month = Month.fromId(dateTime.getMonthOfYear());
		contract.month = month.name();
		contract.year = String.valueOf(dateTime.getYear());
		
		// Today comes from the market clock rather than the system clock, with its time of day
		// given as 00:00:00.
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		// Weekly options get one day less subtracted from their days to expiry
		int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
		if (isWeekly) {
			daysToSubtract--;
		}
		// With a day difference of 10 and a configured value of 2, a monthly contract gets 8 days
		// to expiry and a weekly one gets 9. Math.round turns the result into a whole number.
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - daysToSubtract);
		
		// Contracts whose adjusted days to expiry fall below zero are dropped, while zero is kept.
		if (contract.daysToExpiry < 0) {
			return;
		}
		
		Float fromStrike = derivativesProperties.getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
		Float toStrike = derivativesProperties.getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
		// A null bound leaves that side open, and a strike equal to a bound is kept. With bounds
		// of 90 and 110, a strike of 110 passes and 110.5 does not.
		if (fromStrike != null && contract.strike < fromStrike) {
			return;
		}
		if (toStrike != null && contract.strike > toStrike) {
			return;
		}
		
		contract.periodType = isWeekly ? OptionPeriodType.W1 : OptionPeriodType.Monthly;
		fixDataManager.addContract(contract);
	}
	
	/**
	 * Creates a stock from the profile's symbol and description and registers it in the stock
	 * market under its id, with minimum amount 1 and the Normal trading phase.
	 */
	private static void processStockFixData(InstrumentProfile instrumentProfile, MarketsManager marketsManager) {
		String symbol = instrumentProfile.getSymbol();
		String fullName = instrumentProfile.getDescription();
		
		Exchange exchange = getExchange(instrumentProfile.getExchanges());
		
		Stock stock = TradableFactory.createTradable(new StockTradableIdentifier(symbol, fullName, TradableType.stock, exchange));
		stock.setMinimumAmount(1);
		stock.setBloombergSymbol(BloombergSymbolGenerator.generateStockSymbol(stock, ""));
		stock.setTradingPhase(TradingPhase.Normal);
		marketsManager.getStockMarket().register(stock.getId(), stock);
	}
	
	/**
	 * Matches the whole exchanges string exactly, so a value listing more than one exchange, or
	 * any code not listed here, throws PlatformException.
	 */
	private static Exchange getExchange(String exchanges) {
		if (exchanges.equals("XNYS") || exchanges.equals("ARCX")) {
			return Exchange.NYSE;
		} else if (exchanges.equals("XNAS")) {
			return Exchange.NASDAQ;
		} else if (exchanges.equals("XASE")) {
			return Exchange.AMEX;
		} else if (exchanges.equals("RTSX")) {
			return Exchange.RTS;
		} else {
			throw new PlatformException("Unknown exchange for stock: " + exchanges);
		}
	}
}
