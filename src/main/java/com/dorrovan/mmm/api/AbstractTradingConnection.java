package com.dorrovan.mmm.api;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.PositionChangeListener;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.QuotesTradingExt;
import com.dorrovan.mmm.model.TenderTicker;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.OptionDealsAndOrdersCounter;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderDealData;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base for a trading connection: routes market events to the module manager and order, deal and
 * position events to the account connection that owns them, then to registered listeners.
 */
@Deprecated
public abstract class AbstractTradingConnection<T extends AccountConnection> implements TradingConnection {
	
	private static final Logger log = Logger.getLogger(AbstractTradingConnection.class);
	public static boolean selfManagedPositionInitialized = Settings.IS_SIM_LIGHT_MODE;
	/**
	 * Read once at class load, so changing the property needs a restart to take effect.
	 */
	private static final boolean clearTCStateEveryTC = GlobalProperties.getInstance().clearTCStateEveryTC();
	
	
	/**
	 * Keyed by account number (see addAccount); events whose account string has no entry here are
	 * dropped silently.
	 */
	protected final Map<String, T> accountConnections; //<accountString, accountConnection>
	private final List<OrderChangeListener> orderChangeListeners;
	private final List<DealHappenedListener> dealHappenedListeners;
	private final List<PositionChangeListener> positionChangedListeners;
	/**
	 * Null until finishedRegisteringAssetTypes runs; every method that looks up tradables needs
	 * that call first.
	 */
	private MarketsManager marketsManager;
	private final Set<TradableGroup> tradableGroups;
	private final ConnectionSettings connectionSettings;
	protected IndexesAndWeights indexesAndWeights;
	private ModuleManager moduleManager;
	private boolean notifyAlwaysOnOrderApproved = false;
	
	
	protected AbstractTradingConnection(ConnectionSettings connectionSettings) {
		this.tradableGroups = new HashSet<>();
		this.orderChangeListeners = new ArrayList<>();
		this.dealHappenedListeners = new ArrayList<>();
		this.positionChangedListeners = new ArrayList<>();
		this.accountConnections = new HashMap<>();
		this.connectionSettings = connectionSettings;
		// Replaced by subclasses through the protected field; starts with no source.
		this.indexesAndWeights = new IndexesAndWeights(null);
		// A null settings object skips creating the settings loader, which a test or offline
		// connection may rely on.
		if (connectionSettings != null) {
			LoginData loginData = connectionSettings.getLoginData();
			PlatformEnvironment.getInstance().createSettingsLoader(loginData.getRunnerName(),
					loginData.getSivronUserName(), loginData.getAccount(), loginData.getAccountManager());
		}
	}

	/**
	 * Make the connection be more nervous. Normally this class call
	 * orderChangeListeners that listen for order change only on a case that order
	 * was changed. If it was not changed it would not call these listeners. If this
	 * flag is set to true then this class would always call order change listeners
	 * when an order got approved even if it was not changed from last time.
	 */
	@Override
	public void setNotifyAlwaysOnOrderApproved(boolean notifyAlwaysOnOrderApproved) {
		this.notifyAlwaysOnOrderApproved = notifyAlwaysOnOrderApproved;
	}

	@Override
	public abstract AccountConnection createAccountConnection(Account account);

	@Override
	public abstract void connect();

	@Override
	public abstract void disconnect();

	/**
	 * Requires setModuleManager to have been called, since moduleManager is used without a null
	 * check.
	 */
	@Override
	public void tradableChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp timestamp) {
		if (!clearTCStateEveryTC) {
			moduleManager.tradableChanged(tradable, bidAskChange, timestamp);
		}
		else {
			// The finally resets per-TC state even if a module throws, so a failed tradable change
			// cannot leave stale change flags for the next one.
			try {
				moduleManager.tradableChanged(tradable, bidAskChange, timestamp);				
			} finally {
				clearTCState();
			}
		}
	}
	
	/**
	 * Walks every tradable on each TC, so cost grows with the size of the market; every quotes
	 * extension must be a QuotesTradingExt or the cast throws.
	 */
	private void clearTCState() { //Prepare all tradables for the next TC. need to be here because modules can change true the next tradable changed so a module may find out what
		//was changed only few tradables before (for example if we changed 4 strikes in an option expiry then one of the strikes may find that the option expiry was change
		//only three tradables before - when was the underlying changed. this may cause deep tree recalculations every TC. 
		Iterator<Tradable> allTradables = marketsManager.getMasterOfTradables().getAll();
		while (allTradables.hasNext()) {
			Tradable tradable = allTradables.next();
			((QuotesTradingExt) tradable.getAsks().getQuotesExt()).resetTCState();
			((QuotesTradingExt) tradable.getBids().getQuotesExt()).resetTCState();
		}
		
	}	

	@Override
	public void tickerChanged(Ticker ticker, BarakTimestamp timestamp) {
		moduleManager.tickerChanged(ticker, timestamp);
	}

	@Override
	public void tenderTickerChanged(TenderTicker tenderTicker) {
		moduleManager.tenderTickerChanged(tenderTicker);
	}

	@Override
	public void tradingPhaseChanged(TradableRegistry market, TradingPhase newTradingPhase, TradableType marketType) {
		moduleManager.tradingPhaseChanged(market, newTradingPhase, marketType);
	}

	@Override
	public void tradingPhaseChanged(Tradable tradable) {		 
		moduleManager.tradingPhaseChanged(tradable);
	}

	@Override
	public void stockBasePricesChanged() {
		moduleManager.stockBasePricesChanged();
	}
	
	/**
	 * Deals for unknown accounts or tradables are ignored; the deal is bound to the current
	 * tradable object before anything else reads it.
	 */
	@Override
	public void dealHappened(Deal deal) {
		String account = deal.getAccountString();// A Unique String - corresponds
		// to 'accountDescription'
		AccountConnection connection = getAccountConnectionByString(account);
		if (connection != null) {
			Tradable tradable = marketsManager.getTradable(deal.getTradableId());
			if (tradable == null) { // This connection is not aware of this tradable - ignore it(other connections would notice it)
				return;
			}
			deal.setTradable(tradable);
			if (tradable.isOption()) {
				// Counted before the registry check, so option deals are counted even when no sent
				// order matches.
				OptionDealsAndOrdersCounter.advanceDealsInOptionsCount(deal.getAmount());
			}
			OrderRegistry orderRegistry = connection.getOrderRegistry();
			// Order matters: the matching sent order is approved first, so listeners see the
			// approval before the deal itself reaches the registry and deal listeners.
			Order orderFromDeal = orderRegistry.getSentOrderByDeal(deal);
			if (orderFromDeal != null) {
				orderFromDeal.setOrderStatus(OrderStatus.Approved);
				orderFromDeal.setId(deal.getOrderID());
				// This can re-enter dealHappened when the registry returns a pending deal, so a
				// deal may reach listeners through that path as well.
				orderApproved(orderFromDeal); //Trying to alert orderApproved on the deal. this code does not happen always. it depends on whether the system 
				//got also a call for orderApproved and did not do it yet
			}
			//Now notify orderRegistry as well
			orderRegistry.dealHappened(deal);
			if (log.isInfoEnabled()) {
				log.info("Deal Happend : " + deal);
			}
			for (DealHappenedListener dealHappenedListener : dealHappenedListeners) {
				dealHappenedListener.dealHappened(deal);
			}
		}
	}

	@Override
	public void orderApproved(Order appOrder) {
		// Despite the name, the value stored is in milliseconds, not nanoseconds.
		appOrder.setApprovedTimeStampNanos(System.currentTimeMillis()); //Not latency sensitive. currentTimeMillis is OK.
		String account = appOrder.getAccountString();// A Unique String - corresponds
		// to 'accountDescription'
		AccountConnection connection = getAccountConnectionByString(account);
		if (connection != null) {
			Tradable tradable = updateTradable(appOrder);
			if (tradable == null) { // This connection is not aware of this tradable - ignore it(other connections would notice it)
				//can happen while a tradable is deleted while the create order is passing its way. this connection should not 
				//"approve" this order since he is not aware of this tradable.
				log.warn("Ignoring " + appOrder + " deleted this module is not aware of this tradable");
				return;
			}
			OrderRegistry orderRegistry = connection.getOrderRegistry();
			// The registry decides whether the approval was expected; a deal that arrived earlier
			// than its approval comes back here to be replayed.
			OrderDealData data = orderRegistry.orderApproved(appOrder);
			Order orderFromRegistry = data.getOrder();
			// With the flag set, listeners hear about an approval even when the registry reports
			// no change, and they receive the incoming order rather than a registry copy.
			if (orderFromRegistry == null && notifyAlwaysOnOrderApproved) { //Always update all listeners on order approved
				orderFromRegistry = appOrder;
			}
			if (orderFromRegistry != null) { // If connection didn't expect this order - ignore it.
				for (OrderChangeListener orderChangeListener : orderChangeListeners) {
					orderChangeListener.orderApproved(orderFromRegistry);
				}
			}
			Deal possibleDeal = data.getDeal();
			if (possibleDeal != null) {
				// Replayed after the approval listeners so deal handling sees the order as already
				// approved.
				dealHappened(possibleDeal);
			}
		}		
	}	

	@Override
	public void orderModified(Order order) {
	}
	
	/**
	 * Rebinds the order to the tradable instance held by the markets manager, so later code never
	 * works on a stale copy.
	 */
	protected Tradable updateTradable(Order order) { //Update the tradable to the latest by searching the marketManager. if found returns to tradable else null
		Tradable tradable = marketsManager.getTradable(order.getTradableId());
		if (tradable == null) {
			return null; //not a real tradable
		}
		order.setTradable(tradable);
		return tradable; 
	}

	@Override
	public void orderDeleted(Order order) {
		String account = order.getAccountString();// A Unique String - corresponds
		// to 'accountDescription'
		AccountConnection connection = getAccountConnectionByString(account);
		if (connection != null) {
			Tradable tradable = updateTradable(order);
			if (tradable == null) { // This connection is not aware of this tradable - ignore it(other connections would notice it)
				//can happen while a tradable is deleted while the create order is passing its way. this connection should not 
				//"approve" this order since he is not aware of this tradable.
				log.debug("Ignoring " + order + " this module is not aware of this tradable");
				return;
			}			
			OrderRegistry orderRegistry = connection.getOrderRegistry();
			OrderDealData data = orderRegistry.orderDeleted(order);
			Order orderFromRegistry = data.getOrder();
			if (orderFromRegistry != null) {
				// Unlike the approval path, a pending deal is replayed before delete listeners
				// run, so fills are reported before the order disappears.
				Deal possibleDeal = data.getDeal();
				if (possibleDeal != null) {
					dealHappened(possibleDeal);
				}
				for (OrderChangeListener orderChangeListener : orderChangeListeners) {
					orderChangeListener.orderDeleted(orderFromRegistry);
				}
			}
		}		
	}

	@Override
	public void orderRejected(Order order) {
		String account = order.getAccountString();// A Unique String - corresponds
		// to 'accountDescription'
		AccountConnection connection = getAccountConnectionByString(account);
		if (connection != null) {
			Tradable tradable = updateTradable(order);
			if (tradable == null) { // This connection is not aware of this tradable - ignore it(other connections would notice it)
				//can happen while a tradable is deleted while the create order is passing its way. this connection should not 
				//"approve" this order since he is not aware of this tradable.
				log.warn("Ignoring " + order + " rejected this module is not aware of this tradable");
				return;
			}
			OrderRegistry orderRegistry = connection.getOrderRegistry();
			// Rejections are reported to listeners as deletions; there is no separate rejected
			// callback.
			Order orderFromRegistry = orderRegistry.orderRejected(order, null);
			if (orderFromRegistry != null) {
				for (OrderChangeListener orderChangeListener : orderChangeListeners) {
					orderChangeListener.orderDeleted(orderFromRegistry);
				}
			}
		}		
	}

	@Override
	public void orderCancledFailure(Order order) {
		String account = order.getAccountString();// A Unique String - corresponds
		// to 'accountDescription'
		AccountConnection connection = getAccountConnectionByString(account);
		if (connection != null) {
			Tradable tradable = updateTradable(order);
			if (tradable == null) { // This connection is not aware of this tradable - ignore it(other connections would notice it)
				//can happen while a tradable is deleted while the create order is passing its way. this connection should not 
				//"approve" this order since he is not aware of this tradable.
				log.warn("Ignoring " + order + " rejected this module is not aware of this tradable");
				return;
			}
			OrderRegistry orderRegistry = connection.getOrderRegistry();
			// Listeners are told only when the registry says so, and they get the incoming order,
			// not a registry copy.
			boolean fireEvent = orderRegistry.orderCancledFailure(order);
			if (fireEvent) {
				for (OrderChangeListener orderChangeListener : orderChangeListeners) {
					orderChangeListener.orderCancledFailure(order);
				}
			}
		}		
	}	

	@Override
	public void positionChanged(Position position) {
		// A position may have no tradable; only option positions refresh their strike balances,
		// and they do so before listeners run so they see updated balances.
		Tradable tradable = position.getTradable();
		if (tradable != null && tradable.isOption()) {
			StockOption option = (StockOption) tradable;
			option.getStrike().updateBalances();
		}
		for (PositionChangeListener positionChangedListener : positionChangedListeners) {
			positionChangedListener.positionChanged(position);
		}
		if (log.isInfoEnabled()) {
			log.info("Position Changed : " + position);
		}
	}

	@Override
	public StockMarket getStockMarket() {
		return marketsManager.getStockMarket();
	}
	
	@Override
	public AccountConnection getAccountConnectionByString(String accountString) {
		return accountConnections.get(accountString);
	}	

	@Override
	public MarketsManager getMarketsManager() {
		return marketsManager;
	}

	@Override
	public void registerOrderChangedListener(OrderChangeListener orderChangeListener) {
		this.orderChangeListeners.add(orderChangeListener);
	}

	@Override
	public void registerDealHappenedListener(DealHappenedListener dealHappenedListener) {
		this.dealHappenedListeners.add(dealHappenedListener);
	}

	@Override
	public void registerPositionChangedListener(PositionChangeListener positionChangeListener) {
		this.positionChangedListeners.add(positionChangeListener);
	}

	@Override
	public void addAssetTypes(Set<TradableGroup> tradableGroups) {
		// Adds to the existing set; duplicates collapse because it is a set.
		this.tradableGroups.addAll(tradableGroups);
	}

	@Override
	public void finishedRegisteringAssetTypes() {
		// Builds a new markets manager from every group added so far; groups added after this call
		// are not included unless it is called again.
		marketsManager = new MarketsManager(tradableGroups, null);
	}

	@Override
	public Set<TradableGroup> getAssetTypes() {
		return tradableGroups;
	}

	public ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}	
	
	protected void addAccount(Account account, T accountConnection) {
		// The key must equal the string that events return from getAccountString, otherwise their
		// lookups miss.
		accountConnections.put(account.getAccountNumber(), accountConnection);
	}

	@Override
	public IndexesAndWeights getIndexesAndWeights() {
		return indexesAndWeights;
	}
	
	@Override
	public void setModuleManager(ModuleManager moduleManager) {
		this.moduleManager = moduleManager;
	}
	
	@Override
	public ModuleManager getModuleManager() {
		return moduleManager;
	}

	@Override
	public OptionsMarket getOptionsMarket(BaseAsset baseAsset) {
		return marketsManager.getOptionsMarket(baseAsset);
	}

	@Override
	public Collection<AccountConnection> getAllAccountConnections() {
		// Double cast through a wildcard so the T-typed values can be returned as the base
		// interface; this is a live view, not a copy.
		return (Collection<AccountConnection>) (Collection<?>) accountConnections.values();
	}

	//***************
	// Connected Event. Update all account connections and the moduleManager
	//***************	
	
	@Override
	public void connected() {
		//Update modules
		moduleManager.connected();
		
		//Update accounts
		Collection<AccountConnection> accConnections = getAllAccountConnections();
		// Modules are told before accounts, so account handlers can depend on modules already
		// being connected.
		for (AccountConnection accCon : accConnections) {
			accCon.connected();
		}
	}

	@Override
	public boolean isSimLight() {
		return false;
	}

	@Override
	public List<Order> deleteAllOpenOrders() {
		for (AccountConnection accountConnection : accountConnections.values()) {
			OrdersExecutor ordersExecutor = accountConnection.getOrdersExecutor();
			if (ordersExecutor != null) {
				// A failure on one account is logged and the loop moves on, so the other accounts
				// still have their orders deleted.
				try {
					ordersExecutor.deleteAllOpenOrders();					
				}
				catch (Exception e) {
					log.error("Error trying to delete all open orders for account : " + accountConnection.getAccount().getAccountNumber(), e); 
				}
			}
		}
		// Always returns null; callers get no list of deleted orders.
		return null;
	}

	@Override
	public void cleanUp() {
	}
}
