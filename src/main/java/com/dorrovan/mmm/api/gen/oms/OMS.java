/*
 * Abstract base for an order-management connection bound to one feed handler. Subclasses supply
 * the OMS type, the connection state and the real executor. This class keeps a registry per
 * account and turns order, quote and deal events into registry updates, listener callbacks,
 * audit-trail entries and position-server reports. Deals enter through dealHappened or
 * quoteDealHappened, which update positions locally or leave that to the echo handled by
 * handleDealFromPositionServer, and a timer checks that each reported deal comes back. Static
 * settings from GlobalProperties decide which OMS type owns a tradable and which account serves
 * it.
 */
package com.dorrovan.mmm.api.gen.oms;

import com.dalrolio.capital.model.entity.FxCurrency;
import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.entity.refactor.futures.FutureSimplePosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.OMSRejectionEnum;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.positionsserver.AccountBean;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.TradableBean;
import com.dalrolio.capital.model.positionsserver.utils.ManualDealsRandomizer;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dorrovan.mmm.api.fix.symbology.InstrumentIdSymbolProvider;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.fix.symbology.TTSymbolProvider;
import com.dorrovan.mmm.api.gen.MarketConnectionElement;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType.FeedHandlerTypeEnum;
import com.dorrovan.mmm.api.gen.fh.MultipleFeedHandlers;
import com.dorrovan.mmm.api.gen.oms.OMSType.OMSTypeEnum;
import com.dorrovan.mmm.api.gen.oms.OMSType.OMSTypeWithSuffix;
import com.dorrovan.mmm.api.gen.oms.listeners.OMSListener;
import com.dorrovan.mmm.api.gen.oms.listeners.PositionLoadedListener;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.gen.positions.client.DealsContainer;
import com.dorrovan.mmm.api.gen.positions.client.PositionsServerServicesClient;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionManager;
import com.dorrovan.mmm.api.gen.positions.symbols.PositionServerSymbolMappingUtil;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.OptionDealsAndOrdersCounter;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderDealData;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.orders.latency.OLTsManager;
import com.dorrovan.mmm.orders.latency.QuoteLatencyTracker;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.runner.PlatformRunner;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.IndexDeltaToSingleStocksSplitter;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.guards.throttle.OrderThrottleEntry;
import com.dorrovan.mmm.utils.guards.throttle.RTOrdersThrottleData;
import com.dorrovan.mmm.utils.mail.MailSender;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * E is the concrete feed-handler type, so getFeedHandler returns it without a cast. The
 * constructor calls getOMSType through initWithOMSType before subclass fields are assigned, so an
 * override must not depend on its own instance fields.
 */
public abstract class OMS<E extends FeedHandler> extends MarketConnectionElement implements OMSAccountsProvider, IPositionManager {
	
	/**
	 * Per-type switch for self-deal prevention; a type missing from this map gets prevention
	 * enabled in initWithOMSType.
	 */
	private final static Map<OMSType, Boolean> useSelfDealsPreventionBtOms = GlobalProperties.getInstance().useSelfDealsPrevention();
	/**
	 * One flag shared by every OMS instance, unlike the per-type map above; toggling it reaches
	 * all instances through the listener list below.
	 */
	private static boolean useSelfDealsPreventionActive = true;
	private final static Header<ValueChangeListener<Boolean>> selfDealsPreventionActivationChangedListeners = new Header<>();
	public static boolean isUseSelfDealsPreventionActive() {
		return useSelfDealsPreventionActive;
	}
	/**
	 * Listeners run in the order they were added. Each OMS with prevention enabled adds one in
	 * initWithOMSType that clears its self-deal tracking whenever the flag becomes false.
	 */
	public static void setUseSelfDealsPreventionActive(boolean useSelfDealsPreventionActive) {
		OMS.useSelfDealsPreventionActive = useSelfDealsPreventionActive;
		for(Node<ValueChangeListener<Boolean>> node = selfDealsPreventionActivationChangedListeners.next();node.isNotHeader();node = node.next()) {
			node.value.valueChanged(useSelfDealsPreventionActive);
		}
	}
	public static synchronized void addSelfDealPreventionActivationListener(ValueChangeListener<Boolean> listener){
		selfDealsPreventionActivationChangedListeners.addLast(listener);
	}
	
	/**
	 * Per-type switch. The splitter is built only when the type is present and mapped to true.
	 */
	public final static Map<OMSType, Boolean> splitIndexDeltaToSingleStocks = GlobalProperties.getInstance().splitIndexDeltaToSingleStocks();
	/**
	 * Per-type audit-trail switch; a missing type means no audit trail.
	 */
	private final static Map<OMSType, Boolean> shouldAuditTrailByOMS = GlobalProperties.getInstance().shouldAuditTrailByOMS();
	protected boolean shouldAuditTrail;
	/**
	 * Default audit-trail implementation class name, loaded by reflection in initWithOMSType. A
	 * per-type entry in the map below takes precedence and is assigned into this static field.
	 */
	private static String auditTrailClass = GlobalProperties.getInstance().getAuditTrailClass();
	private static final Map<OMSType, String> auditTrailClassByOMS = GlobalProperties.getInstance().getAuditTrailClassByOMS();
	private OMSAuditTrailIfc auditTrail = null;
	/**
	 * Routing switches read by the static getOMSType. Routing by tradable type is checked first,
	 * then routing by exchange.
	 */
	protected final static boolean separateOMSByType = GlobalProperties.getInstance().separateFeedAndOMSByTradableType();
	protected final static Map<TradableType, OMSType> omsByType = GlobalProperties.getInstance().getOMSByTradableType();
	protected final static boolean separateOMSByExchange = GlobalProperties.getInstance().separateFeedAndOMSByExchange();
	protected final static Map<Exchange, OMSType> omsByExchange = GlobalProperties.getInstance().getOMSByExchange();
	protected IndexDeltaToSingleStocksSplitter indexDeltaToSingleStocksSplitter = null;
	protected boolean isSim = false;
	/**
	 * In server mode every deal is stored in DealsContainer and self-deal alerts are turned off.
	 */
	private static final boolean isAppModeServer = GlobalProperties.getInstance().getAppMode().isServer();
	/**
	 * Enables up to five resends of a deal that the position server has not echoed back; see
	 * validateDealReceivedFromPositionServer.
	 */
	private static boolean positionServerResendMessages = GlobalProperties.getInstance().positionServerResendMessage();
	
	/**
	 * Names beginning with fix or onix carry a suffix and are wrapped in OMSTypeWithSuffix. Any
	 * other name must match an enum constant exactly, otherwise Enum.valueOf throws
	 * IllegalArgumentException, and a null name throws NullPointerException.
	 */
	public static OMSType getOMSType(String omsStr){
		if (omsStr.startsWith(OMSTypeEnum.fix.name()) || omsStr.startsWith(OMSTypeEnum.onix.name())){
			return new OMSTypeWithSuffix(omsStr);
		}else{
			return OMSType.OMSTypeEnum.valueOf(omsStr);
		}
	}
	
	public static boolean isSivronOMS(String omsStr) {
		return omsStr.equals(OMSTypeEnum.Sivron.name());
	}
	
	public static boolean isJpMOMS(String omsStr) {
		return omsStr.equals(OMSTypeEnum.JPM.name());
	}
	
	public static boolean isETS(String omsStr){
		return omsStr.equals(OMSTypeEnum.ETS.name());
	}
	
	public static boolean isXETS(String omsStr){
		return omsStr.equals(OMSTypeEnum.XETS.name());
	}
	
	public static boolean isProxyOMS(String omsStr) {
		return omsStr.equals(OMSTypeEnum.Proxy.name());
	}
	
	public static boolean isSimLightOMS(String omsStr){
		return omsStr.equals(OMSTypeEnum.SimLight.name());
	}
	
	public static boolean isSimLight2OMS(String omsStr){
		return omsStr.equals(OMSTypeEnum.SimLight2.name());
	}
	
	public static boolean isSimNoOrdersOMS(String omsStr){
		return omsStr.equals(OMSTypeEnum.SimNoOrders.name());
	}
	
	public static boolean isUkraineOMS(String omsStr){
		return omsStr.equals(OMSTypeEnum.Ukraine.name());
	}
	
	public static boolean isOmnetOMS(String omsStr){
		return omsStr.equals(OMSTypeEnum.Omnet.name());
	}
	
	public static boolean isKrxOMS(String omsStr) {
		return omsStr.equals(OMSTypeEnum.KRX.name());
	}
	
	/**
	 * Unlike the exact-match checks around it, the FMR, fix, onix and Scorpion checks match by
	 * prefix, so suffixed names also count.
	 */
	public static boolean isFMROMS(String omsStr) {
		return omsStr.startsWith(OMSTypeEnum.FMR.name());
	}
	
	public static boolean isSivronAlgoFixOMS(String omsStr) {
		return omsStr.equals(OMSTypeEnum.SivronAlgoFix.name());
	}
	
	public static boolean isFixOMS(String omsStr) {
		return omsStr.startsWith(OMSTypeEnum.fix.name());
	}

	public static boolean isOnixOMS(String omsStr) {
	    return omsStr.startsWith(OMSTypeEnum.onix.name());
	}
	
	public static boolean isScorpionOMS(String omsStr) {
		return omsStr.startsWith(OMSTypeEnum.Scorpion.name());
	}
	
	public static boolean isEuronextOMS(String omsStr) {
		return omsStr.equals(OMSTypeEnum.Euronext.name());
	}
	
	private static final Logger log = Logger.getLogger(OMS.class);
	
	//================================================
	//
	// MEMBERS
	//
	//================================================
	private final Map<String/*ID of account*/, OMSAccount> accounts = new HashMap<String/*ID of account*/, OMSAccount>();
	
	/**
	 * Supplies the markets manager, the indices used by accounts, and the feed type that picks the
	 * symbol provider.
	 */
	protected final E feedHandler;
	
	protected final MarketsManager marketsManager; 
	
	/**
	 * Null when latency tracking is off. Otherwise it listens to the feed and/or to this OMS's
	 * order events, depending on the OLTsManager flags.
	 */
	public final OLTsManager oltsManager;
	
	protected final OMSListeners listeners = new OMSListeners();
	
	/**
	 * When true, orderApproved notifies listeners with the incoming order even if the registry did
	 * not return its own copy.
	 */
	private boolean notifyAlwaysOnOrderApproved = false; 
	
	/**
	 * Maps an OMS-specific symbol to its tradable, filled by registerTradable. A lookup of an
	 * unknown symbol returns null.
	 */
	private final Map<String, Tradable> tradablesByOMSSymbol = new ConcurrentHashMap<String, Tradable>();
	
	/**
	 * Keyed by user reference; registering a second order with the same reference replaces the
	 * first.
	 */
	private final Map<String, Order> ordersByUserReference = new ConcurrentHashMap<String, Order>();
	
	/**
	 * When true, deals update the tradable's online position directly in dealHappened and
	 * quoteDealHappened.
	 */
	protected boolean selfManagedPosition;
	
	protected boolean useDealsPrevention;
	
	/**
	 * Fixed once in initWithOMSType. False in server mode, for SimLight, or when isSim() reports
	 * true.
	 */
	protected boolean shouldAlertOnSelfDealPossibility; 
	
	/**
	 * Translates tradables into position-server symbols when deal beans are built.
	 */
	protected final SymbolProvider psSymbolProvider;

	private Header<PositionLoadedListener> positionLoadedListeners = new Header<PositionLoadedListener>();
	
	/**
	 * Null unless OMSThrottleDefense is enabled for this type; messageSent checks for null before
	 * using it.
	 */
	private OMSThrottleDefense throttleDefense = null;
	
	//================================================
	//
	// METHODS
	//
	//================================================
	public OMS(E feedHandler) {
		// The feed handler and markets manager must be assigned before initWithOMSType, because
		// the index-delta splitter is built from the feed handler.
		this.feedHandler = feedHandler;
		this.marketsManager = feedHandler.getMarketsManager();
		if (!OLTsManager.trackLatency){
			oltsManager = null;
		}else{
			oltsManager = new OLTsManager(feedHandler, this);
			if (OLTsManager.trackOrdersInMarket){
				// The latency manager is added through registerFirst only when in-market tracking
				// is on, and becomes an OMS listener only when approval tracking is on.
				feedHandler.registerFirst(oltsManager);
			}
			if (OLTsManager.trackOrderApproves){
				this.register(oltsManager);
			}
		}
		initWithOMSType(this.getOMSType());
		// The TT provider is used when the feed is EurexEMDI, or a multi-feed that contains
		// EurexEMDI. Every other feed uses instrument IDs.
		this.psSymbolProvider = isEurexFeed() ? TTSymbolProvider.provider : InstrumentIdSymbolProvider.provider;
	}
	/**
	 * Reads every per-type setting in one place, with these defaults when a type is absent:
	 * selfManagedPosition false, deal prevention true, audit trail false.
	 */
	protected void initWithOMSType(OMSType omsType){
		Map<OMSType, Boolean> selfManagedPositionMap = GlobalProperties.getInstance().getSelfManagedPosition();
		this.selfManagedPosition = selfManagedPositionMap.containsKey(omsType) ? selfManagedPositionMap.get(omsType) : false;
		log.info("For oms " + omsType + " selfManagedPosition=" + this.selfManagedPosition);
		useDealsPrevention = useSelfDealsPreventionBtOms.containsKey(omsType) ? useSelfDealsPreventionBtOms.get(omsType) : true;
		if(useDealsPrevention){
			// Registered once per instance. Turning the global flag off then clears the open
			// orders this OMS tracks for self-deal prevention.
			OMS.addSelfDealPreventionActivationListener(value->{if(!value){
				resetSelfDealPreventionLogic();
			}});
		}
		shouldAlertOnSelfDealPossibility = !isAppModeServer && this.getOMSType() != OMSTypeEnum.SimLight && !isSim();
		if(splitIndexDeltaToSingleStocks.containsKey(omsType) && splitIndexDeltaToSingleStocks.get(omsType)){
			indexDeltaToSingleStocksSplitter = new IndexDeltaToSingleStocksSplitter(feedHandler, this);
		}
		shouldAuditTrail = shouldAuditTrailByOMS.containsKey(omsType) ? shouldAuditTrailByOMS.get(omsType) : false;
		if(shouldAuditTrail){
			auditTrailClass = auditTrailClassByOMS.containsKey(omsType) ? auditTrailClassByOMS.get(omsType) : auditTrailClass;
			// The configured class is created by reflection and cast, so it must implement
			// OMSAuditTrailIfc, or a ClassCastException stops construction.
			auditTrail = (OMSAuditTrailIfc)ReflectionUtil.create(ReflectionUtil.getClassForName(auditTrailClass));
			auditTrail.init(omsType);
		}
		throttleDefense = OMSThrottleDefense.useThrottleDefense(omsType) ? new OMSThrottleDefense(this) : null; 
	}
	/**
	 * Overridable factory for an account's registry, built over the account's Account and the
	 * shared markets manager.
	 */
	protected OrderRegistry createOrdersRegistry(OMSAccount omsAccount){
		return new OrderRegistry(this, omsAccount.getAccount(), marketsManager);
	}
	/**
	 * Reads the registry and the real executor from the account, so both must already exist on it
	 * when this is called.
	 */
	protected OrdersExecutor createOrdersExecutor(OMSAccount omsAccount) {
		return new OrdersExecutor(omsAccount.getOrderRegistry(),
							omsAccount.getRealOrdersExecutor(),
							GuardManager.getInstance(),
							this,
							omsAccount);
	}
	
	private boolean isEurexFeed(){
		// The && binds tighter than ||. The MultipleFeedHandlers cast is reached only after the
		// type has been confirmed as MultiFeed.
		return this.feedHandler.getFeedHandlerType().equals(FeedHandlerTypeEnum.EurexEMDI) || 
				this.feedHandler.getFeedHandlerType().equals(FeedHandlerTypeEnum.MultiFeed) && ((MultipleFeedHandlers<?>)feedHandler).containsFeedType(FeedHandlerTypeEnum.EurexEMDI);
	}
	
	public abstract OMSType getOMSType();
	
	public SymbolProvider getPsSymbolProvider() {
		return this.psSymbolProvider;
	}
	
	public boolean isSelfManagedPosition() {
		return this.selfManagedPosition;
	}

	public void register(OMSListener... omsls){
		this.listeners.register(omsls);
	}
	
	@Override
	public final OMSAccount getAccount(String account){
		return accounts.get(account); 
	}
	
	public final Collection<OMSAccount> getAccounts(){
		return accounts.values(); 
	}
	
	/**
	 * Throws NoSuchElementException when no account has been created. The accounts sit in a
	 * HashMap, so "first" is not the first one created.
	 */
	public final OMSAccount getFirstAccount(){
		return accounts.values().iterator().next(); 
	}
	
	/**
	 * Builds the subclass's real executor, wraps it in an OMSAccount, and registers the account
	 * for connection events. It is stored by account number, so a second account with the same
	 * number replaces the first. The shared audit trail is attached only when auditing is enabled.
	 */
	public final OMSAccount createAccount(Account account){
		RealOrdersExecutor realOrdersExecutor = createRealOrdersExecutor(account);
		OMSAccount omsAccount = new OMSAccount(this, account, marketsManager, realOrdersExecutor, feedHandler.getIndicesAndWeights());
		this.registerConnectionListener(omsAccount);
		accounts.put(account.getAccountNumber(), omsAccount);
		if(shouldAuditTrail){
			omsAccount.getOrdersExecutor().setAuditTrail(auditTrail);
		}
		return omsAccount;
	}
	
	protected abstract RealOrdersExecutor createRealOrdersExecutor(Account account);
	
	public MarketsManager getMarketsManager() {
		return marketsManager;
	}
	
	//================================================
	//
	//		Orders / Quotes sent 
	//
	//======
	
	public void messageSent(){
		// Each outgoing message is counted by the throttle defense, if one exists for this OMS
		// type.
		if(throttleDefense != null){
			throttleDefense.messageSent();
		}
	}

	
	public void setNotifyAlwaysOnOrderApproved(boolean notifyAlwaysOnOrderApproved) {
		this.notifyAlwaysOnOrderApproved = notifyAlwaysOnOrderApproved;
	}
	
	//================================================
	//
	//		Orders triggered 
	//
	//======
	
	public void orderApproved(Order order, OMSAccount omsAccount) {
		// The timestamp is taken before any registry work, so the tracker's approve tag reflects
		// when the event arrived.
		long approvedTimeStampNanos = System.nanoTime();
		// The registry returns the order it holds (null if unknown) and any fill implied by the
		// approval.
		OrderDealData data = omsAccount.getOrderRegistry().orderApproved(order);
		Order orderFromRegistry = data.getOrder();
		if (orderFromRegistry == null && notifyAlwaysOnOrderApproved){
			orderFromRegistry = order;
		}
		if (orderFromRegistry != null){
			// Listeners are told of the approval before the cross-over flag is cleared and before
			// a fill is processed, so they see the approval ahead of the deal.
			listeners.orderChange.orderApproved(orderFromRegistry);
			orderFromRegistry.setCrossOverFromCCToApproved(false);
			if (shouldAuditTrail){
				auditTrail.logOrderApproved(orderFromRegistry, this);
			}
			if (orderFromRegistry.tracker != null) {
				orderFromRegistry.tracker.timeTags.put("OrderApprovedTime", approvedTimeStampNanos);
			}
		}
		Deal possibleDeal = data.getDeal();
		// An approval can carry an immediate fill. The fill goes through the full deal path,
		// including position updates and position-server reporting.
		if (possibleDeal != null){
			dealHappened(possibleDeal, omsAccount);
		}
	}
	
	public void orderModified(Order order, OMSAccount omsAccount) {
		Order orderFromRegistry = omsAccount.getOrderRegistry().orderModified(order);
		if (orderFromRegistry != null){
			listeners.orderChange.orderModified(orderFromRegistry);
		}
	}
	
	public void orderDeleted(Order order, OMSAccount omsAccount) {
		// Unlike orderApproved, any fill found at deletion is processed before listeners hear of
		// the delete, so positions already include the last fill when the order disappears.
		OrderDealData data = omsAccount.getOrderRegistry().orderDeleted(order);
		Order orderFromRegistry = data.getOrder();
		Deal possibleDeal = data.getDeal();
		if (possibleDeal != null){
			dealHappened(possibleDeal, omsAccount);
		}
		if (orderFromRegistry != null){
			listeners.orderChange.orderDeleted(orderFromRegistry);
			if (shouldAuditTrail){
				auditTrail.logOrderDeleted(orderFromRegistry, this);
			}
		}
	}
	
	public void orderRejected(Order order, OMSAccount omsAccount){
		// Defaults to a generic message and the Default rejection kind.
		orderRejected(order, omsAccount, "No rejection message");
	}
	
	public void orderRejected(Order order, OMSAccount omsAccount, String rejectionMessage) {
		orderRejected(order, omsAccount, rejectionMessage, OMSRejectionEnum.Default);
	}
	
	public void orderRejected(Order order, OMSAccount omsAccount, String rejectionMessage, OMSRejectionEnum rejectionEnum) {
		logRejection(order, rejectionMessage, rejectionEnum);
		orderRejectedInner(order, omsAccount, rejectionMessage);
	}

	protected void logRejection(Order order, String rejectionMessage, OMSRejectionEnum rejectionEnum) {
		String msg = rejectionMessage.contains("**FROM PEGASUS**") ? rejectionMessage + " :: " : "Order rejected **FROM BROKER**: " + order.getTradableId() + " : " + rejectionMessage.trim() + " :: ";
		String explanation = order.getBuySell() + " " + order.getTradable().getNameForDisplay() + " " + order.getAmount() + "@" + order.getPrice();
		switch (rejectionEnum.getSeverity()) {
		case fatal:
			PlatformUIUtils.reportFatalMsg(msg + explanation);
			break;
		case error:
			PlatformUIUtils.reportErrorMsg(msg + explanation);
			break;
		case warning:
			PlatformUIUtils.reportWarningMsg(msg + explanation);
			break;
		case info:
		default:
			//info messages are not reported
		}
	}
	
	/**
	 * The registry records the rejection, and listeners receive it as a delete. The rejection
	 * counts toward the rate alarm even if the registry did not know the order, and the audit
	 * trail logs the incoming order rather than the registry copy.
	 */
	private void orderRejectedInner(Order order, OMSAccount omsAccount, String rejectionMessage){
		Order orderFromRegistry = omsAccount.getOrderRegistry().orderRejected(order, rejectionMessage);
		if (orderFromRegistry != null){
			listeners.orderChange.orderDeleted(orderFromRegistry);
		}
		notifyOnTooManyRejectionsPerSecond();
		if (shouldAuditTrail){
			auditTrail.logOrderRejected(order, rejectionMessage, this);
		}
	}

	private RTOrdersThrottleData throttleData = new RTOrdersThrottleData();
	private final static int maxRejectionsPerSecond = GlobalProperties.getInstance().getMaxRejectionsPerSecond();
	private long lastRejectionNotificationTime = 0;
	/**
	 * Keeps a sliding one-second window of rejection times in market time. Entries older than 1000
	 * are dropped and the running count is adjusted. An alarm fires when the count reaches the
	 * maximum and at least 10000 have passed since the last alarm. With a maximum of 5 and
	 * rejections at 0, 200, 400, 600 and 800, the alarm fires at 800. A rejection at 1300 drops
	 * the entries at 0 and 200, leaving a count of 4.
	 */
	private void notifyOnTooManyRejectionsPerSecond(){
		long currTime = MarketTimeManager.instance.getMarketTime();
		long marker = currTime - 1000;
		int expiredRejections = 0;
		for (CNode<OrderThrottleEntry> node = throttleData.throttleEntries.next(); node.isNotHeader(); node = node.next()){
			if (node.value.timestamp < marker){
				expiredRejections++;
				node.remove();
			}
		}
		throttleData.throttleEntries.addLast(new OrderThrottleEntry(currTime));
		throttleData.ordersPerSec = throttleData.ordersPerSec + 1 - expiredRejections;
		if (throttleData.ordersPerSec >= maxRejectionsPerSecond && currTime - lastRejectionNotificationTime > 10000){
			lastRejectionNotificationTime = currTime;
			String message = "More than " + maxRejectionsPerSecond + " order rejections per second";
			PlatformUIUtils.reportErrorMsg(message);
			SoundUtil.play("emergency");
		}
	}
	
	/**
	 * Fatal failures go to the platform's fatal dispatcher rather than the UI reporter used for
	 * errors and warnings. The message is stored on the order before the registry update, so
	 * listeners can read it.
	 */
	public final void orderCancledFailure(Order order, OMSAccount omsAccount, String rejectionMessage, OMSRejectionEnum rejectionEnum) {
		switch (rejectionEnum.getSeverity()) {
		case fatal:
			PlatformEnvironment.getInstance().dispatchFatalMessage("Order cancel failure: " + order.getTradableId() + " : " + rejectionMessage);
			break;
		case error:
			PlatformUIUtils.reportErrorMsg("Order cancel failure: " + order.getTradableId() + " : " + rejectionMessage);
			break;
		case warning:
			PlatformUIUtils.reportWarningMsg("Order cancel failure: " + order.getTradableId() + " : " + rejectionMessage);
			break;
		case info:
		default:
			//info messages are not reported
		}
		order.rejectOrderMessage = rejectionMessage;
		orderCancledFailure(order, omsAccount);
	}
	
	public final void orderCancledFailure(Order order, OMSAccount omsAccount, String rejectionMessage) {
		orderCancledFailure(order, omsAccount, rejectionMessage, OMSRejectionEnum.Default);
	}
	
	public final void orderCancledFailure(Order order, OMSAccount omsAccount){
		// The registry decides whether the failure is worth an event; listeners are called only
		// when it returns true.
		boolean fireEvent = omsAccount.getOrderRegistry().orderCancledFailure(order);
		if (fireEvent){
			listeners.orderChange.orderCancledFailure(order);
		}
	}

	/**
	 * Only the registry and a possible fill are affected; no order-change event is sent for the
	 * cancellation itself.
	 */
	public final void orderConditionallyCancelled(Order order, OMSAccount omsAccount) {
		log.info("order :  userRef = " + order.getUserReference() + " was ConditionalyCanceled");
		OrderDealData data = omsAccount.getOrderRegistry().orderConditionallyCancelled(order);
		Deal possibleDeal = data.getDeal();
		if (possibleDeal != null){
			dealHappened(possibleDeal, omsAccount);
		}
	}
	
	public final void dealHappened(Deal deal, OMSAccount omsAccount) {
		Tradable tradable = deal.getTradable();
		// Option fills advance a global counter by the deal's amount before any other processing.
		if  (tradable.isOption()){
			OptionDealsAndOrdersCounter.advanceDealsInOptionsCount(deal.getAmount());
		}
		OrderRegistry orderRegistry = omsAccount.getOrderRegistry();
		orderRegistry.dealHappened(deal);
		
		// Computed once, then used for the self-managed position update, the listener decision and
		// the echo check below.
		boolean amIReportingAndListeningToTheDealPortfolio = amIReportingAndListeningToTheDealPortfolio(deal);
		
		// Self-managed positions always take the volume. The online position is updated here only
		// when nobody listens to the position server, or when the deal belongs to the very
		// portfolio being reported to and listened to.
		if (this.selfManagedPosition){
			deal.addToTradablePositionVolume();
			if (!PositionsServerClientState.getInstance().isListeningToPositionsServer() || amIReportingAndListeningToTheDealPortfolio){
				updateSelfManagedPosition(tradable, deal);
			}
		}
		if (log.isInfoEnabled()){
			log.info("Deal Happened : " + deal + ", nano=" + System.nanoTime());
		}
		//Report to Position Server
		boolean dealReported = false;
		String portfolioName = deal.getOriginalOrder().getPortfolio();
		// The deal is stored under its full deal ID when a bean can be built, otherwise under its
		// order ID. When the position server echoes the deal, handleDealFromPositionServer looks
		// it up by full ID to find the original order.
		if (PositionsServerClientState.getInstance().isPositionServerAttach() || SettingsLoader.isOMSServer || isAppModeServer){ //OMSServer should always write the deals.
			if (log.isInfoEnabled()){
				log.info("Add deal to DealsContainer: " + deal);
			}
			DealBean dealBean = deal.getDealBean(portfolioName, psSymbolProvider);
			DealsContainer.getInstance().addDeal(deal, dealBean != null ? dealBean.getFullDealID() : deal.getOrderID());
		}
		
		// Only deals created locally that have an original order are reported. An empty portfolio
		// name is reported as an error instead, and the deal counts as not reported.
		if (PositionsServerClientState.getInstance().isReportingToPositionsServer() && !deal.isDealFromPositionServer() && deal.getOriginalOrder() != null){
			if (portfolioName.equals("")){
				PlatformUIUtils.reportErrorMsg("deal was reported with empty portfolio - " + deal.toString());
			}else{
				// A forex deal is also reported as two currency legs before the pair deal itself
				// is reported.
				if (tradable.isForex()){
					reportForexDeal(deal, tradable);
				}
				PositionsServerServicesClient.reportDealRemoteAndLocal(deal.getDealBean(portfolioName, psSymbolProvider));
				dealReported = true;
			}
		}
		boolean willDealBeReceivedFromPositionServer = PositionsServerClientState.getInstance().isListeningToPositionsServer() && dealReported;
		
		//Notify listeners only if we are not listening to position server
		//In case we do listen to the position server we will get the deal feedback from that
		//and the deal will be added to listeners in handleDealFromPositionServer() method
		//unless this deal is part of the portfolio we listen to in this case add it to listeners
		// add/update position only in one place - if we expect deal from the position server
		// then in handleDealFromPositionServer() if not, in these lines
		if (!willDealBeReceivedFromPositionServer || amIReportingAndListeningToTheDealPortfolio){
			// This covers a deal in the listened-to portfolio that is not self-managed. The block
			// above skipped the position, so it is updated here. Self-managed deals in that
			// portfolio were already updated above, so there is no double count.
			if (willDealBeReceivedFromPositionServer && !this.selfManagedPosition){
				deal.addToTradablePositionVolume();
				updateSelfManagedPosition(tradable, deal);
			}
			listeners.dealHappened.dealHappened(deal);
		}		
		
		//add deal to checking if deal was really reported to position server.
		if (dealReported && amIReportingAndListeningToTheDealPortfolio){
			validateDealReceivedFromPositionServer(deal, deal.getDealBean(portfolioName, psSymbolProvider));
		}
		// Only local deals with an original order are checked. Echoes from the position server are
		// excluded, so the same fill is not compared with itself.
		if (shouldAlertOnSelfDealPossibility && isUseDealsPrevention() && deal.getOriginalOrder() != null && !deal.isDealFromPositionServer()) {
			checkForSelfDealPossibility(deal);
		}
		if(shouldAuditTrail){
			auditTrail.logDeal(deal, this);
		}
	}
	
	/**
	 * Marks the deal as awaiting its echo and checks again after the configured delay, converted
	 * from seconds to milliseconds. If no echo has arrived, an error is reported and the deal is
	 * marked as errored. With resending enabled, the deal is re-sent and the check re-armed while
	 * the resend counter is below 5. After that a mail is sent and no further check is scheduled.
	 */
	protected void validateDealReceivedFromPositionServer(final Deal deal, final DealBean dealBean){
		final String dealId = dealBean.getFullDealID();
		if (!DealsContainer.getInstance().wasDealReported(dealId)){
			DealsContainer.getInstance().markDealToBeReported(dealId);
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
				@Override
				public void onTimer() {
					// An echo that arrives before the timer fires makes this check a no-op.
					if (!DealsContainer.getInstance().wasDealReported(dealId)){
						PlatformUIUtils.reportErrorMsg("*** Position Server Error*** Deal was not received from position server for more than "
								+ (GlobalProperties.getInstance().getPositionsServerDelayTime() * deal.positionsServerResendCounter) + " seconds, Deal: " + deal + " ID: " + dealId);
						DealsContainer.getInstance().markDealAsErrorWasReceivedFor(dealId);
						if(positionServerResendMessages){
							if(deal.positionsServerResendCounter < 5){
								PositionsServerServicesClient.reportDealRemoteAndLocal(dealBean);
								deal.positionsServerResendCounter ++;
								validateDealReceivedFromPositionServer(deal, dealBean);	
							}else{
								try {
									MailSender.sendMailFromPegasus(GlobalProperties.getInstance().getPositionServerErrorMailRecipients(), 
										new String[0], 
										new String[0], 
										"Deal " + deal + " was not received from position server after 5 attempts for portfolio " + dealBean.getPortfolioName(), 
										"Position Server Error");
								} catch(Exception e) {
									log.error("Error sending mail on position server error");
								}
							}
						}
					}
				}
			}, GlobalProperties.getInstance().getPositionsServerDelayTime() * 1000);	
		}
	}
	
	/**
	 * Returns true only when the client both reports and listens, the active portfolio's name
	 * equals the deal's portfolio, and that portfolio is among the selected subscriptions. Every
	 * other case returns false.
	 */
	protected boolean amIReportingAndListeningToTheDealPortfolio(Deal deal){
		//2 possible states:
		//1. Listening AND Reporting (Listening to the same Portfolio we Reporting - even for the same account
		//  a. Portfolio is in subscription
		//  b. Portfolio is not in subscription
		//2. Listening NOT to the same portfoio we Reporting
		if (PositionsServerClientState.getInstance().isReportingToPositionsServer() && PositionsServerClientState.getInstance().isListeningToPositionsServer()){
			PortfolioBean reportingToPortfolio = PositionsServerSubscriptionManager.getInstance().getActivePortfolio();
			if (reportingToPortfolio != null && reportingToPortfolio.getPortfolioName() != null &&
					reportingToPortfolio.getPortfolioName().equals(deal.getPortfolio())){
				return PositionsServerSubscriptionManager.getInstance().getSelectedPortfolios().containsKey(reportingToPortfolio.getPortfolioName());
			}
		}
		return false;
	}

	@Override
	public void handleDealFromPositionServer(DealBean deal, boolean initialSubscription) {
		// The deal's OMS type is resolved with the same static routing used elsewhere. Deals that
		// route to no OMS, or to a different type, are ignored.
		OMSType omsType = getOMSType(deal.getTradable().getType(), 
				BaseAssetUtils.getBaseAssetByName(deal.getTradable().getBaseAsset()), 
				Exchange.getExchange(deal.getTradable().getExchange()));
		
		if (omsType == null){
			return;
		}
		if (omsType.equals(this.getOMSType())){
			// The info message tells the user that a deal previously reported as missing has now
			// arrived.
			if(DealsContainer.getInstance().wasDealMarkedWithError(deal.getFullDealID())){
				PlatformUIUtils.reportInfoMsg("*** Position Server OK *** Deal was now received from position server, Deal: " + deal);
			}

			Order originalOrder = getOriginalOrder(deal);
			TwoSidedQuote originalQuote = getOriginalQuote(deal);
			
			// A deal with no local order or quote, or any deal during the initial subscription, is
			// applied to positions here. A locally known deal was already applied by dealHappened,
			// so it is only marked as reported.
			if (originalOrder == null && originalQuote == null || initialSubscription){
				Tradable tradable = getMarketsManager().getTradable(deal.getTradable().getTradableId());
				if (tradable == null){
					// Tradable resolution tries, in turn: a direct ID lookup, a symbol mapping,
					// creating a currency leg for this OMS's exchange, and a future chosen by base
					// asset and expiry month and year.
					String mappedSymbol = PositionServerSymbolMappingUtil.getMappedSymbol(deal.getTradable().getTradableId());
					if (mappedSymbol != null) {
						tradable = getMarketsManager().getTradable(mappedSymbol);
					} else if (deal.getTradable().getType().isCurrency()){
						Exchange exchange = Exchange.getExchange(deal.getTradable().getExchange());
						// A currency leg is created only if its exchange routes to this OMS type,
						// so two OMS instances do not both register it.
						if (omsByExchange.containsKey(exchange) && omsByExchange.get(exchange).equals(this.getOMSType())){
							String tradableId = deal.getTradableId();
							// A leg ID has the form "<pair>_<code>_<date>", and the code between
							// the first and second underscores selects the currency. "PAIR_XYZ_D"
							// gives "XYZ". An ID without a second underscore makes substring
							// throw.
							int beginIndex = tradableId.indexOf('_') + 1;
							Currency currency = Currency.fromBloombergName(tradableId.substring(beginIndex, tradableId.indexOf('_', beginIndex)));
							FxCurrency fxCurrency = new FxCurrency(tradableId, currency, exchange, deal.getTradable().getExpirationDate());
							getMarketsManager().getCurrencyMarket().register(tradableId, fxCurrency);
							tradable = (Tradable)fxCurrency;
						}
					}
					if(tradable == null && deal.getTradable().getType().isFuture() && deal.getTradable().getBaseAsset() != null && deal.getTradable().getExpirationDate() != null) {
						BaseAsset dealBaseAsset = BaseAssetUtils.getBaseAssetByName(deal.getTradable().getBaseAsset());
						FutureMarket futureMarket = getMarketsManager().getFutureMarket(dealBaseAsset);
						if (futureMarket != null) {
							DateTime dateTime = new DateTime(deal.getTradable().getExpirationDate());
							String month = Month.fromId(dateTime.getMonthOfYear()).getName();
							int year = dateTime.getYear();
	
		 					tradable = futureMarket.getFutureForMonthAndYear(month, year);
						}
					}
				}
				if (tradable != null){
					// A manual randomizer deal priced at the tradable's base price, for a tradable
					// that is not a currency, is treated as a start-of-day holding rather than as
					// today's activity.
					boolean addAsMorningPosition = deal.getFullDealID().startsWith(ManualDealsRandomizer.PREFIX) && deal.getPrice() == tradable.getBasePrice() && !tradable.isCurrency();
					updateTradablePositionWithDealFromPositionServer(deal, tradable, addAsMorningPosition);
					// Aggregated deals change only the position totals. No native deal is created
					// and listeners are not called.
					if (!deal.isAggregated()){
						Deal nativeDeal = createNativeDeal(deal, tradable, originalOrder, originalQuote);
						if (!addAsMorningPosition){
							nativeDeal.addToTradablePositionVolume();
						}
						listeners.dealHappened.dealHappened(nativeDeal);
						// The stored native deal lets later lookups by the same full ID find it.
						DealsContainer.getInstance().addDeal(nativeDeal, deal.getFullDealID());
					}
				}else{
					log.error(this.getOMSType() + ":: tradable from position server was null - " + deal.getTradable().getTradableId());
				}
			}else{
				DealsContainer.getInstance().markDealWasReported(deal.getFullDealID());
				log.info("Deal " + deal.getFullDealID() + " was marked as REPORTED");
			}
		}
	}

	private Deal createNativeDeal(DealBean deal, Tradable tradable, Order originalOrder, TwoSidedQuote originalQuote){
		// The order ID is "-1" and the status Approved. The position-server flag is what the
		// reporting and self-deal checks in dealHappened and quoteDealHappened test.
		Deal nativeDeal = new Deal("-1", deal.getTradable().getTradableId(), 
				deal.getAmount(), deal.getPrice(),
				deal.getAction(),
				OrderStatus.Approved, deal.getAccount().getAccountName(), 
				deal.getDate(),
				originalOrder);
		nativeDeal.originalQuote = originalQuote;
		nativeDeal.setDealFromPositionServer(true);
		nativeDeal.setTradable(tradable);
		return nativeDeal;
	}

	private void updateTradablePositionWithDealFromPositionServer(DealBean deal, Tradable tradable, boolean addAsMorningPosition){
		// The amount is signed by the action's multiplier. If selling multiplies by -1, selling 10
		// gives -10.
		int dealAmount = deal.getAmount() * deal.getAction().getMult();
		SimplePosition onlinePosition = tradable.getPosition().getOnlinePosition();
		if (!(onlinePosition instanceof FutureSimplePosition)){
			// A normal deal adds to today's amount and to the activity sum. For 10 lots at 2.0
			// with money multiplier 100, that is +10 and +2000. Aggregated and morning deals add
			// to the start amount instead.
			if (!deal.isAggregated() && !addAsMorningPosition){
				onlinePosition.setAmountDoneToday(onlinePosition.getAmountDoneToday() + dealAmount);
				onlinePosition.setTotalActivitySum(onlinePosition.getTotalActivitySum() + deal.getPrice() * tradable.getMoneyMultiplier() * dealAmount);
					
			} else { //aggregated OR "morning" (from manual deals randomizer)
				onlinePosition.setStartAmount(onlinePosition.getStartAmount() + dealAmount);
				// Marking the bean aggregated makes handleDealFromPositionServer skip the native
				// deal and listener call for it.
				deal.setAggregated(true);
			}
		} else {
			// For futures the signed amount goes in the first argument of addFutureDeal for
			// aggregated or morning deals and in the second otherwise, matching the
			// start-versus-today split above.
			if (!deal.isAggregated() && !addAsMorningPosition) {
				((FutureSimplePosition)onlinePosition).addFutureDeal(0, dealAmount, deal.getPrice());
			} else { //aggregated OR "morning" (from manual deals randomizer)
				((FutureSimplePosition)onlinePosition).addFutureDeal(dealAmount, 0, deal.getPrice());
				deal.setAggregated(true);
			}
		}
		positionChanged(onlinePosition);
	}
	
	/**
	 * Returns null when no deal with this full ID is stored, which handleDealFromPositionServer
	 * treats as a deal from elsewhere.
	 */
	private Order getOriginalOrder(DealBean deal){
		Order originalOrder = null;
		Deal originalSavedDeal = DealsContainer.getInstance().getDeal(deal.getFullDealID());
		if (originalSavedDeal != null){
			originalOrder = originalSavedDeal.getOriginalOrder();
		}
		return originalOrder;
	}
	
	private TwoSidedQuote getOriginalQuote(DealBean deal){
		TwoSidedQuote originalQuote = null;
		Deal originalSavedDeal = DealsContainer.getInstance().getDeal(deal.getFullDealID());
		if (originalSavedDeal != null){
			originalQuote = originalSavedDeal.originalQuote;
		}
		return originalQuote;
	}

	/**
	 * The position comes from the deal's tradable, while the future check and money multiplier
	 * come from the tradable argument. Buying 3 at 100 with multiplier 50 adds 3 to today's amount
	 * and 15000 to the activity sum.
	 */
	private void updateSelfManagedPosition(Tradable tradable, Deal deal){
		SimplePosition onlinePosition = deal.getTradable().getPosition().getOnlinePosition();
		int dealAmount = deal.getAmount() * deal.getBuySell().getMult();
		if (tradable.isFuture()){
			FutureSimplePosition futurePosition = ((FutureSimplePosition)onlinePosition);
			futurePosition.addFutureDeal(0, dealAmount, deal.getPrice());
		}else{
			float dealPrice = deal.getPrice() * tradable.getMoneyMultiplier();
			onlinePosition.setAmountDoneToday(onlinePosition.getAmountDoneToday() + dealAmount);
			onlinePosition.setTotalActivitySum(onlinePosition.getTotalActivitySum() + dealAmount * dealPrice);
		}
		// Listeners receive the whole position object, not just the online part that changed.
		positionChanged(deal.getTradable().getPosition()); //Just for communication, not actual
	}
	
	public final void positionChanged(Position position) {
		Tradable tradable = position.getTradable();
		// For options the strike's balances are refreshed before listeners run, so they see
		// updated balances.
		if  (tradable != null && tradable.isOption()){
			((StockOption)tradable).getStrike().updateBalances();
		}
		listeners.positionChange.positionChanged(position);
		if (log.isInfoEnabled()){
			log.info("Position Changed : " + position);
		}
	}
	
	/**
	 * A failure in one account is logged and skipped, so the remaining accounts still get their
	 * orders deleted. The returned list holds every order deleted across accounts.
	 */
	public List<Order> deleteAllOpenOrders(){
		List<Order> deletedOrders = new ArrayList<Order>();
		for(OMSAccount omsAccount : getAccounts()){
			try {
				OrdersExecutor ordersExecutor = omsAccount.getOrdersExecutor();
				deletedOrders.addAll(ordersExecutor.deleteAllOpenOrders());
			} catch (Exception e) {
				log.error("Error trying to delete all open orders for account : " + omsAccount.getAccount().getAccountNumber(), e);
			}
		}
		return deletedOrders;
	}
	
	@Override
	public void recover() {}
	
	public abstract boolean isConnected();
	
	@Override
	public void cleanUp(){
		if (oltsManager != null){
			oltsManager.reset();
		}
		for(OMSAccount omsAccount : getAccounts()){
			omsAccount.getOrderRegistry().clear();
		}
	}
	
	public void registerTradable(String symbol, Tradable tradable){
		tradablesByOMSSymbol.put(symbol,tradable);
	}
	
	public Tradable retrieveTradable(String symbol){
		return tradablesByOMSSymbol.get(symbol);
	}
	
	public boolean isAnyTradableRegistered(){
		return tradablesByOMSSymbol.size() > 0;
	}

	/**
	 * A later order with the same user reference replaces the earlier one; removeOrder returns
	 * null for an unknown reference.
	 */
	public void registerOrder(Order order){
		ordersByUserReference.put(order.getUserReference(), order);
	}
	
	public Order removeOrder(String userRef){
		return ordersByUserReference.remove(userRef);
	}
	
	@Override
	public void reloadPositionFromOMS()
	{
		// Positions are cleared before reloading. The base reload only reports that it cannot
		// reload, so without an override positions stay cleared.
		cleanPosition();
		actualReloadPosition();
	}
	
	protected void actualReloadPosition()
	{
		PlatformEnvironment.getInstance().dispatchRecoverableMessage("Can't reload position from OMS");
	}
	
	public void reloadOpenOrdersFromOMS()
	{
		PlatformEnvironment.getInstance().dispatchRecoverableMessage("Can't reload open orders from OMS");
	}
	
	@Override
	public void cleanPosition()
	{
		// Clears the online position of every known tradable and forgets all stored deals. Later
		// echoes then find no original order and are applied as deals from elsewhere.
		Collection<Tradable> allTradables = this.getMarketsManager().getAllTradablesFromMasterOfTradables();
		for (Tradable tradable: allTradables)
		{
			tradable.getPosition().getOnlinePosition().clear();
		}
		DealsContainer.getInstance().clearAllDeals();
	}
	
	public void cleanOTCPosition(){
		Collection<Tradable> allTradables = this.getMarketsManager().getAllTradablesFromMasterOfTradables();
		for (Tradable tradable: allTradables){
			// Only OTC positions are cleared; online positions and stored deals are left as they
			// are.
			tradable.getPosition().getOtcPositions().clear();
		}
	}
	
	public void positionLoaded() {
		// Listeners run in registration order each time a position load completes.
		for(Node<PositionLoadedListener> node = positionLoadedListeners.next();node.isNotHeader();node = node.next()) {
			node.value.positionLoaded();
		}
	}
	
	@Override
	public void registerPositionLoadedListener(PositionLoadedListener listener) {
		positionLoadedListeners.addLast(listener);
	}
	
	@Override
	public void loadOTCToPosition() {
		// Each account loads its own OTC positions.
		for(OMSAccount account : this.getAccounts()){
			account.loadOTCs();
		}
	}

	public void feedSubscriptionChanged(){
		
	}
	
	public boolean isUseDealsPrevention() {
		return useDealsPrevention;
	}
	
	public void resetSelfDealPreventionLogic(){
		// Each account's registry drops the open orders it tracks for self-deal prevention.
		for (OMSAccount omsAccount : accounts.values()){
			omsAccount.getOrderRegistry().removeAllOpenOrdersForSelfDealPrevention();
		}
	}

	public IndexDeltaToSingleStocksSplitter getIndexDeltaToSingleStocksSplitter() {
		return indexDeltaToSingleStocksSplitter;
	}
	
	//========================================================================
	//				QUOTES***
	//=================

	public void quoteApproved(TwoSidedQuote quote, OMSAccount omsAccount) {
		// Listeners and the audit trail see the registry's copy of the quote, and only when the
		// registry knows it.
		TwoSidedQuote quoteFromRegistry = omsAccount.getOrderRegistry().quoteApproved(quote);
		if (quoteFromRegistry != null){
			listeners.quoteChange.quoteApproved(quoteFromRegistry);
			if (shouldAuditTrail){
				auditTrail.logQuoteApproved(quoteFromRegistry, this);
			}
		}
	}

	public void quoteModified(TwoSidedQuote quote, OMSAccount omsAccount) {
		TwoSidedQuote quoteFromRegistry = omsAccount.getOrderRegistry().quoteModified(quote);
		if (quoteFromRegistry != null){
			listeners.quoteChange.quoteModified(quoteFromRegistry);
		}
	}
	
	public void quoteCancelled(TwoSidedQuote quote, OMSAccount omsAccount) {
		// Defaults the old ID to the quote's current ID, for a cancel that did not change the
		// quote's identity.
		quoteCancelled(quote, omsAccount, quote.getQuoteId());
	}
	
	public void quoteCancelled(TwoSidedQuote quote, OMSAccount omsAccount, String oldQuoteId) {
		// The registry finds the quote by the old ID, so a quote whose ID changed can still be
		// matched.
		TwoSidedQuote quoteFromRegistry = omsAccount.getOrderRegistry().quoteCancelled(quote, oldQuoteId);
		if (quoteFromRegistry != null){
			listeners.quoteChange.quoteCancelled(quoteFromRegistry);
			if (shouldAuditTrail){
				auditTrail.logQuoteCancelled(quoteFromRegistry, this);
			}
		}
	}

	public void quoteRejected(TwoSidedQuote quote, OMSAccount omsAccount, String rejectionMessage) {
		// Unlike order rejections, every quote rejection goes to the fatal dispatcher, whatever
		// its kind. An internally marked message passes through unchanged.
		PlatformEnvironment.getInstance().dispatchFatalMessage(rejectionMessage.contains("**FROM PEGASUS**") ? (rejectionMessage ) : 
			("Quote rejected **FROM BROKER**: " + quote.getTradable().getNameForDisplay() + " : " + rejectionMessage));
		TwoSidedQuote quoteFromRegistry = omsAccount.getOrderRegistry().quoteRejected(quote, rejectionMessage);
		if (quoteFromRegistry != null){
			quoteFromRegistry.rejectQuoteMessage = rejectionMessage;
			// Listeners receive a rejected quote as a cancellation, carrying the rejection text.
			listeners.quoteChange.quoteCancelled(quoteFromRegistry);
		}
		notifyOnTooManyRejectionsPerSecond();
		if (shouldAuditTrail){
			auditTrail.logQuoteRejected(quoteFromRegistry, rejectionMessage, this);
		}
	}
	
	public final void quoteCancelledFailure(TwoSidedQuote quote, OMSAccount omsAccount, String rejectionMessage){
		quoteCancelledFailure(quote, omsAccount, rejectionMessage, quote.getQuoteId());
	}
	
	public final void quoteCancelledFailure(TwoSidedQuote quote, OMSAccount omsAccount, String rejectionMessage, String oldQuoteId){
		// Every quote-cancel failure is treated as fatal.
		PlatformEnvironment.getInstance().dispatchFatalMessage("Quote cancel failure: " + quote.getTradable().getNameForDisplay() + " : " + rejectionMessage);
		TwoSidedQuote quoteFromRegistry = omsAccount.getOrderRegistry().quoteCancelledFailure(quote, oldQuoteId);
		if (quoteFromRegistry != null){
			quoteFromRegistry.rejectQuoteMessage = rejectionMessage;
			// Listeners receive the quote as passed in, while the message is stored on the
			// registry's copy.
			listeners.quoteChange.quoteCancelledFailure(quote);
		}
	}
	
	/**
	 * Follows dealHappened with these differences: a latency tag on the buy or sell tracker, the
	 * portfolio taken from the deal, audit logging before reporting, no forex split and no option
	 * count, an original quote required for reporting, and a quote-deal listener call.
	 */
	public final void quoteDealHappened(Deal deal, OMSAccount omsAccount) {
		// A buy fill is tagged on the quote's buy tracker and a sell fill on its sell tracker.
		// Deals without an original quote get no tag.
		QuoteLatencyTracker tracker = deal.originalQuote != null ? (deal.isBuy() ? deal.originalQuote.buyTracker : deal.originalQuote.sellTracker) : null;
		if (tracker != null) {
			tracker.timeTags.put("DealDiscoverTime", System.nanoTime());
		}
		Tradable tradable = deal.getTradable();
		
		OrderRegistry orderRegistry = omsAccount.getOrderRegistry();
		orderRegistry.quoteDealHappened(deal);
		
		boolean amIReportingAndListeningToTheDealPortfolio = amIReportingAndListeningToTheDealPortfolio(deal);
		
		if (this.selfManagedPosition){
			deal.addToTradablePositionVolume();
			if (!PositionsServerClientState.getInstance().isListeningToPositionsServer() || amIReportingAndListeningToTheDealPortfolio){
				updateSelfManagedPosition(tradable, deal);
			}
		}
		if (log.isInfoEnabled()){
			log.info("Quote Deal Happened : " + deal);
		}
		if(shouldAuditTrail){
			auditTrail.logQuoteDeal(deal, this);
		}
		//Report to Position Server
		boolean dealReported = false;
		String portfolioName = deal.getPortfolio();
		if (PositionsServerClientState.getInstance().isPositionServerAttach() || SettingsLoader.isOMSServer || isAppModeServer){ //OMSServer should always write the deals.
			if (log.isInfoEnabled()){
				log.info("Add deal to DealsContainer: " + deal);
			}
			DealBean dealBean = deal.getDealBean(portfolioName, psSymbolProvider);
			DealsContainer.getInstance().addDeal(deal, dealBean != null ? dealBean.getFullDealID() : deal.getOrderID());
		}
		
		if (PositionsServerClientState.getInstance().isReportingToPositionsServer() && !deal.isDealFromPositionServer() && deal.originalQuote != null){
			if (portfolioName.equals("")){
				PlatformUIUtils.reportErrorMsg("deal was reported with empty portfolio - " + deal.toString());
			}else{
				PositionsServerServicesClient.reportDealRemoteAndLocal(deal.getDealBean(portfolioName, psSymbolProvider));
				dealReported = true;
			}
		}
		boolean willDealBeReceivedFromPositionServer = PositionsServerClientState.getInstance().isListeningToPositionsServer() && dealReported;
		
		//Notify listeners only if we are not listening to position server
		//In case we do listen to the position server we will get the deal feedback from that
		//and the deal will be added to listeners in handleDealFromPositionServer() method
		//unless this deal is part of the portfolio we listen to in this case add it to listeners
		// add/update position only in one place - if we expect deal from the position server
		// then in handleDealFromPositionServer() if not, in these lines
		if (!willDealBeReceivedFromPositionServer || amIReportingAndListeningToTheDealPortfolio){
			// As in dealHappened, this updates positions in the listened-to portfolio when the
			// self-managed block above did not.
			if (willDealBeReceivedFromPositionServer && !this.selfManagedPosition){
				deal.addToTradablePositionVolume();
				updateSelfManagedPosition(tradable, deal);
			}
			listeners.quoteChange.quoteDealHappened(deal);
		}		
		
		//add deal to checking if deal was really reported to position server.
		if (dealReported && amIReportingAndListeningToTheDealPortfolio){
			validateDealReceivedFromPositionServer(deal, deal.getDealBean(portfolioName, psSymbolProvider));
		}
		if (shouldAlertOnSelfDealPossibility && isUseDealsPrevention() && deal.originalQuote != null && !deal.isDealFromPositionServer()) {
			checkForSelfDealPossibility(deal);
		}
	}
	
	public void massQuoteRejected(MassQuote quote, OMSAccount omsAccount, String rejectionMessage){
		PlatformEnvironment.getInstance().dispatchFatalMessage("Mass Quote rejected **FROM BROKER**: " + rejectionMessage);
		// The registry returns each affected two-sided quote. Empty ones are reported as cancel
		// failures and the rest as cancellations.
		List<TwoSidedQuote> rejectedQuotesFromRegistry = omsAccount.getOrderRegistry().massQuoteRejected(quote, rejectionMessage);
		for (TwoSidedQuote twoSidedQuote : rejectedQuotesFromRegistry) {
			if (twoSidedQuote.isEmpty()){
				listeners.quoteChange.quoteCancelledFailure(twoSidedQuote);
			}else{
				listeners.quoteChange.quoteCancelled(twoSidedQuote);
			}
		}
		notifyOnTooManyRejectionsPerSecond();
		if (shouldAuditTrail){
			auditTrail.logMassQuoteRejected(quote, rejectionMessage, this);
		}
	}
	
	//========================================================================
	//				Getters
	//=================

	public E getFeedHandler() {
		return feedHandler;
	}
	
	public boolean isSim() {
		return isSim;
	}
	
	/**
	 * The default is false; subclasses may override it.
	 */
	public boolean isClient() {
		return false;
	}
	
	/**
	 * Precedence: the tradable-type map, then the exchange map, then (with several configured OMS
	 * entries and a base asset) the per-base-asset OMS or the OMS of that base asset's feed, then
	 * InteractiveData's OMS for stocks, and finally the configured OMS string. The first two
	 * branches return null when their map lacks the key. The last one returns null when the string
	 * cannot be parsed.
	 */
	public static OMSType getOMSType(TradableType tradableType, BaseAsset baseAsset, Exchange exchange){
		if (separateOMSByType){
			return omsByType.get(tradableType);
		}else if(separateOMSByExchange){
			return omsByExchange.get(exchange);
		}else{
			// The OMS setting lists entries separated by ';'. "A;B" splits into 2, which counts as
			// multiple.
			boolean isMultipleOMS = GlobalProperties.getInstance().getOMS().split(";").length > 1;
			if (isMultipleOMS && baseAsset != null) {
				if (!PlatformRunner.omsByBaseAsset.isEmpty()) {
					OMSType omsType = PlatformRunner.omsByBaseAsset.get(baseAsset);
					if (omsType != null)
						return omsType;
				}
				FeedHandlerType feedHandlerType = GlobalProperties.getInstance().getFeedHandlerTypes().get(baseAsset);
				if (null != feedHandlerType) {
					OMSType omsType = PlatformRunner.feedHandlerToOms.get(feedHandlerType);
					if (omsType != null)
						return omsType;
				}
			} else if (tradableType.isStock()) {
				OMSType omsType = GlobalProperties.getInstance().getFeedHandlerToOMS().get(FeedHandlerTypeEnum.InteractiveData);
				if (omsType != null)
					return omsType;
			}
			try {
				return getOMSType(GlobalProperties.getInstance().getOMS());
			} catch (Exception e) {
				log.error("Could not find oms for tradableType=" + tradableType + ", baseAsset=" + baseAsset + ", exchange=" + exchange, e);
				return null;
			}
		}
	}

	private final static int getMillisecondsForSelfDealAlert = GlobalProperties.getInstance().getMillisecondsForSelfDealAlert();
	/**
	 * Keeps recent deals for up to 2000 tradables. A tradable's entry expires once it has not been
	 * accessed for the alert window, in milliseconds.
	 */
	private Cache<Tradable, Map<BuySell, List<Deal>>> lastDealsCache = CacheBuilder.newBuilder().maximumSize(2000).expireAfterAccess(getMillisecondsForSelfDealAlert, TimeUnit.MILLISECONDS).build();
	
	/**
	 * Compares the new deal with recent opposite-side deals on the same tradable. Each one at the
	 * same price within the window triggers an alert. With a 500 ms window, a buy at 5.0 followed
	 * 300 ms later by a sell at 5.0 alerts. The deal is then recorded on its own side. The
	 * per-side lists are not trimmed; old deals go only when the whole tradable entry expires or
	 * is evicted.
	 */
	private void checkForSelfDealPossibility(Deal deal){
		Map<BuySell, List<Deal>> tradableDeals = lastDealsCache.getIfPresent(deal.getTradable());
		if (tradableDeals != null){
			List<Deal> deals = tradableDeals.get(deal.getBuySell().getOpposite());
			if (deals != null){
				for (Deal oppDeal : deals) {
					if (deal.getPrice() == oppDeal.getPrice() && Math.abs(deal.getFullDate().getTime() - oppDeal.getFullDate().getTime()) <= getMillisecondsForSelfDealAlert){
						alertOnPossibleSelfDealExecuted(deal, oppDeal);
					}
				}
			}
			List<Deal> sameSideDeals = tradableDeals.get(deal.getBuySell());
			if (sameSideDeals == null){
				sameSideDeals = new ArrayList<Deal>();
				tradableDeals.put(deal.getBuySell(), sameSideDeals);
			}
			sameSideDeals.add(deal);
		}else{
			tradableDeals = new HashMap<BuySell, List<Deal>>();
			ArrayList<Deal> deals = new ArrayList<Deal>();
			tradableDeals.put(deal.getBuySell(), deals);
			deals.add(deal);
			lastDealsCache.put(deal.getTradable(), tradableDeals);
		}
	}
	
	private void alertOnPossibleSelfDealExecuted(final Deal side1, final Deal side2){
		// No alert is sent for deals in the lost-deals portfolio.
		if(!side1.getPortfolio().equals("PortfolioForLostDeals")) {
			// The mail is scheduled with zero delay on the shared mail executor, so the deal path
			// does not wait for sending. A sending failure is only logged.
			OrdersExecutor.sendMailExecutor.schedule(()->{
				try {
					MailSender.sendMailFromPegasus(new String[]{"trader1@company.example", "trader2@company.example"}, 
							new String[]{"trader3@company.example"}, 
							new String[0], 
							"Please call the exchange to check if self deal occurred, 2 opposite deals occurred in " + getMillisecondsForSelfDealAlert +  " milliseconds:" + "\n\n" +
							"Tradable: " + side1.getTradable().getNameForDisplay() + ", " +
							"Deal1: " + side1.getBuySell().name() + " " + side1.getAmount() + " @ " +  side1.getPrice() + ", " +
							"Deal2: " + side2.getBuySell().name() + " " + side2.getAmount() + " @ " +  side2.getPrice() + ", " + 
							"Portfolio=" + side1.getPortfolio(),
							"Possible Self Deal - check with exchange!!");		
				} catch (Exception e) {
					log.error("Error sending self deal mail", e);
				}
			}, 0, TimeUnit.MINUTES);
		}
	}
	
	/**
	 * Splits a pair deal into two currency legs expiring at the start of the deal's day. The lead
	 * leg has the deal's side and amount. The base leg has the opposite side and amount
	 * round(amount × price). Buying 1000 at 1.25 gives a lead buy of 1000 and a base leg of 1250
	 * on the opposite side. Missing leg tradables are created and registered under
	 * "<pair>_<code>_<date>".
	 */
	private void reportForexDeal(Deal deal, Tradable tradable){
	 	FxPair fxPair = (FxPair)tradable;
		Currency leadCurrency = fxPair.getLeadCurrency();
		Currency baseCurrency = fxPair.getBaseCurrency();
		
		AccountBean accountBean = new AccountBean(deal.getAccountString());
		PortfolioBean portfolioBean = new PortfolioBean(deal.getPortfolio());
		Date dealDate = deal.getFullDate();
		// A copy is made so that moving it to the start of the day leaves the deal's own date
		// untouched.
		Date expirationDate = new Date(dealDate.getTime());
		DateUtils.changeHour(expirationDate,0, 0, 0);
		
		String leadCurrencyName = tradable.getName() + "_" + leadCurrency.getBloombergName() + "_" + DateUtils.dateToString(expirationDate);
		FxCurrency fxLeadCurrency = this.getMarketsManager().getCurrencyMarket().getByName(leadCurrencyName);
		if (fxLeadCurrency == null){
			fxLeadCurrency = new FxCurrency(leadCurrencyName, leadCurrency, tradable.getExchange(), expirationDate);
			this.getMarketsManager().getCurrencyMarket().register(fxLeadCurrency.getStringID(), fxLeadCurrency);
		}
		TradableBean tradableBeanLeadCurrency = new TradableBean(fxLeadCurrency.getStringID(), fxLeadCurrency.getStringID(), 
				TradableType.currency, 1, expirationDate, "Forex", fxPair.getExchange().name());
		
		// The leg's deal ID is the order ID plus the currency code, so the two legs of one deal
		// get distinct IDs.
		DealBean dealBeanLeadCurrency = new DealBean(deal.getOrderID() + leadCurrency.getBloombergName(), 
				tradableBeanLeadCurrency, 
				deal.getBuySell(), 
				deal.getAmount(), 
				deal.getPrice(), 
				portfolioBean, accountBean, dealDate, false);

		PositionsServerServicesClient.reportDealRemoteAndLocal(dealBeanLeadCurrency);
		
		String baseCurrencyName = tradable.getName() + "_" + baseCurrency.getBloombergName() + "_" + DateUtils.dateToString(expirationDate);
		FxCurrency fxBaseCurrency = this.getMarketsManager().getCurrencyMarket().getByName(baseCurrencyName);
		if (fxBaseCurrency == null){
			fxBaseCurrency = new FxCurrency(baseCurrencyName, baseCurrency, tradable.getExchange(), expirationDate);
			this.getMarketsManager().getCurrencyMarket().register(fxBaseCurrency.getStringID(), fxBaseCurrency);
		}
		TradableBean tradableBeanBaseCurrency = new TradableBean(fxBaseCurrency.getStringID(), 
				fxBaseCurrency.getStringID(), 
				TradableType.currency, 1, expirationDate, "Forex", fxPair.getExchange().name());
		
		DealBean dealBeanBaseCurrency = new DealBean(deal.getOrderID() + baseCurrency.getBloombergName(), 
				tradableBeanBaseCurrency, 
				deal.getBuySell().getOpposite(), 
				Math.round(deal.getAmount() * deal.getPrice()), 
				deal.getPrice(), 
				portfolioBean, accountBean, dealDate, false);
		
		PositionsServerServicesClient.reportDealRemoteAndLocal(dealBeanBaseCurrency);
	}
	
	/**
	 * Static settings for account selection, read once when the class loads.
	 */
	private final static boolean separateAccountsByTradableType = GlobalProperties.getInstance().separateAccountsByTradableType();
	private final static boolean separateFeedAndOMSByExchange = GlobalProperties.getInstance().separateFeedAndOMSByExchange();
	private final static Map<OMSType, Map<TradableType, String>> accountByTradableTypeFromGP = GlobalProperties.getInstance().getAccountByTradableType();
	private final static Map<Exchange, OMSType> omsTypeByExchange = GlobalProperties.getInstance().getOMSByExchange();
	private final static Map<OMSType, String> omsAccounts = GlobalProperties.getInstance().getOMSAccounts();

	/**
	 * Precedence: an account per tradable type for this OMS type, then this type's account when
	 * the exchange routes here, then an account per base asset when the base asset routes here.
	 * With no name resolved, the method returns whichever account the map yields first. A name
	 * that was resolved but never created makes getAccount return null.
	 */
	public OMSAccount getOMSAccount(TradableType tradableType, BaseAsset baseAsset, Exchange exchange) {
		String account = null;
		if(separateAccountsByTradableType) {
			account = accountByTradableTypeFromGP.get(getOMSType()).get(tradableType);
		} else if (separateFeedAndOMSByExchange){
			OMSType omsType = omsTypeByExchange.get(exchange);
			if (omsType.equals(getOMSType())){
				account = omsAccounts.get(getOMSType());
			}
		}else if (!PlatformRunner.omsByBaseAsset.isEmpty()){
			OMSType omsType = PlatformRunner.omsByBaseAsset.get(baseAsset);
			if (getOMSType().equals(omsType) && !PlatformRunner.omsAccountByBaseAsset.isEmpty() && PlatformRunner.omsAccountByBaseAsset.containsKey(baseAsset)) {
				account = PlatformRunner.omsAccountByBaseAsset.get(baseAsset);
			}
		}
		if (account != null){
			return getAccount(account);
		}
		return getAccounts().iterator().next();
	}
}
