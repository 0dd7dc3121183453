/*
 * Turns the MEFF FIX security list into option, future and calendar-spread contracts, then holds
 * back a "data ready" callback until every known tradable has a trading phase. Each SecurityList
 * group is typed from its CFICode or SecurityType, matched to a base asset by SecurityID, and
 * handed to one of three data managers; the managers are run only on the last fragment.
 * SecurityStatus messages fill marketPhaseMap, and tradablesWaitingMarketPhase shrinks until it is
 * empty, which fires the listener once. lastApplID decides the mode: null means a live query whose
 * raw messages are dumped to ./FixData/, and non-null means the dumps are replayed.
 * initWithFixResource must run before requestFixData, because decideOnLastApplID needs fixResource
 * and sets lastApplID.
 */
package com.dorrovan.mmm.api.meff.fixdata;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.fix.feedhandler.FixFeedHandler;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.AbstractFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.LegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.MultiLegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;
import com.dorrovan.mmm.api.meff.MEFFBaseAssetExtension;
import com.dorrovan.mmm.api.meff.marketdata.MEFFMarketDataProcessor;
import com.dorrovan.mmm.api.meff.marketdata.MEFFMarketPhase;
import com.dorrovan.mmm.api.meff.player.MEFFPlayerFixDataProcessor;
import com.dorrovan.mmm.api.meff.recorder.MEFFRecorderFixDataProcessor;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.FileWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

import quickfix.DataDictionary;
import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.PutOrCall;
import quickfix.field.SecurityRequestResult;
import quickfix.field.Side;
import quickfix.fix50.SecurityList;
import quickfix.fix50.SecurityListRequest;
import quickfix.fix50.SecurityStatus;

public class MEFFFixDataProcessor extends AbstractFixDataProcessor {

	/**
	 * Reporting as error level is how this class logs its key progress events, such as the ApplID
	 * load and the clearing of the phase map.
	 */
	private static final Logger log = Logger.getLogger(MEFFFixDataProcessor.class);
	/**
	 * Folder holding the SecurityList and SecurityStatus dumps;
	 * saveFixDataMessagesForNextConnection empties it before each write.
	 */
	private static final String fixDataFolderName = "./FixData/";

	protected AbstractFixResource fixResource;
	private FixDataProcessListener listener;

	private OptionFixDataManager optionsFixDataManager;
	private FuturesFixDataManager futuresFixDataManager;
	private MultiLegFixDataManager multiLegFixDataManager;
	/**
	 * Futures keyed by their Symbol, so that createLegContract can find a spread leg by LegSymbol.
	 * A spread whose leg future was not parsed earlier, in any fragment, is dropped.
	 */
	private Map<String, Contract> futureContracts = new HashMap<>();

	final DerivativesProperties derivativesProperties = DerivativesProperties.getInstance();
	/**
	 * StringTokenizer treats each '$' as a separate delimiter, so "$$" splits the saved file into
	 * exactly three tokens as long as none of the values contains a '$'.
	 */
	private static final String DELIM = "$$";
	private static final String ApplIDSequenceFileName = "MEFFFeedApplID.txt";
	
	/**
	 * Null means this is a live query with nothing saved from earlier that day. Non-null means a
	 * same-day ApplID was loaded, so saved messages are replayed and nothing new is dumped.
	 */
	protected String lastApplID = null;
	/**
	 * Starts at 1 and is overwritten by decideOnLastApplID or setLastApplIDAndSeq; saveLastApplID
	 * persists it only alongside a non-null lastApplID.
	 */
	protected long lastApplSeqNum = 1;
	
	/**
	 * Shared buffers. In live mode they collect incoming messages to be dumped; in replay mode
	 * loadMessagesFromFile fills them from the dumps. Both are cleared after a save.
	 */
	protected final List<SecurityList> securityLists = new LinkedList<SecurityList>();
	protected final List<SecurityStatus> securityStatuses = new LinkedList<SecurityStatus>();

	@Override
	public void initWithFixResource(AbstractFixResource fixResource) {
		// fixResource must be assigned first, because decideOnLastApplID passes the loaded ID to
		// it for the next logon.
		this.fixResource = fixResource;
		decideOnLastApplID();
	}
	
	@Override
	public void requestFixData(final AbstractFixResource fixResource, FixDataProcessListener listener, Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
		this.listener = listener;
		Set<BaseAsset> optionsBaseAssets = new HashSet<BaseAsset>();
		Set<BaseAsset> futureBaseAssets = new HashSet<BaseAsset>();
		Set<BaseAsset> spreadBaseAssets = new HashSet<BaseAsset>();
		// The three sets are built here from the groups that pass the predicate; the managers are
		// then created and the request or replay is started.
		fillBaseAssetLists(fixResource, tradableGroupPredicate, optionsBaseAssets, futureBaseAssets, spreadBaseAssets);
		initFixDataManagers(fixResource);
		requestFixData();
		
		// The executor is created on every call to this method and ticks first after one minute.
		// Each tick writes the ApplID file only if lastApplID is non-null.
		ScheduledExecutorService saveExecutor = Executors.newSingleThreadScheduledExecutor();
		// Save every 1 minutes:
	    saveExecutor.scheduleAtFixedRate(new Runnable() {
	      @Override
	      public void run() {
	    	  saveLastApplID();
	      }
	    }, 1, 1, TimeUnit.MINUTES);
	}
	
	protected void fillBaseAssetLists(AbstractFixResource fixResource, Predicate<TradableGroup> tradableGroupPredicate, Set<BaseAsset> optionsBaseAssets, Set<BaseAsset> futureBaseAssets, Set<BaseAsset> spreadBaseAssets) throws IOException {
		List<TradableGroup> tradableGroups = Predicates.from(fixResource.getMarketsManager().getTradableGroups()).where(tradableGroupPredicate).asList();
		for (TradableGroup tradableGroup : tradableGroups) {
			if (tradableGroup.getTradableType().isOption()) {
				optionsBaseAssets.add(((OptionsGroup) tradableGroup).getBaseAsset());
			} else if (tradableGroup.getTradableType().isFuture()) {
				BaseAsset baseAsset = ((FutureGroup) tradableGroup).getBaseAsset();
				futureBaseAssets.add(baseAsset);
				
				if (MEFFBaseAssetExtension.MEFFExtensions.get(baseAsset).hasMultiLegs()) {
					spreadBaseAssets.add(baseAsset);
				}
			} 
		}
	}

	protected void initFixDataManagers(final AbstractFixResource fixResource) {
		optionsFixDataManager = new OptionFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
		futuresFixDataManager = new FuturesFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
		multiLegFixDataManager = new MultiLegFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
	}
	
	protected void requestFixData() throws FieldNotFound {
		// The protocol builds the request with no arguments, and it is sent only if one is
		// returned. The request goes out in replay mode too.
		SecurityListRequest message = (SecurityListRequest) fixResource.getActiveProtocol().securityDefinitionRequest(null, null, null);
		if (message != null) {
			fixResource.sendMessage(message);
		}
		
		if (lastApplID != null) {// If lastApplID == null, we are querying for SecurityList on MEFF, so the saved messages are not replayed
			// Fills securityLists and securityStatuses from today's dump files. If either file is
			// missing, the matching list stays empty and the replay below is skipped.
			loadMessagesFromFile();
			
			// Both lists must be non-empty. Replaying lists without statuses would leave every
			// tradable waiting for a phase, so the listener would never be notified from the
			// replay.
			if (!securityLists.isEmpty() && !securityStatuses.isEmpty()) {
				for (SecurityList securityList : securityLists) {
					// These calls go through the same path as live messages, but with lastApplID
					// set they are neither buffered again nor re-saved, and MEFF time is not
					// applied.
					handleSecurityListMessage(securityList);
				}
				
				for (SecurityStatus securityStatus : securityStatuses) {
					parseSecurityStatus(securityStatus);
				}
			}
			
			// When loading from file, force feed depth and feed implied depth
			for (Tradable tradable : fixResource.getMarketsManager().getAllTradablesFromMasterOfTradables()) {
				// Runs in replay mode even when the dumps were empty, setting the depths on
				// whatever tradables the markets manager already holds.
				tradable.setFeedDepth(tradable.getExchange().futureLayers);
				tradable.setFeedImpliedDepth(tradable.getExchange().impliedLayers);
			}
		}
	}
	
	@Override
	public void handleSecurityListMessage(SecurityList message) throws FieldNotFound {
		// Any value other than VALID_REQUEST goes to the error branch, which maps codes 1 to 5 to
		// text and falls back to "Unknown".
		int result = message.getSecurityRequestResult().getValue();
		if (result == SecurityRequestResult.VALID_REQUEST) {
			try {
				
				// Groups from every fragment are parsed as they arrive. The managers only
				// accumulate contracts until processCollectedFixData runs on the last fragment.
				handleSecurityListGroups(message);
				
				// Save just once:
				if (lastApplID == null && !(this instanceof MEFFPlayerFixDataProcessor)) {
					// Buffers each fragment of a live query for the dump. A player instance never
					// buffers, so it never has anything to save.
					securityLists.add(message);
				}
				
				// We want to build the Collection of Contract objects only when the last fragment of the message is received:
				boolean isLastSegment = message.getLastFragment().getValue();
				if (isLastSegment) {
					// Runs the three managers and applies the phases seen so far. From here on,
					// parseSecurityStatus applies phases straight to tradables.
					processCollectedFixData();
					
					// If every tradable already received a phase before the last fragment, the
					// completion happens here; otherwise it happens later in parseSecurityStatus.
					if (isFixDataCollected()) {
						// Save if querying from actual provider:
						if (lastApplID == null && !(this instanceof MEFFPlayerFixDataProcessor) && !(this instanceof MEFFRecorderFixDataProcessor)) {
							// Recorder and player instances do not dump. In parseSecurityStatus
							// the same save is guarded only by lastApplID being null.
							saveFixDataMessagesForNextConnection();
						}
						
						notifyFixDataCollected();
					}
				}
			} catch (Exception e) {
				// Notify the UI about the failure
				PlatformUIUtils.reportErrorMsg("MEFF: Could not handle SecurityList message, report to a programmer: " + message, e);
			}
		} else {
			//0 = accepted
			//1 = rejected: Invalid or unsupported Request
			//2 = rejected: Invalid or no instruments found
			//3 = rejected: Not authorized
			//4 = rejected: Temporarily unavailable
			//5 = rejected: CFICode not supported
			String error = "Unknown";
			switch (result){
			case 1:
				error = "Invalid or unsupported";
				break;
			case 2:
				error = "Invalid or No instruments found";
				break;
			case 3:
				error = "Not authorized";
				break;
			case 4:
				error = "Temporarily unavailable";
				break;
			case 5:
				error = "CFI code not supported";
				break;
			}
			// Only the first group's Text is appended to the error, for example "Not authorized ::
			// <text>" when result is 3 and group 1 carries Text.
			int groupsNum = message.getNoRelatedSym().getValue();
			if (groupsNum > 0) {
				SecurityList.NoRelatedSym group = new SecurityList.NoRelatedSym();
				message.getGroup(1, group);
				if (group.isSetText()) {
					error += " :: " + group.getText().getValue();
				}
			}
			
			PlatformUIUtils.reportErrorMsg("Could not query MEFF security list, error: " + error);
		}
	}

	protected void handleSecurityListGroups(SecurityList message) throws FieldNotFound {
		int groupsNum = message.getNoRelatedSym().getValue();
		// One group object is reused and refilled by getGroup for each index. FIX repeating groups
		// are numbered from 1, hence the 1..groupsNum loop.
		SecurityList.NoRelatedSym group = new SecurityList.NoRelatedSym();
		for (int i = 1; i <= groupsNum; i++) {
			message.getGroup(i, group);
			TradableType type = getTradableType(group);
			// A group of unknown type, or one with no base-asset mapping, is skipped silently,
			// apart from the debug log.
			if (type != null) {
				BaseAsset baseAsset = getBaseAsset(group, type);
				if (baseAsset != null) {
					switch (type) {
					case option:
						parseOption(group, baseAsset);
						break;
					case future:
						parseFuture(group, baseAsset);
						if(shouldApplyMeffTime()) {
							// Called once per future group, with the whole SecurityList message,
							// and only in live mode.
							MEFFMarketDataProcessor.applyMEFFTime(message);
						}
						break;
					case multiLeg:
						parseSpread(group, baseAsset);
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	protected boolean shouldApplyMeffTime() {
		// Replayed messages come from an earlier session, so their MEFF time is not applied.
		return lastApplID == null;
	}

	protected boolean isFixDataCollected() throws FieldNotFound {
		// True only once no tradable is still waiting for a phase. Before processCollectedFixData
		// runs, the set is empty, so this returns true.
		return tradablesWaitingMarketPhase.isEmpty();
	}

	private void notifyFixDataCollected()
	{
		// Once set, parseSecurityStatus ignores every later status, so the listener is notified at
		// most once per instance.
		allCollected = true;
		int size = marketPhaseMap.size();
		// The map has served its purpose, because phases are now on the tradables.
		marketPhaseMap.clear();
		log.error("marketPhaseMap was cleared, size=" + size);
		
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				// The listener is called through the GlobalTimer with a zero delay rather than
				// directly from the FIX message handler.
				listener.fixDataProcessed();
			}
	    }, 0);

	}
	/**
	 * Phases by Symbol, recorded even before the contracts exist, so that processCollectedFixData
	 * can apply the ones that arrived early.
	 */
	protected Map<String,MEFFMarketPhase> marketPhaseMap = new HashMap<String, MEFFMarketPhase>();
	
	/**
	 * Filled with every tradable on the last fragment; a tradable leaves when its phase is known,
	 * and empty means complete.
	 */
	private HashSet<Tradable> tradablesWaitingMarketPhase = new HashSet<Tradable>();


	/**
	 * Set by processCollectedFixData; decides whether a status is only stored in the map or
	 * applied to its tradable at once.
	 */
	protected boolean fixDataCollected = false;
	private boolean allCollected = false;

	@Override
	public void parseSecurityStatus(final SecurityStatus message) throws FieldNotFound{
		// After completion, status updates are no longer handled here.
		if(allCollected)
			return;

		if (message.isSetSymbol()) {
			String symbol = message.getSymbol().getValue();
			// Statuses without a Symbol, or whose trading status has no MEFFMarketPhase, are
			// ignored entirely and do not release any waiting tradable.
			final MEFFMarketPhase tradingPhase = MEFFMarketPhase.getPhase(message.getSecurityTradingStatus().getValue());
			if (tradingPhase != null) {
				marketPhaseMap.put(symbol, tradingPhase);
				
				// Save if querying from actual provider:
				if (lastApplID == null) {
					securityStatuses.add(message);
				}
				
				if(fixDataCollected) {
					// The tradable leaves the waiting set even when its phase carries no trading
					// phase to set.
					final Tradable tradable = fixResource.getMarketsManager().getTradable(symbol);
					if(tradable != null) {
						if(tradingPhase.getTradingPhase() != null){
							tradable.setTradingPhase(tradingPhase.getTradingPhase());
						}
						tradablesWaitingMarketPhase.remove(tradable);
						
						if(isFixDataCollected()) {
							if (lastApplID == null) {
								// Saves the dumps here when completion is reached by a status,
								// which happens only in live mode.
								saveFixDataMessagesForNextConnection();
							}
							
							notifyFixDataCollected();
						}
					}
				}
			}
		}
	}
	
	private TradableType getTradableType(SecurityList.NoRelatedSym message) throws FieldNotFound {
		if (message.isSetCFICode()) {
			String cfiCode = message.getCFICode().getValue();
			// The checks go in order: "FF" means future, any leading "O" means option, and then a
			// second character 'M' means multi-leg. For example, "OCxxxx" is an option and
			// "FMxxxx" is a multi-leg.
			if (cfiCode.startsWith("FF")) {
				return TradableType.future;
			} else if (cfiCode.startsWith("O")) {
				return TradableType.option;
			} else if (cfiCode.charAt(1) == 'M') {
				return TradableType.multiLeg;
			}
			log.debug("Unknown tradable type, cfiCode=" + cfiCode);
		} else if (message.isSetSecurityType()) {
			String securityType = message.getSecurityType().getValue();
			if (securityType.equals("F")) {
				return TradableType.future;
			} else if (securityType.equals("O")) {
				return TradableType.option;
			} else if (securityType.equals("R")) {
				return TradableType.multiLeg;
			}
			log.debug("Unknown tradable type, securityType=" + securityType);
		}
		log.debug("Unknown tradable type, message=" + message);
		return null;
	}

	private BaseAsset getBaseAsset(SecurityList.NoRelatedSym message, TradableType type) throws FieldNotFound {
		String securityId = message.getSecurityID().getValue();

		// The mapping is two-level, by SecurityID and then by tradable type, so one ID can point
		// to different base assets for options and futures.
		Map<TradableType, BaseAsset> map = MEFFBaseAssetExtension.symbolToBaseAsset.get(securityId);
		if (map != null) {
			return map.get(type);
		}
		log.debug("Could not find mapping for id " + securityId);
		return null;
	}

	protected void processCollectedFixData() {
		// Process the contracts collected by parseOption/parseFuture/parseSpread
		optionsFixDataManager.processCollectedFixData(TradableExtExtractor.empty);
		// The empty extractor is passed to all three managers, so no extra tradable data is
		// extracted here.
		futuresFixDataManager.processCollectedFixData(TradableExtExtractor.empty);
		multiLegFixDataManager.processCollectedFixData(TradableExtExtractor.empty);

		// Every tradable now known starts as waiting; the loop releases those whose phase was
		// already recorded in marketPhaseMap.
		tradablesWaitingMarketPhase.addAll(fixResource.getMarketsManager().getAllTradablesFromMasterOfTradables());
		for (String tradableId : marketPhaseMap.keySet()) {
			Tradable tradable = fixResource.getMarketsManager().getTradable(tradableId);
			if(tradable != null){
				MEFFMarketPhase meffMarketPhase = marketPhaseMap.get(tradableId);
				if(meffMarketPhase.getTradingPhase() != null){
					tradable.setTradingPhase(meffMarketPhase.getTradingPhase());
				}
				tradablesWaitingMarketPhase.remove(tradable);
			}
		}

		fixDataCollected = true;
	}
	
	protected void parseOption(SecurityList.NoRelatedSym message, BaseAsset baseAsset) throws FieldNotFound {
		ContractType contractType = getOptionContractType(message);
		if (contractType == null) {
			log.error("Could not find option contract type, message=" + message);
			return;
		}
		// Filter out options whose symbol does not match the option style symbol
		final String symbol = message.getSymbol().getValue();
		// When the base asset has an option style symbol, only symbols whose first space-separated
		// token ends with it are kept. With style "X", "ABCX 10" is kept and "ABCY 10" is dropped.
		if(MEFFBaseAssetExtension.MEFFExtensions.get(baseAsset).getOptionStyleSymbol() != null){
			String opStyleSymbol = MEFFBaseAssetExtension.MEFFExtensions.get(baseAsset).getOptionStyleSymbol();
			if (!symbol.split(" ")[0].endsWith(opStyleSymbol)){
				return;
			}
		}
		
		final Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, contractType);

		// Symbol maturity month year will look like:
		// 201201
		// 201201w1

		String monthYear = message.getMaturityMonthYear().getValue();
		// Weekly options
		if (monthYear.length() == 8) {
			// Without the letter w here it is not a weekly option - ignore 
			if (monthYear.charAt(6) != 'w') {
				// An 8-character value without 'w' at index 6 is neither monthly nor weekly, so
				// the option is skipped.
				return;
			}
			// Weekly index mapping: "201201w2" gives index 2 and getByIndex(2), while "201201w5"
			// gives index 5 and getByIndex(4). Indexes 4 and above are shifted down by one.
			int index = Integer.parseInt(monthYear.substring(7));
			contract.periodType = OptionPeriodType.getByIndex(index >= 4 ? index-1 : index);
		}
		// Characters 4 and 5 are the month and 0 to 3 the year, so "201201" gives January and year
		// "2012".
		Month month = Month.fromId(Integer.parseInt(monthYear.substring(4, 6)));
		contract.month = month.name();
		contract.year = monthYear.substring(0, 4);
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		contract.strike = (float)message.getStrikePrice().getValue();

		String expiryString = message.getMaturityDate().getValue();
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expiryString);
		
		// Today is midnight of the market clock, not of the system clock, so replayed or simulated
		// time shifts daysToExpiry.
		final Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		// Whole days from today's midnight to expiry, minus the per-asset days to subtract, then
		// rounded. For example, 10 days with 1 to subtract gives 9.
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())-
									GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
		
		// Filter by the configured strike range
		Float fromStrike = derivativesProperties.getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
		Float toStrike = derivativesProperties.getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
		// Inclusive strike window, where a null bound is open. With from 10 and to 20, strikes 10
		// and 20 are kept and 21 is dropped.
		if (fromStrike == null || contract.strike >= fromStrike) {
			if (toStrike == null || contract.strike <= toStrike) {
				optionsFixDataManager.addContract(contract);
			}
		}
	}

	private ContractType getOptionContractType(SecurityList.NoRelatedSym message) throws FieldNotFound {
		if (message.isSetCFICode()) {
			// Character 1 of the CFICode decides the type: 'C' is a call and any other value is a
			// put.
			String callOrPut = message.getCFICode().getValue().substring(1, 2);
			return callOrPut.equals("C") ? ContractType.Call : ContractType.Put;
		} else if (message.isSetField(201)) { // put or call
			int putOrCall = message.getInt(201);
			return putOrCall == PutOrCall.CALL ? ContractType.Call : ContractType.Put;
		}
		return null;
	}

	protected void parseFuture(SecurityList.NoRelatedSym message, BaseAsset baseAsset) throws FieldNotFound {
		// The future's Symbol is both its contract name and the key in futureContracts that spread
		// legs are matched against.
		String securityID = message.getSymbol().getValue();
		Contract contract = new Contract(securityID, baseAsset.getExchange(), baseAsset, ContractType.Future);

		String monthYear = message.getMaturityMonthYear().getValue();
		if (monthYear.length() == 8) {
			if (monthYear.charAt(6) != 'w') {
				return;
			}
			// Unlike options, futures pass the weekly index to getByIndex without shifting it.
			contract.periodType = OptionPeriodType.getByIndex(Integer.parseInt(monthYear.substring(7)));
		}
		Month month = Month.fromId(Integer.parseInt(monthYear.substring(4, 6)));
		contract.month = month.name();
		contract.year = monthYear.substring(0, 4);
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();

		String expiryString = message.getMaturityDate().getValue();
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expiryString);
		
		final Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())-
				GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

		futuresFixDataManager.addContract(contract);
		// A later future with the same Symbol replaces the earlier entry for spread matching.
		futureContracts.put(securityID, contract);
	}

	protected void parseSpread(SecurityList.NoRelatedSym message, BaseAsset baseAsset) throws FieldNotFound {
		Exchange exchange = baseAsset.getExchange();

		int groupsNum = message.getNoLegs().getValue();
		// Only two-leg spreads are built. Any other leg count drops the whole spread, with a debug
		// log.
		if (groupsNum != 2) {
			log.debug("Expecting 2 legs for calender spread, received " + groupsNum + ". message is: " + message.toString());
			return;
		}
		SecurityList.NoRelatedSym.NoLegs group = new SecurityList.NoRelatedSym.NoLegs();
		// The leg group object is shared, so each createLegContract call refills it before it is
		// read.
		LegContract mainContract = createLegContract(message, group, 1);
		if (mainContract == null) { return; }
		LegContract secondaryContract = createLegContract(message, group, 2);
		if (secondaryContract == null) { return; }

		// The check compares only month names, so two legs in the same month of different years
		// are also rejected.
		if (mainContract.contract.month.equals(secondaryContract.contract.month)) {
			log.debug("Both spread legs are for the same month. message is: " + message.toString());
			return;
		} else if (mainContract.action == secondaryContract.action) {
			log.debug("Both spread legs must be with opposite actions (Buy/Sell). message is: " + message.toString());
			return;
		}

		String spreadSymbol = message.getSymbol().getValue();
		MultiLegContract multiLegContract = new MultiLegContract(baseAsset, spreadSymbol, exchange, new LegContract[] { mainContract, secondaryContract });
		multiLegFixDataManager.addContract(multiLegContract);
	}

	private LegContract createLegContract(SecurityList.NoRelatedSym message, SecurityList.NoRelatedSym.NoLegs group, int groupIndex) throws FieldNotFound {
		message.getGroup(groupIndex, group);
		// Each leg must have a ratio of exactly 1, so the LegRatioQty passed to LegContract is
		// always 1.
		if (group.getLegRatioQty().getValue() != 1) {
			log.debug("Expecting leg quantity of 1, received " + group.getLegRatioQty().getValue() + ". message is: " + message.toString());
			return null;
		}

		String securityID = group.getLegSymbol().getValue();
		Contract contract = futureContracts.get(securityID);
		if (contract == null) {
			log.debug("Could not find contract for symbol " + securityID);
			return null;
		}

		// Any side other than Side.BUY is treated as a sell.
		BuySell action = group.getLegSide().getValue() == Side.BUY ? BuySell.buy : BuySell.sell;
		Month month = Month.fromString(contract.month);
		// The month and year come from the matched future contract, not from the leg group itself.
		int year = Integer.parseInt(contract.year);
		return new LegContract(contract, action, new MonthYear(month, year), (float) group.getLegRatioQty().getValue());
	}
	public static final String SEPARATOR = "@1@";// separator that is not a valid fix field, used when saving fix messages to files and reading them back

	public void setLastApplIDAndSeq(String lastApplID, int lastApplSeqNum) {
	    // The updated values are written to file by the next periodic saveLastApplID tick.
	    this.lastApplID = lastApplID;
	    this.lastApplSeqNum = lastApplSeqNum;
	}
	
	/**
	 * Writes "marketTime$$applID$$seqNum", overwriting the file. decideOnLastApplID reads the
	 * three tokens back in this order.
	 */
	protected void saveLastApplID(){
		if (lastApplID != null) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(MarketTimeManager.instance.getMarketTime());
				sb.append(DELIM);
				sb.append(lastApplID);
				sb.append(DELIM);
				sb.append(lastApplSeqNum);
				
				FileUtils.writeStringToFile(new File(ApplIDSequenceFileName), sb.toString());
			} catch (Exception e) {
				log.error("Could not save last appl ID to file " + ApplIDSequenceFileName, e);
			}
		}
	}

	protected void decideOnLastApplID(){
		try {
			File file = new File(ApplIDSequenceFileName);
			if (file.exists()) {
				// An empty file yields no tokens, so nothing is loaded and lastApplID stays null.
				String snapshot = FileUtils.readFileToString(file);
				StringTokenizer stGen = new StringTokenizer(snapshot, DELIM);
				if (stGen.hasMoreTokens()) {
					long fileTime = Long.parseLong(stGen.nextToken());
					// A saved ID is reused only if it was written after midnight of the current
					// market day. A file from an earlier day leaves lastApplID null, which forces
					// a fresh live query.
					boolean fromToday = new DateMidnight(MarketTimeManager.instance.getMarketTime()).isBefore(fileTime);
					if(fromToday){
						lastApplID = stGen.nextToken();
						lastApplSeqNum = Long.parseLong(stGen.nextToken());
						log.error("Loaded from file feed lastApplID=" + lastApplID + ", lastApplSeqNum=" + lastApplSeqNum);
						// Hands the ID and sequence to the resource for its logon.
						fixResource.setLastApplIDAndSeqForLogon(lastApplID, lastApplSeqNum);
					}
				}
			}
		} catch (Exception e) {
			log.error("Could not load from file " + ApplIDSequenceFileName, e);
		}
	}
	
	private void saveFixDataMessagesForNextConnection() {
		// Only one day's dump is kept: every file in the folder is deleted before the new pair is
		// written.
		File fixDataDir = new File(fixDataFolderName);
		if (fixDataDir.exists()) {
			File[] files = fixDataDir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		} else {
			fixDataDir.mkdir();
		}
		
		// The file names use the same FixRecorder.dateAddition prefix that loadMessagesFromFile
		// builds, which is how the replay finds them.
		final FileWrapper securityListFW = new FileWrapper(fixDataFolderName + FixRecorder.dateAddition + "_SecList" + ".dump", true);
		final FileWrapper securityStatusFW = new FileWrapper(fixDataFolderName + FixRecorder.dateAddition + "_SecStatus" + ".dump", true);
		try {
			saveMessagesFile(securityLists, securityListFW);
			saveMessagesFile(securityStatuses, securityStatusFW);
		} finally {
			try {
				// All four handles are closed in a single try, so an IOException on an earlier
				// close skips the later ones.
				securityListFW.fos.close();
				securityListFW.fc.close();
				securityStatusFW.fos.close();
				securityStatusFW.fc.close();
			} catch (IOException e) {
				log.error("Error closing fix data file", e);
			}
		}
		
		// Clearing the buffers stops the same messages from being written twice. Statuses that
		// arrive later in live mode are buffered again but not saved.
		securityLists.clear();
		securityStatuses.clear();
	}
	
	private void loadMessagesFromFile() {
		try {
			// Both dictionaries are needed to rebuild typed messages from the saved field maps.
			// Any failure here is logged and leaves the buffers as they were.
			final DataDictionary dataDictionary = FixFeedHandler.loadDataDictionary(fixResource.quickFixPathSettings);
			final DataDictionary transportDictionary = FixFeedHandler.loadTransportDataDictionary(fixResource.quickFixPathSettings);
			
			File secListFile = new File(fixDataFolderName + FixRecorder.dateAddition + "_SecList.dump");
			if (secListFile.exists()) {
				parseFixDataFromFile(secListFile, transportDictionary, dataDictionary);
			}
			
			File secStatusFile = new File(fixDataFolderName + FixRecorder.dateAddition + "_SecStatus.dump");
			if (secStatusFile.exists()) {
				parseSecurityStatusFromFile(secStatusFile, transportDictionary, dataDictionary);
			}
		} catch (Exception e) {
			log.error("Could not load fix data messages from file", e);
		}
	}
	
    /**
     * Each message becomes one line of fields joined by SEPARATOR and ending in '\n'. An error
     * stops at the current message, leaving earlier lines written.
     */
    protected void saveMessagesFile(List<? extends Message> messagesToSave, FileWrapper queriesFW) {
        try {
            for (Message message : messagesToSave) {
                Map<String, String> messageMap = FixMessageSerializationHelper.createMessageMap(message);

                String result = SerializationHelper.createMessageFromMap(messageMap, SEPARATOR);
                result += '\n';

                queriesFW.fos.write(result.getBytes());
            }
            queriesFW.fos.flush();
        } catch (Exception e) {
            log.error("Could not save fix data to file", e);
        }
    }
	
	protected void parseFixDataFromFile(File fixDataFile, DataDictionary transportDictionary, DataDictionary dataDictionary) throws Exception {
		BufferedReader bufferedReader = new BufferedReader(new FileReader(fixDataFile));
		try {
			log.info("Start processing fix data file...");
			String line;
	        while ((line = bufferedReader.readLine()) != null) {
			    // Each line is one saved SecurityList, rebuilt from its field map and appended to
			    // the buffer in file order.
			    Map<String, String> map = SerializationHelper.createMapFromMessage(line, SEPARATOR);
			    SecurityList message = new SecurityList();
		    	FixMessageSerializationHelper.fillMessageFromMap(message, map, transportDictionary, dataDictionary);
		    	
		    	securityLists.add(message);
			}
	        
			// The count is the size of the whole buffer, which includes anything already in it
			// before this call.
			log.info("Done processing fix data file - " + securityLists.size() + " SecurityList messages");
		} finally {
			bufferedReader.close();
		}
	}

	protected void parseSecurityStatusFromFile(File fixDataFile, DataDictionary transportDictionary, DataDictionary dataDictionary) throws Exception {
		BufferedReader bufferedReader = new BufferedReader(new FileReader(fixDataFile));
		try {
			log.info("Start processing security status file...");
			String line;
	        while ((line = bufferedReader.readLine()) != null) {
			    // Each line is one saved SecurityStatus, rebuilt the same way as the security
			    // lists.
			    Map<String, String> map = SerializationHelper.createMapFromMessage(line, SEPARATOR);
			    SecurityStatus message = new SecurityStatus();
		    	FixMessageSerializationHelper.fillMessageFromMap(message, map, transportDictionary, dataDictionary);
		    	
		    	securityStatuses.add(message);
			}
	        
			log.info("Done processing security status file - " + securityStatuses.size() + " SecurityStatus messages");
		} finally {
			bufferedReader.close();
		}
	}
}
