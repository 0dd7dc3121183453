/*
 * Turns ICE TCP reference-data responses into option, futures, spread and strategy contracts held
 * by the inherited fix-data managers. Each response passes through parse to parseFixedData, which
 * dispatches on its concrete type. Outright futures are built at once and kept in futureContracts.
 * Spread and strategy definitions are buffered per base asset, because their legs are looked up in
 * futureContracts. Per-market-type message counters detect when every market of both the product
 * and the multi-leg requests has arrived, and only then are the buffered definitions parsed and
 * post-processing run. parse reads the registered feed's market ids, so registerFeed has to be
 * called before any response is parsed.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.FixedDataCollectedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.LegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.MultiLegContract;
import com.dorrovan.mmm.api.ice.feedhandler.ICEFeedHandler;
import com.dorrovan.mmm.api.ice.feedhandler.feed.ICEFeedDesc;
import com.dorrovan.mmm.api.ice.feedhandler.feed.live.ICETCPFeed;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageUtil;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEErrorResponse;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEFuturesProductDefinition;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEFuturesStrategyDefinition;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEFuturesStrategyLegDefinition;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICELoginResponse;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEOptionsProductDefinition;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEResponse;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICETCPHeartbeat;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExtExtractor;
import com.dorrovan.mmm.api.ice.feedhandler.util.baseassets.ICEBaseAssetExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class ICEFixedDataParser extends AbstractFixedDataParser
{
	private static final Logger log = Logger.getLogger(ICEFixedDataParser.class);
	/**
	 * Built once when the class loads; if the ICE properties are inconsistent, PlatformException
	 * is thrown during class initialization and the class cannot be used.
	 */
	private static final Map<Integer, ProductFeeds> productFeedsByMarketId = loadProductDescs();
	/**
	 * Number of futures product definitions seen so far for each market type; compared with the
	 * response's market count to detect a market's last message.
	 */
	private Map<Integer, Integer> feedToNumOfMessagesMap = new HashMap<Integer, Integer>();
	/**
	 * Number of markets whose futures product definitions are complete; completion requires it to
	 * equal the size of feed.baseAssetMarketIDs.
	 */
	private int marketsProcessed = 0;
	/**
	 * Number of strategy definitions seen so far for each market type, counted separately from the
	 * product definitions.
	 */
	private Map<Integer, Integer> feedToNumOfMessagesForMultiLegsMap = new HashMap<Integer, Integer>();
	/**
	 * Number of markets whose strategy definitions are complete; it is also raised by a "No UDS
	 * markets" error, so a market without strategies still counts.
	 */
	private int marketsProcessedForMultiLegs = 0;
	private ICETCPFeed feed;
	private ICEFeedHandler feedHandler;

	/**
	 * Outright futures keyed by ICE market id; spread and strategy legs are resolved only from
	 * here, so a future dropped by the expiry filter also drops every spread or strategy that uses
	 * it.
	 */
	private Map<Integer, Contract> futureContracts = new HashMap<Integer, Contract>();

	/**
	 * get is called without a null check, relying on create to supply an empty list for a base
	 * asset not seen before.
	 */
	private Map<BaseAsset, List<ICEFuturesProductDefinition>> spreadMessages = new LazyMap<BaseAsset, List<ICEFuturesProductDefinition>>() {
		@Override
		protected List<ICEFuturesProductDefinition> create(BaseAsset baseAsset) {
			return new ArrayList<>();
		}
	};
	/**
	 * Strategy definitions buffered the same way until every outright future is known.
	 */
	private Map<BaseAsset, List<ICEFuturesStrategyDefinition>> multiLegMessages = new LazyMap<BaseAsset, List<ICEFuturesStrategyDefinition>>() {
		@Override
		protected List<ICEFuturesStrategyDefinition> create(BaseAsset baseAsset) {
			return new ArrayList<>();
		}
	};

	/**
	 * Registers product feeds for every option and futures base asset as part of construction.
	 */
	public ICEFixedDataParser(MarketsManager marketsManager, FixedDataCollectedListener listener, ICEFeedHandler feedHandler) {
		super(marketsManager, listener, ICETradableExtExtractor.extractor);
		this.feedHandler = feedHandler;
		createProductFeed();	// for FixedData we use the same feeds that are used by the FeedHandler
	}

	
	/**
	 * Each list is walked from the node after its header until the walk returns to the header; a
	 * market type shared by an option and a futures asset is added only once by
	 * addProductIfNotExists.
	 */
	private void createProductFeed() {
		for(Node<BaseAssetFixDataCTX> node = optBaseAssets.next(); node.isNotHeader(); node = node.next()) {
			createProductFeed(node.value.baseAsset);
		}
		for(Node<BaseAssetFixDataCTX> node = futBaseAssets.next(); node.isNotHeader(); node = node.next()) {
			createProductFeed(node.value.baseAsset);
		}
	}
	
	@Override
	public void registerFeed(Feed feed) {
		// A feed that is not an ICETCPFeed throws ClassCastException here.
		this.feed = (ICETCPFeed)feed;
	}

	@Override
	public void setPacket(Object packet, String ipAndPort) {
		// nothing here
	}

	/**
	 * Exceptions are logged and not rethrown, so one bad response does not stop collection. Once
	 * fixedDataProcessed is set, later responses are ignored.
	 */
	@Override
	public void parse(Object msgObj) {
		try
		{
			if(fixedDataProcessed)
				return;
			ICEResponse response = (ICEResponse)msgObj;
			parseFixedData(response);
			// Completion is checked after every response and needs both counters to reach the
			// number of market ids the feed requested.
			if(marketsProcessed == feed.baseAssetMarketIDs.size() &&
					marketsProcessedForMultiLegs == feed.baseAssetMarketIDs.size()) {
				log.info("Done collecting fixed data");
				// Buffered spreads and strategies are parsed only here, after all outright futures
				// are in futureContracts.
				parseAllMultiLegMessages();
				postFixDataProcessing();
			}
		} catch(Exception ex) {
			log.error("Error parsing fixed data", ex);
		}
	}

	private void parseFixedData(final ICEResponse response) {
		if (response instanceof ICELoginResponse) {
			final ICELoginResponse loginResponse = (ICELoginResponse) response;
			// A code of '0' means a successful login; only then is the feed handler told that the
			// TCP feed is connected.
			if(loginResponse.code == '0') {
				feedHandler.TCPFeedConnected();
				log.info("Successfully connected to ICE TCP Feed server");
			} else {
				log.error("Error connecting to ICE TCP Feed server: " +
						ICEMessageUtil.charToString(((ICELoginResponse)response).text));
			}
		} else if (response instanceof ICEErrorResponse) {
			log.error("Error response message from ICE: " + response);
			// A market without multi-leg definitions still has to be counted,
			// so that all markets are processed and the fix data completes
			if (ICEMessageUtil.charToString(((ICEErrorResponse) response).text).contains("No UDS markets")) {			
				this.marketsProcessedForMultiLegs++;
			}
		} else if (response instanceof ICETCPHeartbeat) {
			if (log.isDebugEnabled())
			{
				log.debug("TCP Heartbeat " + ((ICETCPHeartbeat) response).dateTime);
			}
		} else if(response instanceof ICEFuturesProductDefinition) {
			final ICEFuturesProductDefinition futuresProductDefinition = (ICEFuturesProductDefinition) response;
			BaseAsset baseAsset = null;
			// The first four characters of the contract symbol, trimmed, are matched against the
			// ICE futures symbol of each base asset; a symbol shorter than four characters throws
			// and is logged here, so the definition is still counted.
			try {
				baseAsset = getFutureBaseAsset(ICEMessageUtil.charToString(futuresProductDefinition.contractSymbol).substring(0, 4).trim());
				// Only tradable definitions are used. Outright futures are parsed now; spreads are
				// buffered because their legs may not have arrived yet.
				if(baseAsset != null && futuresProductDefinition.isTradable == 'Y') {
					if(futuresProductDefinition.isSpread == 'N') {
						parseFutureFixedData(futuresProductDefinition, baseAsset);
					}
					else {
						spreadMessages.get(baseAsset).add(futuresProductDefinition);
					}
				} else {
					log.debug("Not handling fix data for marketId " + futuresProductDefinition.marketID +
							" , Market Desc: " + ICEMessageUtil.charToString(futuresProductDefinition.marketDesc) +
							" (can't find corresponding base asset)");
				}
			} catch(Exception ex) {
				log.error("Error parsing futures definition", ex);
			}
			// Counting happens even when the definition was skipped or threw, so every message
			// moves its market toward completion. Example: with getNumOfMarkets() at 3, the third
			// message of a market type returns 3 and completes that market.
			int totalNumOfMessages = increaseTotalMessagesForChannel(futuresProductDefinition.getMarketType(), feedToNumOfMessagesMap);
			// When the feed source is Manager, a market counts only if its requested market type
			// is among the feed's base asset market ids.
			if(response.getNumOfMarkets() == totalNumOfMessages &&
					(ICEProperties.instance.getFeedSource() != FeedSource.Manager ||
					feed.baseAssetMarketIDs.containsKey((int) futuresProductDefinition.requestMarketType))) {
				marketsProcessed++;
			}
		} else if(response instanceof ICEOptionsProductDefinition) {
			final ICEOptionsProductDefinition optionsProductDefinition = (ICEOptionsProductDefinition) response;
			parseOptionFixedData(optionsProductDefinition);
		} else if(response instanceof ICEFuturesStrategyDefinition) {
			final ICEFuturesStrategyDefinition futuresStrategyDefinition = (ICEFuturesStrategyDefinition)response;
			try {
				// A symbol shorter than four characters throws and is logged; the message is still
				// counted below.
				final BaseAsset baseAsset = getFutureBaseAsset(ICEMessageUtil.charToString(futuresStrategyDefinition.contractSymbol).substring(0, 4).trim());
				multiLegMessages.get(baseAsset).add(futuresStrategyDefinition);
			} catch(Exception ex) {
				log.error("Error parsing strategy definition", ex);
			}
			int totalNumOfMessages = increaseTotalMessagesForChannel(futuresStrategyDefinition.getMarketType(), feedToNumOfMessagesForMultiLegsMap);
			// Unlike the futures branch, no feed-source check is made here.
			if(response.getNumOfMarkets() == totalNumOfMessages) {
				marketsProcessedForMultiLegs++;
			}
		} else {
			log.error("Unhandled TCP response in fixedData: " + response);
		}
	}

	/**
	 * A contract symbol shorter than four characters throws here; parse catches it. A definition
	 * whose symbol matches no options base asset is only logged.
	 */
	private void parseOptionFixedData(final ICEOptionsProductDefinition definition) {
		final BaseAsset baseAsset = getOptionBaseAsset(ICEMessageUtil.charToString(definition.contractSymbol).substring(0, 4).trim());
		if (baseAsset != null) {
			// The contract is keyed by the ICE market id, not by the contract symbol.
			final String symbol = String.valueOf(definition.marketID);
			final ContractType contractType = definition.optionType == 'C' ? ContractType.Call : ContractType.Put;
			final Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, contractType);
			contract.year = String.valueOf(definition.optionsExpirationYear);
			contract.month = Month.fromId(definition.optionsExpirationMonth).name();
			// The yyyyMMdd string joins the year, the month index and the day.
			DateTime expiryDate = new DateTime(DateUtils.stringToDate("yyyyMMdd", contract.year + Month.fromId(definition.optionsExpirationMonth).jpMonthIndex + String.valueOf(definition.optionsExpirationDay)));
			contract.expiryDate = expiryDate.toDate();
			contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
			Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
			// Days to expiry are the day difference from midnight in market time, minus a
			// per-asset amount, rounded. Example: 30 days left with 1 subtracted gives 29;
			// isDays2ExpLegal then decides whether the contract is kept.
			contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
			if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry))
				return;
			contract.tradingPhase = TradingPhase.Normal;
			contract.tradingStatus = TradingStatus.Traded;
			contract.strike = definition.strikePrice;
			final ICETradableExt ext = new ICETradableExt();
			// Each denominator arrives as a digit character; getNumericValue turns '4' into 4.
			ext.orderPriceDenominator = Character.getNumericValue(definition.orderPriceDenominator);
			ext.dealPriceDenominator = Character.getNumericValue(definition.dealPriceDenominator);
			ext.settlementPriceDenominator = Character.getNumericValue(definition.settlePriceDenominator);
			ext.marketId = definition.marketID;
			// The security description is a fixed-length prefix chosen by getSecurityDesc.
			ext.securityDesc = getSecurityDesc(ICEMessageUtil.charToString(definition.contractSymbol));
			contract.extension = ext;
			optFixDataManager.addContract(contract);
		} else {
			log.debug("Not handling fix data for marketId " + definition.marketID
					+ " , Market Desc: " + ICEMessageUtil.charToString(definition.marketDesc) + " (can't find corresponding base asset)");
		}
	}

	private void parseFutureFixedData(final ICEFuturesProductDefinition definition, final BaseAsset baseAsset) {
		final String contractSymbol = ICEMessageUtil.charToString(definition.contractSymbol);
		// only contract symbols containing '!' are handled
		if (!contractSymbol.contains("!")) {
			return;
		}
		// Futures are keyed by market id so strategy and spread legs can find them by their leg
		// market ids.
		final String marketId = String.valueOf(definition.marketID);
		final Contract contract = new Contract(marketId, baseAsset.getExchange(), baseAsset, ContractType.Future);
		final ICEBaseAssetExt baseAssetExt = (ICEBaseAssetExt) baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE);
		final String year = String.valueOf(definition.maturityYear);
		// In case that baseAssset arrives with the MonthYear option, we
		// translate it to year month format
		contract.year = baseAssetExt.useMonthYear ? "20" + contractSymbol.substring(9, 11) : year;
		Month month = Month.fromId(definition.maturityMonth);
		// In case that baseAssset arrives with the MonthYear option, we
		// translate it to Month
		contract.month = (baseAssetExt.useMonthYear ? Month.fromId(EurexMonthCodes.FutureExpiryMonths.translate(contractSymbol.charAt(6)).index) : month).name();
		// The expiry date is built from the definition's maturity year, month and day even when
		// useMonthYear changed contract.year and contract.month.
		DateTime expiryDate = new DateTime(DateUtils.stringToDate("yyyyMMdd", year + month.jpMonthIndex + String.valueOf(definition.maturityDay)));
		contract.expiryDate = expiryDate.toDate();
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		// Same days-to-expiry rule as for options; a future rejected here is added neither to the
		// manager nor to futureContracts.
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
		if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry))
			return;
		contract.tradingPhase = TradingPhase.Normal;
		contract.tradingStatus = TradingStatus.Traded;
		final ICETradableExt ext = new ICETradableExt();
		ext.orderPriceDenominator = Character.getNumericValue(definition.orderPriceDenominator);
		ext.dealPriceDenominator = Character.getNumericValue(definition.dealPriceDenominator);
		ext.settlementPriceDenominator = Character.getNumericValue(definition.settlePriceDenominator);
		ext.marketId = definition.marketID;
		ext.securityDesc = getSecurityDesc(contractSymbol);
		ext.strategyType = definition.securitySubType;
		contract.extension = ext;
		futFixDataManager.addContract(contract);
		// Stored only after passing the expiry filter, so only contracts kept by the manager can
		// serve as spread or strategy legs.
		futureContracts.put(definition.marketID, contract);
	}

	/**
	 * Called only from parseAllMultiLegMessages, after every outright future has been collected.
	 */
	private void parseSpreadFixedData(final ICEFuturesProductDefinition definition, final BaseAsset baseAsset) {
		if (baseAsset != null) {
			final String marketId = String.valueOf(definition.marketID);
			final List<LegContract> legContracts = new LinkedList<LegContract>();
			int firstLegMarketID = definition.primaryMarketId;
			Contract firstContract = futureContracts.get(firstLegMarketID);
			int secondLegMarketID = definition.secondaryMarketId;
			Contract secondContract = futureContracts.get(secondLegMarketID);
			// If either leg is not a collected future, the spread is dropped without a log entry.
			if(firstContract == null || secondContract == null)
				return;
			Month firstMonth = Month.fromString(firstContract.month);
			int firstYear = Integer.parseInt(firstContract.year);
			// The primary market is always bought and the secondary always sold, each with ratio
			// 1.
			final LegContract firstLegContract = new LegContract(firstContract, BuySell.buy, new MonthYear(firstMonth, firstYear), 1);
			legContracts.add(firstLegContract);
			Month secondMonth = Month.fromString(secondContract.month);
			int secondYear = Integer.parseInt(secondContract.year);
			final LegContract secondLegContract = new LegContract(secondContract, BuySell.sell, new MonthYear(secondMonth, secondYear), 1);		
			legContracts.add(secondLegContract);
			// The year stored on each leg contract must be numeric, or Integer.parseInt throws and
			// the caller logs it.
			final MultiLegContract multiLegContract = new MultiLegContract(baseAsset, marketId, baseAsset.getExchange(),
					legContracts.toArray(new LegContract[legContracts.size()]));
			multiLegContract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
			multiLegContract.tradingPhase = TradingPhase.Normal;
			multiLegContract.tradingStatus = TradingStatus.Traded;
			final ICETradableExt ext = new ICETradableExt();
			ext.orderPriceDenominator = Character.getNumericValue(definition.orderPriceDenominator);
			ext.dealPriceDenominator = Character.getNumericValue(definition.dealPriceDenominator);
			ext.settlementPriceDenominator = Character.getNumericValue(definition.settlePriceDenominator);
			ext.marketId = definition.marketID;
			ext.securityDesc = getSecurityDesc(ICEMessageUtil.charToString(definition.contractSymbol));
			ext.strategyType = definition.securitySubType;
			multiLegContract.extension = ext;
			mlFixDataManager.addContract(multiLegContract);
		} else {
			log.debug("Not handling fix data for marketId " + definition.marketID
					+ " (can't find corresponding base asset)");
		}
	}

	/**
	 * Builds a strategy from its leg definitions; when no base asset matched its symbol, the base
	 * asset of the first collected leg future is used.
	 */
	private void parseMultiLegFixedData(final ICEFuturesStrategyDefinition definition, BaseAsset baseAsset) {
		final String marketId = String.valueOf(definition.marketID);
		final List<LegContract> legContracts = new LinkedList<LegContract>();
		for(final ICEFuturesStrategyLegDefinition leg : definition.legDefinitions) {
			int legMarketId = leg.legMarketID;
			Contract futureContract = futureContracts.get(legMarketId);
			// continue only if we got the Future
			if(futureContract != null) {
				if(baseAsset == null) {
					baseAsset = futureContract.baseAsset;
				}
				int legRatio = leg.legRatio;
				// A leg side of '1' means buy; any other value means sell.
				BuySell legBuySell = (leg.legSide == '1') ? BuySell.buy : BuySell.sell;
				Month month = Month.fromString(futureContract.month);
				int year = Integer.parseInt(futureContract.year);
				LegContract legContract = new LegContract(futureContract, legBuySell, new MonthYear(month, year), legRatio);
				legContracts.add(legContract);
			} else {
				// One missing leg future abandons the whole strategy, so no partial strategy is
				// ever added.
				return;
			}
		}
		// With no legs and no matched base asset, baseAsset stays null and this call throws; the
		// caller logs it.
		final MultiLegContract multiLegContract = new MultiLegContract(baseAsset, marketId, baseAsset.getExchange(),
				legContracts.toArray(new LegContract[legContracts.size()]));
		multiLegContract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		multiLegContract.tradingPhase = TradingPhase.Normal;
		multiLegContract.tradingStatus = TradingStatus.Traded;
		final ICETradableExt ext = new ICETradableExt();
		ext.orderPriceDenominator = Character.getNumericValue(definition.orderPriceDenominator);
		// Strategies supply only an order denominator, so the deal and settlement denominators
		// copy it.
		ext.dealPriceDenominator = ext.orderPriceDenominator;
		ext.settlementPriceDenominator = ext.orderPriceDenominator;
		ext.securityDesc = getSecurityDesc(ICEMessageUtil.charToString(definition.contractSymbol));
		ext.marketId = definition.marketID;
		ext.strategyType = definition.securitySubType;
		multiLegContract.extension = ext;
		mlFixDataManager.addContract(multiLegContract);
	}
	
	/**
	 * Spreads are parsed before strategies. Each message has its own try block, so one failing
	 * definition does not stop the rest.
	 */
	private void parseAllMultiLegMessages() {
		for(BaseAsset asset : spreadMessages.keySet()) {
			List<ICEFuturesProductDefinition> messages = spreadMessages.get(asset);
			for(ICEFuturesProductDefinition message : messages) {
				try {
					parseSpreadFixedData(message, asset);
				} catch(Exception ex) {
					log.error("Error parsing spread definition", ex);
				}
			}
		}
		for(BaseAsset asset : multiLegMessages.keySet()) {
			List<ICEFuturesStrategyDefinition> messages = multiLegMessages.get(asset);
			for(ICEFuturesStrategyDefinition message : messages) {
				try {
					parseMultiLegFixedData(message, asset);
				} catch(Exception ex) {
					log.error("Error parsing strategy definition", ex);
				}
			}
		}
	}
		
	/**
	 * Linear scan returning the first futures base asset whose ICE futures symbol equals the given
	 * one, or null. A match also marks that asset's fix data as collected.
	 */
	private BaseAsset getFutureBaseAsset(final String symbol) {
		for(Node<BaseAssetFixDataCTX> node = futBaseAssets.next(); node.isNotHeader(); node = node.next()) {
			final TABaseAsset baseAsset = node.value.baseAsset;
			final BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE);
			if (ext instanceof ICEBaseAssetExt && ((ICEBaseAssetExt) ext).futuresExt.symbol.equals(symbol)) {
				node.value.fixDataCollected = true;
				return baseAsset;
			}
		}
		return null;
	}

	/**
	 * Same scan over the option base assets, matching on the ICE options symbol.
	 */
	private BaseAsset getOptionBaseAsset(final String symbol) {
		for(Node<BaseAssetFixDataCTX> node = optBaseAssets.next(); node.isNotHeader(); node = node.next()) {
			final TABaseAsset baseAsset = node.value.baseAsset;
			final BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE);
			if (ext instanceof ICEBaseAssetExt && ((ICEBaseAssetExt) ext).optionsExt.symbol.equals(symbol)) {
				node.value.fixDataCollected = true;
				return baseAsset;
			}
		}
		return null;
	}

	/**
	 * The base asset's market id selects the product feeds loaded at class initialization; a
	 * market id without configured feeds is ignored.
	 */
	private void createProductFeed(BaseAsset baseAsset) {
		int marketId = feedHandler.getPriceFeed(baseAsset);
		ProductFeeds feeds = productFeedsByMarketId.get(marketId);
		if(feeds != null)
			addProductIfNotExists(feeds);
	}
	
	/**
	 * The five property arrays are parallel: index i of each describes one market type, so their
	 * lengths must match.
	 */
	private static Map<Integer, ProductFeeds> loadProductDescs() {
		String[] marketTypes = ICEProperties.instance.getMarketTypes();
		String[] snapshotAddress = ICEProperties.instance.getSnapshotAddress();
		String[] snapshotPort = ICEProperties.instance.getSnapshotPort();
		String[] marketAddress = ICEProperties.instance.getMarketAddress();
		String[] marketPort = ICEProperties.instance.getMarketPort();
		if (snapshotAddress.length != snapshotPort.length
				|| snapshotAddress.length != marketAddress.length
				|| snapshotAddress.length != marketPort.length
				|| snapshotAddress.length != marketTypes.length) {
			throw new PlatformException("Illegal ICE Properties !!", ExceptionSeverity.fatal);
		}
		Map<Integer, ProductFeeds> productFeedsMap = new HashMap<>();
		for (int i = 0; i < snapshotAddress.length; i++) {
			// A non-numeric market type or port throws NumberFormatException during class
			// initialization.
			int marketType = Integer.parseInt(marketTypes[i]);
			ProductFeeds product = new ProductFeeds(marketType, null, null);
			// Services A and B share one address and port, both for snapshot and for delta feeds.
			product.registerFeed(new ICEFeedDesc(FeedType.Snapshot, FeedService.ServiceA, snapshotAddress[i], Integer.parseInt(snapshotPort[i]), marketType));
			product.registerFeed(new ICEFeedDesc(FeedType.Snapshot, FeedService.ServiceB, snapshotAddress[i], Integer.parseInt(snapshotPort[i]), marketType));
			product.registerFeed(new ICEFeedDesc(FeedType.Delta, FeedService.ServiceA, marketAddress[i], Integer.parseInt(marketPort[i]), marketType));
			product.registerFeed(new ICEFeedDesc(FeedType.Delta, FeedService.ServiceB, marketAddress[i], Integer.parseInt(marketPort[i]), marketType));
			// A market type listed twice keeps only its last entry.
			productFeedsMap.put(marketType, product);
		}
		return productFeedsMap;
	}

	/**
	 * Returns the count after this message; the first message for a market id returns 1.
	 */
	private int increaseTotalMessagesForChannel(int marketId, Map<Integer, Integer> map) {
		if(map.containsKey(marketId)) {
			Integer numOfMessages = map.get(marketId);
			map.put(marketId, ++numOfMessages);
		} else {
			map.put(marketId, 1);
		}
		return map.get(marketId);
	}
	
	/**
	 * The first marker found decides the prefix length, checked in the order '!', '-', '_', '.'. A
	 * symbol containing both '!' and '-' gets 11 characters. A symbol shorter than the chosen
	 * length throws.
	 */
	private String getSecurityDesc(final String fullContractSymbol) {
		if (fullContractSymbol.contains("!"))
			return fullContractSymbol.substring(0, 11);
		if (fullContractSymbol.contains("-"))
			return fullContractSymbol.substring(0, 23);
		if (fullContractSymbol.contains("_"))
			return fullContractSymbol.substring(0, 32);
		if (fullContractSymbol.contains("."))
			return fullContractSymbol.substring(0, 17);
		return fullContractSymbol.trim();
	}
	
	@Override
	protected Integer getFeedDepth(final Tradable tradable) {
		// Returns null when the full-depth property is on; otherwise returns the ICE futures layer
		// count.
		return ICEProperties.instance.isFullDepth() ? null : Exchange.ICE.futureLayers;
	}

	@Override
	protected Integer getFeedImpliedDepth(final Tradable tradable) {
		// The implied depth is always the ICE implied layer count, whatever the tradable.
		return Exchange.ICE.impliedLayers;
	}
}
