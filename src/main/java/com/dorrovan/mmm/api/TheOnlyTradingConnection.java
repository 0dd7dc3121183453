/*
 * Combines any number of feed handlers and order management systems behind one TradingConnection,
 * and wires each one's events to the module manager as it is registered. registerFeedHandler and
 * registerOMS attach connection listeners that count each source once under connectedLock. The
 * callback that completes both the feed and OMS sides runs connected(), which notifies the module
 * manager, listeners and guards and later starts the positions-server subscription. Market lookups
 * use the first registered feed handler, while disconnect, recover and cleanUp reach every handler
 * and OMS. Registration must come before connect(), which only reaches sources already in the
 * lists.
 */
package com.dorrovan.mmm.api;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.ConnectionListeners;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.PositionChangeListener;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.TenderTicker;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.Module;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ModuleManagerThreaded;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.modules.ui.util.ConnectionLogsUI;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.latency.OLTsLogWriter;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.events.PrivateEventsOMSHandler;
import com.dorrovan.mmm.utils.events.PublicEventsFeedHandler;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * holds the feed handlers and the OMSs and tracks whether all of them are
 * connected.
 */
public class TheOnlyTradingConnection implements TradingConnection {

    private static final Logger log = Logger.getLogger(TheOnlyTradingConnection.class);

    /**
     * Fixed at construction; setModuleManager leaves it unchanged, and every registered feed
     * handler and OMS delivers its events to it, either directly or through a wrapper.
     */
    private final ModuleManager moduleManager;
    private final ConnectionSettings connectionSettings;
    /**
     * Live set of registered groups; getAssetTypes hands out this same set, and addAssetTypes and
     * registerFeedWithNewModules add to it.
     */
    private final Set<TradableGroup> tradableGroups = new HashSet<>();

    private final ConnectionListeners connectionListeners = new ConnectionListeners();

    /**
     * Kept in registration order; loops start at the header's next() and stop when isNotHeader()
     * turns false.
     */
    private Header<FeedHandler> feedHandlers = new Header<FeedHandler>();
    /**
     * First feed handler ever registered; the market getters read from it and return null while it
     * is unset.
     */
    private FeedHandler firstFeedHandler = null;
    private Header<OMS> omsList = new Header<OMS>();
    private OMS firstOMS = null;

    /**
     * Registrations are counted here and distinct connected reports in the matching Connected
     * counter; a side is complete when the two are equal, and the OMS pair below works the same
     * way.
     */
    private AtomicInteger feedHandlersCounter = new AtomicInteger();
    private AtomicInteger feedHandlersConnectedCounter = new AtomicInteger();
    private AtomicInteger omsCounter = new AtomicInteger();
    private AtomicInteger omsConnectedCounter = new AtomicInteger();

    /**
     * Read and written only inside connectedLock, together with the two sets below, so feed and
     * OMS callbacks see a consistent pair of flags.
     */
    private boolean feedHandlersConnected = false;
    private boolean allOmsConnected = false;
    private final Object connectedLock = new Object();
    /**
     * Sources that have already reported connected; a repeated callback fails the add and is
     * ignored.
     */
    private final Set<FeedHandler> connectedFeedHandlers = new HashSet<>();
    private final Set<OMS> connectedOmsList = new HashSet<>();

    public TheOnlyTradingConnection(ConnectionSettings connectionSettings, ModuleManager moduleManager) {
        this.moduleManager = moduleManager;
        this.connectionSettings = connectionSettings;

        // A null settings object skips creating the settings loader; otherwise the runner, user,
        // account and account manager from the login data are passed to it.
        if (connectionSettings != null) {
            LoginData loginData = connectionSettings.getLoginData();
            PlatformEnvironment.getInstance().createSettingsLoader(loginData.getRunnerName(),
                    loginData.getSivronUserName(), loginData.getAccount(), loginData.getAccountManager());
        }
    }

    /**
     *
     * @return the module manager
     */
    @Override
    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    /**
     * Does nothing, so the manager given to the constructor stays the one that events were wired
     * to.
     */
    @Deprecated
    @Override
    public void setModuleManager(ModuleManager moduleManager) {
        //should never be set!!!
    }

    /**
     *
     * @return connection settings passed on creation
     */
    public ConnectionSettings getConnectionSettings() {
        return connectionSettings;
    }

    /**
     * adds the given tradable groups to the registered asset types
     * @param tradableGroups
     */
    @Override
    public void addAssetTypes(Set<TradableGroup> tradableGroups) {
        this.tradableGroups.addAll(tradableGroups);
    }

    @Override
    public void finishedRegisteringAssetTypes() {
    }

    @Override
    public Set<TradableGroup> getAssetTypes() {
        return tradableGroups;
    }

    public Header<FeedHandler> getFeedHandlers() {
        return feedHandlers;
    }

    public FeedHandler getFeedHandler() {
        return firstFeedHandler;
    }

    /**
     * Appends the handler, attaches a connection listener and routes its events; the first handler
     * registered also becomes the source for the market lookups.
     */
    public void registerFeedHandler(final FeedHandler feedHandler) {
        feedHandlers.addLast(feedHandler);
        feedHandlersCounter.incrementAndGet();

        if (firstFeedHandler == null) {
            firstFeedHandler = feedHandler;
        }

        feedHandler.registerConnectionListener(new ConnectionListener() {

            @Override
            public void connected() {
                // Only the first connected() callback of each handler bumps the count; repeats
                // from reconnects are ignored.
                boolean allConnected;
                synchronized (connectedLock) {
                    if (!connectedFeedHandlers.add(feedHandler)) {
                        return;
                    }
                    int fhConnectedCounter = feedHandlersConnectedCounter.incrementAndGet();

                    // Example: with three handlers registered, the third distinct connected()
                    // brings the count to 3 and sets the flag.
                    feedHandlersConnected = (fhConnectedCounter == feedHandlersCounter.get());
                    // connected() on this object runs from whichever callback (feed or OMS) happens to
                    // complete the pair; with no OMS registered (oms=None) the feeds alone complete it.
                    allConnected = (allOmsConnected || omsCounter.get() == 0) && feedHandlersConnected;
                }
                if (allConnected) {
                    TheOnlyTradingConnection.this.connected();
                }
            }
        });
        // With a threaded module manager, events are wrapped in a PublicEventsFeedHandler tagged
        // with the feed handler type's name; otherwise the module manager itself is registered as
        // the listener.
        if (moduleManager instanceof ModuleManagerThreaded) {
            feedHandler.registerLast(new PublicEventsFeedHandler<>((ModuleManagerThreaded) moduleManager, feedHandler.getFeedHandlerType().name()));

        } else {
            feedHandler.registerLast(moduleManager);
        }

    }

    public int getFeedHandlersCount() {
        return feedHandlersCounter.get();
    }

    public Header<OMS> getOmsList() {
        return omsList;
    }

    public int getOmsCounter() {
        return omsCounter.get();
    }

    /**
     * Mirrors registerFeedHandler for the OMS side; each OMS is also registered with the
     * GuardManager instance, alongside the module manager or its threaded wrapper.
     */
    public void registerOMS(OMS oms) {
        omsList.addLast(oms);
        omsCounter.incrementAndGet();

        if (firstOMS == null) {
            firstOMS = oms;
        }

        oms.registerConnectionListener(new ConnectionListener() {

            @Override
            public void connected() {
                boolean allConnected;
                synchronized (connectedLock) {
                    if (!connectedOmsList.add(oms)) {
                        return;
                    }
                    int omsConnectedCounter = TheOnlyTradingConnection.this.omsConnectedCounter.incrementAndGet();
                    // Example: with two OMSs registered, the first callback gives 1 of 2 and the
                    // second gives 2 of 2, which sets the flag; the pair completes only if every
                    // feed handler has already reported.
                    allOmsConnected = (omsConnectedCounter == omsCounter.get());
                    allConnected = allOmsConnected && feedHandlersConnected;
                }

                // connected() runs after the lock is released, so the lock is not held while the
                // module manager and listeners react.
                if (allConnected) {
                    TheOnlyTradingConnection.this.connected();
                }
            }
        });

        if (moduleManager instanceof ModuleManagerThreaded) {
            oms.register(GuardManager.getInstance(), new PrivateEventsOMSHandler(
                    (ModuleManagerThreaded) moduleManager, oms.getOMSType().name()));
        } else {
            oms.register(GuardManager.getInstance(), moduleManager);
        }
    }

    private void initializePSSubscription() {
        // Subscribes the OMS list only when the positions-server client state reports that it is
        // listening.
        if (PositionsServerClientState.getInstance().isListeningToPositionsServer()) {
            PositionsServerSubscriptionManager.getInstance().initialSubscription(omsList);
        }
    }


    /**
     * shown only when not in server mode and the GUI is enabled
     */
    private void showWindow() {
        if (!GlobalProperties.getInstance().getAppMode().isServer() && GlobalProperties.getInstance().showGUI()) {
            new ConnectionLogsUI(this, feedHandlers, omsList);
        }
    }

    public void registerConnectionListener(ConnectionListener listener) {
        this.connectionListeners.registerLast(listener);
    }

    @Override
    public void connect() {
    	showWindow();
    	System.out.println("Connecting...");
        //connect
        for (Node<FeedHandler> node = feedHandlers.next(); node.isNotHeader(); node = node.next()) {
            final FeedHandler feedHandler = node.value;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    feedHandler.connect();
                }
            }).start();
        }
        for (Node<OMS> node = omsList.next(); node.isNotHeader(); node = node.next()) {
        	final OMS<?> oms = node.value;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    oms.connect();
                }
            }).start();
        }
    }

    @Override
    public void disconnect() {
        // Unlike connect(), this runs on the calling thread, feed handlers first and then each
        // OMS, as recover and cleanUp also do.
        for (Node<FeedHandler> node = feedHandlers.next(); node.isNotHeader(); node = node.next()) {
            node.value.disconnect();
        }
        for (Node<OMS> node = omsList.next(); node.isNotHeader(); node = node.next()) {
            OMS oms = node.value;
            oms.disconnect();
        }
    }

    /**
     * Called by the registration listeners when the last source completes the pair; notifies the
     * module manager, then registered listeners, then GuardManager, and schedules the
     * positions-server subscription with a delay of 2000 on the global timer.
     */
    @Override
    public void connected() {

        log.info("TheOnlyTradingConnection is connected!");
        moduleManager.connected();
        this.connectionListeners.connected();
        GuardManager.getInstance().connected(this);
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {

            @Override
            public void onTimer() {
                initializePSSubscription();
            }
        }, 2000);
    }

    @Override
    public void recover() {
        for (Node<FeedHandler> node = feedHandlers.next(); node.isNotHeader(); node = node.next()) {
            node.value.recover();
        }
        for (Node<OMS> node = omsList.next(); node.isNotHeader(); node = node.next()) {
            OMS<?> oms = node.value;
            oms.recover();
        }
    }

    @Override
    public void cleanUp() {
        for (Node<FeedHandler> node = feedHandlers.next(); node.isNotHeader(); node = node.next()) {
            node.value.cleanUp();
        }
        for (Node<OMS> node = omsList.next(); node.isNotHeader(); node = node.next()) {
            OMS<?> oms = node.value;
            oms.cleanUp();
        }
    }

    @Override
    public List<Order> deleteAllOpenOrders() {
        List<Order> deletedOrders = new ArrayList<Order>();

        // Concatenates the orders each OMS reports as deleted, in registration order; the list is
        // empty when no OMS is registered.
        for (Node<OMS> node = getOmsList().next(); node.isNotHeader(); node = node.next()) {
            OMS<?> oms = node.value;
            deletedOrders.addAll(oms.deleteAllOpenOrders());
        }

        return deletedOrders;
    }

    /**
     * Groups the registered groups by feed handler type and copies the bucket for the given type.
     * If no group has that type, an empty set is returned.
     */
    public Set<TradableGroup> getAssetTypesForFeedHandler(final FeedHandlerType feedHandler) {
        // Example: with groups A and C of type X and B of type Y, asking for X yields a new set
        // {A, C}.
        Collection<TradableGroup> bucket = Predicates.from(tradableGroups).groupBy(new Transformer<TradableGroup, FeedHandlerType>() {
            @Override
            public FeedHandlerType transform(TradableGroup x) {
                return x.getFeedHandlerType();
            }
        }).get(feedHandler);
        return bucket == null ? new HashSet<TradableGroup>() : new HashSet<TradableGroup>(bucket);
    }

    public Set<TradableGroup> getAssetTypesForFeedHandlerByName(String feedHandlerName) {
        Collection<TradableGroup> bucket = Predicates.from(tradableGroups).groupBy(new Transformer<TradableGroup, String>() {
            @Override
            public String transform(final TradableGroup x) {
                // A group whose feed handler type is null throws here; the catch logs its id and
                // the transform returns null, so the group lands under null rather than under any
                // type name.
                try {
                    return x.getFeedHandlerType().name();
                } catch (NullPointerException ex) {
                    log.error("Could not find feed handler for tradable group " + x.getId());
                }
                return null;
            }
        }).get(feedHandlerName);
        return bucket == null ? new HashSet<TradableGroup>() : new HashSet<TradableGroup>(bucket);
    }

    @Override
    public StockMarket getStockMarket() {
        // The first registered handler answers, even when several are registered.
        return firstFeedHandler == null ? null : firstFeedHandler.getMarketsManager().getStockMarket();
    }

    @Override
    public OptionsMarket getOptionsMarket(BaseAsset baseAsset) {
        return firstFeedHandler == null ? null : firstFeedHandler.getMarketsManager().getOptionsMarket(baseAsset);
    }

    @Override
    public IndexesAndWeights getIndexesAndWeights() {
        return firstFeedHandler == null ? null : firstFeedHandler.getIndicesAndWeights();
    }

    @Override
    public MarketsManager getMarketsManager() {
        return firstFeedHandler == null ? null : firstFeedHandler.getMarketsManager();
    }

    /**
     * Searches handlers in registration order and returns the markets manager of the first one
     * with a non-null future market for the base asset; returns null if none has one.
     */
    public MarketsManager getMarketsManagerByBaseAsset(final BaseAsset ba) {
        for (Node<FeedHandler> node = getFeedHandlers().next(); node.isNotHeader(); node = node.next()) {
            if (null != node.value.getMarketsManager().getFutureMarket(ba)) {
                return node.value.getMarketsManager();
            }
        }
        return null;
    }

    public OMS getOms() {
        return firstOMS;
    }

    /**
     * True only if every OMS is simulated; with no OMS registered the loop never runs and true is
     * returned.
     */
    @Override
    public boolean isSimLight() {
        for (Node<OMS> node = getOmsList().next(); node.isNotHeader(); node = node.next()) {
            if (!node.value.isSim()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The inherited order, position, market-data and deal callbacks do nothing in this class.
     */
    @Override
    public void orderApproved(Order o) {
    }

    @Override
    public void orderModified(Order order) {
    }

    @Override
    public void orderDeleted(Order order) {
    }

    @Override
    public void orderRejected(Order order) {
    }

    @Override
    public void orderCancledFailure(Order order) {
    }

    @Override
    public void positionChanged(Position position) {
        //empty
    }

    @Override
    public void setNotifyAlwaysOnOrderApproved(boolean notifyAlwaysOnOrderApproved) {
        // Only the first registered OMS receives the setting; any others keep their own.
        if (firstOMS != null) {
            firstOMS.setNotifyAlwaysOnOrderApproved(notifyAlwaysOnOrderApproved);
        }
    }

    @Override
    public void stockBasePricesChanged() {
        //empty
    }

    @Override
    public void tenderTickerChanged(TenderTicker ticker) {
        //empty
    }

    @Override
    public void tickerChanged(Ticker ticker, BarakTimestamp timestamp) {
        //empty
    }

    @Override
    public void tradableChanged(Tradable tradable, BidAskChange bidOrAsk, BarakTimestamp timestamp) {
        //empty
    }

    @Override
    public void tradingPhaseChanged(TradableRegistry mutt, TradingPhase newTradingPhase, TradableType marketType) {
        //empty
    }

    @Override
    public void tradingPhaseChanged(Tradable tradable) {
        //empty
    }

    @Override
    public void dealHappened(Deal deal) {
        //empty
    }

    /**
     * All three deprecated account-connection methods return null.
     */
    @Override
    @Deprecated
    public AccountConnection createAccountConnection(Account account) {
        return null;
    }

    @Override
    @Deprecated
    public Collection<AccountConnection> getAllAccountConnections() {
        return null;
    }

    @Override
    @Deprecated
    public AccountConnection getAccountConnectionByString(String tradingConnectionString) {
        return null;
    }

    /**
     * Listeners passed to these deprecated methods are dropped.
     */
    @Override
    public void registerOrderChangedListener(OrderChangeListener orderChangeListener) {
    }

    @Override
    public void registerDealHappenedListener(DealHappenedListener dealHappendListener) {
    }

    @Override
    public void registerPositionChangedListener(PositionChangeListener positionChangeListener) {
    }

    /**
     * Returns the first match in registration order, or null.
     */
    public FeedHandler getFeedHandlerByType(FeedHandlerType type) {
        for (Node<FeedHandler> node = getFeedHandlers().next(); node.isNotHeader(); node = node.next()) {
            if (node.value.getFeedHandlerType().equals(type)) {
                return node.value;
            }
        }
        return null;
    }

    public OMS getOMSByType(OMSType type) {
        for (Node<OMS> node = getOmsList().next(); node.isNotHeader(); node = node.next()) {
            if (node.value.getOMSType().equals(type)) {
                return node.value;
            }
        }
        return null;
    }

    /**
     * For each module, creates and assigns its groups and keeps those not yet registered; with
     * none new, the caller's listener fires at once on this thread. Otherwise the new groups join
     * the registered set and are pushed to every feed handler with one shared listener.
     */
    public void registerFeedWithNewModules(List<? extends Module> modulesForBaseAsset, final ConnectionListener connectionListener) {
        Set<TradableGroup> registeredTradableGroups = getAssetTypes();
        Set<TradableGroup> newTradableGroups = new HashSet<>();
        for (Module module : modulesForBaseAsset) {
            module.createAndAssignTradableGroups();
            Set<TradableGroup> tradableGroups = module.getTradableGroups();
            for (TradableGroup tradableGroup : tradableGroups) {
                // Uses isTradableGroupAlreadyRegistered, so options groups are compared by their
                // fields rather than by equals.
                if (!isTradableGroupAlreadyRegistered(registeredTradableGroups, tradableGroup)) {
                    newTradableGroups.add(tradableGroup);
                }
            }
        }

        if (newTradableGroups.size() > 0) {
            addAssetTypes(newTradableGroups);

            Map<FeedHandlerType, Collection<TradableGroup>> tradableGroupsByFHT = Predicates.from(newTradableGroups).groupBy(new Transformer<TradableGroup, FeedHandlerType>() {
                @Override
                public FeedHandlerType transform(TradableGroup o) {
                    return o.getFeedHandlerType();
                }
            });
            // Captured now, so handlers registered later do not raise the target.
            final int feedHandlersCount = getFeedHandlersCount();
            final AtomicInteger feedHandlerConnectedCounter = new AtomicInteger();
            ConnectionListener tradingConnectionListener = new ConnectionListener() {
                @Override
                public void connected() {
                    // Counts callbacks without checking which handler sent them; when the count
                    // reaches the handler count, every OMS gets feedSubscriptionChanged before the
                    // caller's listener runs.
                    int feedsConnected = feedHandlerConnectedCounter.incrementAndGet();
                    if (feedsConnected == feedHandlersCount) {
                        for (Node<OMS> node = omsList.next(); node.isNotHeader(); node = node.next()) {
                            node.value.feedSubscriptionChanged();
                        }
                        connectionListener.connected();
                    }
                }
            };
            // With several handlers, each one receives only the new groups of its own type; a lone
            // handler receives all new groups whatever their type.
            boolean multipleFeedHandler = feedHandlersCount > 1;
            for (Node<FeedHandler> node = getFeedHandlers().next(); node.isNotHeader(); node = node.next()) {
                if (multipleFeedHandler) {
                    // A feed handler whose type has no new groups gets an empty set here.
                    Collection<TradableGroup> fhtGroups = tradableGroupsByFHT.get(node.value.getFeedHandlerType());
                    node.value.registerTradableGroups(fhtGroups == null ? new HashSet<TradableGroup>() : new HashSet<TradableGroup>(fhtGroups), tradingConnectionListener);
                } else {
                    node.value.registerTradableGroups(newTradableGroups, tradingConnectionListener);
                }
            }
        } else {
            connectionListener.connected();
        }
    }

    private boolean isTradableGroupAlreadyRegistered(Set<TradableGroup> registeredTradableGroups, TradableGroup tradableGroup) {
        // Options groups match on base asset, far flag and month-settings index; example: a new
        // far group on the same base asset with month index 2 counts as registered if a registered
        // far group has index 2, even when it is another object.
        if (tradableGroup instanceof OptionsGroup) {
            OptionsGroup optionsGroup = (OptionsGroup) tradableGroup;
            for (TradableGroup registeredTradableGroup : registeredTradableGroups) {
                if (registeredTradableGroup instanceof OptionsGroup) {
                    OptionsGroup registeredOptionGroup = (OptionsGroup) registeredTradableGroup;
                    if (registeredOptionGroup.getBaseAsset().equals(optionsGroup.getBaseAsset()) && registeredOptionGroup.isFar() == optionsGroup.isFar()
                            && registeredOptionGroup.getMonthSettings().getIndex() == optionsGroup.getMonthSettings().getIndex()) {
                        return true;
                    }
                }
            }
            return false;
        }

        // Other groups rely on set membership, that is equals and hashCode.
        return registeredTradableGroups.contains(tradableGroup);
    }

    public List<Tradable> getAllTradables(){
        List<Tradable> allTradables = new LinkedList<>();

        // Concatenates each handler's tradables in registration order without removing duplicates.
        for (Node<FeedHandler> node = feedHandlers.next(); node.isNotHeader(); node = node.next()) {
            allTradables.addAll(node.value.getMarketsManager().getAllTradablesFromMasterOfTradables());
        }

        return allTradables;
    }

    public void dumpLatency() {
        for (Node<OMS> node = getOmsList().next(); node.isNotHeader(); node = node.next()) {
            // An OMS without an oltsManager is skipped, both here and in clearLatencyHistory.
            if (node.value.oltsManager != null) {
                OLTsLogWriter.dump(node.value.oltsManager);
            }
        }
    }
    
    public  void clearLatencyHistory(){
        for (Node<OMS> node = getOmsList().next(); node.isNotHeader(); node = node.next()) {
            if (node.value.oltsManager != null) {
                node.value.oltsManager.reset();
            }
        }
    }
}
