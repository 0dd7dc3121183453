package com.dorrovan.mmm.api.tt.fixdata;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.TradableFactory;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.AbstractFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.tt.TTBaseAssetExtension;
import com.dorrovan.mmm.api.tt.TTStockExt;
import com.dorrovan.mmm.api.tt.TTTradableExtension;
import com.dorrovan.mmm.api.tt.marketData.TTMarketDataProcessor;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.IndexGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import quickfix.DoubleField;
import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.StringField;
import quickfix.field.SendingTime;
import quickfix.fix42.SecurityDefinition;
import quickfix.fix42.SecurityDefinitionRequest;

public class TTFixDataProcessor extends AbstractFixDataProcessor {
	private static final Logger log = Logger.getLogger(TTFixDataProcessor.class);

	private AbstractFixResource fixResource;
	
	private FixDataProcessListener listener;

	// counters to monitor if we got all security definitions
	private AtomicInteger securityRequestsReceivedCounter = new AtomicInteger();
	private int securityRequestsExpectedNumber = 0;

	protected Map<String, SecurityRequestData> securityDataPerRequest = new HashMap<String, SecurityRequestData>();

	private OptionFixDataManager optionsFixDataManager;
	private FuturesFixDataManager futuresFixDataManager;
	private MultiLegFixDataManager multiLegFixDataManager;

	private Map<TradableType, Map<BaseAsset, Boolean>> baseAssetsReceived = new HashMap<TradableType, Map<BaseAsset,Boolean>>();
	
	final DerivativesProperties derivativesProperties = DerivativesProperties.getInstance();
	
	private final static Map<BaseAsset, Map<Month, String>> futuresExpirationDays = GlobalProperties.getInstance()
			.getFuturesExpirationDays();

	protected boolean printOnce = false;

	@Override
	public void requestFixData(final AbstractFixResource fixResource, FixDataProcessListener listener, Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
		this.fixResource = fixResource;
		this.listener = listener;

		Set<BaseAsset> optionsBaseAssets = new HashSet<BaseAsset>();
		Set<BaseAsset> futureBaseAssets = new HashSet<BaseAsset>();
		Set<BaseAsset> spreadBaseAssets = new HashSet<BaseAsset>();
		Map<String, IndexGroupData> stockSymbols = new HashMap<String, IndexGroupData>();
		
		fillBaseAssetLists(fixResource, tradableGroupPredicate, optionsBaseAssets, futureBaseAssets, spreadBaseAssets, stockSymbols);

		// The expected count is taken from the requested sets even though a request whose protocol
		// returns no message is never sent. In that case the counter cannot reach this number.
		securityRequestsExpectedNumber = optionsBaseAssets.size() + futureBaseAssets.size() + stockSymbols.size() + spreadBaseAssets.size();
		
		// The received map is cleared before any request goes out, so answers to this round are
		// not mixed with an earlier one.
		baseAssetsReceived.clear();
		securityRequestsReceivedCounter.set(0);

		initFixDataManagers(fixResource);
		
		for (BaseAsset optionsBaseAsset : optionsBaseAssets) {
			requestOptionData(optionsBaseAsset);
		}

		for (BaseAsset futureBaseAsset : futureBaseAssets) {
			requestFutureData(futureBaseAsset);
		}
		
		for (String stockSymbol : stockSymbols.keySet()) {
			IndexGroupData indexGroupData = stockSymbols.get(stockSymbol);
			requestStockData(stockSymbol, indexGroupData);	
		}
		
		for (BaseAsset spreadBaseAsset : spreadBaseAssets) {
			requestSpreadData(spreadBaseAsset);
		}
		
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				// This runs once, 60 seconds after the requests are sent. If the counter still
				// differs from the expected number, each base asset with no completed response is
				// listed for options, futures and spreads. Stock requests are counted but not
				// listed.
				if (securityRequestsReceivedCounter.get() != securityRequestsExpectedNumber) {
					// did not receive all security definitions yet.
					StringBuffer errorMsg = new StringBuffer();
					
					Map<BaseAsset, Boolean> optionsReceived = baseAssetsReceived.get(TradableType.option);
					// A null map means no request of that type ever completed. A size mismatch
					// means some base assets are still missing.
					if ((optionsReceived == null && optionsBaseAssets.size() > 0) || (optionsReceived != null && optionsReceived.size() != optionsBaseAssets.size())) {
						for (BaseAsset baseAsset : optionsBaseAssets) {
							if (optionsReceived == null || !optionsReceived.containsKey(baseAsset)) {
								errorMsg.append("Missing ").append(baseAsset.getName()).append(" (").append(baseAsset.getPegasusId()).append(") options\n");
							}
						}
					}
					
					
					Map<BaseAsset, Boolean> futuresReceived = baseAssetsReceived.get(TradableType.future);
					if ((futuresReceived == null && futureBaseAssets.size() > 0) || (futuresReceived != null && futuresReceived.size() != futureBaseAssets.size())) {
						for (BaseAsset baseAsset : futureBaseAssets) {
							if (futuresReceived == null || !futuresReceived.containsKey(baseAsset)) {
								errorMsg.append("Missing ").append(baseAsset.getName()).append(" (").append(baseAsset.getPegasusId()).append(") futures\n");
							}
						}
					}
					
					Map<BaseAsset, Boolean> spreadsReceived = baseAssetsReceived.get(TradableType.multiLeg);
					if ((spreadsReceived == null && spreadBaseAssets.size() > 0) || (spreadsReceived != null && spreadsReceived.size() != spreadBaseAssets.size())) {
						for (BaseAsset baseAsset : spreadBaseAssets) {
							if (spreadsReceived == null || !spreadsReceived.containsKey(baseAsset)) {
								errorMsg.append("Missing ").append(baseAsset.getName()).append(" (").append(baseAsset.getPegasusId()).append(") spread\n");
							}
						}
					}
					
					
					log.error("**********************************" + errorMsg);
					
					missingFixData();
				}
			}
		}, 60000);
	}
	
	protected void missingFixData() {
	}

	protected void initFixDataManagers(AbstractFixResource fixResource) {
		optionsFixDataManager = new OptionFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
		futuresFixDataManager = new FuturesFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
		multiLegFixDataManager = new MultiLegFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);		
	}

	protected void fillBaseAssetLists(AbstractFixResource fixResource,
			Predicate<TradableGroup> tradableGroupPredicate, Set<BaseAsset> optionsBaseAssets, Set<BaseAsset> futureBaseAssets,
			Set<BaseAsset> spreadBaseAssets, Map<String, IndexGroupData> stockSymbols) throws IOException {
		// get all tradable groups possible on TT
		List<TradableGroup> tradableGroups = Predicates.from(fixResource.getMarketsManager().getTradableGroups()).where(tradableGroupPredicate).asList();
		
		// extract options and futures base assets and stock symbol
		for (TradableGroup tradableGroup : tradableGroups) {
			if (tradableGroup.getTradableType().isOption()) {
				optionsBaseAssets.add(((OptionsGroup) tradableGroup).getBaseAsset());
			}
			else if (tradableGroup.getTradableType().isFuture()) {
				BaseAsset baseAsset = ((FutureGroup) tradableGroup).getBaseAsset();
				futureBaseAssets.add(baseAsset);
				// A missing TT extension for a futures base asset throws a NullPointerException
				// here. A future with multi-legs is requested both as a future and as a spread.
				if (TTBaseAssetExtension.ttExtensions.get(baseAsset).hasMultiLegs()) {
					spreadBaseAssets.add(baseAsset);
				}
			}
			else if (tradableGroup instanceof IndexGroup) {
				IndexGroup indexGroup = (IndexGroup) tradableGroup;
				
				// load stock symbols from index file
				List<String> indexSymbols = loadIndexSnapshotFromFile(indexGroup.getBaseAsset(), fixResource.getIndicesAndWeights());
				
				// add them to stockSymbols list
				for (String stockID : indexSymbols) {
					// A symbol that appears in more than one index file is requested once, under the
					// last index group seen, which keeps the data of the earlier ones.
					stockSymbols.put(stockID, new IndexGroupData(indexGroup, indexSymbols.size(), stockSymbols.get(stockID)));
				}
			}
		}
	}

	/**
	 * A security definition message has been received. Parse the fields and add the contracts to the relevant contract manager.
	 */
	@Override
	public void handleSecurityDefinitionMessage(SecurityDefinition message) throws FieldNotFound {
		// get the request data from the security request id, so we know how to parse the message
		String requestId = message.getSecurityReqID().getValue();
		// Every definition message must carry a request id registered by one of the request
		// methods. An unknown id gives null here and fails on the first field access.
		SecurityRequestData securityRequestData = securityDataPerRequest.get(requestId);
		
		// depending on security type
		String securityType = message.getSecurityType().getValue();
		TradableType type = null;
		// A security type other than OPT, FUT, CS or MLEG is still counted toward its request, but
		// it does not mark a base asset as received.
		if (securityType.equals("OPT")) {
			parseOption(message, securityRequestData.baseAsset, securityRequestData);
			type = TradableType.option;
		}
		else if (securityType.equals("FUT")) {
			parseFuture(message, securityRequestData.baseAsset, securityRequestData);
			type = TradableType.future;
			
			// Only futures messages push the sending time into the market clock. Options parsed
			// before the first future therefore compute days to expiry against whatever market
			// time was set earlier.
			Date ttTime = message.getHeader().getField(new SendingTime()).getValue();
			MarketTimeManager.instance.marketTimeChanged(ttTime.getTime());
			
			if(!printOnce){
				long currTime = System.currentTimeMillis();
				PlatformUIUtils.reportInfoMsg("TT time: " + DateUtils.dateToString(new Date(ttTime.getTime()), "HH:mm:ss.SSS") + ", local time: " + DateUtils.dateToString(new Date(currTime), "HH:mm:ss.SSS") + ", delta: " + (currTime-ttTime.getTime()));
				printOnce = true;
			}
		}
		else if (securityType.equals("CS")) {
			parseStock(message, securityRequestData.indexGroupData, securityRequestData);
			type = TradableType.stock;
		}
		else if (securityType.equals("MLEG")) {
			parseMultiLeg(message, securityRequestData.baseAsset, securityRequestData);
			type = TradableType.multiLeg;
		}
		
		// see if we have more security definition messages coming from this security request
		int totalSecuritiesNum = message.getTotalNumSecurities().getValue();
		int securitiesNumReceivedSoFar = securityRequestData.securityDataCounter.incrementAndGet();
		// Each security definition request is done once as many messages have arrived as
		// TotalNumSecurities states. Only the message that makes the counts equal updates the
		// received map and the global counter.
		if (securitiesNumReceivedSoFar == totalSecuritiesNum) {
			// we processed all security definition messages for this security request
			
			if (type != null) {
				Map<BaseAsset, Boolean> tradableTypeMap = baseAssetsReceived.get(type);
				if (tradableTypeMap == null) {
					tradableTypeMap = new HashMap<BaseAsset, Boolean>();
					baseAssetsReceived.put(type, tradableTypeMap);
				}
				tradableTypeMap.put(securityRequestData.baseAsset, true);
			}

			// check count to see if finished receiving all data for all base assets
			int securityDefinitionCount = securityRequestsReceivedCounter.incrementAndGet();
			// Only an exact match triggers processing. If more responses arrive than expected, the
			// count passes the target and processing never starts.
			if (securityDefinitionCount == securityRequestsExpectedNumber) {
				// We wait some time before running the FIX Data analysis process to make sure that we got all the FIX security data
				GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
					@Override
					public void onTimer() {
						log.info("TT fix data processed");
						
						// fix data is ready, collect it and init the analysis process
						processCollectedFixData();
						
						// let the listener know that the fix data is ready
						listener.fixDataProcessed();
					}
				}, fixResource.getDelayInMillisForFixDataCollected());
			}
		}
	}

	/**
	 * Collect and process all the fix data received
	 */
	protected void processCollectedFixData() {
		// process options contracts
		optionsFixDataManager.processCollectedFixData(TTTradableExtExtractor.extractor);

		// same with futures
		futuresFixDataManager.processCollectedFixData(TTTradableExtExtractor.extractor);
		
		// same with spreads
		multiLegFixDataManager.processCollectedFixData(TTTradableExtExtractor.extractor);
		
		// EURUSD futures are copied to the market data processor only after the futures manager
		// has processed its contracts, so this step must stay after the futures processing.
		FutureMarket eurUsdMarket = fixResource.getMarketsManager().getFutureMarket(TABaseAsset.EURUSD);
		if (eurUsdMarket != null) {
			TTMarketDataProcessor.eurusdTradables.addAll(eurUsdMarket.getFutures());
		}
	}
	
	
	/**
	 * request option data from TT 
	 * @throws FieldNotFound 
	 */			
	protected void requestOptionData(BaseAsset baseAsset) throws FieldNotFound {
		// translate base asset to attributes related to TT
		TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(baseAsset);
		String symbol = ttExtension.getOptionSymbol();
		String exchange = ttExtension.getOptionsExchange();

		// create security list request message
		SecurityDefinitionRequest message = (SecurityDefinitionRequest) fixResource.getActiveProtocol().securityDefinitionRequest(symbol, TradableType.option, exchange);

		// the protocol may return no message
		if (message != null) {
			// add it to securityDataPerRequest so that we know what to do with it when we get it
			securityDataPerRequest.put(message.getSecurityReqID().getValue(), new SecurityRequestData(baseAsset, TradableType.option, symbol, exchange));

			// it is now time to send it...
			fixResource.sendMessage(message);
		}
	}

	/**
	 * request futures data from TT 
	 * @throws FieldNotFound 
	 */			
	protected void requestFutureData(BaseAsset baseAsset) throws FieldNotFound {
		// translate base asset to attributes related to TT
		TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(baseAsset);
		String symbol = ttExtension.getFutureSymbol();
		String exchange = ttExtension.getFuturesExchange();

		// create security list request message
		SecurityDefinitionRequest message = (SecurityDefinitionRequest) fixResource.getActiveProtocol().securityDefinitionRequest(symbol, TradableType.future, exchange);

		// the protocol may return no message
		if (message != null) {
			// add it to securityDataPerRequest so that we know what to do with it when we get it
			securityDataPerRequest.put(message.getSecurityReqID().getValue(), new SecurityRequestData(baseAsset, TradableType.future, symbol, exchange));

			// it is now time to send it...
			fixResource.sendMessage(message);
		}
	}

	/**
	 * request stock data from TT 
	 * @throws FieldNotFound 
	 */			
	protected void requestStockData(String symbol, IndexGroupData indexGroupData) throws FieldNotFound {
		// translate base asset to attributes related to TT
		BaseAsset baseAsset = indexGroupData.indexGroup.getBaseAsset();
		TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(baseAsset);
		String exchange = ttExtension.getStockExt().getTTExchange();

		// create security list request message
		SecurityDefinitionRequest message = (SecurityDefinitionRequest) fixResource.getActiveProtocol().securityDefinitionRequest(symbol, TradableType.stock, exchange);

		// the protocol may return no message
		if (message != null) {
			// add it to securityDataPerRequest so that we know what to do with it when we get it
			securityDataPerRequest.put(message.getSecurityReqID().getValue(), new SecurityRequestData(baseAsset, TradableType.stock, indexGroupData, symbol, exchange));

			// it is now time to send it...
			fixResource.sendMessage(message);
		}
	}

	/**
	 * request spread data from TT 
	 * @throws FieldNotFound 
	 */			
	protected void requestSpreadData(BaseAsset baseAsset) throws FieldNotFound {
		// translate base asset to attributes related to TT
		TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(baseAsset);
		String symbol = ttExtension.getSpreadSymbol();
		String exchange = ttExtension.getSpreadExchange();

		// create security list request message
		SecurityDefinitionRequest message = (SecurityDefinitionRequest) fixResource.getActiveProtocol().securityDefinitionRequest(symbol, TradableType.multiLeg, exchange);

		// the protocol may return no message
		if (message != null) {
			// add it to securityDataPerRequest so that we know what to do with it when we get it
			securityDataPerRequest.put(message.getSecurityReqID().getValue(), new SecurityRequestData(baseAsset, TradableType.multiLeg, symbol, exchange));

			// it is now time to send it...
			fixResource.sendMessage(message);
		}
	}
	
	/**
	 * analyze message, if it contains the contract data of an option, add it as an option contract to the given option contract manager.
	 * @throws FieldNotFound 
	 */
	protected void parseOption(SecurityDefinition message, BaseAsset baseAsset, SecurityRequestData securityRequestData) throws FieldNotFound {
		// check contract type: call or put
		ContractType contractType = message.getPutOrCall().getValue() == 1 ? ContractType.Call : ContractType.Put;

		// create contract
		String securityID = message.getSecurityID().getValue(); 
		Contract contract = new Contract(securityID, ((TABaseAsset) baseAsset).exchange, baseAsset, contractType);

		// fill month and year
		String monthYear = message.getMaturityMonthYear().getValue();
		// MaturityMonthYear is read as four year digits followed by the month id, so "202403"
		// gives year "2024" and Month.fromId(3); a value shorter than four characters throws
		// StringIndexOutOfBoundsException.
		Month month = Month.fromId(Integer.parseInt(monthYear.substring(4))); 
		contract.month = month.name(); 
		contract.year = monthYear.substring(0, 4);

		TTBaseAssetExtension ttBaseAssetExtension = TTBaseAssetExtension.ttExtensions.get(baseAsset);
		TTTradableExtension optionExt = ttBaseAssetExtension.optionExt; 
		
		// Tag 16454 carries the point value and must be present, otherwise getField throws
		// FieldNotFound and the whole message is dropped before the contract is added.
		double pointValue = message.getField(new DoubleField(16454)).getValue();
		if (pointValue != baseAsset.getOptionsMoneyMultiplier()) {
			// The ratio is stored on the shared option extension of the base asset, so the last
			// option message with a different point value decides it for every option of that
			// asset. For example, a multiplier of 50 against a point value of 5 gives 10, and
			// strikes are then divided by 10.
			optionExt.moneyMultiplierDiff = (float) (baseAsset.getOptionsMoneyMultiplier() / pointValue);
		}
		
		// get base asset multiplier
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();

		// get strike price
		contract.strike = ((float)message.getStrikePrice().getValue()) / optionExt.moneyMultiplierDiff;
		contract.strike *= ttBaseAssetExtension.strikesMultiplier; // apply the base asset's strike multiplier
		
		// get expiration date
		contract.expiryDate = getExpirationDate(message, contract, month);

		// calculate days to expiry
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
		// Days to expiry count from midnight of the market time, not the local clock, minus a
		// per-asset offset. For example, 30 days less an offset of 1 gives 29.
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - daysToSubtract);

		// filter according to days to expiry
		if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
			log.error("option baseAsset=" + baseAsset + ", month=" + month + ", year=" + contract.year + ", expiryDate=" + contract.expiryDate + " - Days to exp illegal, " +
					"contract.daysToExpiry=" + contract.daysToExpiry + ", daysToSubtract=" + daysToSubtract);
			return;
		}

		// filter according to strike range
		Float fromStrike = derivativesProperties.getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
		Float toStrike = derivativesProperties.getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
		// A null bound means that side of the range is open, so with no bounds configured every
		// legal-expiry strike is kept. Contracts outside the range are dropped without a log line.
		if ((fromStrike == null || contract.strike >= fromStrike) 
				&&
				(toStrike == null || contract.strike <= toStrike)) {
			optionsFixDataManager.addContract(contract);
		}
	} // end of: protected void parseOption(SecurityDefinition message, BaseAsset baseAsset)


	/**
	 * analyze message, if it contains the contract data of a future, add it as a future contract to the given future contract manager.
	 * @throws FieldNotFound 
	 */		
	protected void parseFuture(SecurityDefinition message, BaseAsset baseAsset, SecurityRequestData securityRequestData) throws FieldNotFound {
		
		// skip IBEX35MINI futures whose alternative id marks them as Cash-NS
		if (baseAsset == TABaseAsset.IBEX35MINI) {
			// Tag 10455 is optional, and its absence keeps the future.
			if (message.isSetField(10455)) {
				String securityAltId = message.getField(new StringField(10455)).getValue();
				if (securityAltId.contains("Cash-NS")) {
					log.info("Ignoring future " + message.getSecurityID().getValue());
					return;
				}
			}
		}
		
		// create contract
		String securityID = message.getSecurityID().getValue(); 
		Contract contract = new Contract(securityID, ((TABaseAsset) baseAsset).exchange, baseAsset, ContractType.Future);

		// fill month and year
		String monthYear = message.getMaturityMonthYear().getValue();
		Month month = Month.fromId(Integer.parseInt(monthYear.substring(4))); 
		contract.month = month.name(); 
		contract.year = monthYear.substring(0, 4);
		
		// get base asset multiplier
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();

		// get expiration date
		contract.expiryDate = getExpirationDate(message, contract, month);

		// calculate days to expiry
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - daysToSubtract);

		// filter according to days to expiry
		if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
			log.error("future baseAsset=" + baseAsset + ", month=" + month + ", year=" + contract.year + ", expiryDate=" + contract.expiryDate + " - Days to exp illegal, " +
					"contract.daysToExpiry=" + contract.daysToExpiry + ", daysToSubtract=" + daysToSubtract);
			return;
		}
		
		contract.tradingStatus = TradingStatus.Traded;
		contract.tradingPhase = TradingPhase.Normal;
		
		// The contract is added before the point-value check. If tag 16454 is missing,
		// FieldNotFound is thrown after the future is already registered.
		futuresFixDataManager.addContract(contract);
		
		// check if point value of this futures is not the regular one for base asset
		double pointValue = message.getField(new DoubleField(16454)).getValue();
		if (pointValue != baseAsset.getFuturesMoneyMultiplier()) {
			// Unlike options, this ratio is written to the future extension only when the value
			// differs. One differing contract sets it for all futures of the base asset.
			float moneyMultiplierDiff = (float) (baseAsset.getFuturesMoneyMultiplier() / pointValue);
			
			// save this multiplier so that we later know how to handle prices for this future
			TTBaseAssetExtension.ttExtensions.get(baseAsset).futureExt.moneyMultiplierDiff = moneyMultiplierDiff;
			
			log.info("Using moneyMultiplierDiff=" + moneyMultiplierDiff + " for future " + securityID + ", baseAsset=" + baseAsset);
		}
	} // end of: protected void parseFuture(SecurityDefinition message, BaseAsset baseAsset)
	
	
	/**
	 * analyze message, if it contains the contract data of a stock, add it as a stock contract to the given stock contract manager.
	 * @throws FieldNotFound 
	 */
	protected void parseStock(SecurityDefinition message, IndexGroupData indexGroupData, SecurityRequestData securityRequestData) throws FieldNotFound {
		// create our representation of the contract
		BaseAsset baseAsset = indexGroupData.indexGroup.getBaseAsset();
		String securityID = message.getSecurityID().getValue(); 
		String symbol = message.getSymbol().getValue(); 
		TTBaseAssetExtension ttBaseAssetExtension = TTBaseAssetExtension.ttExtensions.get(baseAsset); 
		Stock stock = TradableFactory.createTradable(new StockTradableIdentifier(securityID, symbol, TradableType.stock, ttBaseAssetExtension.getStockExt().getExchange()));
		stock.setMinimumAmount(1);
		TTStockExt stockExt = ttBaseAssetExtension.getStockExt(); 
		stock.ext = new TTStockExt(stockExt.getTTExchange(), stockExt.getExchange(), symbol);
		
		// In each index that lists it, the stock starts with a zero weight. The count of weights
		// then shows how many of the index's stocks have been parsed.
		for (IndexGroupData data = indexGroupData; data != null; data = data.earlier) {
			fixResource.getIndicesAndWeights().setWeight(data.indexGroup.getBaseAsset(), securityID, 0.0f);

			// check if we have all stocks parsed for this base asset so we can inflate the weights
			if (fixResource.getIndicesAndWeights().getIndex(data.indexGroup.getBaseAsset()).getWeights().size() == data.size) {
				// inflate weights
				data.indexGroup.inflate(fixResource.getIndicesAndWeights());				
			}
		}
		
		// register the stock in the market
		fixResource.getMarketsManager().getStockMarket().register(stock.getId(), stock);
	}
	
	/**
	 * analyze message, if it contains the contract data of a multi-leg, add it as a multiLegContract to the given multi-leg contract manager.
	 * @throws FieldNotFound 
	 */		
	protected void parseMultiLeg(SecurityDefinition message, BaseAsset baseAsset, SecurityRequestData securityRequestData) throws FieldNotFound {
		Exchange exchange = ((TABaseAsset) baseAsset).exchange;

		// extract the legs from the message
		
	    // First can get the number of groups to iterate
		int groupsNum = message.getNoRelatedSym().getValue();
	    SecurityDefinition.NoRelatedSym group = new SecurityDefinition.NoRelatedSym();
	    
	    // One slot is made for each repeating group. If any leg fails, the whole spread is dropped
	    // and nothing is added.
	    MultiLegFixDataManager.LegContract[] legContracts = new MultiLegFixDataManager.LegContract[groupsNum];
	    
	    // iterate over groups
	    for (int i = 0; i < groupsNum; ++i) {
		   	legContracts[i] = createLegContract(message, baseAsset, exchange, group, i+1); // groups start count from 1
		   	if (null == legContracts[i]) { //incase something went wrong, ignore this spread
		   		return;
		   	}
	    }
	    
		String spreadSecurityID = message.getSecurityID().getValue();
	    MultiLegFixDataManager.MultiLegContract multiLegContract = new MultiLegFixDataManager.MultiLegContract(baseAsset, spreadSecurityID, exchange, legContracts);
		multiLegContract.tradingStatus = TradingStatus.Traded;
		multiLegContract.tradingPhase = TradingPhase.Normal;
	    multiLegFixDataManager.addContract(multiLegContract);
		
		// check if point value of this spread is not the regular one for base asset
		double pointValue = message.getField(new DoubleField(16454)).getValue();
		// Spreads are compared with the futures multiplier, not a spread multiplier.
		if (pointValue != baseAsset.getFuturesMoneyMultiplier()) {
			// save this multiplier so that we later know how to handle prices for this spread
			TTBaseAssetExtension.ttExtensions.get(baseAsset).spreadExt.moneyMultiplierDiff = (float) (baseAsset.getFuturesMoneyMultiplier() / pointValue);
		}
	} // end of parseMultiLeg
	
	/**
	 * creates a LegContract object
	 */
	private MultiLegFixDataManager.LegContract createLegContract(SecurityDefinition message, BaseAsset baseAsset, Exchange exchange, SecurityDefinition.NoRelatedSym group, int groupIndex) throws FieldNotFound {		
		// the index starts counting from 1, not 0
		message.getGroup(groupIndex, group);

		// validate that the type is future
		if (!group.getUnderlyingSecurityType().getValue().equals("FUT")) {
			log.debug("Expecting leg of type future, received " + group.getUnderlyingSecurityType().getValue() + ". message is: " + message.toString());
			return null;
		}
		
		// create future contract and fill details
		String securityID = group.getUnderlyingSecurityID().getValue();
		Contract contract = new Contract(securityID, exchange, baseAsset , ContractType.Future);
		String monthYear =  group.getUnderlyingMaturityMonthYear().getValue();
		Month month = Month.fromId(Integer.parseInt(monthYear.substring(4))); 
		String yearStr = monthYear.substring(0, 4);
		int year = Integer.parseInt(yearStr);
		contract.month = month.name(); 
		contract.year = yearStr;
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		
		// get expiry date
		// the leg has no maturity day, so the first of the month is used
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", monthYear + "01");
		
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
		
		// get side: buy or sell
		BuySell action = (group.getSide().getValue() == '1') ? BuySell.buy : BuySell.sell;
		
		return new MultiLegFixDataManager.LegContract(contract, action, new MonthYear(month, year), (float)group.getRatioQty().getValue());
	}
	
	/**
	 * parse expiry date, trying different options we know are available, in a given order
	 */
	private Date getExpirationDate(SecurityDefinition message, Contract contract, Month month) throws FieldNotFound {
		String expiryString = null;
		
		// check we have maturity day
		if (message.isSetMaturityDay()) {
			String maturityDay = message.getMaturityDay().getValue();
			expiryString = message.getMaturityMonthYear().getValue() + StringUtils.padWithZeros(maturityDay, 2);
		}
		else if (message.getGroupCount(864) > 0) { // first event date
			Group group = message.getGroups(864).get(0);
			expiryString = group.getString(866);
		}
		// check we have futures expiration days per base asset per month list in our properties
		else if(futuresExpirationDays != null && futuresExpirationDays.get(contract.baseAsset) != null) {
			Map<Month, String> monthIntegerMap = futuresExpirationDays.get(contract.baseAsset);
			if (monthIntegerMap != null) {
				String day = monthIntegerMap.get(month);
				if (day != null) {
					expiryString = contract.year + month.jpMonthIndex + day;
				}
			}
		}
		
		if (expiryString == null) {
			// Throwing here aborts the whole message, so a contract with no expiry source is
			// neither counted nor added.
			throw new PlatformException("Can't parse expiration date, message=" + message);
		}
		
		return DateUtils.stringToDate("yyyyMMdd", expiryString);
	}

	
	/**
	 * A missing file gives an empty list and registers no index. The index group then asks for no
	 * stocks. Each line's first comma-separated field is taken as a symbol.
	 */
	private static List<String> loadIndexSnapshotFromFile(BaseAsset baseAsset, IndexesAndWeights indexesAndWeights) throws IOException {
		ArrayList<String> symbols = new ArrayList<String>();

		// The path is relative to the working directory and is named after the base asset, for
		// example "<name>.index".
		File file = new File(getIndexFileName(baseAsset));
		if (file.exists()) {
			float basePrice = 0.0f;
			Index index = new Index(baseAsset,  String.valueOf(baseAsset.getPegasusId()), basePrice, baseAsset.getHebName());
			indexesAndWeights.addIndex(index);

			String snapshot = FileUtils.readFileToString(file);
			StringTokenizer st = new StringTokenizer(snapshot, "\n");
			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				String[] s = line.split(",");
				String stockSymbol = s[0];
				symbols.add(stockSymbol);
			}
		}
		return symbols;
	}
	
	private static String getIndexFileName(BaseAsset baseAsset) {
		return baseAsset.getName() + ".index";
	}
	
	/**
	 * used to keep track of request/response
	 *
	 */
	protected static class SecurityRequestData {
		public final AtomicInteger securityDataCounter = new AtomicInteger();
		public final BaseAsset baseAsset;
		public final TradableType tradableType;
		public final String symbol;
		public final String exchange;
		
		// set only for stock requests
		public IndexGroupData indexGroupData;
		
		public SecurityRequestData(BaseAsset baseAsset, TradableType tradableType, String symbol, String exchange) {
			this.baseAsset = baseAsset;
			this.tradableType = tradableType;
			
			this.symbol = symbol;
			this.exchange = exchange;
		}
		
		private SecurityRequestData(BaseAsset baseAsset, TradableType tradableType, IndexGroupData indexGroupData, String symbol, String exchange) {
			this(baseAsset, tradableType, symbol, exchange);
			this.indexGroupData = indexGroupData;
		}
	}
	
	/**
	 * The size is the number of symbols in the index file. It is compared with the weight count to
	 * decide when to inflate the index group.
	 */
	protected static class IndexGroupData {
		public final IndexGroup indexGroup;
		public final int size;
		// The data of an earlier index whose file lists the same symbol, or null.
		public final IndexGroupData earlier;
		
		private IndexGroupData(IndexGroup indexGroup, int size, IndexGroupData earlier) {
			this.indexGroup = indexGroup;
			this.size = size;
			this.earlier = earlier;
		}
	}
}
