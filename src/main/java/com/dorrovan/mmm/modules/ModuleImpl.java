package com.dorrovan.mmm.modules;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.logger.PlatformLogger;
import com.google.common.collect.ImmutableSet;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.bookChange.AtomicChange;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.TenderTicker;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.api.ActivationListener;
import com.dorrovan.mmm.modules.api.ActivationListeners;
import com.dorrovan.mmm.modules.api.context.ModuleContextHelper;
import com.dorrovan.mmm.modules.api.context.NewAbstractModuleContext;
import com.dorrovan.mmm.modules.utils.special.SpecialOrdersLogic;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderExecutorProvider;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.events.PrivateEventsModuleHandler;
import com.dorrovan.mmm.utils.events.PublicEventsModuleHandler;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.guards.immediate.ImmediateGuardFeatureDescriptor;
import com.dorrovan.mmm.utils.tc.TradableChangedHandler;

import java.util.Set;

import org.apache.log4j.Logger;

public abstract class ModuleImpl<T extends Tradable, Y extends ModuleContext>
        implements Module<T, Y>, OrderExecutorProvider {

    private static final PlatformLogger platformLogger = PlatformLogger.getLogger(ModuleImpl.class);

    private static final Logger log = Logger.getLogger(ModuleImpl.class);
    /**
     * Read once at class load from global properties and shared by every module instance; later
     * changes to the properties are not seen.
     */
    protected final static boolean separateFeedAndOMSByTradableType =
            GlobalProperties.getInstance().separateFeedAndOMSByTradableType();
    protected final static boolean separateFeedAndOMSByExchange =
            GlobalProperties.getInstance().separateFeedAndOMSByExchange();

    protected final Y moduleContext;
    private boolean enabled = false;
    protected boolean connected;
    private final ActivationListeners uiActivationListeners =
            new ActivationListeners();
    private final ActivationListeners deleteAllOpenOrdersListeners =
            new ActivationListeners();
    private ModuleManager moduleManager;
    private Set<TradableGroup> tradableGroups;

    protected ModuleImpl() {
        moduleContext = null;
    }

    protected ModuleImpl(Y moduleContext) {
        this.moduleContext = moduleContext;
    }

    public String getName() {
        return this.getClass().getName();
    }
    
    public String getShortName() {
        // Class name without its package, for example "a.b.Hunter" gives "Hunter"; a class with no
        // package returns the full name since lastIndexOf gives -1.
        return getName().substring(getName().lastIndexOf('.')+1);
    }
    
    /**
     * by default, the Module is at "off" state when started
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean flag) {
        // Enabling only takes effect once connected() has run; before that any setEnabled(true)
        // leaves the module off, so on() can log ON and notify listeners while isEnabled() stays
        // false.
        enabled = flag && isConnected();
    }

    public Y getModuleContext() {
        return moduleContext;
    }

    @Deprecated
    public OrdersExecutor getOrderExecutor() {
        // Throws NullPointerException for a module built with the no-argument constructor, whose
        // context is null.
        return moduleContext.getOrdersExecutor();
    }

    @Deprecated
    public OrdersExecutor getOrdersExecutor(TradableType type, Exchange exchange) {
        return ModuleContextHelper.getOrdersExecutor(getModuleContext(), type, exchange);
    }

    /**
     * These overloads cast the context to NewAbstractModuleContext, so they throw
     * ClassCastException for a context of any other type; the deprecated overloads accept any
     * ModuleContext.
     */
    public OrdersExecutor getOrdersExecutor(TradableType type, BaseAsset baseAsset, Exchange exchange) {
        return ModuleContextHelper.getOrdersExecutor((NewAbstractModuleContext)getModuleContext(), type, baseAsset, exchange);
    }

    @Deprecated
    public OrderRegistry getOrdersRegistry(TradableType type, Exchange exchange) {
        return ModuleContextHelper.getOrdersRegistry(getModuleContext(), type, exchange);
    }

    public OrderRegistry getOrdersRegistry(TradableType type, BaseAsset baseAsset, Exchange exchange) {
        return ModuleContextHelper.getOrdersRegistry((NewAbstractModuleContext)getModuleContext(), type, baseAsset, exchange);
    }

    @Deprecated
    public OMS getOMS(TradableType tradableType, Exchange exchange) {
        return ModuleContextHelper.getOMS(getModuleContext(), tradableType, exchange);
    }

    public OMS getOMS(TradableType type, BaseAsset baseAsset, Exchange exchange) {
        return ModuleContextHelper.getOMS((NewAbstractModuleContext)getModuleContext(), type, baseAsset, exchange);
    }

    @Deprecated
    public OMSAccount getOMSAccount(TradableType tradableType, Exchange exchange) {
        return ModuleContextHelper.getOMSAccount(getModuleContext(), tradableType, exchange);
    }

    public OMSAccount getOMSAccount(TradableType type, BaseAsset baseAsset, Exchange exchange) {
        return ModuleContextHelper.getOMSAccount((NewAbstractModuleContext)getModuleContext(), type, baseAsset, exchange);
    }

    @Deprecated
    public FeedHandler getFeedHandler(TradableType tradableType, Exchange exchange) {
        return ModuleContextHelper.getFeedHandler(getModuleContext(), tradableType, exchange);
    }

    public FeedHandler getFeedHandler(TradableType tradableType, BaseAsset baseAsset, Exchange exchange) {
        return ModuleContextHelper.getFeedHandler((NewAbstractModuleContext)getModuleContext(), tradableType, baseAsset, exchange);
    }

    @Deprecated
    public MarketsManager getMarketsManager(TradableType tradableType, Exchange exchange) {
        return ModuleContextHelper.getFeedHandler(getModuleContext(), tradableType, exchange).getMarketsManager();
    }

    public MarketsManager getMarketsManager(TradableType tradableType, BaseAsset baseAsset, Exchange exchange) {
        return getFeedHandler(tradableType, baseAsset, exchange).getMarketsManager();
    }

    /**
     * turn off a Module. if the Module is already in state off, no action is taken
     * @param whoDisableMe
     */
    public boolean off(String whoDisableMe) {
        return off(whoDisableMe, true);
    }

    /**
     * turn off a Module. notifies any dependent module that has been turned off.
     * @param deleteAllOrder - should this module delete all of it's open order on shutdown.
     */
    public boolean off(String whoDisableMe, boolean deleteAllOrder) {
        return off(whoDisableMe, deleteAllOrder, true);
    }

    /**
     * turn off a Module.
     * @param whoDisableMe - which module is the reason for shutdown(in multi module mode)
     * @param deleteAllOrder - should this module delete all of it's open order on shutdown.
     * @param cascade - should notify any dependent module that has been turned off.
     */
    public boolean off(String whoDisableMe, boolean deleteAllOrder,
            boolean cascade) {
        // if alreay off, no action to take
        if (!isEnabled()) {
            // Returning false tells callers that nothing was turned off, so none of the order
            // deletion, logging or listener notification below happens for an already disabled
            // module.
            return false;
        }
        // Disable before any shutdown work so a re-entrant off() call (for example from
        // closeAllModules) sees the module as off and returns false instead of repeating the
        // shutdown.
        setEnabled(false);
         try {
             prepareForModuleOff();

             if (cascade) {
                 // turn off all modules that depend on that module
                 moduleManager.closeAllModules(whoDisableMe, false);
             }
        } finally {
            // Runs in finally so open orders are deleted, the OFF state is logged and UI listeners
            // are told even when prepareForModuleOff or the cascade throws; the exception still
            // propagates after this block.
            if (deleteAllOrder) {
                getModuleManager().deleteAllOpenOrders();
            }

            log.info("module is set to OFF by:" + whoDisableMe);
            uiActivationListeners.activationChanged(false);
            platformLogger.addCloseModuleLog(whoDisableMe);
        }

        return true;
    }


    /**
     * called once !before! application is Closed
     */
    public void onAppShutdown() {
    }



    /**
     * a change in Ui activation.
     * @param active
     */
    public void uiActivationChanged(boolean active) {
        uiActivationListeners.activationChanged(active);
    }


    /**
     * Called when a module is turned off by the user(Hunter.off() for example).
     * Can contain logic like turn off some other module, etc.
     */
    protected void prepareForModuleOff() {

    }

    /**
     * turn on a Module
     */
    public void on() {
        setEnabled(true);

        String className = getName();
        int lastDot = className.lastIndexOf(".");
        String moduleName = className.substring(lastDot + 1);
        log.info(moduleName + " module is set to ON");
        uiActivationListeners.activationChanged(true);
        platformLogger.addStartModuleLog();

        // set the hunter guard in/out the safe zone
        activateDealsGuard();
    }

    /**
     * activate either the HUNT or Immediate Order (Cross) deal Guard
     */
    protected void activateDealsGuard() {
        if (isHunter()) {
            GuardManager.getInstance().getImdtOrderOnHuntGuard()
                    .startSafeZone(getHunterDescriptor());
        }
        if (isQuoter()) {
            GuardManager.getInstance().getImdtCrossOrderOnQuoteGuard()
                    .startSafeZone(ImmediateGuardFeatureDescriptor.General_Quote);
        }
    }

    /**
     * @return true for a module which is a hunter, false otherwise.
     */
    protected boolean isHunter() {
        return false;
    }

    /**
     * @return true for a module which is a Quoter, false otherwise.
     */
    protected boolean isQuoter() {
        return false;
    }

    /**
     * @return the Hunter's descriptor. if this module is not a Hunter - null should be returned.
     */
    protected ImmediateGuardFeatureDescriptor getHunterDescriptor() {
        // Only read by activateDealsGuard when isHunter() is true, so a hunter subclass must
        // override this to return a non-null descriptor.
        return null;
    }

    /**
     * @return true only for deals which are in interesting for this Module.
     * false by default (overrides ok)
     **/
    public boolean isInterested(Deal deal) {
        // Null until createAndAssignTradableGroups has run, so every isInterested variant answers
        // false before then. The set is immutable once assigned.
        Set<TradableGroup> tradableGroupSet = getTradableGroups();
        if (tradableGroupSet != null) {
            for (TradableGroup tradableGroup : tradableGroupSet) {
                if (tradableGroup.isInterested(deal)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true only for Orders which are in interesting for this Module.
     * false by default (overrides ok)
     * Generally Modules (maybe all modules) which has Market (TradableGroup) should
     * override only one of the methods {isInterested(Order order)}/{isInterested(Tradable t)}
     **/
    public boolean isInterested(Order order) {
        Set<TradableGroup> tradableGroupSet = getTradableGroups();
        if (tradableGroupSet != null) {
            for (TradableGroup tradableGroup : tradableGroupSet) {
                if (tradableGroup.isInterested(order)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInterested(Ticker contract) {
        return true;
    }

    public boolean isInterestedForTradingPhase(Tradable tradable) {
        return true;
    };

    /**
     * @return should we update atomic changes for the given tradable
     */
    public boolean isInterestedForAtomicChange(Tradable tradable) {
        return false;
    };

    /**
     * @return true only for tradables which are in interesting for this Module.
     * false by default (overrides ok)
     **/
    public boolean isInterested(Tradable tradable) {
        // if the tradable to send does not belong to any of its market, it is useless
        Set<TradableGroup> tradableGroupSet = getTradableGroups();
        if (tradableGroupSet != null) {
            for (TradableGroup tradableGroup : tradableGroupSet) {
                if (tradableGroup.isInterested(tradable)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true only for Positions which are in interesting for this Module.
     * false by default (overrides ok)
     **/
    public boolean isInterested(Position position) {
        return false;
    }

    public void registerUIActivationListener(ActivationListener listener) {
        uiActivationListeners.registerLast(listener);
    }

    public void registerDeleteAllOpenOrdersListener(ActivationListener listener) {
        deleteAllOpenOrdersListeners.registerLast(listener);
    }

    public void setModuleManager(ModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    public void initialize() {

    }

    /**
     * Returns false without side effects on this module's enabled flag when suspended; otherwise
     * on() runs and true is returned even if on() could not enable an unconnected module.
     */
    public boolean turnOnAndNotifyIfSucceeded() {
        // first check - if there is a suspension because of Feed Monitor Threshold reason,
        // if so - don't allow this module to start
        if (!checkSuspensionBecauseOfFeedMonitor()) {
            on();
            return true;
        }
        return false;
    }

    /**
     * @return Returns true if platform is in suspension because of Feed Monitor Threshold problems
     */
    protected boolean checkSuspensionBecauseOfFeedMonitor() {
        // When the platform is suspended for feed monitor reasons, every enabled module is turned
        // off without deleting orders and its UI is marked inactive, and this module is refused;
        // returning true means "do not start".
        if (moduleManager.isOnSuspendedBecauseOfFeedMonitor()) {
            // turn off all other modules and refuse to start this one
            for (Module module : getModuleManager().getAllModules().values()) {
                if (module.isEnabled()) {
                    // Each module.off call uses cascade=true by default, so closeAllModules may
                    // also run from inside this loop; modules already disabled by that are skipped
                    // by the isEnabled check.
                    module.off("Feed Monitor Error", false); //TODO: maybe move this to its own method "turnAllOff" or something
                    if (module instanceof ModuleImpl) {
                        ((ModuleImpl)module).uiActivationChanged(false);
                    }
                }

            }
            uiActivationChanged(false);
            return true;
        }
        return false;
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }



    public void tradableChanged(T tradable, BidAskChange bac, BarakTimestamp bidChangeTS) {
    }

    public void impliedChanged(T tradable, BidAskChange bac, BarakTimestamp bidChangeTS) {
    }

    @Override
    public void atomicChange(T tradable, AtomicChange atomicChange, BarakTimestamp timestamp) {
    };

    public void orderApproved(Order order) {
    }

    public void orderModified(Order order) {
    }

    public void orderDeleted(Order order) {
    }

    public void orderCancledFailure(Order order) {
    }

    public void dealHappened(Deal deal) {
    }

    public void quoteApproved(TwoSidedQuote quote) {
    }

    @Override
    public void quoteModified(TwoSidedQuote quote) {

    }

    @Override
    public void quoteCancelled(TwoSidedQuote quote) {

    }

    @Override
    public void quoteCancelledFailure(TwoSidedQuote quote) {

    }

    @Override
    public void quoteDealHappened(Deal deal) {

    }

    @Override
    public void positionChanged(Position position) {
    }

    public void tickerChanged(Ticker contract, BarakTimestamp updateTS) {
    }

    public void tenderTickerChanged(TenderTicker tenderTicker) {
    }

    /**
     * Notification that a marketType's TradingPhase has changed
     * @param market
     * @param newTradingPhase
     * @param marketType
     */
    @Override
    public void tradingPhaseChanged(TradableRegistry market, TradingPhase newTradingPhase, TradableType marketType) {

    }

    public void tradingPhaseChanged(Tradable tradable) {

    }

    /**
     * Notification that a marketType's indicator has changed
     * @param referenceToIndicatorTradable
     */
    public void indicatorChanged(Tradable referenceToIndicatorTradable) {

    }

    public void stockBasePricesChanged() {
    }

    public void recover() {
    }

    public void cleanUp() {
    }

    /**
     * Sets the flag before notifying the context, so setEnabled(true) called from within the
     * context's connected handling is already honoured.
     */
    public void connected() {
        connected = true;
        getModuleContext().connected();
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void createAndAssignTradableGroups() {
        // ImmutableSet.copyOf rejects null elements and drops duplicates, and throws if
        // createTradableGroups returns null.
        tradableGroups = ImmutableSet.copyOf(createTradableGroups());
    }

    public Set<TradableGroup> getTradableGroups() {
        return tradableGroups;
    }


    public float getPandL() {
        return 0;
    }



    public void reInitMarket() {
    }

    private TradableChangedHandler<Tradable> tradableChangedHandler = null;
    private PrivateEventsModuleHandler privateEventsHandler = null;
    private PublicEventsModuleHandler<Tradable> publicEventsHandler = null;

    /**
     * Registers a handler to respond on tradables updates
     * @param tradableChangedHandler
     */
    public void registerTradableChangedHandler(TradableChangedHandler<Tradable> tradableChangedHandler) {
        this.tradableChangedHandler = tradableChangedHandler;
    }

    /**
     * Registers a handler to respond on private events (deals,orders etc...)
     * @param privateEventsHandler
     */
    public void registerPrivateEventsHandler(PrivateEventsModuleHandler privateEventsHandler) {
        this.privateEventsHandler = privateEventsHandler;
    }

    /**
     * Registers a handler to respond on public events (tradable updates,
     * tradable state change, ticker change etc...)
     * @param publicEventsHandler
     */
    public void registerPublicEventsHandler(PublicEventsModuleHandler<Tradable> publicEventsHandler) {
        this.publicEventsHandler = publicEventsHandler;
    }

    /**
     * Returns a handler if registered for the given event type
     */
    public TradableChangedHandler<Tradable> getTradableChangedHandler() {
        return tradableChangedHandler;
    }

    /**
     * Returns a handler if registered for the given event type
     */
    public PrivateEventsModuleHandler getPrivateEventsHandler() {
        return privateEventsHandler;
    }

    /**
     * Returns a handler if registered for the given event type
     */
    public PublicEventsModuleHandler<Tradable> getPublicEventsHandler() {
        return publicEventsHandler;
    }


    /**
     * -1 means no id has been assigned yet.
     */
    private int uniqueId = -1;
    public void setUniqueId(int id) {
        this.uniqueId = id;
    }
    public int getUniqueId() {
        return uniqueId;
    }


    /**
     * The module* wrappers isolate the dispatcher from subclass failures: any Exception from the
     * callback is reported as an error-severity PlatformException and swallowed, so other
     * listeners still run.
     */
    public void moduleOrderApproved(Order order) {
        try {
            orderApproved(order);
        } catch (Exception e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException(e.getMessage(), ExceptionSeverity.error, e));
        }
    }

    public void moduleOrderModified(Order order) {
        try {
            orderModified(order);
        } catch (Exception e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException(e.getMessage(), ExceptionSeverity.error, e));
        }
    }


    public void moduleOrderDeleted(Order order) {
        try {
            orderDeleted(order);
        } catch (Exception e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException(e.getMessage(), ExceptionSeverity.error, e));
        }
    }


    public void moduleDealHappened(Deal deal) {
        try {
            dealHappened(deal);
        } catch (Exception e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException(e.getMessage(), ExceptionSeverity.error, e));
        }
    }


    public void modulePositionChanged(Position position) {
        try {
            positionChanged(position);
        } catch (Exception e) {
            // Unlike the other wrappers, the raw exception is passed on without wrapping it in an
            // error-severity PlatformException.
            PlatformEnvironment.getInstance().handleException(e);
        }
    }

    public void alertFromRabbit(String message) {
        //Optional functionality only if implemented
    }

    public void returnFromAlert(String message, boolean isModuleLive) {
        //Optional functionality only if implemented
    }

    public void orderRegistryCleared(OrderRegistry orderRegistry) {

    }

    public void positionServerSubscriptionChanged() {

    }

    public void releaseAllTasksBeforeClose() {

    }

    /**
     * In cases of no 'module', but there is a 'model' with orders allow to delete orders
     *
     * @param tradable
     * @param order
     */
    public void deleteOrderForModel(Tradable tradable, Order order) {
        // Resolves the executor from the tradable's type, base asset and exchange, and reports
        // failures to the UI instead of throwing to the caller.
        try {
            OrdersExecutor oe = getOrdersExecutor(tradable.getType(), Tradable.getBaseAssetByTradable(tradable), tradable.getExchange());
            oe.deleteOrder(order);
        } catch (Exception ex) {
            PlatformUIUtils.reportException(ex, "deleteOrderForModel");
        }
    }

    public void regressOrderForModel(Tradable tradable, Order order) {
        advanceOrRegressOrderForModel(tradable, order, -1);
    }

    public void advanceOrderForModel(Tradable tradable, Order order) {
        advanceOrRegressOrderForModel(tradable, order, 1);
    }


    private void advanceOrRegressOrderForModel(Tradable tradable, Order order, int advanceRegressMultiplier) {
        try {
            OrdersExecutor oe = getOrdersExecutor(tradable.getType(), Tradable.getBaseAssetByTradable(tradable), tradable.getExchange());
            float originalOrderPrice = order.getPrice();
            // The step is looked up at the current price, so for tradables whose tick size depends
            // on price level the move uses the tick of the original price band.
            float step = (float) order.getTradable().getStep(originalOrderPrice);
            // Moves the price one tick in the order's direction: getMult signs it by side and the
            // multiplier is +1 to advance or -1 to regress. For a buy at 100.0 with step 0.5 and
            // mult +1, advance gives 100.5 and regress gives 99.5.
            float newOrderPrice = originalOrderPrice + (step * order.getBuySell().getMult() * advanceRegressMultiplier);
            // Snapped to a valid price of the tradable because float arithmetic on the step can
            // land slightly off the tick grid.
            newOrderPrice = order.getTradable().getClosestPrice(newOrderPrice);
            // Amount is kept unchanged; only the price is updated. Any failure, including a
            // missing executor, is reported to the UI rather than thrown.
            oe.updateOrder(order, newOrderPrice, order.getAmount());
        } catch (Exception ex) {
            PlatformUIUtils.reportException(ex, "advanceOrRegressOrderForModel");
        }
    }


    public void feedErrorOccurred(String feedName, int errorID, String errorDesc) {
    }

    public void feedErrorResolved(int errorID, String errorDesc) {

    }

    public void highLatencyReached(FeedHandlerType feedHandlerType, double milis) {

    }

    public void highLatencyEnded(FeedHandlerType feedHandlerType) {

    }

    public void persistentHighLatencyReached(FeedHandlerType type) {
    }

    @Override
    public void settlementChanged(Tradable tradable) {
    }

    public SpecialOrdersLogic getSpecialOrdersLogic() {
        return null;
    }


}
