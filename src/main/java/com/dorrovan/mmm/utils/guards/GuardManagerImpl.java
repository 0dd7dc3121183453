/*
 * Builds a set of trading guards from settings and runs orders, two-sided quotes, mass quotes and
 * deals through them. The constructor takes its settings from the runner's guards profile, or else
 * from the platform environment, and then calls reloadSettings. reloadSettings fills a list of
 * generic OrderGuards and a set of dedicated guard fields. checkOrder walks these guards in a
 * fixed order and returns false when a list guard or an outstanding-position guard rejects. The
 * quote checks call start() once on each guard they reach; on GuardException they revert every
 * guard started and rethrow. Deal, deletion and cancellation callbacks update the
 * outstanding-position guards, and deals then pass through checkDeal. The inherited active and
 * gwOpen flags gate every check.
 */
package com.dorrovan.mmm.utils.guards;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.GuardException;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.model.guard.ValueGuard;
import com.dalrolio.capital.settings.AllTypesLowLevelSettings;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.GuardsProfile;
import com.dalrolio.capital.settings.OrderRhythm;
import com.dalrolio.capital.settings.RunnerEntity;
import com.dalrolio.capital.settings.StockLowLevelSettings;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.guards.delta.RealDeltaGuard;
import com.dorrovan.mmm.utils.guards.immediate.ImmediateCrossOrderOnQuoteGuard;
import com.dorrovan.mmm.utils.guards.immediate.ImmediateOrderOnHuntGuard;
import com.dorrovan.mmm.utils.guards.options.StrikeGroupDiffFromTheoreticGuard;
import com.dorrovan.mmm.utils.guards.outstanding.FuturesOutStandingPositionGuard;
import com.dorrovan.mmm.utils.guards.outstanding.OptionOutStandingPositionGuard;
import com.dorrovan.mmm.utils.guards.outstanding.StockOutStandingPositionGuard;
import com.dorrovan.mmm.utils.guards.rhythm.OptionDealsRhythmGuard;
import com.dorrovan.mmm.utils.guards.rhythm.StockDealsRhythmGuard;
import com.dorrovan.mmm.utils.guards.simple.SimpleOrderGuard;
import com.dorrovan.mmm.utils.guards.throttle.OrdersThrottleByTimeGuard;
import com.dorrovan.mmm.utils.guards.throttle.OrdersThrottleGuard;
import com.dorrovan.mmm.utils.guards.value.ValueGuardManager;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class GuardManagerImpl extends AbstractGuardManager {

	private static final Logger log = Logger.getLogger(GuardManagerImpl.class);

	/**
	 * Guards that are checked generically, in insertion order: the simple guard first, then any
	 * option rhythm guards, then the stock rhythm guard. Each loop starts at next() of the header
	 * and stops at the node whose isNotHeader() is false.
	 */
	protected final Header<OrderGuard> orderGuards;

	//Out standing position guards
	private FuturesOutStandingPositionGuard futuresOutStandingPositionGuard;
	/**
	 * The stock and option guards are always created by reloadSettings, so the event methods below
	 * call them without a null check; the futures guard stays null when there are no futures
	 * settings.
	 */
	private StockOutStandingPositionGuard stockOutStandingPositionGuard;
	private OptionOutStandingPositionGuard optionOutStandingPositionGuard;

	//Settings
	public StockLowLevelSettings stockLowLevelSettings;
	/**
	 * Set by the constructor, either from the guards profile or from the platform environment; in
	 * the latter case allTypesLowLevelSettings is null, so no guard that depends on it is built.
	 */
	public StockOptionLowLevelSettings stockOptionLowLevelSettings;
	public FuturesLowLevelSettings futuresLowLevelSettings;
	public AllTypesLowLevelSettings allTypesLowLevelSettings;

	/**
	 * Each of these optional guards stays null unless its settings enable it, and every caller
	 * checks for null before using it.
	 */
	private OrdersThrottleGuard ordersThrottleGuard = null;
	private RealDeltaGuard realDeltaGuard = null;
	private OrdersThrottleByTimeGuard shortTermThrottleGuard = null;
	private OrdersThrottleByTimeGuard longTermThrottleGuard = null;
	private StrikeGroupDiffFromTheoreticGuard sgDiffFromTheoreticGuard = null;
	private ImmediateOrderOnHuntGuard imdtOrderOnHuntGuard = null;
	/**
	 * The two immediate guards are always created in reloadSettings, so the check methods call
	 * them directly.
	 */
	private ImmediateCrossOrderOnQuoteGuard imdtCrossOrderOnQuoteGuard = null;


	/** Constructor */
	protected GuardManagerImpl() {
		super();

		orderGuards = new Header<OrderGuard>();

		// Check if runner is set with GuardsProfile
		boolean wasSet = false;
		// A runner must exist; without one the manager cannot be built and a fatal
		// PlatformException is thrown.
		RunnerEntity runner = SettingsLoader.getInstance().getRunner();
		if(runner == null){
			throw new PlatformException("Runner is not defined in guard editor",ExceptionSeverity.fatal);
		}

		GuardsProfile guardsProfile = runner.getGuardsProfile();
		// A guards profile supplies all four settings objects, including the all-types settings
		// used for the throttle and real-delta guards.
		if(guardsProfile != null){
			stockLowLevelSettings = guardsProfile.getStockLowLevelSettings();
			stockOptionLowLevelSettings = guardsProfile.getStockOptionLowLevelSettings();
			futuresLowLevelSettings = guardsProfile.getFuturesLowLevelSettings();
			allTypesLowLevelSettings = guardsProfile.getAllTypesLowLevelSettings();
			wasSet = true;
		}

		// Otherwise load the single settings from the platform environment
		if(!wasSet){
			// Fallback when the runner has no profile: only the three per-type settings are
			// loaded.
			stockLowLevelSettings 		= PlatformEnvironment.getInstance().getSingleSettings(StockLowLevelSettings.class);
			stockOptionLowLevelSettings = PlatformEnvironment.getInstance().getSingleSettings(StockOptionLowLevelSettings.class);
			futuresLowLevelSettings 	= PlatformEnvironment.getInstance().getSingleSettings(FuturesLowLevelSettings.class);
			// Null all-types settings make reloadSettings skip the orders throttle, real-delta and
			// short- and long-term throttle guards.
			allTypesLowLevelSettings    = null;
		}

		// reloadSettings reads allTypesLowLevelSettings from the field, not from a parameter, so
		// the field must be assigned before this call.
		reloadSettings(stockLowLevelSettings, stockOptionLowLevelSettings, futuresLowLevelSettings);
	}

	/////////////////////////////////////

	@Override
	public FuturesOutStandingPositionGuard getFuturesOutStandingPositionGuard() {
		return futuresOutStandingPositionGuard;
	}
	@Override
	public StockOutStandingPositionGuard getStockOutStandingPositionGuard() {
		return stockOutStandingPositionGuard;
	}
	@Override
	public OptionOutStandingPositionGuard getOptionOutStandingPositionGuard() {
		return optionOutStandingPositionGuard;
	}

	@Override
	public ImmediateOrderOnHuntGuard getImdtOrderOnHuntGuard() {
		return imdtOrderOnHuntGuard;
	}

	@Override
	public ImmediateCrossOrderOnQuoteGuard getImdtCrossOrderOnQuoteGuard() {
		return imdtCrossOrderOnQuoteGuard;
	}

	@Override
	public StockLowLevelSettings getStockLowLevelSettings() {
		return stockLowLevelSettings;
	}
	@Override
	public StockOptionLowLevelSettings getStockOptionLowLevelSettings() {
		return stockOptionLowLevelSettings;
	}
	@Override
	public FuturesLowLevelSettings getFuturesLowLevelSettings() {
		return futuresLowLevelSettings;
	}
	@Override
	public AllTypesLowLevelSettings getAllTypesLowLevelSettings(){return allTypesLowLevelSettings;}

	@Override
	public OrdersThrottleByTimeGuard getOrdersThrottleByTimeGuard(boolean isShortTerm){
		// True selects the short-term guard and false the long-term one; either may be null when
		// its setting is off.
		return isShortTerm ? shortTermThrottleGuard : longTermThrottleGuard;
	}


	/////////////////////////////////////
	/////////////////////////////////////

	@Override
	public void connected(TheOnlyTradingConnection tradingConnection){

		//First call connected() to all registered OrderGuard's
		for (Node<OrderGuard> node = orderGuards.next(); node.isNotHeader(); node = node.next())
			node.value.connected(tradingConnection);

		//Then call connected() for the other guards
		if(futuresOutStandingPositionGuard != null)
			futuresOutStandingPositionGuard.connected(tradingConnection);

		if(realDeltaGuard != null)
			realDeltaGuard.connected(tradingConnection);

		// After being connected, this guard is also registered as a task with the global timer,
		// with arguments 10000 and 1000.
		if(sgDiffFromTheoreticGuard != null){
			sgDiffFromTheoreticGuard.connected(tradingConnection);
			GlobalTimer.getInstance().scheduleTask(sgDiffFromTheoreticGuard, 10000, 1000);
		}


		//Call super's implementation to run its own implementation.
		super.connected(tradingConnection);
	}

	/////////////////////////////////////

	@Override
	public boolean checkOrder(Order order) {
		// Delegates with updateMaps set to true.
		return checkOrder(order,true);
	}


	/**
	 *
	 * @param order Order to check
	 * @param updateMaps Not used by this implementation.
	 */
	@Override
	public boolean checkOrder(Order order, boolean updateMaps) {

		//Check if guards are active or partially active, otherwise pass.
		if(!active && !isPartiallyActive()) {
			// When the guards are neither fully nor partially active, every order passes
			// unchecked.
			return true;
		}

		//Check if GW is open , otherwise return.
		if (!gwOpen) {
			// A closed gateway rejects the order and reports a violation instead of running any
			// guard.
			reportGuardViolation(false, true,false, "GW Closed ! please open it to keep working.");
			return false;
		}

		Tradable tradable    = order.getTradable();
		TradableType tType   = tradable.getType();

		//Run the checkOrder() of all the order guards.
		for (Node<OrderGuard> node = orderGuards.next(); node.isNotHeader(); node = node.next()) {
			OrderGuard orderGuard = node.value;
			// A list guard runs only when it qualifies for the tradable's type. The first
			// rejection returns false at once, so later guards never see the order.
			if (orderGuard.isQualified(tType) && !orderGuard.checkOrder(order))
				return false;
		}

		//Run checkOrder() on Stock's price value guard.
		if (tradable.isStock()) {
			// Only the list guards and the outstanding-position guards can make this method return
			// false. The results of the price value, throttle, immediate and real-delta calls do
			// not change the return value.
			OrderGuard sOg = (OrderGuard) ((Stock) tradable).getPriceValueGuard();
			if (sOg != null) {
				sOg.checkOrder(order);
			}
		}

		//Run the checkOrder() of the throttle and immediate guards.
		if(ordersThrottleGuard != null)
			ordersThrottleGuard.checkOrder(order);

		if(shortTermThrottleGuard != null)
			shortTermThrottleGuard.checkOrder(order);

		if(longTermThrottleGuard != null)
			longTermThrottleGuard.checkOrder(order);

		// Called without a null check, because reloadSettings always creates both immediate
		// guards.
		imdtOrderOnHuntGuard.checkOrder(order);

		imdtCrossOrderOnQuoteGuard.checkOrder(order);


		//Complexes GUARDS
		if(futuresOutStandingPositionGuard != null && futuresOutStandingPositionGuard.isQualified(tType) && !futuresOutStandingPositionGuard.checkOrder(order))
			return false;

		// For a stock order the sequence is: the qualified list guards, the stock's price guard,
		// the throttles, the immediate guards, then this guard if it qualifies, and finally the
		// real-delta guard.
		if(stockOutStandingPositionGuard != null && stockOutStandingPositionGuard.isQualified(tType) && !stockOutStandingPositionGuard.checkOrder(order))
			return false;

		if(optionOutStandingPositionGuard != null && optionOutStandingPositionGuard.isQualified(tType) && !optionOutStandingPositionGuard.checkOrder(order))
			return false;

		if(realDeltaGuard != null)
			realDeltaGuard.checkOrder(order);
			//TODO: do something with boolean return value


		return true;
	}

	@Override
	public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote) {

		//Check if guards are active, otherwise pass.
		if(!active) {
			// Unlike checkOrder, partial activity does not count here: unless the guards are fully
			// active, the quote passes.
			return true;
		}

		//Check if GW is open , otherwise return.
		if (!gwOpen) {
			reportGuardViolation(false, true,false,"GW Closed ! please open it to keep working.");
			return false;
		}

		// Records every guard started during this check, so each is started at most once and can
		// be reverted if any guard throws.
		Set<OrderGuard> activatedGuards = new HashSet<>();

		try {
			// Success is signalled by returning normally. Rejection arrives only as a
			// GuardException, never as a false return.
			checkTwoSidedQuoteNoRevert(twoSidedQuote,activatedGuards);
			return true;
		} catch (GuardException e) {
			// Every started guard is reverted, including those that had already passed, and the
			// exception then propagates to the caller.
			for (OrderGuard og : activatedGuards) {
				og.revert();
			}

			throw e;
		}
	}

	/**
	 * Follows the same guard order as checkOrder, using checkTwoSidedQuote. Boolean results are
	 * ignored, so only a thrown exception stops the sequence, and guards started before that point
	 * stay in activatedGuards.
	 */
	private void checkTwoSidedQuoteNoRevert(TwoSidedQuote twoSidedQuote, Set<OrderGuard> activatedGuards) {
		Tradable tradable    = twoSidedQuote.getTradable();
		TradableType tType   = tradable.getType();

		//Run the checkTwoSidedQuote() of all the order guards.
		for (Node<OrderGuard> node = orderGuards.next(); node.isNotHeader(); node = node.next()) {
			OrderGuard orderGuard = node.value;
			// A list guard is started before its isQualified test, so it joins the revert set even
			// when it does not check this quote.
			startAndMark(activatedGuards, orderGuard);
			if (orderGuard.isQualified(tType))
				orderGuard.checkTwoSidedQuote(twoSidedQuote);
		}

		//Run checkTwoSidedQuote() on Stock's price value guard.
		if (tradable.isStock()) {
			OrderGuard sOg = (OrderGuard) ((Stock) tradable).getPriceValueGuard();
			if (sOg != null) {
				// The stock's own price value guard is started and reverted like the rest.
				startAndMark(activatedGuards, sOg);
				sOg.checkTwoSidedQuote(twoSidedQuote);
			}
		}

		//Run the checkTwoSidedQuote() of the throttle and immediate guards.
		if(ordersThrottleGuard != null)
		{
			startAndMark(activatedGuards, ordersThrottleGuard);
			ordersThrottleGuard.checkTwoSidedQuote(twoSidedQuote);
		}

		if(shortTermThrottleGuard != null)
		{
			startAndMark(activatedGuards, shortTermThrottleGuard);
			shortTermThrottleGuard.checkTwoSidedQuote(twoSidedQuote);
		}

		if(longTermThrottleGuard != null)
		{
			startAndMark(activatedGuards, longTermThrottleGuard);
			longTermThrottleGuard.checkTwoSidedQuote(twoSidedQuote);
		}

		// Both immediate guards are started and checked on every quote, with no type
		// qualification.
		startAndMark(activatedGuards, imdtOrderOnHuntGuard);
		imdtOrderOnHuntGuard.checkTwoSidedQuote(twoSidedQuote);

		startAndMark(activatedGuards, imdtCrossOrderOnQuoteGuard);
		imdtCrossOrderOnQuoteGuard.checkTwoSidedQuote(twoSidedQuote);


		//Complexes GUARDS
		if(futuresOutStandingPositionGuard != null && futuresOutStandingPositionGuard.isQualified(tType))
		{
			// Outstanding-position guards are started only when present and qualified for the
			// quote's type.
			startAndMark(activatedGuards, futuresOutStandingPositionGuard);
			futuresOutStandingPositionGuard.checkTwoSidedQuote(twoSidedQuote);
		}

		if(stockOutStandingPositionGuard != null && stockOutStandingPositionGuard.isQualified(tType))
		{
			startAndMark(activatedGuards, stockOutStandingPositionGuard);
			stockOutStandingPositionGuard.checkTwoSidedQuote(twoSidedQuote);
		}

		if(optionOutStandingPositionGuard != null && optionOutStandingPositionGuard.isQualified(tType))
		{
			startAndMark(activatedGuards, optionOutStandingPositionGuard);
			optionOutStandingPositionGuard.checkTwoSidedQuote(twoSidedQuote);
		}

		if(realDeltaGuard != null)
		{
			// RealDeltaGuard is started only when enabled in the all-types settings.
			startAndMark(activatedGuards, realDeltaGuard);
			realDeltaGuard.checkTwoSidedQuote(twoSidedQuote);
			//TODO: do something with boolean return value
		}
	}

	private void startAndMark(Set<OrderGuard> activatedGuards, OrderGuard orderGuard) {
		// Set.add returns false for a guard already present, so start() runs once per check. In a
		// mass quote of three quotes, for example, the throttle guard is started once and reverted
		// once.
		if (activatedGuards.add(orderGuard)) {
			orderGuard.start();
		}
	}

	@Override
	public boolean checkMassQuote(MassQuote massQuote)
	{
		// Same activity and gateway gates as checkTwoSidedQuote.
		if(!active) {
			return true;
		}

		if (!gwOpen) {
			reportGuardViolation(false, true,false,"GW Closed ! please open it to keep working.");
			return false;
		}

		// One set is shared across all quotes in the batch, so a failure on a later quote also
		// reverts the guards started by earlier quotes.
		final Set<OrderGuard> activatedGuards = new HashSet<>();

		try {
			// The first quote whose guards throw ends the loop; an empty batch returns true.
			for (TwoSidedQuote twoSidedQuote : massQuote.getQuotes()) {
				checkTwoSidedQuoteNoRevert(twoSidedQuote,activatedGuards);
			}
			return true;
		} catch (GuardException e) {
			for (OrderGuard og : activatedGuards) {
				og.revert();
			}
			throw e;
		}
	}


	/////////////////////////////////////

	public void reloadSettings(StockLowLevelSettings stockLowLevelSettings, StockOptionLowLevelSettings stockOptionlowLevelSettings, FuturesLowLevelSettings futureslowLevelSettings) {
		//StockLowLevel
		stockLowLevelSettings.fillTradableTypeToOutStandingPositionMap();

		//StockOptionLowLevel
		stockOptionlowLevelSettings.fillBaseAssetToOutStandingPositionMap();
		// Stock and option settings are dereferenced without null checks, so both must be
		// non-null. Their maps are filled here, before the guards that use them are constructed.
		stockOptionlowLevelSettings.fillBaseAssetToGeneralSettingsMap();

		//FutureLowLevel
		if(futureslowLevelSettings != null){
			// Futures settings may be null; in that case no base-asset decoration happens and no
			// futures outstanding-position guard is built.
			futureslowLevelSettings.decorateBaseAssetWithFuturesGuardSettings();
		}


		// The simple guard receives all three per-type settings; the futures settings may be null.
		SimpleOrderGuard simpleOrderGuard = new SimpleOrderGuard(this, stockOptionlowLevelSettings, stockLowLevelSettings, futureslowLevelSettings);
		if(futureslowLevelSettings != null){
			futuresOutStandingPositionGuard = new FuturesOutStandingPositionGuard(this, futureslowLevelSettings);
		}
		optionOutStandingPositionGuard = new OptionOutStandingPositionGuard(this, stockOptionlowLevelSettings);
		// Both guards are created before RealDeltaGuard, which takes them and the possibly null
		// futures guard as constructor arguments.
		stockOutStandingPositionGuard = new StockOutStandingPositionGuard(this, stockLowLevelSettings);

		// Added first, so the simple guard checks before any rhythm guard.
		orderGuards.addLast(simpleOrderGuard);


		// Rhythm guards exist only when the global property enables them.
		if(GlobalProperties.getInstance().enableRhythmGuards())
		{
			//handle option rhythm guards
			for (OrderRhythm or : stockOptionlowLevelSettings.getDeltaRithm())
			{
				// One option rhythm guard is added per OrderRhythm returned by getDeltaRithm; an
				// empty collection adds none.
				OptionDealsRhythmGuard orGuard = new OptionDealsRhythmGuard(this, or);
				orderGuards.addLast(orGuard);
			}

			//handle stock rhythm guards
			StockDealsRhythmGuard sdrGuard = new StockDealsRhythmGuard(this, stockLowLevelSettings.getSumSettings().iterator().next());
			// Built from the first element of getSumSettings. The collection must be non-empty,
			// because iterator().next() throws NoSuchElementException on an empty one.
			orderGuards.addLast(sdrGuard);
		}

		//Handle Guards that rely on allTypesSettings
		if(allTypesLowLevelSettings != null)
		{
			//Handle  OrdersThrottleGuard.
			if(allTypesLowLevelSettings.getEnableMaxOrdersPerSecGuard())
				ordersThrottleGuard = new OrdersThrottleGuard(this, allTypesLowLevelSettings);

			//Handle RealDeltaGuard
			if(allTypesLowLevelSettings.getEnableRealDeltaGuard())
				realDeltaGuard = new RealDeltaGuard(this, allTypesLowLevelSettings, optionOutStandingPositionGuard, stockOutStandingPositionGuard, futuresOutStandingPositionGuard);

			//Handle Short Term OrdersThrottleByTimeGuard
			if(allTypesLowLevelSettings.getEnableShortTermThrottleGuard() != null && allTypesLowLevelSettings.getEnableShortTermThrottleGuard())
				shortTermThrottleGuard = new OrdersThrottleByTimeGuard(this, allTypesLowLevelSettings,true);

			//Handle Long Term OrdersThrottleByTimeGuard
			if(allTypesLowLevelSettings.getEnableLongTermThrottleGuard() != null && allTypesLowLevelSettings.getEnableLongTermThrottleGuard())
				longTermThrottleGuard = new OrdersThrottleByTimeGuard(this, allTypesLowLevelSettings,false);

		}

		//StrikeGroupDiffFromTheoreticGuard
		Boolean useFromTheoreticGuard = stockOptionlowLevelSettings.getUseSGDiffFromTheoreticGuard();
		// A null setting counts as disabled, the same rule applied to the throttle-by-time
		// settings above.
		if (useFromTheoreticGuard!= null && useFromTheoreticGuard)
			sgDiffFromTheoreticGuard = new StrikeGroupDiffFromTheoreticGuard(stockOptionlowLevelSettings,this);


		//OrderOnHuntGuard
		imdtOrderOnHuntGuard = new ImmediateOrderOnHuntGuard(this);

		//CrossOrderOnQuoteGuard
		imdtCrossOrderOnQuoteGuard = new ImmediateCrossOrderOnQuoteGuard(this);
	}

	/////////////////////////////////////
	/////////////////////////////////////

	@Override
	public void dealHappened(Deal deal){

		//Do nothing if this is a deal from position server
		if(deal.isDealFromPositionServer()){
			// Deals flagged as coming from the position server are ignored entirely: neither
			// position guards nor checkDeal see them.
			return;
		}


		// The outstanding-position guards are updated first, and then checkDeal runs the list
		// guards.
		if(futuresOutStandingPositionGuard != null)
			futuresOutStandingPositionGuard.dealHappened(deal);

		stockOutStandingPositionGuard.dealHappened(deal);

		optionOutStandingPositionGuard.dealHappened(deal);

		// The boolean returned by checkDeal is discarded here.
		checkDeal(deal);
	}

	/**
	 * Runs checkDeal on the list guards only and ignores their results, so it returns true
	 * whenever the guards are active or partially active and the gateway is open.
	 */
	public boolean checkDeal(Deal deal) {

		//Check if gw is active or partially active , otherwise return
		if(!active && !isPartiallyActive()) {
			return true;
		}

		//Check if GW is open , otherwise return.
		if (!gwOpen) {
			// Unlike checkOrder, a closed gateway here returns false without reporting a
			// violation.
			return false;
		}

		//Run the checkDeal() of all the order guards.
		for (Node<OrderGuard> node = orderGuards.next(); node.isNotHeader(); node = node.next()) {
			OrderGuard dealGuard = node.value;
			dealGuard.checkDeal(deal);
		}

		return true;
	}

	/////////////////////////////////////
	/////////////////////////////////////

	@Override
	public void orderApproved(Order order) {
	}
	@Override
	public void orderModified(Order order) {
	}
	@Override
	public void orderDeleted(Order order) {
		// Outstanding-position guards are notified of the deletion; the futures guard only when it
		// exists.
		if(futuresOutStandingPositionGuard != null)
			futuresOutStandingPositionGuard.orderDeleted(order);

		stockOutStandingPositionGuard.orderDeleted(order);

		optionOutStandingPositionGuard.orderDeleted(order);
	}

	@Override
	public void orderCancledFailure(Order order) {
	}

	@Override
	public void clear() {
		// Clears the outstanding-position and immediate guards only. Throttle, real-delta,
		// strike-group and list guards keep their state.
		if(futuresOutStandingPositionGuard != null)
			futuresOutStandingPositionGuard.clear();

		stockOutStandingPositionGuard.clear();

		optionOutStandingPositionGuard.clear();

		imdtOrderOnHuntGuard.clear();

		imdtCrossOrderOnQuoteGuard.clear();
	}

	@Override
	public boolean isGwValidForOpen() {
		
		// The gateway may open only when every value guard held by ValueGuardManager reports it
		// was reset; with no value guards it may always open.
		for(ValueGuard valueGuard : ValueGuardManager.getInstance().getValueGuards())
		{
			if(!valueGuard.getWasReset())
				return false;
		}
			
		return true;
	}

	@Override
	public void positionChanged(Position p) {
	}

	@Override
	public void newBaseAssetAdded(BaseAsset baseAsset) {

		//Re-fill other low level settings for quoter (add base asset's additional settings)
		stockOptionLowLevelSettings.fillGeneralSettingsForNewBaseAsset(baseAsset);
		// The option settings maps are extended for the new base asset before the option
		// outstanding-position guard is told about it.
		stockOptionLowLevelSettings.fillOutStandingPositionMapForNewBaseAsset(baseAsset);

		//Update OptionOutStandingPositionGuard
		optionOutStandingPositionGuard.newBaseAssetAdded(baseAsset);
	}

	@Override
	public void quoteApproved(TwoSidedQuote tsq) {

	}

	@Override
	public void quoteModified(TwoSidedQuote tsq) {

	}

	@Override
	public void quoteCancelled(TwoSidedQuote tsq) {
		// Same notification pattern as orderDeleted, here for a cancelled two-sided quote.
		if(futuresOutStandingPositionGuard != null)
			futuresOutStandingPositionGuard.quoteCancelled(tsq);

		//Update market maker out standing position guards
		stockOutStandingPositionGuard.quoteCancelled(tsq);

		optionOutStandingPositionGuard.quoteCancelled(tsq);
	}

	@Override
	public void quoteCancelledFailure(TwoSidedQuote tsq) {

	}

	@Override
	public void quoteDealHappened(Deal deal) {
		//Do nothing if this is a deal from position server
		if(deal.isDealFromPositionServer()){
			// Mirrors dealHappened: position-server deals are skipped, the outstanding-position
			// guards are updated, and then checkDeal runs.
			return;
		}

		if(futuresOutStandingPositionGuard != null)
			futuresOutStandingPositionGuard.quoteDealHappened(deal);

		//Update market maker out standing position guards
		stockOutStandingPositionGuard.quoteDealHappened(deal);

		optionOutStandingPositionGuard.quoteDealHappened(deal);

		checkDeal(deal);
	}
}
