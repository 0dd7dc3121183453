/*
 * Builds the set of tradable contracts from a FIX security-list feed and tracks each one's trading
 * phase, telling a listener once no tradable is left waiting for a phase. Security list entries
 * are sorted into option, future and spread entries, turned into Contract objects and handed to
 * three fix-data managers, while security status messages fill marketPhaseMap and drain
 * tradablesWaitingMarketPhase. initWithFixResource must run first: it sets fixResource and loads
 * the last ApplID and sequence number from a file, and a non-null lastApplID marks a later
 * connection of the same day. On the first connection the received messages are dumped to files
 * under ./FixData/ and replayed from there on later connections, while a scheduled task rewrites
 * the ApplID file every minute.
 */
package com.dorrovan.mmm.api.meff.fixdata;

import biz.onixs.fix.parser.Group;
import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fixonix.feedhandler.fixdata.AbstractOnixFixDataProcessor;
import com.dorrovan.mmm.api.fixonix.feedhandler.onixresource.AbstractOnixResource;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;
import com.dorrovan.mmm.api.meff.MEFFBaseAssetExtension;
import com.dorrovan.mmm.api.meff.marketdata.MEFFMarketPhase;
import com.dorrovan.mmm.api.meff.marketdata.MEFFOnixMarketDataProcessor;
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

public class MEFFOnixFixDataProcessor extends AbstractOnixFixDataProcessor{
	private final static Logger log = Logger.getLogger(MEFFOnixFixDataProcessor.class);
	/**
	 * Folder for the dump files; saveFixDataMessagesForNextConnection deletes every file in it
	 * before writing new ones, so nothing else should be kept there.
	 */
	private static final String fixDataFolderName = "./FixData/";
	
	protected AbstractOnixResource fixResource;
	
	private FixDataProcessListener listener;

	private OptionFixDataManager			optionsFixDataManager;
	private FuturesFixDataManager			futuresFixDataManager;
	private MultiLegFixDataManager			multiLegFixDataManager;

	/**
	 * Futures parsed so far, keyed by their tag 55 symbol; createLegContract resolves spread legs
	 * here, so a spread is kept only if its futures were parsed before it.
	 */
	private Map<String, Contract> futureContracts = new HashMap<String, Contract>();
	
	final DerivativesProperties			derivativesProperties	= DerivativesProperties.getInstance();
	
	// delimiter used in the ApplID file
	private static final String DELIM = "$$";
	/**
	 * Read by decideOnLastApplID and rewritten by saveLastApplID; holds market time, ApplID and
	 * sequence number joined by DELIM.
	 */
	private static final String ApplIDSequenceFileName = "MEFFFeedApplID.txt";
	

	// we save the ApplID and ApplSequence of the last request
	protected String	lastApplID		= null;
	/**
	 * Starts at 1 and is replaced only together with lastApplID, by setLastApplIDAndSeq or
	 * decideOnLastApplID.
	 */
	protected long		lastApplSeqNum	= 1;

	
	/**
	 * Must be called before requestFixData, since the no-argument requestFixData and the message
	 * handlers use the fixResource field set here; loading the ApplID file here decides whether
	 * this connection counts as the first of the day.
	 */
	@Override
	public void initWithFixResource(AbstractOnixResource fixResource){
		this.fixResource = fixResource;
		decideOnLastApplID();
	}

	@Override
	public void requestFixData(AbstractOnixResource fixResource, FixDataProcessListener listener,
			Predicate<TradableGroup> tradableGroupPredicate) throws Exception{
		// The listener is kept for notifyFixDataCollected; the steps then run in order: sort base
		// assets, build fresh managers from the given resource, send the request and replay saved
		// messages, and start the periodic save.
		this.listener = listener;
		Set<BaseAsset> optionsBaseAssets = new HashSet<BaseAsset>();
		Set<BaseAsset> futureBaseAssets = new HashSet<BaseAsset>();
		Set<BaseAsset> spreadBaseAssets =  new HashSet<BaseAsset>();
		fillBaseAssetLists(fixResource, tradableGroupPredicate, optionsBaseAssets, futureBaseAssets, spreadBaseAssets);
		
		// init FixDataManagers
		initFixDataManagers(fixResource);

		requestFixData();
		// The first save runs one minute after the request; saveLastApplID writes nothing while
		// lastApplID is null.
		ScheduledExecutorService saveExecutor = Executors.newSingleThreadScheduledExecutor();
		saveExecutor.scheduleAtFixedRate(new Runnable(){
			@Override
			public void run(){
				saveLastApplID();
			}
		}, 1, 1, TimeUnit.MINUTES); // save ApplID we got every minute
	}

	/**
	 * Adds each option group's base asset to optionsBaseAssets and each future group's to
	 * futureBaseAssets, and also to spreadBaseAssets when its MEFF extension reports multi-legs;
	 * other group types are skipped. The sets deduplicate, so several groups on one base asset add
	 * it once.
	 */
	protected void fillBaseAssetLists(AbstractOnixResource fixResource,
			Predicate<TradableGroup> tradableGroupPredicate, Set<BaseAsset> optionsBaseAssets,
			Set<BaseAsset> futureBaseAssets, Set<BaseAsset> spreadBaseAssets) throws IOException {
		List<TradableGroup> tradableGroups = Predicates.from(fixResource.getMarketsManager().getTradableGroups()).where(tradableGroupPredicate).asList();
		for (TradableGroup tradableGroup : tradableGroups) {
			if (tradableGroup.getTradableType().isOption()) {
				optionsBaseAssets.add(((OptionsGroup)tradableGroup).getBaseAsset());
			}
			else if (tradableGroup.getTradableType().isFuture()) {
				BaseAsset baseAsset = ((FutureGroup)tradableGroup).getBaseAsset();
				futureBaseAssets.add(baseAsset);
				if (MEFFBaseAssetExtension.MEFFExtensions.get(baseAsset).hasMultiLegs()){
					spreadBaseAssets.add(baseAsset);
				}
			}
		}
		
	}

	/**
	 * Replaces all three managers with new ones built on the given resource's markets manager and
	 * the default multiplier calculator; the parse methods and processCollectedFixData use these
	 * fields.
	 */
	protected void initFixDataManagers(AbstractOnixResource fixResource) {
		optionsFixDataManager = new OptionFixDataManager(fixResource.getMarketsManager(),
				BaseAssetMultiplierCalculator.defaltCalculator);
		futuresFixDataManager = new FuturesFixDataManager(fixResource.getMarketsManager(),
				BaseAssetMultiplierCalculator.defaltCalculator);
		multiLegFixDataManager = new MultiLegFixDataManager(fixResource.getMarketsManager(),
				BaseAssetMultiplierCalculator.defaltCalculator);

	}

	/**
	 * The definition request is sent only when the active protocol returns a message.
	 */
	protected void requestFixData() {
		// Now do SecurityDefinition request:
		Message message = fixResource.getActiveProtocol().securityDefinitionRequest(null, null,
				null);
		if (message != null) {
			fixResource.sendMessage(message);
		}
		if (lastApplID != null) {// not first connection of the day
			loadMessagesFromFile();
			// Replay runs only when both dump files yielded messages; lastApplID is non-null here,
			// so the handlers do not add the replayed messages back to the lists. Lists are
			// replayed before statuses, so processCollectedFixData has usually already run and
			// statuses update tradables directly.
			if(!securityLists.isEmpty() && !securityStatuses.isEmpty()){
				for (Message securityList : securityLists) {
					handleSecurityListMessage(securityList);
				}
				for (Message securityStatus : securityStatuses) {
					parseSecurityStatus(securityStatus);
				}
			}
		}
	}

	/**
	 * Tag 560 of "0" means success; any other value is turned into a readable error for the user
	 * and the entries are not parsed. Only the segment whose tag 893 is "Y" triggers
	 * processCollectedFixData and the readiness check.
	 */
	@Override
	public void handleSecurityListMessage(Message message){

		String result = message.get(560);
		if (result.equals("0")){
			try{
				handleSecurityListGroups (message);
				if (lastApplID == null) {// not on a next connection of the day
					// Stored only on the first connection, to be dumped by
					// saveFixDataMessagesForNextConnection.
					securityLists.add(new Message(message));
				}
				
				String isLastSegment = message.get(893);
				if (isLastSegment.equals("Y")){
					processCollectedFixData();
					// If some tradables still lack a phase, notification waits until
					// parseSecurityStatus empties the waiting set.
					if (isFixDataCollected()){
						if (lastApplID == null) {// not on a next connection of the day
							saveFixDataMessagesForNextConnection();
						}
						notifyFixDataCollected();
					}
				}
			} catch (Exception e){
				// A failure while handling this message is reported to the user instead of being
				// thrown, so later messages are still handled.
				PlatformUIUtils.reportErrorMsg("MEFF: Could not handle SecurityList message, report to a programmer: "+message,e);
			}
			return;
		}
		else{
			// Result codes 1 to 5 map to fixed texts and other codes keep "Unknown"; tag 58 text
			// from each instance of group 146 is appended straight after it, with no separator.
			String error = "Unknown";
			if (result.equals("1")){
				error = "Invalid or unsupported";
			} else if (result.equals("2")){
				error = "Invalid or No instruments found";
			} else if (result.equals("3")){
				error = "Not authorized";
			} else if (result.equals("4")){
				error = "Temporarily unavailable";
			} else if (result.equals("5")){
				error = "CFI code not supported";
			}
			Group group = message.getGroup(146);
			if (group != null){
				int numRelatedSym = group.getNumberOfInstances();
				for (int i = 0; i < numRelatedSym; i++){
					if (group.contains(58, i)){
						error += group.get(58,i);
					}
				}
			}
			PlatformUIUtils.reportErrorMsg("Could not query MEFF security list, error: "+error);
		}
	}
	
	/**
	 * Instances whose type or base asset cannot be resolved are skipped with only debug logs.
	 * Entries are handled in group order, so a spread listed after its futures can find them in
	 * futureContracts.
	 */
	protected void handleSecurityListGroups(Message message) {
		Group group = message.getGroup(146); // get RelatedSym group
		if (group != null){
			int numRelatedSym = group.getNumberOfInstances();
			for (int i = 0; i < numRelatedSym; i++) {
				TradableType type = getTradableType(group, i);
				if (type != null) {
					BaseAsset baseAsset = getBaseAsset(group,i,type);
					if (baseAsset != null){
						switch (type) {

						case option:
							parseOption(group, i, baseAsset);
							break;
						case future:
							parseFuture(group, i, baseAsset);
							if (lastApplID == null){
								// Called for each future entry, on the first connection only, with
								// the whole message.
								MEFFOnixMarketDataProcessor.applyMEFFTime(message);
							}
							break;
						case multiLeg:
							parseSpread(group, i, baseAsset);
							break;

						default:
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * True once every tradable registered by processCollectedFixData has a phase; also true before
	 * that method has run, while the set is still empty.
	 */
	protected boolean isFixDataCollected() {
		return tradablesWaitingMarketPhase.isEmpty();
	}
	
	/**
	 * Clearing marketPhaseMap drops the phases gathered so far; the listener call is handed to
	 * GlobalTimer with zero delay rather than made directly.
	 */
	private void notifyFixDataCollected() {
		allCollected = true;// meff collects data more than once during the
		// day. this prevents the listener notification from
		// being called more than once.
		int size = marketPhaseMap.size();
		marketPhaseMap.clear();
		log.error("marketPhaseMap was cleared, size="+size);
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask(){
			@Override
			public void onTimer(){
				listener.fixDataProcessed();
			}
		}, 0);
		
	}

	// if we hold an updated TradingPhase we can set it on the tradable 
	protected Map<String, MEFFMarketPhase> marketPhaseMap = new HashMap<String, MEFFMarketPhase>();
	/**
	 * Tradables still without a phase: filled by processCollectedFixData, drained by it and by
	 * parseSecurityStatus, and its emptiness triggers notification.
	 */
	private HashSet<Tradable> tradablesWaitingMarketPhase = new HashSet<Tradable>();
	/**
	 * Set at the end of processCollectedFixData; from then on statuses update tradables
	 * immediately instead of only being stored in marketPhaseMap.
	 */
	protected boolean fixDataCollected = false;
	private boolean allCollected = false; // meff collects data more than once during the day. this prevents the listener notification from being called more than once.
	
	/**
	 * Ignored after notification and when tag 55 is absent; tag 326 is parsed as an integer and
	 * mapped to a phase, and unmapped values are dropped. If a mapped phase has no trading phase,
	 * the tradable keeps its old phase but still leaves the waiting set.
	 */
	@Override
	public void parseSecurityStatus(Message message) {
		if (allCollected){
			return;
		}
		if (message.contains(55)){
			String symbol = message.get(55);
			MEFFMarketPhase tradingPhase = MEFFMarketPhase.getPhase(Integer.parseInt(message.get(326)));
			if (tradingPhase != null){
				marketPhaseMap.put(symbol, tradingPhase);
				if (lastApplID == null) {// not on a next connection of the day
					securityStatuses.add(new Message(message));
				}
				
				if (fixDataCollected){ // otherwise will be set in processCollectedFixData which will be called after fixDataCollected is set to true
					// Statuses for symbols the markets manager does not know stay in the map but
					// do not affect readiness.
					Tradable tradable = fixResource.getMarketsManager().getTradable(symbol);
					if (tradable != null){
						if (tradingPhase.getTradingPhase() != null){
							tradable.setTradingPhase(tradingPhase.getTradingPhase());
						}
						tradablesWaitingMarketPhase.remove(tradable);
						if (isFixDataCollected()){
							if (lastApplID == null) {// not on a next connection of the day
								saveFixDataMessagesForNextConnection();
							}
							notifyFixDataCollected();
						}
					}

				}
			}
		}
	}

	/**
	 * Tag 461 is checked first and tag 167 only when 461 is absent; a 461 value matching no rule
	 * returns null without trying 167. Order matters: "FF..." is a future, "O..." an option, and
	 * only then a second character 'M' means multi-leg, so "FM..." is a spread.
	 */
	private TradableType getTradableType(Group group, int index) {
		if (group.contains(461,index)){
			String cfiCode = group.get(461,index);
			if (cfiCode.startsWith("FF")){
				return TradableType.future;
			}
			else if (cfiCode.startsWith("O")){
				return TradableType.option;
			}
			else if (cfiCode.charAt(1) == 'M'){
				return TradableType.multiLeg;
			}
			else{
				log.debug("Unknown tradable type, cfiCode="+cfiCode);
			}
		} else if (group.contains(167,index)){
			// Fallback: F is a future, O an option, R a multi-leg; anything else is logged and
			// null returned.
			String securityType = group.get(167,index);
			if (securityType.equals("F")){
				return TradableType.future;
			}
			else if (securityType.equals("O")){
				return TradableType.option;
			}
			else if (securityType.equals("R")){
				return TradableType.multiLeg;
			}
			else{
				log.debug("Unknown tradable type, securityType="+securityType);
			}
		}
		log.debug("Unknown tradable type, message="+group);
		return null;
	}
	
	/**
	 * Looks up tag 48 in symbolToBaseAsset, which maps one security ID to a base asset per
	 * tradable type; returns null when the ID is unmapped or has no entry for this type, and the
	 * caller then skips the instance.
	 */
	private BaseAsset getBaseAsset(Group message, int index, TradableType type) {// assuming MEFF
		String securityId = message.get(48, index);
		Map<TradableType, BaseAsset> map = MEFFBaseAssetExtension.symbolToBaseAsset.get(securityId);
		if (map != null){
			return map.get(type);
		} else{
			log.debug("Could not find mapping for id "+securityId);
		}
		return null;
	}
	
	/**
	 * Managers finish their collected contracts first; then every tradable from the master list is
	 * marked waiting, and those with a phase already in marketPhaseMap get it and leave the set.
	 * For example, 10 tradables with 7 stored phases leave 3 waiting for parseSecurityStatus.
	 */
	protected void processCollectedFixData() {
		// notify managers that fix data collection is complete:
		optionsFixDataManager.processCollectedFixData(TradableExtExtractor.empty);
		futuresFixDataManager.processCollectedFixData(TradableExtExtractor.empty);
		multiLegFixDataManager.processCollectedFixData(TradableExtExtractor.empty);

		tradablesWaitingMarketPhase.addAll(fixResource.getMarketsManager().getAllTradablesFromMasterOfTradables());
		for (String tradableId : marketPhaseMap.keySet()) {
			Tradable tradable = fixResource.getMarketsManager().getTradable(tradableId);
			if (tradable != null){
				MEFFMarketPhase meffMarketPhase = marketPhaseMap.get(tradableId);
				if (meffMarketPhase.getTradingPhase() != null){
					tradable.setTradingPhase(meffMarketPhase.getTradingPhase());
				}
				tradablesWaitingMarketPhase.remove(tradable);
			}
		}
		// Set only after the stored map has been applied; a status handled before this point is
		// just stored in marketPhaseMap.
		fixDataCollected = true;
	}

	protected void parseOption(Group group, int index, BaseAsset baseAsset) {
		ContractType contractType = getOptionContractType(group, index);
		if (contractType == null) {
			log.error("Could not find option contract type, message=" + group);
			return;
		}
		String symbol = group.get(55, index);
		// When the base asset defines an option style symbol, only options whose first
		// space-separated symbol word ends with it are kept; with style "E", "ABCE 10" is kept and
		// "ABCA 10" dropped.
		if (MEFFBaseAssetExtension.MEFFExtensions.get(baseAsset).getOptionStyleSymbol() != null) {
			String style = MEFFBaseAssetExtension.MEFFExtensions.get(baseAsset)
					.getOptionStyleSymbol();
			if (!symbol.split(" ")[0].endsWith(style)) {
				return;
			}
		}
		Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, contractType);

		// Tag 200 is yyyyMM, or yyyyMM plus a letter and a digit for period series; only series
		// with letter 'w' are kept.
		String monthYear = group.get(200, index);
		if (monthYear.length() == 8) {
			if (monthYear.charAt(6) != 'w') {
				return;// keep only the 'w' series
			}
			// Period digits of 4 and above are lowered by one before lookup: a value ending "w5"
			// gives index 4, while "w2" stays 2.
			int monthIndex = Integer.parseInt(monthYear.substring(7));
			contract.periodType = OptionPeriodType.getByIndex(monthIndex >= 4 ? monthIndex - 1
					: monthIndex);
		}
		// Characters 4-5 give the month number and 0-3 the year, so this relies on tag 200 having
		// at least 6 characters.
		Month month = Month.fromId(Integer.parseInt(monthYear.substring(4, 6)));
		contract.month = month.name();

		contract.year = monthYear.substring(0, 4);

		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();

		contract.strike = Float.parseFloat(group.get(202, index));

		String expiryString = group.get(541, index);
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expiryString);

		// Days from midnight of the current market time to the expiry, minus a per-base-asset
		// adjustment, rounded; an expiry 10 days away with 1 day subtracted gives 9.
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

		// if the range is defined for the combination
		// month-year-baseAsset, and the strike isn't in the range, ignore
		Float fromStrike = derivativesProperties.getFromStrike(baseAsset, month,
				DerivativesProperties.getYear(contract.expiryDate));
		Float toStrike = derivativesProperties.getToStrike(baseAsset, month,
				DerivativesProperties.getYear(contract.expiryDate));
		// A missing bound leaves that side open, and both bounds are inclusive.
		if ((fromStrike == null || contract.strike >= fromStrike)
				&& (toStrike == null || contract.strike <= toStrike)) {
			optionsFixDataManager.addContract(contract);
		}
	}

	/**
	 * The second CFI character 'C' means call and anything else put; without a CFI code, tag 201
	 * "1" means call and any other value put. Returns null when neither tag is present, and
	 * parseOption then drops the entry.
	 */
	private ContractType getOptionContractType(Group group, int index) {
		if (group.contains(461, index)) {// CFICode
			String callOrPut = group.get(461, index).substring(1, 2);
			return callOrPut.equals("C") ? ContractType.Call : ContractType.Put;
		} else if (group.contains(201, index)) {// PutOrCall
			String putOrCall = group.get(201, index);
			return putOrCall.equals("1") ? ContractType.Call : ContractType.Put;
		}
		return null;
	}

	/**
	 * Same maturity and expiry handling as parseOption, without strike or style filters, and the
	 * period digit is used without shifting.
	 */
	protected void parseFuture(Group group, int index, BaseAsset baseAsset) {
		String securityID = group.get(55, index);
		Contract contract = new Contract(securityID, baseAsset.getExchange(), baseAsset,
				ContractType.Future);
		
		String monthYear = group.get(200, index);
		if (monthYear.length()==8){
			if (monthYear.charAt(6) != 'w'){
				return;// keep only the 'w' series
			}
			contract.periodType = OptionPeriodType.getByIndex(Integer.parseInt(monthYear.substring(7)));
		}
		Month month = Month.fromId(Integer.parseInt(monthYear.substring(4, 6)));
		contract.month = month.name();
		
		contract.year = monthYear.substring(0, 4);

		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		
		String expiryString = group.get(541, index);
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expiryString);
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

		futuresFixDataManager.addContract(contract);
		// Registered by symbol so later spread legs can resolve it; a repeated symbol replaces the
		// earlier contract.
		futureContracts.put(securityID, contract);
	}


	/**
	 * A spread is kept only with two legs, each of ratio 1 and found in futureContracts, in
	 * different months and on opposite sides; each failed check logs at debug and returns without
	 * adding it.
	 */
	protected void parseSpread(Group group, int index, BaseAsset baseAsset) {
		Exchange exchange = baseAsset.getExchange();
		Group legs = group.getGroup(555,index);	
		if (legs != null && legs.getNumberOfInstances()!= 2 ) {
			log.debug("Expecting 2 legs for calender spread, received "
					+ legs.getNumberOfInstances() + ". message is: " + group.toString());
			return;
		}
		// Leg order is kept: instance 0 becomes the main leg and instance 1 the secondary.
		MultiLegFixDataManager.LegContract mainContract = createLegContract(legs, 0);
		if (mainContract == null)
			return;

		MultiLegFixDataManager.LegContract secondaryContract = createLegContract(legs, 1);
		if (secondaryContract == null)
			return;

		// make sure both months are different:
		if (mainContract.contract.month.equals(secondaryContract.contract.month)) {
			log.debug("Both spread legs are for the same month. group is: " + group.toString());
			return;
		}

		if (mainContract.action == secondaryContract.action) {
			log.debug("Both spread legs must be with opposite actions (Buy/Sell). group is: "
					+ group.toString());
			return;
		}

		String spreadSymbol = group.get(55, index);
		MultiLegFixDataManager.MultiLegContract multiLegContract = new MultiLegFixDataManager.MultiLegContract(baseAsset, spreadSymbol, exchange,new MultiLegFixDataManager.LegContract[] { mainContract,secondaryContract });
		multiLegFixDataManager.addContract(multiLegContract);
	}

	/**
	 * Tag 623 must be 1; the leg is resolved by tag 600 against futures parsed earlier, tag 624
	 * "1" is a buy and any other value a sell, and month and year are rebuilt from the future
	 * contract's stored strings.
	 */
	private MultiLegFixDataManager.LegContract createLegContract(Group group, int groupIndex) {
		int legRatioQty = Integer.parseInt(group.get(623, groupIndex));
		if (legRatioQty != 1) {
			log.debug("Expecting leg quantity of 1, received " + legRatioQty
					+ ". group is: " + group.toString());
			return null;
		}
		String securityID = group.get(600, groupIndex);
		Contract contract = futureContracts.get(securityID);
		if (contract == null) {
			log.debug("Could not find contract for symbol " + securityID);
			return null;
		}
		BuySell action = group.get(624, groupIndex).equals("1") ? BuySell.buy : BuySell.sell;
		Month month = Month.fromString(contract.month);
		int year = Integer.parseInt(contract.year);
		return new MultiLegFixDataManager.LegContract(contract, action, new MonthYear(month, year), legRatioQty);
	}

	/**
	 * Once set, saveLastApplID starts writing and the handlers treat the connection as a later one
	 * of the day, so they stop storing messages for the dump.
	 */
	public void setLastApplIDAndSeq(String lastApplID, int lastApplSeqNum) {
		this.lastApplID = lastApplID;
		this.lastApplSeqNum = lastApplSeqNum;
	}
	
	/**
	 * Overwrites the file with time, ID and sequence joined by DELIM, e.g. T, A1 and 42 give
	 * "T$$A1$$42"; errors are caught and logged, so the scheduled task is not stopped by an
	 * exception.
	 */
	protected void saveLastApplID() {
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

	/**
	 * StringTokenizer treats each '$' of DELIM as a delimiter, so the doubled sign still yields
	 * three tokens. The file counts only if written after midnight of the current market day; an
	 * older file leaves lastApplID null, making this the day's first connection. When it counts,
	 * the values are also passed to fixResource for logon; any read or parse error is only logged.
	 */
	protected void decideOnLastApplID() {
		try {
			File file = new File(ApplIDSequenceFileName);
			if (file.exists()) {
				String snapshot = FileUtils.readFileToString(file);
				StringTokenizer stGen = new StringTokenizer(snapshot, DELIM);
				if (stGen.hasMoreTokens()) {
					long fileTime = Long.parseLong(stGen.nextToken());
					boolean fromToday = new DateMidnight(MarketTimeManager.instance.getMarketTime())
							.isBefore(fileTime);
					if (fromToday) {
						lastApplID = stGen.nextToken();
						lastApplSeqNum = Long.parseLong(stGen.nextToken());
						log.error("Loaded from file feed lastApplID=" + lastApplID
								+ ", lastApplSeqNum=" + lastApplSeqNum);
						fixResource.setLastApplIDAndSeqForLogon(lastApplID, lastApplSeqNum);
					}
				}
			}
		} catch (Exception e) {
			log.error("Could not load from file " + ApplIDSequenceFileName, e);
		}
	}
	
	protected final List<Message> securityLists = new LinkedList<Message>(); // collected on the first connection of the day and replayed on later connections
	/**
	 * Status counterpart of securityLists, with the same fill, dump and replay rules.
	 */
	protected final List<Message> securityStatuses = new LinkedList<Message>();
	
	/**
	 * called only on the first connection of the day (lastApplID is null)
	 */
	private void saveFixDataMessagesForNextConnection() {
		// Existing files in the folder are deleted first, so only the newest dumps remain.
		File fixDataDir = new File(fixDataFolderName);
		if (fixDataDir.exists()){
			File[] files = fixDataDir.listFiles();
			if (files != null){
				for (File file : files) {
					file.delete();
				}
			}
		}else{
			fixDataDir.mkdir();
		}
		// These names must match the ones loadMessagesFromFile builds from
		// FixRecorder.dateAddition.
		FileWrapper securityListFW = new FileWrapper(fixDataFolderName + FixRecorder.dateAddition+"_SecList.dump", true);
		FileWrapper securityStatusFW = new FileWrapper(fixDataFolderName + FixRecorder.dateAddition+"_SecStatus.dump", true);
		try{
			// save security list messages:
			saveMessagesFile(securityLists, securityListFW);
			// save security status messages:
			saveMessagesFile(securityStatuses, securityStatusFW);
		} finally{
			try{
				securityListFW.fos.close();
				securityListFW.fc.close();
				securityStatusFW.fos.close();
				securityStatusFW.fc.close();
			}catch (IOException e){
				log.error("Error closing fix data file",e);
			}
		}
		securityLists.clear();
		securityStatuses.clear();
	}

	/**
	 * A missing file is skipped; an error is logged and leaves in the lists whatever was read
	 * before it.
	 */
	private void loadMessagesFromFile() {
		try{
			//load securities:
			File secListFile = new File(fixDataFolderName + FixRecorder.dateAddition+"_SecList.dump");
			if (secListFile.exists()){
				parseFixDataFromFile(secListFile);
			}

			//load security status:
			File secStatusFile = new File(fixDataFolderName + FixRecorder.dateAddition+"_SecStatus.dump");
			if (secStatusFile.exists()){
				parseSecurityStatusFromFile(secStatusFile);
			}
		} catch (Exception e){
			log.error("Could not load fix data messages from file",e);
		}
	}
	
	/**
	 * Writes one message per line using toString, so each message must fit on one line for the
	 * file parsers to read it back; a write error is logged and the rest of the list is not
	 * written.
	 */
	protected void saveMessagesFile(List<? extends Message> messagesToSave, FileWrapper queriesFW) {
		try {
			for (Message message : messagesToSave) {
				String result = message.toString() + "\n";
				queriesFW.fos.write(result.getBytes());
			}
			queriesFW.fos.flush();
		} catch (Exception e) {
			log.error("Could not save fix data to file", e);
		}

	}
	
	/**
	 * Each line is rebuilt as a Message with the active protocol's version and appended to
	 * securityLists in file order; the reader is closed in finally even if a line fails to parse.
	 */
	protected void parseFixDataFromFile(File fixDataFile) throws Exception {
		BufferedReader bufferedReader = new BufferedReader(new FileReader(fixDataFile));
		try{
			log.info("Start processing fix data file...");
			String line;
			while((line=bufferedReader.readLine()) != null){
				Message message = new Message(fixResource.getActiveProtocol().getVersion(), line);
				securityLists.add(message);
			}
			log.info("Done processing fix data file - " + securityLists.size()+" SecurityList messages");
		}finally{
			bufferedReader.close();
		}
	}
	
	/**
	 * Same as parseFixDataFromFile but fills securityStatuses.
	 */
	protected void parseSecurityStatusFromFile(File fixDataFile) throws Exception {
		BufferedReader bufferedReader = new BufferedReader(new FileReader(fixDataFile));
		try{
			log.info("Start processing security status file...");
			String line;
			while((line=bufferedReader.readLine()) != null){
				Message message = new Message(fixResource.getActiveProtocol().getVersion(), line);
				securityStatuses.add(message);
			}
			log.info("Done processing security status file - " + securityStatuses.size()+" SecurityStatus messages");
		}finally{
			bufferedReader.close();
		}
	}

}
