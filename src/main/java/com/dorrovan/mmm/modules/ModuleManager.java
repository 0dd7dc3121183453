/*
 * Keeps the application's named modules, tools, trading connections and UI creators, and forwards
 * the feed, order, deal, position, quote and environment events it receives to them. The module
 * and tool maps are immutable snapshots that each registration replaces, so dispatch loops walk a
 * stable copy while registration rebuilds. registerAssetTypes needs modules and connections
 * already registered. connected needs at least one module, and it builds the UIs and starts a
 * once-a-second feed check. Price updates stamp per base asset and tradable type timestamps, which
 * checkForFeedErrors ages into delay and long-delay states, reporting errors and optionally
 * suspending the trader.
 */
package com.dorrovan.mmm.modules;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.Pair;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.TradingConnection;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionMonitor;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedStatusListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedErrorsListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListener;
import com.dorrovan.mmm.api.gen.fh.listeners.ImpliedChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.IndicatorChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.SettlementChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TenderTickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.PositionChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.TenderTicker;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.api.ActivationListener;
import com.dorrovan.mmm.modules.skew.SkewInvalidListener;
import com.dorrovan.mmm.modules.tools.ToolIfc;
import com.dorrovan.mmm.modules.tools.ToolImpl;
import com.dorrovan.mmm.modules.ui.UICreationListener;
import com.dorrovan.mmm.modules.utils.alerts.AlertsManager;
import com.dorrovan.mmm.modules.utils.ticker.InternalHeartBeatDaemon;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformEnvironmentListener;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.SimpleSuspender;
import com.dorrovan.mmm.utils.guardian.ApplicationGuardian;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.monitor.BTSBaseAssetMonitorUIModel;
import com.dorrovan.mmm.utils.monitor.MonitorProperties;
import com.dorrovan.mmm.utils.sounds.SoundUtil;
import com.dorrovan.mmm.utils.tc.TradableChangedHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Implements each listener interface itself, so feed handlers, trading connections and the
 * environment can register this one object, and it fans each call out to modules and tools.
 */
public class ModuleManager implements FixDataListener, TenderTickerChangeListener, TickerChangeListener, TradableChangeListener, ImpliedChangeListener, TradingPhaseChangeListener, DealHappenedListener, OrderChangeListener, PositionChangeListener, IndicatorChangeListener, PlatformEnvironmentListener, QuoteChangeListener, FeedErrorsListener, SettlementChangeListener,SkewInvalidListener {
    /**
     * the logger
     */
    private static final Logger log = Logger.getLogger(ModuleManager.class);

    /**
     * Read once at class load. When true, each registered module gets its own
     * TradableChangedHandler, though dispatch goes through it only once more than one module is
     * registered.
     */
    private static final boolean runTradableChangedInSeparateThread = GlobalProperties.getInstance().moduleManagerTradableChangedInSeparateThread();
    /**
     * Application name placed at the start of every window title built by changeTitle.
     */
    private static final String appName = GlobalProperties.getInstance().getApplicationName();

    /**
     * a Map of all registered modules
     */
    protected Map<String, Module> moduleMap = ImmutableMap.of();

    /**
     * a Map of all tools
     */
    protected Map<String, ToolIfc> toolMap = ImmutableMap.of();

    /**
     * a Map of all tools that are tradable change listeners
     */
    protected Map<String, TradableChangeListener> listenerToolsMap = ImmutableMap.of();

    /**
     * Every UI creator ever registered, returned by getUiCreationListeners; unlike the next list
     * it is never cleared.
     */
    private final List<UICreationListener> uiCreationListeners = new ArrayList<>();
    /**
     * UI creators not yet built; createUI posts each one's create call and then empties this list,
     * so a creator registered afterwards waits for the next createUI.
     */
    private final List<UICreationListener> uiCreationListenersToBeCreated = new ArrayList<>();

    /**
     * Static, so the frames are shared by all instances and the static changeTitle can retitle
     * them; keyed by the name shown before the title, so a second frame under the same name
     * replaces the first.
     */
    private static final Map<String, JFrame> frames = new HashMap<>();

    /**
     * Hash set, so registering the same connection object twice keeps one entry, although its
     * listeners are wired again.
     */
    private final Set<TradingConnection> tradingConnections = Sets.newHashSet();
    /**
     * Null unless the application guardian property is active at construction.
     */
    public final ApplicationGuardian guardian;
    /**
     * Kept equal to moduleMap.size() > 1 by registerModule and unRegisterModule; decides whether
     * tradable changes go through each module's handler.
     */
    private boolean moreThanOneModule = false;

    /**
     * Starts at 0, and each registered module takes the next value, so ids follow registration
     * order and aren't reused after unregistering.
     */
    protected AtomicInteger moduleUniqueIdGenerator = new AtomicInteger();

    /**
     * For each base asset and tradable type: the monitor state and the millis of the last
     * Normal-phase update; guarded by synchronizing on this map itself.
     */
    private final Map<BaseAsset, Map<TradableType, Pair<ConnectionStatus, Long>>> feedMonitorTimestamps = new HashMap<>();
    /**
     * Frozen by checkForFeedErrors when a monitored feed goes quiet and the monitor model asks to
     * close the trader for some seconds.
     */
    private SimpleSuspender suspendTraderBecauseOfFeedMonitor = new SimpleSuspender();

    /**
     * Shown as the Log part of window titles; set once by the static block below.
     */
    private static String logEnabled = "disabled";
    InternalHeartBeatDaemon internalHeartBeatDaemon ;
    /**
     * Read at construction; when true the constructor creates internalHeartBeatDaemon, otherwise
     * that field stays null.
     */
    boolean hasInternalHeartBeatDaemon = GlobalProperties.getInstance().hasInternalHeartBeat();

    static {
        // Checked left to right, stopping at the first true test, so agent.ini is read only when
        // both verbose properties and the info level all say no; any exception leaves logEnabled
        // as disabled.
        try {
            if(GlobalProperties.getInstance().jpOMSFixIsVerbose() || GlobalProperties.getInstance().fixFeedHandlerIsVerbose() || log.isInfoEnabled() || isAgentIniLogEnabled()){
                logEnabled = "enabled" ;
            }

        }
        catch(Exception e) { }
    }




    /**
     * The environment learns of this manager first, the guardian receives this reference, and the
     * feed-disconnection listener is attached only if the property asks for it.
     */
    public ModuleManager() {
        PlatformEnvironment.getInstance().registerModuleManager(this);
        guardian = GlobalProperties.getInstance().isAppGuardianActive() ? new ApplicationGuardian(this) : null;
        initCloseModulesOnFeedDisconnection();
        if (hasInternalHeartBeatDaemon) {
            internalHeartBeatDaemon = new InternalHeartBeatDaemon();
        }
    }

    /**
     * Subscribes to the connection monitor only when the close-on-feed-disconnect property is set.
     * After that, a feed reported as long_delay shows a fatal message and turns every module off
     * with isShutdownApp false, so modules are closed but onAppShutdown isn't called; other
     * statuses are ignored.
     */
    private void initCloseModulesOnFeedDisconnection() {
        if (GlobalProperties.getInstance().shouldCloseTraderOnFeedDisconnect()) {
            log.info("addFeedStatusChangedListener for disconnections");
            ConnectionMonitor.getInstance().addFeedStatusChangedListener(new FeedStatusListener() {

                /**
                 * Invoked when feed status changes
                 * @param feed
                 * @param status
                 */
                @Override
                public void feedStatus(ConnectionMonitorableFeed feed, ConnectionStatus status) {
                    if(status == ConnectionStatus.long_delay){
                        PlatformUIUtils.reportFatalMsg("Feed Status Changed to Long Delay, closing trader");
                        closeAllModules("Feed Status Changed to Long Delay, closing trader", false);
                    }
                }
            });
        }
    }

    /**
     * Adds the creator to both lists; its UI is built only by the next createUI run, which
     * connected triggers.
     */
    public void registerUIComponent(UICreationListener propertiesChangeListener) {
        uiCreationListeners.add(propertiesChangeListener);
        uiCreationListenersToBeCreated.add(propertiesChangeListener);
    }

    public void registerUIFrames(String name, JFrame frame) {
        frames.put(name, frame);
    }

    /**
     * Builds the title from the name, account and log state, adds position-server status when
     * connected, then the sim mode label, and sets it on each registered frame prefixed with that
     * frame's name. listeningPortfolios is sized even when listening is off, so it must not be
     * null while connectedToPositionServer is true.
     */
    public static String changeTitle(boolean connectedToPositionServer, String account, String activePortfolio, ArrayList<String> listeningPortfolios) {
        String applicationTitle = appName + ": Active Account : [" + account +"] : Log : [" + logEnabled + "]";

        if (connectedToPositionServer) {
            String positionServerStatusTitle = "";
            if (PositionsServerClientState.getInstance().isReportingToPositionsServer() && activePortfolio != null && !activePortfolio.equals("")) {
                positionServerStatusTitle += " reporting to " + activePortfolio;
            }
            int portfoliosSize = listeningPortfolios.size();
            if (PositionsServerClientState.getInstance().isListeningToPositionsServer() && portfoliosSize > 0) {
                // The joining words depend on whether a reporting part was written: reporting to P
                // with listening to [A, B] gives " reporting to P and listening to A,B", without
                // reporting " listening to A,B".
                positionServerStatusTitle += (positionServerStatusTitle.equals("") ? " listening to " : " and listening to ");
                for (int i = 0; i < portfoliosSize; i++) {
                    // Comma after every portfolio but the last.
                    positionServerStatusTitle += listeningPortfolios.get(i) + (i == portfoliosSize - 1 ? "" : ",");
                }
            }
            if (!positionServerStatusTitle.equals("")) {
                applicationTitle += positionServerStatusTitle;
            }
        }

        applicationTitle += " | " + Settings.generateModeLabel(Settings.IS_SIM_LIGHT_MODE);

        for (String name : frames.keySet()) {
            JFrame frame = frames.get(name);
            frame.setTitle(name + " | " + applicationTitle);
        }
        return applicationTitle;
    }

    /**
     * Register a {@link Module} in this {@link ModuleManager}.
     *
     * @param module - a module
     */
    public void registerModule(Module module) {
        // Names are unique keys; a duplicate throws before any state changes, so the existing
        // module stays registered.
        final String name = module.getName();
        if (moduleMap.containsKey(name)) {
            throw new RuntimeException("Module with the name " + name + " already exists!");
        }
        // Copy-on-write: a new immutable map replaces the old one, so loops already iterating the
        // previous map finish over it undisturbed.
        moduleMap = ImmutableMap.<String, Module>builder().putAll(moduleMap).put(name, module).build();
        module.setModuleManager(this);
        // The id is assigned after the module is in the map and is passed to the handler below to
        // identify it.
        module.setUniqueId(moduleUniqueIdGenerator.getAndIncrement());
        if (runTradableChangedInSeparateThread) {
            // The handler wraps a listener that calls straight back into module.tradableChanged;
            // tradableChanged uses it in place of the direct call only when
            // shouldUseTradableChangedHandler is true.
            module.registerTradableChangedHandler(new TradableChangedHandler<Tradable>(module.getUniqueId(),module.getName(),new TradableChangeListener<Tradable>() {
                @Override
                public void tradableChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp timestamp) {
                    module.tradableChanged(tradable,bidAskChange,timestamp);
                }
            }));
        }
        // Only ever set to true here; unRegisterModule recomputes it from the new size.
        if (moduleMap.size() > 1) {
            moreThanOneModule = true;
        }
    }

    /**
     * Removes the module only if its name maps to that very instance. A missing name, or another
     * module under the same name, is logged and leaves moduleMap unchanged; the rebuilt map then
     * follows HashMap order.
     */
    public void unRegisterModule(Module module) {
        final String name = module.getName();
        Map<String, Module> tempModulesMap = new HashMap<String, Module>(this.moduleMap);
        Module removedModule = tempModulesMap.remove(name);
        if (removedModule == null || removedModule != module) {
            log.error("Unregistered the wrong module!!!");
        } else { // remove was successful
            moduleMap = ImmutableMap.<String, Module>builder().putAll(tempModulesMap).build();
            moreThanOneModule = moduleMap.size() > 1;
        }
    }

    /**
     * @param reason Reason for enabling
     */
    public void enableAllModules(String reason) {
        // Stops at the first module whose turnOnAndNotifyIfSucceeded returns false, so modules
        // later in map order stay off; the reason is logged either way.
        for (final Module module : moduleMap.values()) {
            if (!module.turnOnAndNotifyIfSucceeded()) {
                // enabling module failed
                break;
            }
        }

        if ((log.isInfoEnabled())) {
            log.info("enableAllModules, reason=" + reason);
        }
    }

    /**
     * @param reason Reason for disabling
     */
    public void disableAllModules(String reason) {
        // Unlike enableAllModules, the loop does not look at any result; only an exception from
        // off ends it early.
        for (final Module module : moduleMap.values()) {
            module.off(reason);
        }

        if ((log.isInfoEnabled())) {
            log.info("disableAllModules, reason=" + reason);
        }
    }

    @Deprecated
    public void registerTradingConnections(List<TradingConnection> tradingConnections) {
        // Registers each connection in list order through the single-connection method.
        for (TradingConnection tradingConnection : tradingConnections) {
            registerTradingConnection(tradingConnection);
        }
    }

    /**
     * Wires the guard manager singleton and this manager as order and deal listeners, this manager
     * also as position listener, and gives the connection a back reference. registerAssetTypes,
     * recover, cleanUp, deleteAllOpenOrders and disconnectAllConnections later loop over the set.
     */
    public void registerTradingConnection(TradingConnection tradingConnection) {
        tradingConnections.add(tradingConnection);
        final GuardManager guardManager = GuardManager.getInstance();
        tradingConnection.registerOrderChangedListener(guardManager);
        tradingConnection.registerDealHappenedListener(guardManager);
        tradingConnection.registerOrderChangedListener(this);
        tradingConnection.registerDealHappenedListener(this);
        tradingConnection.registerPositionChangedListener(this);
        tradingConnection.setModuleManager(this);
    }

    @Override
    public void disconnectAllConnections() {
        // Calls disconnect on each registered connection; the connections stay in the set.
        for (TradingConnection tradingConnection : tradingConnections) {
            tradingConnection.disconnect();
        }
    }

    @Override
    public void tradableChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp timestamp) {
        // @return if Fast forwarding of the recorder
        if (RecordingsUI.superSpeed) {
            return;
        }
        // Tools that implement TradableChangeListener hear the change before any module; an
        // exception from one tool is logged and the next tool still runs.
        final Iterable<TradableChangeListener> itrTools = listenerToolsMap.values();
        for (TradableChangeListener listener : itrTools) {
            try {
                listener.tradableChanged(tradable, bidAskChange, timestamp);
            } catch (Exception e) {
                log.error("Error in tradable changed of a tool.", e);
            }
        }
        // Only modules whose isInterested accepts the tradable are called; an exception from one
        // goes to handleException and the loop continues.
        for (Module module : moduleMap.values()) {
            if (module.isInterested(tradable)) {
                try {
                    // With one module, or with the property off, the call is direct on this
                    // thread; otherwise it goes to the module's TradableChangedHandler from
                    // registerModule.
                    if (shouldUseTradableChangedHandler()) {
                        module.getTradableChangedHandler().tradableChanged(tradable,bidAskChange, timestamp);
                    } else {
                        module.tradableChanged(tradable,bidAskChange, timestamp);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }
        // Runs after dispatch for every update not skipped above, refreshing the timestamp that
        // checkForFeedErrors ages.
        updateFeedMonitorByBaseAsset(tradable, timestamp);
    }

    /**
     * Same interest filter and error handling as tradableChanged, but without tools, without the
     * fast-forward check and always as a direct call; implied updates also refresh the feed
     * monitor.
     */
    @Override
    public void impliedChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp timestamp) {
        for (Module module : moduleMap.values()) {
            if (module.isInterested(tradable)) {
                try {
                    module.impliedChanged(tradable, bidAskChange, timestamp);
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }
        updateFeedMonitorByBaseAsset(tradable, timestamp);
    }

    /**
     * True only when more than one module is registered and the separate-thread property was on at
     * class load.
     */
    public boolean shouldUseTradableChangedHandler() {
        return (moreThanOneModule && runTradableChangedInSeparateThread);
    }

    /**
     * Passes the approved order to every module interested in it.
     *
     * @param order
     */
    @Override
    public void orderApproved(Order order) {
        // isInterested sits inside the try, so an exception from the filter is also routed to
        // handleException.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterested(order)) {
                    module.moduleOrderApproved(order);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void orderModified(Order order) {
        // Same filtered pass as orderApproved, guarded per module, calling moduleOrderModified.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterested(order)) {
                    module.moduleOrderModified(order);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void orderDeleted(Order order) {
        // Same filtered pass, guarded per module, calling moduleOrderDeleted.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterested(order)) module.moduleOrderDeleted(order);
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void orderCancledFailure(Order order) {

    }

    @Override
    public void dealHappened(Deal deal) {
        // Deals are filtered by the isInterested overload that takes the deal itself, unlike
        // quoteDealHappened, which filters by the deal's tradable.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterested(deal)) module.moduleDealHappened(deal);
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Wraps a dispatch exception in an error-severity PlatformException carrying the original
     * message and cause and hands it to the platform environment, so one failing module doesn't
     * stop the others in a loop.
     */
    private void handleException(Exception e) {
        PlatformEnvironment.getInstance().handleException(new PlatformException(e.getMessage(), ExceptionSeverity.error, e));
    }

    /**
     * Notifies modules and then tools, schedules UI creation, tells the connection monitor, and
     * initializes alerts with this manager.
     */
    public void connected() {
        for (Module module : moduleMap.values()) {
            module.connected();
        }
        for (ToolIfc tool : toolMap.values()) {
            tool.connected();
        }
        createUI();
        ConnectionMonitor.getInstance().connected();
        AlertsManager.initAlerts(this);
        // getSql_Db_Url must return a non-null string here, since contains is called on it
        // directly.
        String sql_db_url = GlobalProperties.getInstance().getSql_Db_Url();
        if (sql_db_url.contains("246")) {

            PlatformUIUtils.reportWarningMsg(
                    "\n************************************************************************************************************\n" +
                    "****************************************  WORKING ON TEST DB ****************************************\n" +
                    "************************************************************************************************************\n"
            );
        }

        // Requires at least one registered module, since next() on an empty map throws; whichever
        // module comes first in map order drives the feed checks.
        final Module firstModule = moduleMap.values().iterator().next();
        // Checks the feeds at once whenever that module's UI becomes active.
        firstModule.registerUIActivationListener(new ActivationListener() {
            @Override
            public void activationChanged(boolean active) {
                if (active) {
                    checkForFeedErrors();
                }
            }
        });
        // Also checks every 1000 ms after a 1000 ms delay, but only while the first module is
        // enabled; other modules being enabled doesn't count.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                if (firstModule.isEnabled()) {
                    checkForFeedErrors();
                }
            }
        }, 1000L, 1000L);
    }

    /**
     * Order matters: modules build their tradable groups and hand them to every connection, safety
     * assets are added if configured, and only then is each connection told registration is
     * finished. A connection registered after this call gets none of these groups.
     */
    public void registerAssetTypes() {
        registerModulesAssets();
        registerSafetyAssets();
        for (TradingConnection tradingConnection : tradingConnections) {
            tradingConnection.finishedRegisteringAssetTypes();
        }
    }

    /**
     * Each module creates its groups once, and those groups go to every connection, so with two
     * connections each one receives every module's groups.
     */
    private void registerModulesAssets() {
        Collection<Module> modules = moduleMap.values();
        for (Module module : modules) {
            module.createAndAssignTradableGroups();
            for (TradingConnection tradingConnection : tradingConnections) {
                tradingConnection.addAssetTypes(module.getTradableGroups());
            }
        }
    }

    /**
     * Runs only when the property is set; the same safety group set from the connection monitor
     * goes to each connection.
     */
    private void registerSafetyAssets() {
        if (GlobalProperties.getInstance().registerSafetyAssets()) {
            Set<TradableGroup> safetyAssets = ConnectionMonitor.getInstance().getSafetyAssets();
            for (TradingConnection tradingConnection : tradingConnections) {
                tradingConnection.addAssetTypes(safetyAssets);
            }
        }
    }

    /**
     * Calls initialize on each module in map order; tools aren't initialized here.
     */
    public void initialize() {
        for (Module module : moduleMap.values()) {
            module.initialize();
        }
    }

    /**
     * Null when no module has that name.
     */
    public Module getModule(String s) {
        return moduleMap.get(s);
    }

    /**
     * Returns the current immutable snapshot; a later registration replaces the field, not this
     * map, so a caller holding it won't see new modules.
     */
    public Map<String, Module> getAllModules() {
        return this.moduleMap;
    }

    @Override
    public List<Order> deleteAllOpenOrders() {

        // Collects the orders each connection reports as deleted into one list; empty when there
        // are no connections.
        List<Order> deletedOrders = new ArrayList<Order>();
        for (TradingConnection tradingConnection : tradingConnections) {
            deletedOrders.addAll(tradingConnection.deleteAllOpenOrders());
        }

        return deletedOrders;
    }

    /**
     * A position was changed.
     *
     * @param position
     */
    @Override
    public void positionChanged(Position position) {
        // Filtered and guarded per module, like the order events.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterested(position)) {
                    module.modulePositionChanged(position);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void tickerChanged(Ticker ticker, BarakTimestamp timestamp) {
        // @return if Fast forwarding of the recorder
        if (RecordingsUI.superSpeed) {
            return;
        }
        // Fills in the aggressor side only when the feed didn't supply one, comparing the trade
        // price with the best prices including implied.
        if (ticker.aggSide == null) {
            final Float bestAsk = ticker.getTradable().getAskWithImplied();
            final Float bestBid = ticker.getTradable().getBidWithImplied();
            // At or above the ask means buy, otherwise at or below the bid means sell, otherwise
            // null. With bid 99 and ask 101, price 101 gives buy, 99 gives sell and 100 gives
            // null. A missing price skips its test, and the ask is tested first, so a price
            // matching both sides is buy.
            ticker.aggSide = bestAsk != null && ticker.getPrice() >= bestAsk ? BuySell.buy : bestBid != null && ticker.getPrice() <= bestBid ? BuySell.sell : null;
        }
        // The side is stored on the ticker before dispatch, so every module sees the same value.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterested(ticker)) {
                    module.tickerChanged(ticker, timestamp);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void tenderTickerChanged(TenderTicker tenderTicker) {
        // Every module receives it with no interest filter and no try, so an exception from one
        // module ends the loop and reaches the caller.
        final Iterable<Module> itrIterable = moduleMap.values();
        for (Module module : itrIterable) {
            module.tenderTickerChanged(tenderTicker);
        }
    }

    @Override
    public void tradingPhaseChanged(TradableRegistry market, TradingPhase newTradingPhase, TradableType marketType) {
        // A market-wide phase change goes to all modules, unfiltered and unguarded like tender
        // tickers.
        final Iterable<Module> itrIterable = moduleMap.values();
        for (Module module : itrIterable) {
            module.tradingPhaseChanged(market, newTradingPhase, marketType);
        }
    }

    @Override
    public void tradingPhaseChanged(Tradable tradable) {
        // A per-tradable phase change uses isInterestedForTradingPhase rather than isInterested
        // and is guarded per module.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterestedForTradingPhase(tradable)) {
                    module.tradingPhaseChanged(tradable);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * A tool whose name is already taken is logged and ignored, so the first tool keeps the name,
     * whereas modules throw on duplicates. Both maps are rebuilt copy-on-write like moduleMap.
     */
    public void registerTool(ToolIfc tool) {
        String key = tool.getName();
        if (toolMap.get(key) == null) {
            tool.setModuleManager(this);
            toolMap = ImmutableMap.<String, ToolIfc>builder().putAll(toolMap).put(key, tool).build();
            // Tools that also listen to tradable changes get a second entry so tradableChanged can
            // reach them without type checks.
            if (tool instanceof TradableChangeListener) {
                listenerToolsMap = ImmutableMap.<String, TradableChangeListener>builder().putAll(listenerToolsMap).put(key, (TradableChangeListener) tool).build();
            }
        } else {
            log.info("tool " + tool.getName() + " Already exists");
        }
    }

    /**
     * Finds a tool only if the name ToolImpl.getToolName builds from the class and base asset
     * equals the name the tool gave at registration; null otherwise.
     */
    public ToolIfc getTool(Class toolClass, BaseAsset baseAsset) {
        return toolMap.get(ToolImpl.getToolName(toolClass, baseAsset));
    }

    /**
     * Runs once on the timer, 1000 ms later. It posts each pending creator's create call to the
     * Swing event thread, then empties the pending list, so each creator is built at most once per
     * registration. A failing create is reported and doesn't stop the other posted creators.
     */
    public void createUI() {
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                for (final UICreationListener propertiesChangeListener : uiCreationListenersToBeCreated) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                propertiesChangeListener.create();
                            } catch (Exception ex) {
                                PlatformUIUtils.reportException(ex, "ModuleManager.createUI");
                            }
                        }
                    });
                }
                // Clearing happens on the timer thread right after posting; each posted runnable
                // already holds its own creator reference.
                uiCreationListenersToBeCreated.clear();
            }
        }, 1000L);
    }

    /**
     * Returns the live list of all creators, built or not.
     */
    public List<UICreationListener> getUiCreationListeners() {
        return uiCreationListeners;
    }

    @Override
    public void closeAllModules(String errorMsg, boolean isShutdownApp) {
        for (Module module : this.moduleMap.values()) {
            try {
                module.off("Closed due to error : " + errorMsg, false, false);
                if (isShutdownApp) {
                    module.onAppShutdown();
                }
            } catch (Exception e) {
                log.error("Error while trying to close module : " + module.getName(), e);
            }
        }
    }

    /**
     * True as soon as one module is enabled; false with no modules.
     */
    public boolean hasOpenModules() {
        for (Module module : this.moduleMap.values()) {
            if (module.isEnabled()) {
                return true;
            }
        }
        return false;
    }


    /**
     * recover from failure
     */
    @Override
    public void recover() {
        // Recovers connections first, then modules, then tools; each call is guarded, so a failure
        // is logged and the rest continue.
        for (TradingConnection tradingConnection : tradingConnections) {
            try {
                tradingConnection.recover();
            } catch (Exception ex) {
                log.error("Error in tool recover", ex);
            }
        }
        for (Module module : this.moduleMap.values()) {
            try {
                module.recover();
            } catch (Exception ex) {
                log.error("Error in module recover", ex);
            }
        }
        for (ToolIfc toolIfc : this.toolMap.values()) {
            try {
                toolIfc.recover();
            } catch (Exception ex) {
                log.error("Error in tool recover", ex);
            }
        }
    }

    /**
     * cleans up this {@link ModuleManager}
     */
    @Override
    public void cleanUp() {
        // Same order and guarding as recover, with the guard manager cleared between connections
        // and modules.
        for (TradingConnection tradingConnection : tradingConnections) {
            try {
                tradingConnection.cleanUp();
            } catch (Exception ex) {
                log.error("Error in cleanUp", ex);
            }
        }
        GuardManager.getInstance().clear();
        for (Module module : this.moduleMap.values()) {
            try {
                module.cleanUp();
            } catch (Exception ex) {
                log.error("Error in module cleanUp", ex);
            }
        }
        for (ToolIfc toolIfc : this.toolMap.values()) {
            try {
                toolIfc.cleanUp();
            } catch (Exception ex) {
                log.error("Error in tool cleanUp", ex);
            }
        }
    }

    @Override
    public void stockBasePricesChanged() {
        // Every module, then each tool that is also a FixDataListener, is told; there is no
        // exception guard here.
        final Iterable<Module> itrIterable = moduleMap.values();
        for (Module module : itrIterable) {
            module.stockBasePricesChanged();
        }
        for (ToolIfc toolIfc : toolMap.values()) {
            if (toolIfc instanceof FixDataListener) {
                ((FixDataListener) toolIfc).stockBasePricesChanged();
            }
        }
    }

    @Override
    public void indicatorChanged(Tradable tradable) {
        // Goes to every module without an interest filter, guarded per module.
        for (Module module : moduleMap.values()) {
            try {
                module.indicatorChanged(tradable);
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void quoteApproved(TwoSidedQuote quote) {
        // Quote events are filtered by the quote's tradable, so any module interested in the
        // instrument sees quotes on it.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterested(quote.getTradable())) {
                    module.quoteApproved(quote);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void quoteModified(TwoSidedQuote quote) {
        // Same filter and guard as quoteApproved, calling quoteModified.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterested(quote.getTradable())) {
                    module.quoteModified(quote);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void quoteCancelled(TwoSidedQuote quote) {
        // Same filter and guard as quoteApproved, calling quoteCancelled.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterested(quote.getTradable())) {
                    module.quoteCancelled(quote);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    @Override
    public void quoteCancelledFailure(TwoSidedQuote quote) {
        // Same filter and guard as quoteApproved, calling quoteCancelledFailure.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterested(quote.getTradable())) {
                    module.quoteCancelledFailure(quote);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }

    }

    @Override
    public void quoteDealHappened(Deal deal) {
        // Filtered by the deal's tradable, unlike dealHappened, which passes the deal itself to
        // isInterested.
        for (Module module : moduleMap.values()) {
            try {
                if (module.isInterested(deal.getTradable())) {
                    module.quoteDealHappened(deal);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Reports the suspender's freeze state, which checkForFeedErrors sets when a quiet feed should
     * close the trader.
     */
    public boolean isOnSuspendedBecauseOfFeedMonitor() {
        return suspendTraderBecauseOfFeedMonitor.isFreeze();
    }

    /**
     * Ages each monitored base asset and type. valid becomes delay once more than one pulse has
     * passed since the last Normal-phase update, and delay becomes long_delay after more than two
     * pulses. Each step is reported once because the state moves on, and the stored timestamp is
     * kept, so long_delay is measured from the original update.
     */
    private void checkForFeedErrors() {
        // Ages are this market time minus the feed timestamp millis stored by
        // updateFeedMonitorByBaseAsset.
        long now = MarketTimeManager.instance.getMarketTime();
        // feedMonitorTimestamps is read here from timer and activation callbacks and written from
        // feed callbacks, so it is scanned under its own lock. updateFeedMonitorByBaseAsset mutates
        // the inner per-type maps and Pairs under the same lock.
        synchronized (feedMonitorTimestamps) {
            for (Map.Entry<BaseAsset, Map<TradableType, Pair<ConnectionStatus, Long>>> baseAsset : feedMonitorTimestamps.entrySet()) {
                for (Map.Entry<TradableType, Pair<ConnectionStatus, Long>> type : baseAsset.getValue().entrySet()) {
                    // The model is looked up for each type entry; without a model, or without a
                    // pulse for the type, the entry is skipped but kept.
                    BTSBaseAssetMonitorUIModel model = MonitorProperties.getInstance().getMonitorModel(baseAsset.getKey());
                    if (model == null) {
                        continue;
                    }
                    Integer timeoutMillis = getTradableTimeoutInMillis(model, type.getKey());
                    if (timeoutMillis == null) {
                        continue;
                    }
                    Pair<ConnectionStatus, Long> status = type.getValue();
                    String errorMsg;
                    // With a 5 s pulse (5000 ms) and the last update at 0, valid turns into delay
                    // at 5001 and delay into long_delay at 10001. Delay is tested first, so one
                    // pass moves an entry by at most one step.
                    if (ConnectionStatus.delay == status.getFirst() && now - status.getSecond() > 2 * timeoutMillis) {
                        // long_delay here is reported only by an error message and sound.
                        status.set(ConnectionStatus.long_delay, status.getSecond());
                        errorMsg =
                                "Feed monitor error: base asset " + baseAsset.getKey() + " tradable type " + type.getKey() +
                                        " didn't receive tradable change for more than " + 2 * timeoutMillis + " millis";
                        PlatformUIUtils.reportErrorMsg(errorMsg);
                        SoundUtil.play(SoundUtil.TRADE_STOP);
                    } else if (ConnectionStatus.valid == status.getFirst() && now - status.getSecond() > timeoutMillis) {
                        status.set(ConnectionStatus.delay, status.getSecond());
                        errorMsg =
                                "Feed monitor error: base asset " + baseAsset.getKey() + " tradable type " + type.getKey() +
                                        " didn't receive tradable change for more than " + timeoutMillis + " millis";
                        // When the model asks to close the trader, the error goes to the platform
                        // environment rather than the UI, and the suspender may freeze; otherwise
                        // it is a UI error and sound, as for long delays.
                        if (model.getCloseTrader() != null && model.getCloseTrader()) {
                            PlatformEnvironment.getInstance().handleException(new PlatformException(errorMsg, ExceptionSeverity.error));
                            // Suspends, and only ever lengthens the sleep: with 10 s left and 30 s
                            // configured it becomes 30, with 40 s left it stays 40.
                            if (model.getTraderClosedSeconds() != null && model.getTraderClosedSeconds() > 0) {
                                suspendTraderBecauseOfFeedMonitor.suspend();
                                if (model.getTraderClosedSeconds() > suspendTraderBecauseOfFeedMonitor.getSleepTimeLeftSec()) {
                                    suspendTraderBecauseOfFeedMonitor.setSleepTime(model.getTraderClosedSeconds());
                                }
                            }
                        } else {
                            PlatformUIUtils.reportErrorMsg(errorMsg);
                            SoundUtil.play(SoundUtil.TRADE_STOP);
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the monitor entry for the tradable's base asset and type. Multi-leg tradables and
     * futures on exchange TA never count, nor do tradables without a base asset or whose type has
     * no pulse configured.
     */
    protected void updateFeedMonitorByBaseAsset(Tradable tradable, BarakTimestamp timestamp) {
        // update base asset feed
        if (tradable.isMultiLeg() || (tradable.isFuture() && tradable.getExchange().equals(Exchange.TA))) {
            return;
        }
        BaseAsset ba = Tradable.getBaseAssetByTradable(tradable);
        if (ba == null) {
            return;
        }
        if (!shouldMonitorTradable(ba, tradable.getType())) { // we don't need to gather data
            return;
        }

        Map<TradableType, Pair<ConnectionStatus, Long>> tradableMonitor;
        // Creating the per-asset map and the put/remove on the inner map below are locked, so two
        // threads can't each put a fresh map for the same base asset and lose updates, and
        // checkForFeedErrors never scans an inner map while it changes.
        synchronized (feedMonitorTimestamps) {
            tradableMonitor = feedMonitorTimestamps.get(ba);
            if (null == tradableMonitor) {
                tradableMonitor = new HashMap<>();
                feedMonitorTimestamps.put(ba, tradableMonitor);
            }

            TradingPhase phase = tradable.getTradingPhase();
            // Only Normal-phase updates mark the type valid with the update's millis, mutating an
            // existing Pair in place. Any other phase drops the entry for the whole type under
            // that base asset, not only this tradable, until a later Normal update recreates it as
            // valid.
            if (TradingPhase.Normal.equals(phase)) {
                Pair<ConnectionStatus, Long> status = tradableMonitor.get(tradable.getType());
                if (status == null) {
                    tradableMonitor.put(tradable.getType(), new Pair<>(ConnectionStatus.valid, timestamp.millis));
                } else {
                    status.set(ConnectionStatus.valid, timestamp.millis);
                }
            } else {
                // trading phase IS NOT normal
                tradableMonitor.remove(tradable.getType());
            }
        }
    }

    /**
     * Converts the configured pulse from seconds to millis, using the stock pulse for stock types
     * and the derivative pulse for all others; 3 s gives 3000. Null when that pulse isn't set.
     */
    private Integer getTradableTimeoutInMillis(BTSBaseAssetMonitorUIModel model, TradableType type) {
        if (type.isStock()) {
            Integer stockPulse = model.getStockPulse();
            if (null != stockPulse) {
                return (int) TimeUnit.SECONDS.toMillis(stockPulse);
            }
        } else {
            Integer derivPulse = model.getDerivPulse();
            if (null != derivPulse) {
                return (int) TimeUnit.SECONDS.toMillis(derivPulse);
            }
        }
        return null;
    }

    /**
     * Chooses the pulse the same way as getTradableTimeoutInMillis; false without a monitor model
     * or without that pulse, so entries are created only for monitored types.
     */
    private boolean shouldMonitorTradable(BaseAsset ba, TradableType type) {
        BTSBaseAssetMonitorUIModel model = MonitorProperties.getInstance().getMonitorModel(ba);
        if (null != model) {
            if (type.isStock()) {
                Integer stockPulse = model.getStockPulse();
                return null != stockPulse;
            } else {
                Integer derivPulse = model.getDerivPulse();
                return null != derivPulse;
            }
        }
        return false;
    }

    /**
     * Every module is told, unfiltered.
     */
    public void orderRegistryCleared(OrderRegistry orderRegistry) {
        for (Module module : moduleMap.values()) {
            module.orderRegistryCleared(orderRegistry);
        }
    }

    /**
     * Scans agent.ini in the working directory for the first line that splits into exactly two
     * parts on '=' and whose key contains TraceLevel; a value above zero means true.
     * "TraceLevel=2" gives true, "TraceLevel=0" false, and "a=b=c" is skipped. A missing file
     * gives false, while a non-numeric value throws out to the static block.
     */
    private static boolean isAgentIniLogEnabled() {
        try {
            File agentIni = new File("agent.ini");
            Scanner scanner = new Scanner(agentIni);
            String line;
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                String[] split = line.split("=");
                if (split.length != 2) {
                    continue;
                }
                if (split[0].contains("TraceLevel")) {
                    return 0 < Integer.parseInt(split[1]);
                }
            }
            return false;
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    @Override
    public void feedErrorOccurred(String feedName, int id, String description) {
        // Only errors from the feed named Client raise a fatal message and sound; all feed errors
        // still reach every module.
        if (feedName.equals("Client")) {
            PlatformEnvironment.getInstance().dispatchFatalMessage(description);
            SoundUtil.play("FeedError");
        }
        Iterable<Module> modules = moduleMap.values();
        for (Module module : modules) {
            module.feedErrorOccurred(feedName, id, description);
        }
    }

    @Override
    public void feedErrorResolved(int id, String description) {
        // Every resolution is announced as information, then passed to each module.
        PlatformEnvironment.getInstance().dispatchInformationMessage(description);
        Iterable<Module> modules = moduleMap.values();
        for (Module module : modules) {
            module.feedErrorResolved(id, description);
        }
    }

    @Override
    public void highLatencyReached(FeedHandlerType feedHandlerType, double latencyMillis) {
        // Modules are told first, then a recoverable message stamped with the current market time
        // is dispatched.
        Iterable<Module> modules = moduleMap.values();
        for (Module module : modules) {
            module.highLatencyReached(feedHandlerType, latencyMillis);
        }
        PlatformEnvironment.getInstance()
                           .dispatchRecoverableMessage("Feed " + feedHandlerType + " - High Latency Reached" + ", millis=" + latencyMillis + ", time=" + DateUtils.formatFullTime(MarketTimeManager.instance
                                                                                                                                                                                         .getMarketTime()));
    }

    @Override
    public void highLatencyEnded(FeedHandlerType feedHandlerType) {
        // Modules are told first, then an information message with the current market time.
        Iterable<Module> modules = moduleMap.values();
        for (Module module : modules) {
            module.highLatencyEnded(feedHandlerType);
        }
        PlatformEnvironment.getInstance()
                           .dispatchInformationMessage("Feed " + feedHandlerType + " - High Latency Ended" + ", time=" + DateUtils.formatFullTime(MarketTimeManager.instance
                                                                                                                                                           .getMarketTime()));
    }

    @Override
    public void persistentHighLatencyReached(FeedHandlerType feedHandlerType) {
        // Persistent high latency is dispatched as fatal, after every module is told.
        Iterable<Module> modules = moduleMap.values();
        for (Module module : modules) {
            module.persistentHighLatencyReached(feedHandlerType);
        }
        PlatformEnvironment.getInstance().dispatchFatalMessage("Feed " + feedHandlerType + " - Persistent High Latency Reached");
    }

    @Override
    public void settlementChanged(Tradable tradable) {
        // Settlement changes reach every module unfiltered, guarded per module.
        for (Module module : moduleMap.values()) {
            try {
                module.settlementChanged(tradable);
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    /**
     * Warns about the invalid skew only while some module is enabled; otherwise the event is
     * dropped.
     */
    @Override public void skewInvalid(StrikeGroup strikeGroup) {
        if (hasOpenModules()) {
            PlatformEnvironment.getInstance().handleException(
                    new PlatformException("Invalid Skew imported from DB for Base Asset "+
                                          strikeGroup.getBaseAsset().getName()+" "+strikeGroup.getName(),
                                          ExceptionSeverity.warning));
        }
    }

    public void positionServerSubscriptionChanged() {
        // Forwards to each module in map order, with no filter or guard.
        for (Module module : moduleMap.values()) {
            module.positionServerSubscriptionChanged();
        }
    }

    /**
     * Forwards the alert text to each module in map order.
     */
    public void alertFromRabbit(String message) {
        for (Module module : this.getAllModules().values()) {
            module.alertFromRabbit(message);
        }
    }

    /**
     * Passes the message and the auto-return flag to each module in map order.
     */
    public void returnFromAlert(String message, boolean autoReturn) {
        for (Module module : this.getAllModules().values()) {
            module.returnFromAlert(message, autoReturn);
        }
    }
}
