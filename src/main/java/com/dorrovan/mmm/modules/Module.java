package com.dorrovan.mmm.modules;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedErrorsListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListener;
import com.dorrovan.mmm.api.gen.fh.listeners.ImpliedChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.IndicatorChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.SettlementChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TenderTickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.signals.AtomicChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.PositionChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.api.ActivationListener;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.utils.events.PrivateEventsModuleHandler;
import com.dorrovan.mmm.utils.events.PublicEventsModuleHandler;
import com.dorrovan.mmm.utils.tc.TradableChangedHandler;

import java.util.Set;

/**
 * Interface for the modules. Processes the events (callbacks) like: deal happened, trading status changed, etc.
 */
public interface Module<T extends Tradable, Y extends ModuleContext> extends TradableChangeListener<T>, ImpliedChangeListener<T>, AtomicChangeListener<T>,
		OrderChangeListener, DealHappenedListener, PositionChangeListener, TickerChangeListener, TenderTickerChangeListener,
        TradingPhaseChangeListener, IndicatorChangeListener, Recoverable, FixDataListener, QuoteChangeListener, FeedErrorsListener, SettlementChangeListener {

    /**
     * Name of the module for UI
     */
    public String getName();

    /**
     * Short name of the module for UI
     */
    public String getShortName();

    /**
     * Is module working?
     */
	public boolean isEnabled();
	
	/**
	 * On/off module working
	 */
	public void setEnabled(boolean enabled);
	
	/**
	 * Typed context giving this module its market, orders and OMS access.
	 */
	public Y getModuleContext();


    /**
     * Method for determination if module interested in processing this event in onDealHappened callback or not.
     */
    public boolean isInterested(Deal deal);

    /**
     * Method for determination if module interested in processing this event in onOrderStateChanged callback or not.
     */
    public boolean isInterested(Order order);

    /**
     * Method for determination if module interested in processing this event in onTradableChanged and onImpliedForTradableChanged callbacks or not.
     */
    public boolean isInterested(Tradable tradable);

    /**
     * Method for determination if module interested in processing this event in onIndexChanged callback or not.
     */
    public boolean isInterested(Ticker ticker);

    /**
     * Method for determination if module interested in processing this event in onPositionChange callback or not.
     */
    public boolean isInterested(Position position);

    /**
     * Method for determination if module interested in processing this event in onTradablePhaseChanged callback or not.
     */
    public boolean isInterestedForTradingPhase(Tradable tradable);

    /**
     * Method for determination if module interested in processing this event in onAtomicChanged callback or not.
     */
    public boolean isInterestedForAtomicChange(Tradable tradable);

    /**
     * Creates the tradable groups this module needs.
     */
    public Set<TradableGroup> createTradableGroups();

    /**
     * Returns the tradable groups of this module, e.g. the ones created by #createTradableGroups.
     */
    public Set<TradableGroup> getTradableGroups();

    /**
     * Prepares the module before it is turned on.
     */
    public void initialize();

    /**
     * Turns on the module and notifies all the listeners about it.
     * @return false if the module already was turned on.
     */
    public boolean turnOnAndNotifyIfSucceeded();

    /**
     * Turns on the module without notification to listeners, use with caution.
     */
    public void on();

    /**
     * Turns off the module and notifying all the listeners
     * @return true if the module was on and needed to be turned off. It is the caller responsibility to check this value and update login accordingly.
     */
    public boolean off(String message);

    /**
     * Turns off the module and notifying all the listeners if asked.
     * @return true if the module was on and needed to be turned off. It is the caller responsibility to check this value and update login accordingly.
     */
    public boolean off(String message, boolean notifyListeners);

    /**
     * Turns off the module. Separated into three steps:
     * Step 1. Check loginManager permission to turn off the module. If cannot or cannot override return
     * Step 2. If module is already off return.
     * Step 3. Turn of the Module.
     *
     * @param overrideLoginManager override loginManager if <TT>true</TT> will turn off the module.
     * @param notifyListeners will notify all the listeners if <TT>true</TT>
     * @return <TT>true</TT> if the module was turned off, <TT>false</TT> otherwise.
     */
    public boolean off(String message, boolean overrideLoginManager, boolean notifyListeners);

    /**
     * This method will be called when the application shutting down.
     */
    public void onAppShutdown();

    /**
     * Registers a listener that runs when the mode changes between UI enabled and UI disabled.
     */
    public void registerUIActivationListener(ActivationListener listener);

    /**
     * Registers a listener for delete-all-open-orders events, sharing the ActivationListener type
     * used for UI activation.
     */
    public void registerDeleteAllOpenOrdersListener(ActivationListener listener);

    /**
     * Injected by the manager that drives this module's lifecycle; getModuleManager returns it.
     */
    public void setModuleManager(ModuleManager moduleManager);

    /**
     * When the connection to a server is recovered, the ModuleManager will call this method
     */
    public void connected();

    /**
     * Creates the tradable groups of this module and assigns them.
     */
    public void createAndAssignTradableGroups();

    /**
     * Returns the manager set through setModuleManager, or whatever the implementation holds
     * before that call.
     */
    public ModuleManager getModuleManager();

    // ----------------- Register Callback for FH/OMS events----------------------
    public void registerTradableChangedHandler(TradableChangedHandler<Tradable> tradableChangedHandler);
    /**
     * Handler for private OMS events such as orders, deals and positions of this account.
     */
    public void registerPrivateEventsHandler(PrivateEventsModuleHandler privateEventsHandler);
    /**
     * Handler for public feed events; typed on Tradable rather than T, so it receives tradables of
     * any kind.
     */
    public void registerPublicEventsHandler(PublicEventsModuleHandler<Tradable> publicEventsHandler);

    /**
     * These getters return the handlers given to the matching register methods, and are expected
     * to be read only after registration.
     */
    public TradableChangedHandler<Tradable> getTradableChangedHandler();
    public PrivateEventsModuleHandler        getPrivateEventsHandler();
    public PublicEventsModuleHandler<Tradable> getPublicEventsHandler();

    /**
     * Identifier assigned to this module; getUniqueId returns the last value set, and uniqueness
     * depends on the caller assigning distinct ids.
     */
    public void setUniqueId(int id);
    public int getUniqueId();
    /**
     * Callback to notify module that one of its orders approved.
     */
    public void moduleOrderApproved(Order order);
    /**
     * Callback to notify module that one of its orders modified.
     */
    public void moduleOrderModified(Order order);
    /**
     * Callback to notify module that one of its orders deleted.
     */
    public void moduleOrderDeleted(Order order);
    /**
     * Callback to notify module that one of its orders filled.
     */
    public void moduleDealHappened(Deal deal);

    /**
     * Callback to notify module that its position changed.
     */
    public void modulePositionChanged(Position position);

    /**
     * Called with an alert message; returnFromAlert later reports whether that alert was
     * confirmed.
     */
    public void alertFromRabbit(String message);
    /**
     * confirmed tells whether the user accepted the alert raised by alertFromRabbit.
     */
    public void returnFromAlert(String message, boolean confirmed);

    /**
     * Notifies that the given registry was emptied, so any order state the module keeps from it
     * should be discarded.
     */
    public void orderRegistryCleared(OrderRegistry orderRegistry);

    /**
     * Triggered when ever there is a subscription/unsubscription event at the position server
     */
    public void positionServerSubscriptionChanged();

}
