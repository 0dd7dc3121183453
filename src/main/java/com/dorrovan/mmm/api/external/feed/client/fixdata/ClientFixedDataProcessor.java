/*
 * Requests security definitions over FIX for the base assets of selected tradable groups and turns
 * the replies into option, future and multi-leg contracts. requestFixData splits the groups into
 * three base-asset sets, fixes the number of expected replies, creates fresh fix-data managers and
 * sends one SecurityDefinitionRequest per base asset and type. handleSecurityDefinitionMessage
 * parses replies on first connect and sets the market time once, from the first parsed reply. It
 * then dispatches by security type to the parse methods, which filter by days to expiry and strike
 * before adding contracts to the managers. When the count of finished requests reaches the
 * expected number, a timer task runs the managers' processing and notifies the listener.
 */
package com.dorrovan.mmm.api.external.feed.client.fixdata;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.TradableExt;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.external.feed.client.ClientFeedHandler;
import com.dorrovan.mmm.api.external.feed.client.utils.ClientTradableExtExtractor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.AbstractFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtension;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;
import com.dorrovan.mmm.utils.userref.JPUserRefGenerator;
import com.dorrovan.mmm.utils.userref.StandardUserRefGenerator;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;

import quickfix.FieldNotFound;
import quickfix.IntField;
import quickfix.field.Product;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityRequestType;
import quickfix.field.SecurityType;
import quickfix.field.SendingTime;
import quickfix.fix50.Message;
import quickfix.fix50.SecurityDefinition;
import quickfix.fix50.SecurityDefinitionRequest;

/**
 * Client-specific Fixed data processor.
 */
public class ClientFixedDataProcessor extends AbstractFixDataProcessor {

	private static final Logger log = Logger.getLogger(ClientFixedDataProcessor.class);

	/**
	 * Set on each requestFixData call; the reply handlers and the completion task dereference it,
	 * so a reply handled before any request throws NullPointerException.
	 */
	protected AbstractFixResource fixResource;
	/**
	 * Notified at most once per request round, from the timer task that countCompletedRequest
	 * schedules.
	 */
	protected FixDataProcessListener listener;

	/**
	 * Requests answered in full during the current round; reset to zero by requestFixData and
	 * incremented atomically by countCompletedRequest.
	 */
	protected AtomicInteger securityRequestsReceivedCounter = new AtomicInteger();

	/**
	 * Sum of the three base-asset set sizes, one completion being expected per request sent.
	 */
	protected int securityRequestsExpectedNumber = 0;

	/**
	 * Replaced by initFixDataManagers on every round, so contracts collected in an earlier round
	 * are not carried over.
	 */
	private OptionFixDataManager optionsFixDataManager;
	private FuturesFixDataManager futuresFixDataManager;
	private MultiLegFixDataManager multiLegFixDataManager;

	//
	// generates User Reference Number, to be used as part of the Security
	// Request ID
	//
	private static final StandardUserRefGenerator userRefGenerator = new JPUserRefGenerator();
	/**
	 * Static, so request IDs keep increasing across all instances of this class; the first ID is
	 * generated from 1.
	 */
	private static final AtomicLong userReferenceCounter = new AtomicLong(0);

	/**
	 * Becomes true once the first parsed reply has fixed the market time and is never cleared, so
	 * later rounds on the same instance keep that time.
	 */
	private boolean marketTimeSet = false;

	/**
	 * Order matters: the expected count and the managers are in place before any request is sent,
	 * because replies count against that number and the parse methods add contracts to those
	 * managers. Example: options on A and futures on A and B, with only B eligible for spreads,
	 * give 1 + 2 + 1 = 4 requests and 4 expected completions.
	 */
	@Override
	public void requestFixData(AbstractFixResource fixResource, FixDataProcessListener listener, Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
		this.fixResource = fixResource;
		this.listener = listener;

		securityRequestsReceivedCounter.set(0);

		Set<BaseAsset> optionsBaseAssets = new HashSet<BaseAsset>();
		Set<BaseAsset> futureBaseAssets = new HashSet<BaseAsset>();
		Set<BaseAsset> multiLegBaseAssets = new HashSet<BaseAsset>();
	
		fillBaseAssetLists(fixResource, tradableGroupPredicate, optionsBaseAssets, futureBaseAssets, multiLegBaseAssets);
	
		securityRequestsExpectedNumber = optionsBaseAssets.size() + futureBaseAssets.size() + multiLegBaseAssets.size();
	
		initFixDataManagers(fixResource);
	
		for (BaseAsset optionsBaseAsset : optionsBaseAssets) {
			requestOptionData(optionsBaseAsset);
		}
	
		for (BaseAsset futureBaseAsset : futureBaseAssets) {
			requestFutureData(futureBaseAsset);
		}
	
		for (BaseAsset spreadBaseAsset : multiLegBaseAssets) {
			requestMultiLegData(spreadBaseAsset);
		}
	}

	/**
	 * Contracts are parsed only on first connect, but the completion check at the end runs for
	 * every reply, so replies on later connects still advance the request counter.
	 */
	@Override
	public void handleSecurityDefinitionMessage(SecurityDefinition message) throws FieldNotFound {
		//
		// contracts are parsed only on first connect; market time is set from
		// the first message arriving on fixed-data
		//
		if (fixResource.isFirstConnect()) {

			// Response type 6 means no data for the request; such a message is not parsed, but
			// still counts toward completion.
			if (message.getSecurityResponseType().getValue() == 6) {
				log.error("Can not find fixed data for request " + message.getSecurityReqID().getValue());
				countCompletedRequest();
				return;
			}

			String securityType = message.getSecurityType().getValue();
			int baseAssetId = message.getProduct().getValue();
			// The Product field carries the base asset's Pegasus id, the same value
			// createSecurityDefinitionRequest put into the request.
			BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetId);

			// Exchange.valueOf throws IllegalArgumentException unless the exchange text exactly
			// matches an enum constant name.
			Exchange exchange = Exchange.valueOf(message.getSecurityExchange().getValue());
			String securityId = message.getSecurityID().getValue();

			// Stored for every parsed reply, whatever its security type, in the feed handler's map
			// keyed by security id; a repeated id overwrites the earlier depth. The cast throws
			// ClassCastException if the feed handler is not a ClientFeedHandler.
			int marketDepth = message.getInt(264);
			((ClientFeedHandler) fixResource.getFeedHandler()).marketDepthByTradableId.put(securityId, marketDepth);

			// Must run before the parse calls below, which compute days to expiry from
			// MarketTimeManager's market time. A live feed source uses the reply's sending time as
			// is; otherwise it is cut to midnight UTC, so 14:30 UTC becomes 00:00 UTC of the same
			// day.
			if (!marketTimeSet) {
				Date serverTime = message.getHeader().getField(new SendingTime()).getValue();
				if (GlobalProperties.getInstance().getK300FeedSource(fixResource.getFeedHandler().getFeedHandlerType()).isLive()) {
					MarketTimeManager.instance.marketTimeChanged(serverTime.getTime());
				} else {
					MarketTimeManager.instance.marketTimeChanged(new DateMidnight(serverTime.getTime(), DateTimeZone.forID("UTC")).getMillis());
				}
				marketTimeSet = true;
			}

			// Security types other than OPT, FUT and MLEG are not parsed, but their replies still
			// count toward completion below.
			if (securityType.equals("OPT")) {
				this.parseOption(message, baseAsset, exchange, securityId);
			} else if (securityType.equals("FUT")) {
				this.parseFuture(message, baseAsset, exchange, securityId);
			} else if (securityType.equals("MLEG")) {
				this.parseMultiLeg(message, baseAsset, exchange, securityId);
			}
		}

		// A request is complete when the response id, read as a running count, equals the total
		// carried in the reply; with a total of 40, only the reply whose id is "40" counts. A
		// non-numeric response id throws NumberFormatException.
		int totalSecuritiesNum = message.getInt(393);
		int securitiesNumReceivedSoFar = Integer.parseInt(message.getSecurityResponseID().getValue());

		if (securitiesNumReceivedSoFar == totalSecuritiesNum) {
			countCompletedRequest();
		}
	}

	/**
	 * Fires only when the count equals the expected number exactly, so the task is scheduled at
	 * most once per round; further completions push the count past it and do nothing. The task
	 * runs after the resource's configured delay rather than immediately.
	 */
	private void countCompletedRequest() {
		final int securityDefinitionCount = securityRequestsReceivedCounter.incrementAndGet();

		if (securityDefinitionCount == securityRequestsExpectedNumber) {
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {

				@Override
				public void onTimer() {
					log.info("Client fix data processed");
					processCollectedFixData();
					listener.fixDataProcessed();
				}
			}, fixResource.getDelayInMillisForFixDataCollected());
		}
	}

	/**
	 * Code 12 is passed to the feed handler's error listeners as raised and code 14 as resolved;
	 * any other code is shown through PlatformUIUtils together with its text.
	 */
	@Override
	public void parseUserNotificationMessage(Message message) throws FieldNotFound {

		int code = message.getInt(926);
		String error = message.getString(58);

		if (code == 12) {
			// pegasus temporary error
			((ClientFeedHandler) fixResource.getFeedHandler()).listeners.feedErrorsListeners.feedErrorOccurred("Client", code, error);
		} else if (code == 14) {
			// pegasus temporary error resolved
			((ClientFeedHandler) fixResource.getFeedHandler()).listeners.feedErrorsListeners.feedErrorResolved(code, error);
		} else {
			PlatformUIUtils.reportErrorMsg("Received error code " + code + ", text=" + error);
		}
	}

	/**
	 * Called from the completion task; the three managers each process with the same client
	 * extractor, options first, then futures, then multi-leg.
	 */
	protected void processCollectedFixData() {
		// TODO: consider using the executors framework for this (consider using
		// this mechanism in other places too).
		optionsFixDataManager.processCollectedFixData(ClientTradableExtExtractor.extractor);
		futuresFixDataManager.processCollectedFixData(ClientTradableExtExtractor.extractor);
		multiLegFixDataManager.processCollectedFixData(ClientTradableExtExtractor.extractor);
	}

	/**
	 * Draws on the shared static counter, so the first call in the process passes 1 to the
	 * generator.
	 */
	protected String generateNextID() {
		return userRefGenerator.generate(userReferenceCounter.incrementAndGet());
	}

	protected void requestOptionData(BaseAsset baseAsset) throws FieldNotFound {
		SecurityDefinitionRequest message = createSecurityDefinitionRequest(baseAsset, "OPT");
		fixResource.sendMessage(message);
	}

	protected void requestFutureData(BaseAsset baseAsset) throws FieldNotFound {
		SecurityDefinitionRequest message = createSecurityDefinitionRequest(baseAsset, "FUT");
		fixResource.sendMessage(message);
	}

	protected void requestMultiLegData(BaseAsset baseAsset) throws FieldNotFound {
		SecurityDefinitionRequest message = createSecurityDefinitionRequest(baseAsset, "MLEG");
		fixResource.sendMessage(message);
	}

	/**
	 * The request carries a fresh ID, the base asset's Pegasus id as Product and the given
	 * security type; handleSecurityDefinitionMessage maps that Pegasus id back to the base asset.
	 */
	private SecurityDefinitionRequest createSecurityDefinitionRequest(BaseAsset baseAsset, String securityType) {
		SecurityDefinitionRequest message = new SecurityDefinitionRequest();

		message.setField(new SecurityReqID(generateNextID()));
		message.setField(new SecurityRequestType(3));
		message.setField(new Product(baseAsset.getPegasusId()));
		message.setField(new SecurityType(securityType));

		return message;
	}

	/**
	 * Builds a call or put contract, drops it if days to expiry fail the filter, and adds it to
	 * the options manager only if its strike lies in the configured range for its base asset,
	 * month and year.
	 */
	protected void parseOption(SecurityDefinition message, BaseAsset baseAsset, Exchange exchange, String securityId) throws FieldNotFound {
		// A value of 1 gives a call; any other value gives a put.
		ContractType contractType = message.getInt(201) == 1 ? ContractType.Call : ContractType.Put;
		Contract contract = new Contract(securityId, exchange, baseAsset, contractType);

		// set contract properties.
		String monthYear = message.getMaturityMonthYear().getValue();
		// MaturityMonthYear is read as yyyyMM: for "202403", substring(4) is "03", giving
		// Month.fromId(3), and the year is "2024". A value of four characters or fewer throws.
		Month month = Month.fromId(Integer.parseInt(monthYear.substring(4)));
		contract.month = month.name();
		contract.year = monthYear.substring(0, 4);
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		contract.strike = (float) message.getStrikePrice().getValue();
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", message.getMaturityDate().getValue());
		// Today is midnight of the current market time. Example: 10 days until expiry with 2 days
		// to subtract for the base asset gives 8.
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())
				- GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

		// Contracts failing the days-to-expiry filter are dropped before any further field is
		// read.
		if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
			return;
		}

		// When the reply does not carry this field, the period type is left unset.
		if (message.isSetField(7010)) {
			contract.periodType = OptionPeriodType.getByIndex(message.getField(new IntField(7010)).getValue());
		}

		contract.tradingStatus = TradingStatus.Traded;
		contract.tradingPhase = TradingPhase.Normal;

		contract.extension = createExtension(message);

		// Either bound may be null, meaning no limit on that side, and both are inclusive; with
		// bounds 100 and 200, strikes 100 through 200 are kept and 250 is dropped.
		Float fromStrike = DerivativesProperties.getInstance().getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
		Float toStrike = DerivativesProperties.getInstance().getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));

		if (fromStrike == null || contract.strike >= fromStrike) {
			if (toStrike == null || contract.strike <= toStrike) {
				optionsFixDataManager.addContract(contract);
			}
		}
	}

	/**
	 * Uses the same month, year and expiry handling as parseOption, without strike or period type;
	 * every future passing the expiry filter is added to the futures manager.
	 */
	protected void parseFuture(SecurityDefinition message, BaseAsset baseAsset, Exchange exchange, String securityId) throws FieldNotFound {
		Contract contract = new Contract(securityId, exchange, baseAsset, ContractType.Future);

		// set contract properties.
		String monthYear = message.getMaturityMonthYear().getValue();
		Month month = Month.fromId(Integer.parseInt(monthYear.substring(4)));
		contract.month = month.name();
		contract.year = monthYear.substring(0, 4);
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", message.getMaturityDate().getValue());
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())
				- GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

		if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
			return;
		}

		contract.tradingStatus = TradingStatus.Traded;
		contract.tradingPhase = TradingPhase.Normal;

		contract.extension = createExtension(message);

		futuresFixDataManager.addContract(contract);
	}

	/**
	 * A spread is added only if every leg builds; one rejected leg drops the whole spread. With
	 * zero legs the loop does not run and a spread with an empty leg array is added.
	 */
	protected void parseMultiLeg(SecurityDefinition message, BaseAsset baseAsset, Exchange exchange, String securityId) throws FieldNotFound {

		int legsNum = message.getNoLegs().getValue();

		// create void legs group object
		SecurityDefinition.NoLegs group = new SecurityDefinition.NoLegs();

		// create the leg contracts
		MultiLegFixDataManager.LegContract legContracts[] = new MultiLegFixDataManager.LegContract[legsNum];
		for (int i = 0; i < legsNum; i++) {
			// we must start parsing the legs from group index 1.
			legContracts[i] = this.createLegContract(message, group, i + 1);
			if (null == legContracts[i])
				return;
		}

		// create the multi leg contract
		MultiLegFixDataManager.MultiLegContract multiLegContract = new MultiLegFixDataManager.MultiLegContract(baseAsset, securityId, exchange, legContracts);
		multiLegContract.tradingStatus = TradingStatus.Traded;
		multiLegContract.tradingPhase = TradingPhase.Normal;
		multiLegContract.extension = this.createExtension(message);

		// finally, add contract to to data manager.
		multiLegFixDataManager.addContract(multiLegContract);
	}

	/**
	 * Checks run in order: a reply with SecurityDesc gets a CME extension even if it also has
	 * SecuritySubType or field 7000, SecuritySubType wins over 7000, and a reply with none of them
	 * gets null.
	 */
	private TradableExt createExtension(SecurityDefinition message) throws FieldNotFound {
		if (message.isSetSecurityDesc()) {
			// extension for CME futures
			CMETradableExt ext = new CMETradableExt();

			ext.securityDesc = message.getSecurityDesc().getValue();
			ext.CFICode = message.getCFICode().getValue();
			ext.maturityDate = message.isSetMaturityMonthYear() ? message.getMaturityMonthYear().getValue() : "";
			ext.displayFactor = (float) message.getFactor().getValue();

			return ext;
		}

		if (message.isSetSecuritySubType()) {
			// extension for ICE futures
			ICETradableExt ext = new ICETradableExt();

			// The factor is truncated to int, so 100.7 becomes 100; a non-numeric SecuritySubType
			// makes the market id parse throw.
			ext.orderPriceDenominator = (int) message.getFactor().getValue();
			ext.marketId = Integer.parseInt(message.getSecuritySubType().getValue());

			return ext;
		}

		if (message.isSetField(7000)) {
			// extension for Omnet tradables

			short country = (short) message.getField(new IntField(7000)).getValue();
			short market = (short) message.getField(new IntField(7001)).getValue();
			short instrumentGroup = (short) message.getField(new IntField(7002)).getValue();
			short modifier = (short) message.getField(new IntField(7003)).getValue();
			int commodity = message.getField(new IntField(7004)).getValue();
			int expirationDate = message.getField(new IntField(7005)).getValue();
			int strikePrice = message.getField(new IntField(7006)).getValue();

			OmnetSeries series = new OmnetSeries(country, market, instrumentGroup, modifier, commodity, expirationDate, strikePrice);
			return new OmnetTradableExtension(series);
		}

		return null;
	}

	/**
	 * Returns null, making parseMultiLeg drop the spread, when the leg is not a future or its days
	 * to expiry fail the filter; otherwise wraps a future contract with side, month-year and
	 * ratio.
	 */
	private MultiLegFixDataManager.LegContract createLegContract(SecurityDefinition message, SecurityDefinition.NoLegs group, int groupIndex) throws FieldNotFound {
		// fetch the group for current leg.
		message.getGroup(groupIndex, group);

		// a leg that is not a future is unacceptable for now; log, ignore
		// and don't create contract.
		if (!group.getLegSecurityType().getValue().equals("FUT")) {
			// only debug - this is a known currently-to-us-unknown message (maybe a new one).
			log.debug("Expecting leg of type future, received " + group.getLegSecurityType().getValue() + ". message is: " + message.toString());

			return null;
		}

		String securityID = group.getLegSecurityID().getValue();
		int baseAssetId = group.getLegProduct().getValue();
		BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetId);
		Exchange exchange = Exchange.valueOf(group.getLegSecurityExchange().getValue());

		Contract contract = new Contract(securityID, exchange, baseAsset, ContractType.Future);

		// set contract properties.
		String monthYear = group.getLegMaturityMonthYear().getValue();
		// The same yyyyMM split as in parseOption; here the year is also parsed to int for the
		// MonthYear.
		Month month = Month.fromId(Integer.parseInt(monthYear.substring(4)));
		String yearStr = monthYear.substring(0, 4);
		int year = Integer.parseInt(yearStr);

		contract.month = month.name();
		contract.year = yearStr;
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", group.getLegMaturityDate().getValue());
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())
				- GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

		// ensure that this leg does not go beyond the max number of allowed
		// days.
		if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
			return null;
		}

		// create leg contract and set some leg-driven properties.
		BuySell action = group.getLegSide().getValue() == '1' ? BuySell.buy : BuySell.sell;
		// Side '1' maps to buy and every other value to sell; the ratio quantity is narrowed from
		// double to float.
		float ratio = (float) group.getLegRatioQty().getValue();

		return new MultiLegFixDataManager.LegContract(contract, action, new MonthYear(month, year), ratio);
	}

	/**
	 * Process the tradableGroups, and separate them to a set of options base assets, futures base assets, and spreads base assets.
	 */
	protected void fillBaseAssetLists(AbstractFixResource fixResource, Predicate<TradableGroup> tradableGroupPredicate, Set<BaseAsset> optionsBaseAssets,
			Set<BaseAsset> futuresBaseAssets, Set<BaseAsset> mLegBaseAssets) throws IOException {

		// Only groups the predicate accepts are used; because the targets are sets, several groups
		// on one base asset yield one request per type.
		List<TradableGroup> tradableGroups = Predicates.from(fixResource.getMarketsManager().getTradableGroups()).where(tradableGroupPredicate).asList();
		for (TradableGroup tradableGroup : tradableGroups) {
			// The option check comes first, so a type that reports both goes only into the options
			// set; groups that are neither are ignored.
			if (tradableGroup.getTradableType().isOption()) {
				optionsBaseAssets.add(((OptionsGroup) tradableGroup).getBaseAsset());
			} else if (tradableGroup.getTradableType().isFuture()) {
				BaseAsset baseAsset = ((FutureGroup) tradableGroup).getBaseAsset();
				futuresBaseAssets.add(baseAsset);

				// Every future base asset also gets a multi-leg request, except those on the TA
				// exchange and K2I_EUREX.
				if ((baseAsset.getExchange() != Exchange.TA) && (baseAsset != TABaseAsset.K2I_EUREX)) {
					mLegBaseAssets.add(baseAsset);
				}
			}
		}
	}

	/**
	 * All three managers share the resource's markets manager and the default multiplier
	 * calculator.
	 */
	protected void initFixDataManagers(AbstractFixResource fixResource) {
		optionsFixDataManager = new OptionFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
		futuresFixDataManager = new FuturesFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
		multiLegFixDataManager = new MultiLegFixDataManager(fixResource.getMarketsManager(), BaseAssetMultiplierCalculator.defaltCalculator);
	}
}
