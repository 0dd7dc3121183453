/*
 * Builds the trading runtime from global properties. Construction installs JVM hooks and an
 * optional timed exit. A master then builds or reuses the module manager, connection settings and
 * trading connection, and may start a risk-guard kill listener. The setup methods read the
 * ';'-separated feed-handler and OMS name lists, build one feed handler per name and register it
 * on the connection, then build the order-management systems over those handlers, create their
 * accounts and register them. Context factories choose module-context classes from layout flags
 * cached at class load. Slave runners are built by reflection with create=false and hold the
 * master's manager, settings and connections by reference.
 */
package com.dorrovan.mmm.runner;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.TradableFactory;
import com.dalrolio.capital.util.header.Node;
import com.google.common.collect.ImmutableList;
import com.dorrovan.mmm.api.ConnectionProvider;
import com.dorrovan.mmm.api.ConnectionSettings;
import com.dorrovan.mmm.api.ConnectionSettingsImpl;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.TheOnlyTradingConnectionProvider;
import com.dorrovan.mmm.api.TradingConnection;
import com.dorrovan.mmm.api.bloomberg.feedhandler.BloombergFeedHandler;
import com.dorrovan.mmm.api.clientserver.oms.CSOMS;
import com.dorrovan.mmm.api.clientserver.protocol.feed.live.CSClientManager;
import com.dorrovan.mmm.api.cme.feedhandler.CMEFeedHandler;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.MDP3FeedHandler;
import com.dorrovan.mmm.api.dx.DXFeedHandler;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.EMDIFeedHandler;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.ENBSFeedHandler;
import com.dorrovan.mmm.api.eurex.eti.oms.ETIOms;
import com.dorrovan.mmm.api.eurex.ets.ETSOMS;
import com.dorrovan.mmm.api.external.feed.client.ClientFeedHandler;
import com.dorrovan.mmm.api.fix.feedhandler.FixFeedHandler;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.fixnetix.feedhandler.FNXFeedHandler;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.JPMOms;
import com.dorrovan.mmm.api.fixonix.feedhandler.OnixFeedHandler;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.fmr.oms.FMROMS;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.MultipleFeedHandlers;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.ice.feedhandler.ICEFeedHandler;
import com.dorrovan.mmm.api.india.IndiaFeedHandler;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.oms.KoreaOMS;
import com.dorrovan.mmm.api.korea.omsHFT.KoreaOMSHFT;
import com.dorrovan.mmm.api.liffe.feedhandler.LiffeFeedHandler;
import com.dorrovan.mmm.api.liffe.oms.euronext.EuronextOMS;
import com.dorrovan.mmm.api.lse.feedhandler.LSEFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.nfx.feedhandler.NFXFeedHandler;
import com.dorrovan.mmm.api.nlx.feedhandler.NLXFeedHandler;
import com.dorrovan.mmm.api.omnet.feedhandler.OmnetFeedHandler;
import com.dorrovan.mmm.api.omnet.oms.OmnetOMS;
import com.dorrovan.mmm.api.scorpion.apiclient.ScorpionAPIClient;
import com.dorrovan.mmm.api.scorpion.feedhandler.ScorpionFeedHandler;
import com.dorrovan.mmm.api.scorpion.oms.ScorpionOMS;
import com.dorrovan.mmm.api.simlight.feedhandler.SimLightFeedHandler;
import com.dorrovan.mmm.api.simlight.oms.SimLight2OMS;
import com.dorrovan.mmm.api.simlight.oms.SimLightOMS;
import com.dorrovan.mmm.api.simlight.oms.noOrders.SimLightNoOrdersOMS;
import com.dorrovan.mmm.api.sivron.SivronAccount;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.algofix.SivronAlgoFixOMS;
import com.dorrovan.mmm.api.sivron.feedhandler.SivronFeedHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.SivronTestFeedHandler;
import com.dorrovan.mmm.api.sivron.oms.SivronOMS;
import com.dorrovan.mmm.api.ukraine.feed.UkraineFeedHandler;
import com.dorrovan.mmm.api.ukraine.oms.UkraineOMS;
import com.dorrovan.mmm.api.xetra.enbs.XENBSFeedHandler;
import com.dorrovan.mmm.api.xetra.ets.XETSOMS;
import com.dorrovan.mmm.model.TradableTradingExtFactory;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ModuleManagerThreaded;
import com.dorrovan.mmm.modules.api.context.NewAbstractModuleContext;
import com.dorrovan.mmm.modules.api.context.NewFutureModuleContext;
import com.dorrovan.mmm.modules.api.context.NewOptionModuleContext;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;
import com.dorrovan.mmm.modules.api.context.exchange.ExchangeBasedModuleContext;
import com.dorrovan.mmm.modules.api.context.exchange.ExchangeFutureModuleContext;
import com.dorrovan.mmm.modules.api.context.exchange.ExchangeOptionModuleContext;
import com.dorrovan.mmm.modules.api.context.exchange.ExchangeStockModuleContext;
import com.dorrovan.mmm.modules.api.context.multi.MultiFeedAndOMSFuturesModuleContext;
import com.dorrovan.mmm.modules.api.context.multi.MultiFeedAndOMSOptionsModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.TradableTypeBasedModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.TradableTypeFutureModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.TradableTypeOptionModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.TradableTypeStockModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets.MultiMarketTradableTypeBasedModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets.MultiMarketTradableTypeFutureModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets.MultiMarketTradableTypeOptionModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets.MultiMarketTradableTypeStockModuleContext;
import com.dorrovan.mmm.modules.guards.ApplicationRiskGuardsMessage;
import com.dorrovan.mmm.modules.guards.ApplicationRiskGuardsRabbitUtils;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.WindowSaver;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.json.Json;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.dorrovan.mmm.utils.simplemsg.CinemaClient;
import com.rabbitmq.client.QueueingConsumer;

import java.awt.Font;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import quickfix.DefaultMessageFactory;

/**
 * Abstract base shared by master and slave runners. The master builds the manager and connection
 * lists. Each slave gets the master's objects by reference in the constructor, so state changed
 * through one is seen by all.
 */
public abstract class PlatformRunner extends SimplePlatformRunner {

    private static final Logger log = Logger.getLogger(PlatformRunner.class);

    /**
     * Shared by a master and every slave built with it, because the constructor copies the
     * master's reference instead of making a new manager. Deleting orders or closing modules
     * through it therefore reaches every module.
     */
    protected final ModuleManager moduleManager;

    /**
     * Holds one entry by default. createTradingConnection and run both read index 0, so an
     * override returning an empty list fails there.
     */
    protected final List<ConnectionSettings> connectionSettings;

    /**
     * Assigned after connectionSettings because createTradingConnection reads that field. Slaves
     * reuse the master's list.
     */
    protected final List<TradingConnection> tradingConnections;

    /**
     * True only for instances built with create=false, which is how createSlaveModules builds
     * slaves.
     */
    private boolean slaveModule = false;

    /**
     * Filled by createSlaveModules, which adds a slave only after its createModules call returns.
     * createSlaveUI walks this list.
     */
    protected final List<PlatformRunner> slaveModulesRunners = new ArrayList<PlatformRunner>();

    /**
     * Never null after construction: a runner built without a master points to itself. This lets
     * the kill listener and createSlaveUI use it without a null test.
     */
    protected PlatformRunner masterRunner;

    /**
     * These three flags are read once when the class loads and then drive the module-context
     * factories. createAccount instead reads the same settings from GlobalProperties on every
     * call.
     */
    private static final boolean separateAccountsByTradableType = GlobalProperties.getInstance().separateAccountsByTradableType();

    private static final boolean separateFeedAndOMSByTradableType = GlobalProperties.getInstance().separateFeedAndOMSByTradableType();

    private static final boolean separateFeedAndOMSByExchange = GlobalProperties.getInstance().separateFeedAndOMSByExchange();

    /**
     * Maps feed type to OMS type. It is filled from GlobalProperties in the static block, and
     * createMultiFeedAndOMSModuleContext reads it when a base asset has no entry in
     * omsByBaseAsset.
     */
    public static final Map<FeedHandlerType, OMSType> feedHandlerToOms;

    /**
     * When non-empty and there is no feed-to-OMS mapping, setupMultipleOMS groups feeds per OMS by
     * base asset. createMultiFeedAndOMSModuleContext also prefers this map over feedHandlerToOms.
     */
    public static final Map<BaseAsset, OMSType> omsByBaseAsset;

    /**
     * Per-base-asset account numbers. Both setupMultipleOMS and the multi-feed context factory
     * check these before the per-OMS account map.
     */
    public static final Map<BaseAsset, String> omsAccountByBaseAsset;

    /**
     * Consulted by setupMultipleOMS only when omsByBaseAsset is empty and no feed-to-OMS mapping
     * is configured.
     */
    public static final Map<Exchange, OMSType> omsByExchange;

    static {
        // The window saver singleton is created at class load. Any exception is swallowed so that
        // the routing maps below are still initialised.
        try {
            WindowSaver.getInstance();
        } catch (Exception e) {
            //a failing window saver should not crash the whole runner
        }
        // The map returned here is filled in place below when it is empty, so later readers of
        // this field see the positional pairs built from the two name lists.
        feedHandlerToOms = GlobalProperties.getInstance().getFeedHandlerToOMS();

        //creating fake mapping
        String[] feedHandlers = GlobalProperties.getInstance().getFeedHandler().split(";");
        // Both property values are split on ';' and then paired by position.
        String oms[] = GlobalProperties.getInstance().getOMS().split(";");
        // Pairs feed names with OMS names by index and reuses the last OMS once the OMS list runs
        // out. For feeds "A;B;C" and OMS "X;Y": A gets X and omsIndex moves to 1. B gets Y, but
        // 1+1 is not below 2, so omsIndex stays 1. C therefore also gets Y.
        int omsIndex = 0;
        // The pairs are only added when the configured mapping is empty, so an explicit mapping is
        // never overwritten or mixed with positional pairs.
        if (feedHandlerToOms.isEmpty()) {
            int i = 0;
            for (String feedHandler : feedHandlers) {
                // The OMS type is resolved from the current OMS name before omsIndex can advance,
                // so each feed name is paired with the name at the index reached so far.
                OMSType omsType = OMS.getOMSType(oms[omsIndex]);
                feedHandlerToOms.put(FeedHandler.getFeedHandlerType(feedHandler), omsType);
                i++;
                if (omsIndex + 1 < oms.length) {
                    omsIndex++;
                }
            }
        }
        // These routing maps are read once at class load and shared by all instances and the
        // static context factory.
        omsByBaseAsset = GlobalProperties.getInstance().getOMSByBaseAsset();
        omsAccountByBaseAsset = GlobalProperties.getInstance().getOMSAccountsByBaseAsset();
        omsByExchange = GlobalProperties.getInstance().getOMSByExchange();
    }

    /**
     * The no-argument form builds a master runner that runs create() and starts the optional
     * listeners.
     */
    public PlatformRunner() {
        this(true);
    }

    /**
     * Passing create=false marks the runner as a slave. Because no master is given here, such a
     * runner still builds its own manager and connections.
     */
    public PlatformRunner(boolean create) {
        this(create, null);
    }

    /**
     * The order of steps matters. Hooks, the uncaught-exception handler and the shutdown timer are
     * installed for every instance, slaves included. The manager, settings and connections are
     * then taken from the master or built fresh, settings before connections. beforeCreate runs
     * last before create(), with the shared fields already set.
     */
    public PlatformRunner(boolean create, @Nullable PlatformRunner masterRunner) {
        // The null tests below check the parameter, not this field. A runner without a master
        // therefore builds its own objects even though the field now points at itself.
        this.masterRunner = masterRunner == null ? this : masterRunner;
        // TradableFactory's static extension factory is replaced on every construction, so the
        // last runner built decides which instance is in place.
        TradableFactory.extFactory = new TradableTradingExtFactory();
        // Each constructed runner adds one more JVM shutdown hook. A master with two slaves
        // registers three hooks, and each calls prepareToClose at exit.
        addShutDownHook();
        addUncaughtExceptionHandler();
        // Reads the shutdown settings and may schedule a timed exit. This happens once per
        // constructed runner, so slaves schedule their own.
        addTimeToShutDown();
        moduleManager = masterRunner != null ? masterRunner.moduleManager :
                GlobalProperties.getInstance().useThreadedModuleManager() ? new ModuleManagerThreaded() : new ModuleManager();
        connectionSettings = masterRunner != null ? masterRunner.connectionSettings : createConnectionSettings();
        tradingConnections = masterRunner != null ? masterRunner.tradingConnections : createTradingConnection(moduleManager);
        // Receives the resolved master, which is this runner for a master, so the value is never
        // null here although the hook's parameter is marked nullable.
        beforeCreate(this.masterRunner);
        // Only a runner built with create=true runs create() and may start the cinema client and
        // the risk-guard listener. A slave skips all of these and only sets its flag.
        if (create) {
            create();
            if (GlobalProperties.getInstance().shouldBTSListenToCinemaTime()) {
                CinemaClient.initCinemaClient();
            }
            // The listener is optional and started after create(), so kill messages are only acted
            // on once the runner has been created.
            if (GlobalProperties.getInstance().shouldMonitorByApplicationRiskGuards()) {
                initApplicationRiskGuardsListener();
            }
        } else {
            slaveModule = true;
        }
    }

    /**
     * Empty hook called from the superclass constructor. Because of that, fields declared in a
     * subclass have not been initialised yet when an override runs.
     */
    public void beforeCreate(@Nullable PlatformRunner masterRunner) {}

    /**
     * Subscribes to risk-guard events over RabbitMQ. User, runner name and account number are read
     * once here and captured, so later property changes do not alter which messages match.
     */
    private void initApplicationRiskGuardsListener() {
        final String userName = GlobalProperties.getInstance().getSivronUserName();
        final String runnerName = GlobalProperties.getInstance().getRunnerName();
        final String accountNumber = GlobalProperties.getInstance().getSivronAccountNumber();
        log.info("initApplicationRiskGuardsListener, user=" + userName + ", runner=" + runnerName + ", account=\\'" + accountNumber + "\\'");
        ApplicationRiskGuardsRabbitUtils.subscribeToGuardsEvents(new Subscriber<QueueingConsumer.Delivery>() {
            @Override
            public void onMessage(QueueingConsumer.Delivery delivery) {
                // The body bytes become a String in the platform default charset and are decoded
                // by Json.fromWrap. A decoded object of any other type is logged and otherwise
                // ignored.
                Object obj = Json.fromWrap(new String(delivery.getBody()));
                PlatformRunner.log.info("ApplicationRiskGuardsListener received obj: " + obj);
                if (obj instanceof ApplicationRiskGuardsMessage) {
                    ApplicationRiskGuardsMessage message = (ApplicationRiskGuardsMessage) obj;
                    PlatformRunner.log.info("ApplicationRiskGuardsListener received message: " + message);
                    // Only Kill actions trigger shutdown, and only when runner type, account and
                    // user all equal the captured values. A kill aimed at another runner or
                    // account is logged and ignored.
                    if (message.action == ApplicationRiskGuardsMessage.Action.Kill) {
                        if (message.runnerType.equals(runnerName) && message.account.equals(accountNumber) && message.user.equals(userName)) {
                            PlatformUIUtils.reportErrorMsg("Received kill message from application risk guards, closing all open orders, gateway and trader");
                            // The order matters: open orders are deleted while the gateway is
                            // still open, then the gateway closes, then every module closes. All
                            // of it goes through the master's manager, which slaves share.
                            masterRunner.getModuleManager().deleteAllOpenOrders();
                            GuardManager.getInstance().closeGW();
                            masterRunner.getModuleManager().closeAllModules("Kill from application risk guards", false);
                        }
                    }
                }
            }
        });
    }

    /**
     * The hook thread runs at JVM exit and asks PlatformEnvironment to prepare for closing. Any
     * exception is logged, so the hook itself completes normally.
     */
    private void addShutDownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    PlatformEnvironment.getInstance().prepareToClose(null);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        });

    }

    /**
     * Sets the JVM-wide default handler. Since every construction calls this, the handler from the
     * latest runner replaces earlier ones. Each uncaught throwable is logged, then passed with its
     * thread to PlatformEnvironment.
     */
    private void addUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                log.error(e, e);
                PlatformEnvironment.getInstance().handleException(t, e);
            }
        });
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    /**
     * Returns the shared list; for a slave this is the master's list object.
     */
    public List<TradingConnection> getTradingConnection() {
        return tradingConnections;
    }

    public List<ConnectionSettings> getConnectionSettings() {
        return connectionSettings;
    }

    /**
     * Wraps the single settings entry built from createLoginData in a Guava immutable list, so
     * callers cannot add or remove entries.
     */
    protected List<ConnectionSettings> createConnectionSettings() {
        return new ImmutableList.Builder<ConnectionSettings>()
                .add(new ConnectionSettingsImpl(createLoginData())).build();
    }

    /**
     * Builds login data from the global properties. The password is upper-cased before it is
     * stored; user, account, account manager and runner name are used as read.
     */
    protected LoginData createLoginData() {
        final GlobalProperties gp = GlobalProperties.getInstance();
        // toUpperCase is called on the password directly, so a null password from the properties
        // ends construction with a NullPointerException.
        LoginData loginData = new LoginData(gp.getSivronUserName(), gp.getSivronPassword().toUpperCase(),
                gp.getSivronAccountNumber(), gp.getSivronAccountManager(), gp.getRunnerName());
        return loginData;
    }

    /**
     * Builds exactly one connection from the first settings entry through the overridable
     * provider. It relies on the connectionSettings field already being assigned, which the
     * constructor ensures.
     */
    protected List<TradingConnection> createTradingConnection(ModuleManager moduleManager) {
        final ConnectionProvider connectionProvider = createConnectionProvider();
        return new ImmutableList.Builder<TradingConnection>()
                .add(connectionProvider.createConnection(connectionSettings.get(0), moduleManager)).build();
    }

    /**
     * Override point for the connection class. The setup methods of this class expect the
     * connection to be a TheOnlyTradingConnection.
     */
    protected ConnectionProvider createConnectionProvider() {
        return new TheOnlyTradingConnectionProvider();
    }

    @Override
    public void run() {
        // Connects only the first connection; further entries added by an override are not
        // connected here.
        tradingConnections.get(0).connect();
    }

    /**
     * One API client serves both the feed and the OMS. The feed is registered before the OMS is
     * built, and accounts are created on the OMS before it is registered.
     */
    protected void setupScorpion(TheOnlyTradingConnection tradingConnection, Account account) {
        ScorpionAPIClient scorpionAPIClient = new ScorpionAPIClient(tradingConnection.getConnectionSettings().getLoginData());
        ScorpionFeedHandler scorpionFeedHandler = new ScorpionFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), scorpionAPIClient);
        tradingConnection.registerFeedHandler(scorpionFeedHandler);
        // The OMS choice is an overridable step, so subclasses can substitute another OMS while
        // keeping the feed, account and registration order.
        OMS oms = setupScorpionOMS(scorpionAPIClient, scorpionFeedHandler, tradingConnection, account);
        createAccount(account, oms, GlobalProperties.getInstance());
        tradingConnection.registerOMS(oms);
    }
    
	/**
	 * In sim-light mode the Scorpion feed still runs, but orders go to a SimLightOMS built on that
	 * feed instead of the Scorpion OMS.
	 */
	protected OMS setupScorpionOMS(ScorpionAPIClient scorpionAPIClient, ScorpionFeedHandler scorpionFeedHandler, TheOnlyTradingConnection tradingConnection, Account account) {
        OMS oms;
        if (!Settings.IS_SIM_LIGHT_MODE) {
            oms = new ScorpionOMS(scorpionAPIClient, scorpionFeedHandler);
        } else {
            oms = new SimLightOMS(scorpionFeedHandler);
        }
		return oms;
	}

    /**
     * Same pattern as setupScorpion: one agent is shared by the feed handler and the OMS, the feed
     * is registered first, and accounts are created before the OMS is registered.
     */
    protected void setupSivron(TheOnlyTradingConnection tradingConnection, Account account) {
        SivronAgent sivronAgent = new SivronAgent(GlobalProperties.getInstance().getSivronApplicationName(), tradingConnection.getConnectionSettings().getLoginData());
        SivronFeedHandler sivronFeedHandler = new SivronFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), sivronAgent);
        tradingConnection.registerFeedHandler(sivronFeedHandler);
        OMS oms = setupSivronOms(sivronAgent, sivronFeedHandler, tradingConnection, account);
        createAccount(account, oms, GlobalProperties.getInstance());
        tradingConnection.registerOMS(oms);
    }

	/**
	 * Picks the OMS from the whole OMS property string. A Sivron name and an unrecognised name
	 * both give SivronOMS. Sim-light mode overrides every name with SimLightOMS over the Sivron
	 * feed.
	 */
	protected OMS setupSivronOms(SivronAgent sivronAgent, SivronFeedHandler sivronFeedHandler, TheOnlyTradingConnection tradingConnection, Account account) {
		OMS oms;
        if (!Settings.IS_SIM_LIGHT_MODE) {
            // The property is tested unsplit, so this path expects a single OMS name.
            String omsName = GlobalProperties.getInstance().getOMS();
            if (OMS.isSivronOMS(omsName)) {
                oms = new SivronOMS(sivronAgent, sivronFeedHandler);
            } else if (OMS.isFMROMS(omsName)) {
                oms = new FMROMS(sivronFeedHandler);
            } else if (OMS.isSivronAlgoFixOMS(omsName)) {
                oms = new SivronAlgoFixOMS(sivronAgent, sivronFeedHandler);
            } else { //default
                oms = new SivronOMS(sivronAgent, sivronFeedHandler);
            }
        } else {
            oms = new SimLightOMS(sivronFeedHandler);
        }
		return oms;
	}

    /**
     * Delegates with forceSimOMS false, so the OMS follows the configured name unless sim-light
     * mode is set.
     */
    protected void setupForeign(TheOnlyTradingConnection tradingConnection, Account account) {
        setupForeign(tradingConnection, account, false);
    }


    /**
     * Builds the one feed handler named by the whole feed property, registers it, then hands it to
     * setupOMSForSingleFeed. QuickFIX message classes are loaded first. The name tests run in
     * order and the first match wins; a name matching none of them falls through to IDFeedHandler.
     */
    protected void setupForeign(TheOnlyTradingConnection tradingConnection, Account account, boolean forceSimOMS) {
        initQuickFix();
        final LoginData loginData = tradingConnection.getConnectionSettings().getLoginData();

        // Kept apart from feedHandler because UkraineOMS needs the concrete type. It stays null
        // for every other feed.
        UkraineFeedHandler ukraineFeedHandler = null;
        final FeedHandler feedHandler;
        final String feedHandlerType = GlobalProperties.getInstance().getFeedHandler();
        // Each branch gives its handler all of the connection's asset types, since this single
        // handler serves every asset.
        if (FeedHandler.isFixnetixFH(feedHandlerType)) {
            //fixnetix
            feedHandler = new FNXFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isEurexEnBSFH(feedHandlerType)) {
            //eurex enbs
            feedHandler = new ENBSFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isXetraEnBSFH(feedHandlerType)) {
            //xetra enbs
            feedHandler = new XENBSFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isBloombergFH(feedHandlerType)) {
            //bloomberg
            feedHandler = new BloombergFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isSimLightFH(feedHandlerType)) {
            //sim light
            feedHandler = new SimLightFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes());
        } else if (FeedHandler.isFixFH(feedHandlerType)) {
            //fix
            feedHandler = new FixFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData, feedHandlerType);
        } else if (FeedHandler.isOnixFH(feedHandlerType)) {
            //onix
            feedHandler = new OnixFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData, feedHandlerType);
        } else if (FeedHandler.isDXFH(feedHandlerType)) {
            //dxFeed
            feedHandler = new DXFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isUkraine(feedHandlerType)) {
            //Ukraine
            ukraineFeedHandler = new UkraineFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
            // The same object is both the general handler and the typed Ukraine handler passed on
            // for a Ukraine OMS.
            feedHandler = ukraineFeedHandler;
        } else if (FeedHandler.isIndia(feedHandlerType)) {
            //India
            feedHandler = new IndiaFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
         } else if (FeedHandler.isKRX(feedHandlerType)) {
                //KRX
            feedHandler = new KoreaFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        }else if (FeedHandler.isOmnet(feedHandlerType)) {
            //Omnet
            feedHandler = new OmnetFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isLiffe(feedHandlerType)) {
            //Liffe
            feedHandler = new LiffeFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isEurexEMDI(feedHandlerType)) {
            //Eurex EMDI
            feedHandler = new EMDIFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isCME(feedHandlerType)) {
            //CME
            feedHandler = new CMEFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isMDP3(feedHandlerType)) {
            //MDP3
            feedHandler = new MDP3FeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isClient(feedHandlerType)) {
            //Client feed
            feedHandler = new ClientFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isMXHSV(feedHandlerType)) {
            //MXHSV
            feedHandler = new MXHSVFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isICE(feedHandlerType)) {
            //ICE
            feedHandler = new ICEFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isNFX(feedHandlerType)) {
            //NFX
            feedHandler = new NFXFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isLSE(feedHandlerType)) {
            //LSE
            feedHandler = new LSEFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else if (FeedHandler.isNLX(feedHandlerType)) {
            //NLX
            feedHandler = new NLXFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        } else {
            //interactive data
            feedHandler = new IDFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), loginData);
        }
        // The handler is registered before any OMS is built, so the connection already holds it
        // when OMS setup runs.
        tradingConnection.registerFeedHandler(feedHandler);
        // The typed Ukraine handler travels alongside the general one, because only UkraineOMS
        // uses it.
        setupOMSForSingleFeed(tradingConnection, account, forceSimOMS, feedHandler, ukraineFeedHandler);
    }

    /**
     * Builds and registers the OMS for one feed handler. The precedence is proxy first, then
     * forced or sim-light simulation, then the named types; unrecognised names fall back to
     * SimLightOMS. Several OMS names are all given this same feed.
     */
    protected void setupOMSForSingleFeed(TheOnlyTradingConnection tradingConnection, Account account, boolean forceSimOMS, FeedHandler feedHandler, UkraineFeedHandler ukraineFeedHandler) {
        final String omsName;
        final GlobalProperties gp = GlobalProperties.getInstance();
        omsName = gp.getOMS();
        OMS oms;
        // The literal "None" means no OMS and no account at all; the feed handler registered by
        // the caller stays as the only component.
        if (omsName.equals("None"))
            return;
        // With more than one name, every OMS shares this single feed. The Sivron and Scorpion
        // objects are passed as null, so setupSingleOMS creates them if those OMS types are named.
        final String[] omsList = omsName.split(";");
        if (omsList.length > 1) {
            setupMultipleOMSSingleFeed(omsList, feedHandler, tradingConnection, account, gp, null, null, ukraineFeedHandler, null);
        } else {
            // The proxy OMS is tested first, so it is used even when forceSimOMS or sim-light mode
            // is set.
            if (OMS.isProxyOMS(omsName)) {
                // The proxy OMS pairs the feed with the feed held by the client-server manager's
                // static instance.
                oms = new CSOMS(feedHandler, CSClientManager.instance.feed);
            } else if (forceSimOMS || Settings.IS_SIM_LIGHT_MODE) {
                // Either flag replaces every named OMS except the proxy with a simulated one over
                // the same feed.
                oms = new SimLightOMS(feedHandler);
            } else if (OMS.isJpMOMS(omsName)) {
                oms = new JPMOms(feedHandler);
            } else if (OMS.isETS(omsName)) {
                // The cast requires the configured feed to be the matching handler class; any
                // other handler throws ClassCastException here. The same holds for the XETS cast
                // below.
                oms = new ETSOMS((ENBSFeedHandler) feedHandler);
            } else if (OMS.isXETS(omsName)) {
                oms = new XETSOMS((XENBSFeedHandler) feedHandler);
            } else if (OMS.isSimNoOrdersOMS(omsName)) {
                oms = new SimLightNoOrdersOMS(feedHandler);
            } else if (OMS.isFixOMS(omsName)) {
                // The suffix is whatever follows the leading "fix"; for example "fixABC" gives
                // "ABC". A suffix equal to ETIOms.suffix selects ETIOms; any other suffix is
                // passed to FixOms.
                String suffix = omsName.substring("fix".length());
                if (suffix.equals(ETIOms.suffix)) {
                    oms = new ETIOms(feedHandler);
                } else {
                    oms = new FixOms(suffix, feedHandler);
                }
            } else if (OMS.isOnixOMS(omsName)) {
                // The onix form strips the leading "onix" and passes the rest to OnixOms in the
                // same way.
                String suffix = omsName.substring("onix".length());
                oms = new OnixOms(suffix, feedHandler);
            } else if (OMS.isUkraineOMS(omsName)) {
                // Receives the typed Ukraine handler, which is null unless the feed built above
                // was the Ukraine handler.
                oms = new UkraineOMS(ukraineFeedHandler);
            } else if (OMS.isOmnetOMS(omsName)) {
                oms = new OmnetOMS(feedHandler);
            } else if (OMS.isKrxOMS(omsName)) {
                // The HFT flag from KoreaGlobalProperties chooses between the two Korea OMS
                // classes over the same feed.
                if (KoreaGlobalProperties.getInstance().isOmsHFT()) {
                    oms = new KoreaOMSHFT(feedHandler);
                } else {
                    oms = new KoreaOMS(feedHandler);
                }
            } else if (OMS.isFMROMS(omsName)) {
                oms = new FMROMS(feedHandler);
            } else if (OMS.isEuronextOMS(omsName)) {
                oms = new EuronextOMS(feedHandler);
            } else {
                oms = new SimLightOMS(feedHandler);
            }
            // Accounts are attached before registration, following the mode rules in
            // createAccount.
            createAccount(account, oms, gp);
            tradingConnection.registerOMS(oms);
        }
    }

    /**
     * Creating and discarding a QuickFIX/J DefaultMessageFactory forces that class to load and
     * initialise before any feed handler is built. Only that side effect matters; the instance is
     * not kept.
     */
    private void initQuickFix() {
        new DefaultMessageFactory();
    }

    /**
     * Routes on the raw feed property. Several ';'-separated names go to
     * setupMultipleFeedHandlers. A single Sivron or Scorpion name gets its paired feed-and-OMS
     * setup, and any other single name goes to setupForeign.
     */
    protected void setupFeed(TheOnlyTradingConnection tradingConnection, Account account) {
        final String feedHandler = GlobalProperties.getInstance().getFeedHandler();
        final String[] feedHandlers = feedHandler.split(";");
        if (feedHandlers.length > 1) {
            setupMultipleFeedHandlers(feedHandlers, tradingConnection, account);
        } else {
            // The Sivron and Scorpion tests come before the general chain because those feeds
            // share an agent or API client with their OMS.
            if (FeedHandler.isSivronFH(feedHandler)) {
                setupSivron(tradingConnection, account);
            } else if (FeedHandler.isScorpionFH(feedHandler)) {
                setupScorpion(tradingConnection, account);
            }else {
                setupForeign(tradingConnection, account);
            }
        }
    }

    /**
     * Builds and registers one handler per configured name, in property order. Each handler is
     * limited to the asset types assigned to its handler type; fix and onix handlers look theirs
     * up by full name, so several of each can be configured. A name matching no test falls through
     * to a regular Sivron handler. OMS setup then receives the first handler and the last Sivron,
     * Ukraine and Scorpion objects built.
     */
    protected void setupMultipleFeedHandlers(String[] feedHandlers, TheOnlyTradingConnection tradingConnection, Account account) {
        initQuickFix();
        final LoginData loginData = tradingConnection.getConnectionSettings().getLoginData();
        // The first handler in property order. It becomes the feed of a single OMS that cannot
        // take several feeds.
        FeedHandler firstFeedHandler = null;
        // Each of these keeps only the most recent object of its kind. With two Sivron names, the
        // second agent and handler are the ones passed to OMS setup.
        SivronFeedHandler sivronFeedHandler = null;
        UkraineFeedHandler ukraineFeedHandler = null;
        SivronAgent sivronAgent = null;
        ScorpionAPIClient scorpionAPIClient = null;
        // Each name is tested separately, so one name never matches two branches; the order of
        // tests decides ties.
        for (String feedHandlerName : feedHandlers) {
            final FeedHandler feedHandler;
            if (FeedHandler.isFixnetixFH(feedHandlerName)) {
                //fixnetix
                feedHandler = new FNXFeedHandler(tradingConnection, moduleManager,
                        tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.Fixnetix), loginData);
            } else if (FeedHandler.isEurexEnBSFH(feedHandlerName)) {
                //eurex enbs
                feedHandler = new ENBSFeedHandler(tradingConnection, moduleManager,
                        tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.EurexEnBS), loginData);
            } else if (FeedHandler.isXetraEnBSFH(feedHandlerName)) {
                //xetra enbs
                feedHandler = new XENBSFeedHandler(tradingConnection, moduleManager,
                        tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.XetraEnBS), loginData);
            } else if (FeedHandler.isBloombergFH(feedHandlerName)) {
                //bloomberg
                feedHandler = new BloombergFeedHandler(tradingConnection, moduleManager,
                        tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.Bloomberg), loginData);
            } else if (FeedHandler.isInteractiveDataFH(feedHandlerName)) {
                //interactive data
                feedHandler = new IDFeedHandler(tradingConnection, moduleManager,
                        tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData), loginData);
            } else if (FeedHandler.isSimLightFH(feedHandlerName)) {
                //sim light
                feedHandler = new SimLightFeedHandler(tradingConnection, moduleManager,
                        tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.SimLight));
            } else if (FeedHandler.isFixFH(feedHandlerName)) {
                //fix
                feedHandler = new FixFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandlerByName(feedHandlerName), loginData, feedHandlerName);
            } else if (FeedHandler.isOnixFH(feedHandlerName)) {
                //onix
                feedHandler = new OnixFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandlerByName(feedHandlerName), loginData, feedHandlerName);
            } else if (FeedHandler.isDXFH(feedHandlerName)) {
                //dxFeed
                feedHandler = new DXFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.dx), loginData);
            } else if (FeedHandler.isUkraine(feedHandlerName)) {
                //Ukraine
                ukraineFeedHandler = new UkraineFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.Ukraine), loginData);
                // The same object is both the loop's handler and the typed Ukraine handler
                // remembered for a Ukraine OMS.
                feedHandler = ukraineFeedHandler;
            } else if (FeedHandler.isIndia(feedHandlerName)) {
                //India
                feedHandler = new IndiaFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.India), loginData);
            } else if (FeedHandler.isKRX(feedHandlerName)) {
                //KRX
                feedHandler = new KoreaFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.KRX), loginData);
            } else if (FeedHandler.isOmnet(feedHandlerName)) {
                //Omnet
                feedHandler = new OmnetFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.Omnet), loginData);
            } else if (FeedHandler.isLiffe(feedHandlerName)) {
                //Liffe
                feedHandler = new LiffeFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.Liffe), loginData);
            } else if (FeedHandler.isEurexEMDI(feedHandlerName)) {
                //Eurex EMDI
                feedHandler = new EMDIFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.EurexEMDI), loginData);
            } else if (FeedHandler.isCME(feedHandlerName)) {
                //CME
                feedHandler = new CMEFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.CME), loginData);
            } else if (FeedHandler.isMDP3(feedHandlerName)) {
                //MDP3
                feedHandler = new MDP3FeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.MDP3), loginData);
            } else if (FeedHandler.isClient(feedHandlerName)) {
                //ClientServerClient
                feedHandler = new ClientFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.Client), loginData);
            } else if (FeedHandler.isICE(feedHandlerName)) {
                //ICE
                feedHandler = new ICEFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.ICE), loginData);
            } else if (FeedHandler.isNFX(feedHandlerName)) {
                //NFX
                feedHandler = new NFXFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.NFX), loginData);
            } else if (FeedHandler.isMXHSV(feedHandlerName)) {
                //MXHSV
                feedHandler = new MXHSVFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.MXHSV), loginData);
             } else if (FeedHandler.isScorpionFH(feedHandlerName)) {
                 //Scorpion
                 scorpionAPIClient = new ScorpionAPIClient(tradingConnection.getConnectionSettings().getLoginData());
                 // The API client is kept for setupSingleOMS, which reuses it for a Scorpion OMS
                 // instead of creating a second one.
                 feedHandler = new ScorpionFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.Scorpion), scorpionAPIClient);
            } else if (FeedHandler.isLSE(feedHandlerName)) {
                //LSE
                feedHandler = new LSEFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.LSE), loginData);
            } else if (FeedHandler.isNLX(feedHandlerName)) {
                //NLX
                feedHandler = new NLXFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.NLX), loginData);
            } else if (feedHandlerName.equals("SivronTest")) {
                //Sivron TEST
                sivronAgent = new SivronAgent(GlobalProperties.getInstance().getSivronApplicationName(),
                        new LoginData("test_user","PASSWORD_PLACEHOLDER",loginData.getAccount(),loginData.getAccountManager(),
                                loginData.getRunnerName()),"AGENTTest.ini");

                // Only the exact name "SivronTest" takes this branch. It builds an agent with its
                // own login and ini file, and still fills the shared Sivron variables.
                sivronFeedHandler = new SivronTestFeedHandler(tradingConnection, moduleManager,
                        tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.SivronTest), sivronAgent);
                feedHandler = sivronFeedHandler;

            } else {
                // The fallback branch: any unmatched name builds a Sivron agent from the
                // connection's login and a Sivron handler limited to Sivron asset types.
                sivronAgent = new SivronAgent(GlobalProperties.getInstance().getSivronApplicationName(), tradingConnection.getConnectionSettings().getLoginData());
                sivronFeedHandler = new SivronFeedHandler(tradingConnection, moduleManager,
                        tradingConnection.getAssetTypesForFeedHandler(FeedHandlerType.FeedHandlerTypeEnum.Sivron), sivronAgent);
                feedHandler = sivronFeedHandler;
            }

            // Every handler is registered on the connection. getFeedHandlersArr and
            // setupMultipleOMS later walk or look up what was registered here.
            tradingConnection.registerFeedHandler(feedHandler);
            // Only the first handler built is kept, regardless of its type.
            if (firstFeedHandler == null) {
                firstFeedHandler = feedHandler;
            }
        }
        setupOMSForMultiFeed(tradingConnection, account, firstFeedHandler, sivronFeedHandler, ukraineFeedHandler, sivronAgent, scorpionAPIClient);
    }

    /**
     * Chooses between several OMSes and a single one. A single OMS that accepts several feeds gets
     * every registered handler; any other single OMS gets only the first handler plus the shared
     * Sivron, Ukraine and Scorpion objects.
     */
    protected void setupOMSForMultiFeed(TheOnlyTradingConnection tradingConnection, Account account, FeedHandler firstFeedHandler, SivronFeedHandler sivronFeedHandler, UkraineFeedHandler ukraineFeedHandler, SivronAgent sivronAgent, ScorpionAPIClient scorpionAPIClient) {
        String omsName;
        final GlobalProperties gp = GlobalProperties.getInstance();
        omsName = gp.getOMS();
        final String[] omsList = omsName.split(";");
        // Several OMS names hand routing to setupMultipleOMS, which decides per OMS which
        // registered feeds it receives.
        if (omsList.length > 1) {
            setupMultipleOMS(omsList, tradingConnection, account, gp, sivronFeedHandler, sivronAgent, ukraineFeedHandler, scorpionAPIClient);
        } else {
            // Splitting a name without ';' yields one element, so this equals the full property.
            omsName = omsList[0]; //assuming there is only one oms
            // The four types accepted by doesOMSSupportMultipleFeeds match the four branches
            // below, so oms is assigned whenever this block runs. Sim-light mode is not consulted
            // on this path.
            if (doesOMSSupportMultipleFeeds(omsName)) {
                // The array holds every handler registered on the connection, including any added
                // before this setup began.
                FeedHandler[] feedHandlersArr = getFeedHandlersArr(tradingConnection);
                OMS oms = null;
                if (OMS.isSimLightOMS(omsName)) {
                    oms = new SimLightOMS(feedHandlersArr);
                } else if (OMS.isSimLight2OMS(omsName)) {
                    oms = new SimLight2OMS(feedHandlersArr);
                } else if (OMS.isFixOMS(omsName)) {
                    String suffix = omsName.substring("fix".length());
                    if (suffix.equals(ETIOms.suffix)) {
                        oms = new ETIOms(feedHandlersArr);
                    } else {
                        oms = new FixOms(suffix, feedHandlersArr);
                    }
                } else if (OMS.isOnixOMS(omsName)) {
                    String suffix = omsName.substring("onix".length());
                    oms = new OnixOms(suffix, feedHandlersArr);
                }
                createAccount(account, oms, gp);
                tradingConnection.registerOMS(oms);
            } else {
                setupSingleOMS(tradingConnection, omsName, gp, firstFeedHandler, sivronFeedHandler, sivronAgent, ukraineFeedHandler, scorpionAPIClient, account);
            }
        }
    }

    /**
     * Copies the registered handlers into an array sized by the list's size. The walk starts at
     * the node after the header and stops on reaching a header again, so the header itself is
     * never copied.
     */
    protected FeedHandler[] getFeedHandlersArr(TheOnlyTradingConnection tradingConnection) {
        // get all feed handlers:
        int i = 0;
        FeedHandler[] feedHandlersArr = new FeedHandler[tradingConnection.getFeedHandlers().size()];
        // The index i advances once per visited node; if the list held more nodes than size()
        // reports, the array index would run past its end.
        for (Node<FeedHandler> node = tradingConnection.getFeedHandlers().next(); node.isNotHeader(); node = node.next()) {
            feedHandlersArr[i] = node.value;
            i++;
        }
        return feedHandlersArr;
    }

    /**
     * Must stay in step with the branches of setupOMSForMultiFeed. Adding a type here without a
     * matching branch there leaves oms null when the account is created.
     */
    protected boolean doesOMSSupportMultipleFeeds(String omsName) {
        return OMS.isSimLightOMS(omsName) || OMS.isFixOMS(omsName) || OMS.isSimLight2OMS(omsName) || OMS.isOnixOMS(omsName);
    }

    /**
     * Assigns feeds and accounts to each named OMS, then builds each OMS with setupSingleOMS. A
     * configured feed-to-OMS mapping is used first. Without one, the base-asset map, then the
     * exchange map, then plain position decide the pairing.
     */
    protected void setupMultipleOMS(String[] omsList, TheOnlyTradingConnection tradingConnection, Account account, GlobalProperties gp, SivronFeedHandler sivronFeedHandler, SivronAgent sivronAgent, UkraineFeedHandler ukraineFeedHandler, ScorpionAPIClient scorpionAPIClient) {
        Map<OMSType, String> omsAccounts = gp.getOMSAccounts();
        // Read from GlobalProperties on each call, not from the static feedHandlerToOms field.
        Map<FeedHandlerType, OMSType> feedHandlerToOMS = GlobalProperties.getInstance().getFeedHandlerToOMS();
        if (feedHandlerToOMS.isEmpty()) {
            //no feed handler to oms mapping, use feed order, base asset or exchange to oms config:
            if (omsByBaseAsset.isEmpty() && omsByExchange.isEmpty()) {
                // Pairs the n-th walked handler with the n-th OMS name; feeds "A;B" with OMS "X;Y"
                // give A with X and B with Y. The OMS list needs at least as many names as there
                // are handlers, or omsList[counter] throws. Surplus OMS names get no OMS.
                int counter = 0;
                for (Node<FeedHandler> node = tradingConnection.getFeedHandlers().next(); node.isNotHeader(); node = node.next()) {
                    String omsName = omsList[counter];
                    String omsAccountName = omsAccounts.get(OMS.getOMSType(omsName));
                    // A missing account for this OMS type is reported through PlatformEnvironment
                    // with a hint at the property to check.
                    if (omsAccountName == null) {
                        PlatformEnvironment.getInstance().handleException(new PlatformException("No oms account for oms " + omsName + ", check global property 'OMSAccounts'"));
                    }
                    // The given account object is reused when its number matches the OMS account.
                    // Otherwise a new SivronAccount is made for that number.
                    Account accountToUse = account.getAccountNumber().equals(omsAccountName) ? account : new SivronAccount(omsAccountName);
                    setupSingleOMS(tradingConnection, omsName, gp, node.value, sivronFeedHandler, sivronAgent, ukraineFeedHandler, scorpionAPIClient, accountToUse);
                    counter++;
                }

            } else if (!omsByBaseAsset.isEmpty()) {
                //for each oms, check what base assets should he handle and what feeds, then pass a multiple feed handlers:
                Map<BaseAsset, FeedHandlerType> baseAssetFeedHandlerTypeMap = GlobalProperties.getInstance().getFeedHandlerTypes();
                // Each OMS name is handled once, collecting every base asset routed to its OMS
                // type.
                for (String omsName : omsList) {
                    OMSType omsType = OMS.getOMSType(omsName);
                    // Accounts collect in a set, so the same given account object reached through
                    // several base assets is kept once. The handler list is not de-duplicated, so
                    // two base assets on one feed add that handler twice.
                    Set<Account> accountsToUse = new HashSet<Account>();
                    List<FeedHandler> feedHandlers = new ArrayList<FeedHandler>();
                    for (BaseAsset baseAsset : omsByBaseAsset.keySet()) {
                        OMSType curOmsType = omsByBaseAsset.get(baseAsset);
                        if (omsType.equals(curOmsType)) {
                            //found base asset that should be executed by this type of oms:
                            FeedHandlerType feedHandlerType = baseAssetFeedHandlerTypeMap.get(baseAsset);
                            // Each gap in the configuration, whether a missing feed type, handler
                            // or account, is reported separately with the property that needs the
                            // entry.
                            if (feedHandlerType == null) {
                                PlatformEnvironment.getInstance().handleException(new PlatformException("No feed handler type for base asset " + baseAsset + ", check global property 'feedHandlerTypes'"));
                            }
                            // Looks the handler up among those registered, so a feed type
                            // configured for a base asset but not listed in the feed property
                            // yields null here.
                            FeedHandler feedHandler = tradingConnection.getFeedHandlerByType(feedHandlerType);
                            if (feedHandler == null) {
                                PlatformEnvironment.getInstance().handleException(new PlatformException("No feed handler for type " + feedHandlerType));
                            }
                            feedHandlers.add(feedHandler);
                            String omsAccountName;
                            // A per-base-asset account wins; otherwise the OMS's general account
                            // from the OMS accounts map is used.
                            if (omsAccountByBaseAsset.containsKey(baseAsset)) {
                                omsAccountName = omsAccountByBaseAsset.get(baseAsset);
                            } else {
                                //can also check in OMS accounts:
                                omsAccountName = omsAccounts.get(omsType);
                            }
                            if (omsAccountName == null) {
                                PlatformEnvironment.getInstance().handleException(new PlatformException("No oms account for oms " + omsName + ", check global property 'OMSAccounts'"));
                            }
                            Account accountToUse = account.getAccountNumber().equals(omsAccountName) ? account : new SivronAccount(omsAccountName);
                            accountsToUse.add(accountToUse);
                        }
                    }

                    // A single handler is passed as is. Zero or several are wrapped in
                    // MultipleFeedHandlers, so an OMS with no base assets routed to it gets an
                    // empty wrapper.
                    FeedHandler feedHandler = feedHandlers.size() == 1 ? feedHandlers.get(0) :
                            new MultipleFeedHandlers(feedHandlers.toArray(new FeedHandler[feedHandlers.size()]));

                    // Every collected account is created on this one OMS by the varargs loop in
                    // setupSingleOMS.
                    Account[] accountsToUseArr = accountsToUse.toArray(new Account[accountsToUse.size()]);
                    setupSingleOMS(tradingConnection, omsName, gp, feedHandler, sivronFeedHandler, sivronAgent, ukraineFeedHandler, scorpionAPIClient, accountsToUseArr);
                }
            } else {
                //exchange to oms config always exists here:
                Map<Exchange, FeedHandlerType> exchangeFeedHandlerTypeMap = GlobalProperties.getInstance().getFeedByExchange();
                // Each OMS gets a single account from the per-OMS map and the handlers of every
                // exchange routed to its type.
                for (String omsName : omsList) {
                    OMSType omsType = OMS.getOMSType(omsName);
                    String omsAccountName = omsAccounts.get(omsType);
                    if (omsAccountName == null) {
                        PlatformEnvironment.getInstance().handleException(new PlatformException("No oms account for oms " + omsName + ", check global property 'OMSAccounts'"));
                    }
                    Account accountToUse = account.getAccountNumber().equals(omsAccountName) ? account : new SivronAccount(omsAccountName);
                    List<FeedHandler> feedHandlers = new ArrayList<FeedHandler>();
                    // Handlers are collected per exchange without de-duplication, so two exchanges
                    // on one feed add that handler twice.
                    for (Exchange exchange : omsByExchange.keySet()) {
                        OMSType curOmsType = omsByExchange.get(exchange);
                        if (omsType.equals(curOmsType)) {
                            //found exchange that should be executed by this type of oms:
                            FeedHandlerType feedHandlerType = exchangeFeedHandlerTypeMap.get(exchange);
                            if (feedHandlerType == null) {
                                PlatformEnvironment.getInstance().handleException(new PlatformException("No feed handler type for exchange " + exchange + ", check global property 'feedHandlerTypes'"));
                            }
                            FeedHandler feedHandler = tradingConnection.getFeedHandlerByType(feedHandlerType);
                            if (feedHandler == null) {
                                PlatformEnvironment.getInstance().handleException(new PlatformException("No feed handler for type " + feedHandlerType));
                            }
                            feedHandlers.add(feedHandler);
                        }
                    }

                    FeedHandler feedHandler = feedHandlers.size() == 1 ? feedHandlers.get(0) :
                            new MultipleFeedHandlers(feedHandlers.toArray(new FeedHandler[feedHandlers.size()]));

                    setupSingleOMS(tradingConnection, omsName, gp, feedHandler, sivronFeedHandler, sivronAgent, ukraineFeedHandler, scorpionAPIClient, accountToUse);
                }
            }
        } else {
            //use the feed handler to oms mapping, falling back to the first feed:
            for (String omsName : omsList) {
                // Each OMS name gets its account from the per-OMS map, then the registered
                // handlers whose types map to its OMS type.
                OMSType omsType = OMS.getOMSType(omsName);
                String omsAccountName = omsAccounts.get(omsType);
                if (omsAccountName == null) {
                    PlatformEnvironment.getInstance().handleException(new PlatformException("No oms account for oms " + omsName + ", check global property 'OMSAccounts'"));
                }
                Account accountToUse = account.getAccountNumber().equals(omsAccountName) ? account : new SivronAccount(omsAccountName);
                List<FeedHandler> feedHandlers = new ArrayList<FeedHandler>();
                // Only mapped handler types that were actually registered are kept; unregistered
                // types are skipped without a report.
                for (FeedHandlerType feedHandlerType : feedHandlerToOMS.keySet()) {
                    OMSType curOmsType = feedHandlerToOMS.get(feedHandlerType);
                    if (omsType.equals(curOmsType)) {
                        FeedHandler feedHandlerByType = tradingConnection.getFeedHandlerByType(feedHandlerType);
                        if (feedHandlerByType != null) {
                            feedHandlers.add(feedHandlerByType);
                        }
                    }
                }
                // Fallback when nothing matched: with feed property "A;B", A's handler type is
                // looked up and used, and an error is logged naming the OMS.
                if (feedHandlers.isEmpty()) {
                    FeedHandlerType firstFeedType = FeedHandler.getFeedHandlerType(GlobalProperties.getInstance().getFeedHandler().split(";")[0]);
                    log.error("Could not find feed for oms " + omsType + ", using first feed: " + firstFeedType);
                    feedHandlers.add(tradingConnection.getFeedHandlerByType(firstFeedType));
                }

                // One matching handler is passed directly; several are combined into
                // MultipleFeedHandlers.
                FeedHandler feedHandler = feedHandlers.size() == 1 ? feedHandlers.get(0) :
                        new MultipleFeedHandlers(feedHandlers.toArray(new FeedHandler[feedHandlers.size()]));

                setupSingleOMS(tradingConnection, omsName, gp, feedHandler, sivronFeedHandler, sivronAgent, ukraineFeedHandler, scorpionAPIClient, accountToUse);
            }
        }
    }

    /**
     * Every OMS name gets the same feed handler; only the account differs, taken from the per-OMS
     * account map.
     */
    private void setupMultipleOMSSingleFeed(String[] omsList, FeedHandler feedHandler, TheOnlyTradingConnection tradingConnection, Account account, GlobalProperties gp, @Nullable SivronFeedHandler sivronFeedHandler, @Nullable SivronAgent sivronAgent, UkraineFeedHandler ukraineFeedHandler, @Nullable ScorpionAPIClient scorpionAPIClient) {
        Map<OMSType, String> omsAccounts = gp.getOMSAccounts();
        for (String omsName : omsList) {
            String omsAccountName = omsAccounts.get(OMS.getOMSType(omsName));
            if (omsAccountName == null) {
                PlatformEnvironment.getInstance().handleException(new PlatformException("No oms account for oms " + omsName + ", check global property 'OMSAccounts'"));
            }
            Account accountToUse = account.getAccountNumber().equals(omsAccountName) ? account : new SivronAccount(omsAccountName);
            setupSingleOMS(tradingConnection, omsName, gp, feedHandler, sivronFeedHandler, sivronAgent, ukraineFeedHandler, scorpionAPIClient, accountToUse);
        }
    }

    /**
     * Builds one OMS from its name and creates every given account on it before registering it.
     * Proxy and SimLight2 are checked before sim-light mode, so they ignore it; every other name
     * gives SimLightOMS in sim-light mode. Unrecognised names also give SimLightOMS.
     */
    private void setupSingleOMS(TheOnlyTradingConnection tradingConnection, String omsName, GlobalProperties gp, FeedHandler feedHandler, SivronFeedHandler sivronFeedHandler, SivronAgent sivronAgent, UkraineFeedHandler ukraineFeedHandler, ScorpionAPIClient scorpionAPIClient, Account... accounts) {
        OMS oms;

         if (OMS.isProxyOMS(omsName)) {
            oms = new CSOMS(feedHandler, CSClientManager.instance.feed);
        } else if (OMS.isSimLight2OMS(omsName)) {
            // SimLight2OMS is chosen by name alone, ahead of the sim-light mode test, unlike the
            // single-feed path where sim-light mode comes first.
            oms = new SimLight2OMS(feedHandler);
        } else if (Settings.IS_SIM_LIGHT_MODE) {
            oms = new SimLightOMS(feedHandler);
        } else if (OMS.isSivronOMS(omsName)) {
            // Parameters are local copies. An agent or Sivron handler created here serves only
            // this OMS and is not registered on the connection, and the next call receives the
            // caller's null again and builds another.
            if (sivronAgent == null) {
                sivronAgent = new SivronAgent(gp.getSivronApplicationName(), tradingConnection.getConnectionSettings().getLoginData());
            }
            if (sivronFeedHandler == null) {
                sivronFeedHandler = new SivronFeedHandler(tradingConnection, moduleManager, tradingConnection.getAssetTypes(), sivronAgent);
            }
            oms = new SivronOMS(sivronAgent, sivronFeedHandler);
        }  else if (OMS.isScorpionOMS(omsName)) {
        	// Only the API client is created on demand; the OMS uses the feed handler passed in,
        	// which need not be a Scorpion handler.
        	if (scorpionAPIClient == null) {
        		  scorpionAPIClient = new ScorpionAPIClient(tradingConnection.getConnectionSettings().getLoginData());
        	}
            oms = new ScorpionOMS(scorpionAPIClient, feedHandler);
        } else if (OMS.isFixOMS(omsName)) {
            String suffix = omsName.substring("fix".length());
            if (suffix.equals(ETIOms.suffix)) {
                oms = new ETIOms(feedHandler);
            } else {
                oms = new FixOms(suffix, feedHandler);
            }
        } else if (OMS.isOnixOMS(omsName)) {
            String suffix = omsName.substring("onix".length());
            oms = new OnixOms(suffix, feedHandler);
        } else if (OMS.isJpMOMS(omsName)) {
            oms = new JPMOms(feedHandler);
        } else if (OMS.isETS(omsName)) {
            oms = new ETSOMS((ENBSFeedHandler) feedHandler);
        } else if (OMS.isXETS(omsName)) {
            oms = new XETSOMS((XENBSFeedHandler) feedHandler);
        } else if (OMS.isSimNoOrdersOMS(omsName)) {
            oms = new SimLightNoOrdersOMS(feedHandler);
        } else if (OMS.isUkraineOMS(omsName)) {
            oms = new UkraineOMS(ukraineFeedHandler);
        } else if (OMS.isOmnetOMS(omsName)) {
            oms = new OmnetOMS(feedHandler);
        } else if (OMS.isKrxOMS(omsName)) {
            if (KoreaGlobalProperties.getInstance().isOmsHFT()) {
                oms = new KoreaOMSHFT(feedHandler);
            } else {
                oms = new KoreaOMS(feedHandler);
            }
        } else if (OMS.isFMROMS(omsName)) {
            oms = new FMROMS(feedHandler);
        } else if (OMS.isEuronextOMS(omsName)) {
            oms = new EuronextOMS(feedHandler);
        } else {
            oms = new SimLightOMS(feedHandler); //default
        }
        // In the separated modes createAccount skips numbers the OMS already holds, so repeated
        // numbers are created once. In the default mode each given account is created without that
        // check.
        for (Account account : accounts) {
            createAccount(account, oms, gp);
        }
        // Registration comes last, so the OMS is registered with its accounts already in place.
        tradingConnection.registerOMS(oms);
    }

    /**
     * Account creation follows the first enabled mode, checked in this order: by tradable type, by
     * base asset, by exchange, several accounts on one OMS, else just the given account. Only the
     * base-asset and default modes create the given account object itself.
     */
    protected void createAccount(Account account, OMS oms, GlobalProperties gp) {
        if (gp.separateAccountsByTradableType()) {
            Map<OMSType, Map<TradableType, String>> accountByTradableType = gp.getAccountByTradableType();
            // OMS types absent from the per-tradable-type map get no accounts at all in this mode,
            // not even the given one.
            if (accountByTradableType.containsKey(oms.getOMSType())) {
                for (String accountNum : accountByTradableType.get(oms.getOMSType()).values()) {
                    if (oms.getAccount(accountNum) == null) {
                        SivronAccount sivronAccount = new SivronAccount(accountNum);
                        oms.createAccount(sivronAccount);
                    }
                }
            }
        } else if (gp.separateAccountsByBaseAsset()) {
            Map<BaseAsset, String> accountByBaseAsset = gp.getAccountByBaseAsset();
            // Every base-asset account goes on each OMS, not only those of base assets routed to
            // it. The given account follows if its number is not already present.
            for (String accountNum : accountByBaseAsset.values()) {
                if (oms.getAccount(accountNum) == null) {
                    SivronAccount sivronAccount = new SivronAccount(accountNum);
                    oms.createAccount(sivronAccount);
                }
            }
            if (oms.getAccount(account.getAccountNumber()) == null) {
                oms.createAccount(account);
            }
        } else if (gp.separateFeedAndOMSByExchange()) {
            // Only the one account mapped to this OMS type is created; the given account is not
            // used in this mode.
            Map<OMSType, String> omsAccounts = gp.getOMSAccounts();
            String accountNum = omsAccounts.get(oms.getOMSType());
            if (oms.getAccount(accountNum) == null) {
                SivronAccount sivronAccount = new SivronAccount(accountNum);
                oms.createAccount(sivronAccount);
            }
        } else if (gp.useMultipleAccountsSingleOMS()) {
            // Every number in the configured list is created on this OMS unless it already exists
            // there.
            for (String accountNum : gp.getMultipleAccountsSingleOMS()) {
                if (oms.getAccount(accountNum) == null) {
                    SivronAccount sivronAccount = new SivronAccount(accountNum);
                    oms.createAccount(sivronAccount);
                }
            }
        } else {
            // No existence check here; calling this twice with the same OMS and account creates
            // the account twice.
            oms.createAccount(account);
        }
    }

    /**
     * Runs the static initialise step for each configured feed name, in property order.
     */
    protected void initFeed() {
        final GlobalProperties gp = GlobalProperties.getInstance();
        final String[] split = gp.getFeedHandler().split(";");
        for (String feedHandler : split) {
            initFeed(feedHandler);
        }

    }

    /**
     * Names matching none of these tests get no initialise call.
     */
    private void initFeed(String feedHandler) {
        if (FeedHandler.isSivronFH(feedHandler)) {
            SivronFeedHandler.initialize();
        } else if (FeedHandler.isInteractiveDataFH(feedHandler)) {
            IDFeedHandler.initialize();
        } else if (FeedHandler.isFixnetixFH(feedHandler)) {
            FNXFeedHandler.initialize();
        } else if (FeedHandler.isEurexEnBSFH(feedHandler)) {
            ENBSFeedHandler.initialize();
        } else if (FeedHandler.isLiffe(feedHandler)) {
            LiffeFeedHandler.initialize();
        } else if (FeedHandler.isEurexEMDI(feedHandler)) {
            EMDIFeedHandler.initialize();
        } else if (FeedHandler.isCME(feedHandler)) {
            CMEFeedHandler.initialize();
        } else if (FeedHandler.isMDP3(feedHandler)) {
            MDP3FeedHandler.initialize();
        } else if (FeedHandler.isBloombergFH(feedHandler)) {
            BloombergFeedHandler.initialize();
        } else if (FeedHandler.isClient(feedHandler)) {
            ClientFeedHandler.initialize();
        } else if (FeedHandler.isICE(feedHandler)) {
            ICEFeedHandler.initialize();
        } else if (FeedHandler.isMXHSV(feedHandler)) {
            MXHSVFeedHandler.initialize();
        } else if (FeedHandler.isNFX(feedHandler)) {
            NFXFeedHandler.initialize();
        } else if (FeedHandler.isNLX(feedHandler)) {
            NLXFeedHandler.initialize();
        }
    }

    public boolean isSlaveModule() {
        return slaveModule;
    }

    /**
     * Empty hook. createSlaveUI calls it on each slave with the shared connection.
     */
    public void createUI(final TheOnlyTradingConnection tradingConnection) {
        //please override
    }

    /**
     * Empty hook. createSlaveModules calls it on each slave with the master's connection and
     * account.
     */
    public void createModules(final TheOnlyTradingConnection tradingConnection, Account account) {
        //please override
    }

    /**
     * Builds one slave per class name in the slave property, in order. Each is built with
     * create=false and this runner as master, so it shares the manager and connections, then
     * builds its modules before being recorded.
     */
    protected void createSlaveModules(final TheOnlyTradingConnection tradingConnection, final Account account) {
        if (GlobalProperties.getInstance().areThereSlaveModules()) {
            final String[] slaves = GlobalProperties.getInstance().getSlaveClassNames().split(";");
            for (String runnerName : slaves) {
                try {
                    // getConstructor finds only a public constructor taking exactly (boolean,
                    // PlatformRunner); a class without one throws NoSuchMethodException into the
                    // catch below.
                    final Constructor<?> constructor = Class.forName(runnerName).getConstructor(boolean.class, PlatformRunner.class);
                    final PlatformRunner slaveAppRunner = (PlatformRunner) constructor.newInstance(false, this);
                    slaveAppRunner.createModules(tradingConnection, account);
                    slaveModulesRunners.add(slaveAppRunner);
                } catch (Exception e) {
                    PlatformEnvironment.getInstance().handleException(e);
                }
            }
        }
    }

    /**
     * Builds the slaves' UI only when slave modules are configured and the GUI is shown.
     */
    protected void createSlaveUI(TheOnlyTradingConnection tradingConnection) {
        // The class test holds for the master itself, and also for a slave whose class equals the
        // master's.
        if (GlobalProperties.getInstance().areThereSlaveModules() && getClass().equals(masterRunner.getClass())) {
            if (GlobalProperties.getInstance().showGUI()) {
                for (PlatformRunner slaveModule : slaveModulesRunners) {
                    slaveModule.createUI(tradingConnection);
                }
            }
        }
    }

    /**
     * Picks the option context, checked in this order: accounts split by tradable type
     * (multi-market when feed and OMS are also split by tradable type), then per-exchange, then a
     * multi-feed/OMS context when either property lists more than one name, else the plain option
     * context. For example, feed "A;B" with OMS "X" takes the multi branch.
     */
    protected NewOptionModuleContext createOptionModuleContext(final TheOnlyTradingConnection tradingConnection, final Account account, final BaseAsset baseAsset) {
        NewOptionModuleContext context;
        if (separateAccountsByTradableType) {
            if (separateFeedAndOMSByTradableType) {
                context = new MultiMarketTradableTypeOptionModuleContext(tradingConnection, account, baseAsset, new TradableTypeBasedModuleContext(), new MultiMarketTradableTypeBasedModuleContext(tradingConnection));
            } else {
                context = new TradableTypeOptionModuleContext(tradingConnection, account, baseAsset, new TradableTypeBasedModuleContext());
            }
        } else if (separateFeedAndOMSByExchange) {
            context = new ExchangeOptionModuleContext(tradingConnection, account, baseAsset, new ExchangeBasedModuleContext(tradingConnection));
        } else {
            String feedHandler = GlobalProperties.getInstance().getFeedHandler();
            final String[] feedHandlers = feedHandler.split(";");
            boolean multiFeedHandler = feedHandlers.length > 1;
            String oms = GlobalProperties.getInstance().getOMS();
            final String[] omss = oms.split(";");
            boolean multiOMS = omss.length > 1;
            if (multiFeedHandler || multiOMS) {
                // The cast holds because createMultiFeedAndOMSModuleContext returns the options
                // class whenever the type is TradableType.option.
                context = (MultiFeedAndOMSOptionsModuleContext) createMultiFeedAndOMSModuleContext(baseAsset, account, tradingConnection, TradableType.option);
            } else {
                context = new NewOptionModuleContext(tradingConnection, account, baseAsset);
            }
        }
        return context;
    }

    /**
     * Same order of cases as createOptionModuleContext, building the future variants of each
     * context.
     */
    protected NewFutureModuleContext createFutureModuleContext(TheOnlyTradingConnection tradingConnection, Account account, BaseAsset baseAsset) {
        NewFutureModuleContext context;
        if (separateAccountsByTradableType) {
            if (separateFeedAndOMSByTradableType) {
                context = new MultiMarketTradableTypeFutureModuleContext(tradingConnection, account, baseAsset, new TradableTypeBasedModuleContext(), new MultiMarketTradableTypeBasedModuleContext(tradingConnection));
            } else {
                context = new TradableTypeFutureModuleContext(tradingConnection, account, baseAsset, new TradableTypeBasedModuleContext());
            }
        } else if (separateFeedAndOMSByExchange) {
            context = new ExchangeFutureModuleContext(tradingConnection, account, baseAsset, new ExchangeBasedModuleContext(tradingConnection));
        } else {
            String feedHandler = GlobalProperties.getInstance().getFeedHandler();
            final String[] feedHandlers = feedHandler.split(";");
            boolean multiFeedHandler = feedHandlers.length > 1;
            String oms = GlobalProperties.getInstance().getOMS();
            final String[] omss = oms.split(";");
            boolean multiOMS = omss.length > 1;
            if (multiFeedHandler || multiOMS) {
                //each future may have different feed handler
                context = (MultiFeedAndOMSFuturesModuleContext) createMultiFeedAndOMSModuleContext(baseAsset, account, tradingConnection, TradableType.future);
            } else {
                context = new NewFutureModuleContext(tradingConnection, account, baseAsset);
            }
        }
        return context;
    }

    /**
     * Resolves feed type, OMS type and account number for one base asset. The OMS type comes from
     * omsByBaseAsset when the asset is listed there, else from feedHandlerToOms, which may hold
     * the positional pairs built at class load. The number is always wrapped in a new
     * SivronAccount, even when it is the given account's own number.
     */
    private static NewAbstractModuleContext createMultiFeedAndOMSModuleContext(BaseAsset baseAsset, Account account, TheOnlyTradingConnection tradingConnection, TradableType type) {
        FeedHandlerType feedHandlerType = GlobalProperties.getInstance().getFeedHandlerTypes().get(baseAsset);
        String oms = GlobalProperties.getInstance().getOMS();
        final String[] omss = oms.split(";");
        boolean multiOMS = omss.length > 1;
        Map<OMSType, String> omsAccounts = GlobalProperties.getInstance().getOMSAccounts();
        OMSType omsType;
        if (!omsByBaseAsset.isEmpty() && omsByBaseAsset.containsKey(baseAsset)) {
            omsType = omsByBaseAsset.get(baseAsset);
        } else {
            omsType = feedHandlerToOms.get(feedHandlerType);
        }
        // Account order: per-asset override, then with several OMS names the OMS's account, else
        // the given account's number. A single OMS with no override gives the given account's
        // number.
        String accountNumber = omsAccountByBaseAsset.containsKey(baseAsset) ? omsAccountByBaseAsset.get(baseAsset) : multiOMS ? omsAccounts.get(omsType) : account.getAccountNumber();
        // Any type other than option builds the futures class, so stocks must not reach this
        // method.
        return type == TradableType.option ?
                new MultiFeedAndOMSOptionsModuleContext(tradingConnection, new SivronAccount(accountNumber), baseAsset, feedHandlerType, omsType) :
                new MultiFeedAndOMSFuturesModuleContext(tradingConnection, new SivronAccount(accountNumber), baseAsset, feedHandlerType, omsType);
    }

    /**
     * Stocks take no base asset and have no multi-feed branch. Outside the two separated modes the
     * plain stock context is used even with several feeds.
     */
    protected NewStockModuleContext createStockModuleContext(TheOnlyTradingConnection tradingConnection, Account account) {
        NewStockModuleContext context;
        if (separateAccountsByTradableType) {
            if (separateFeedAndOMSByTradableType) {
                context = new MultiMarketTradableTypeStockModuleContext(tradingConnection, account, new TradableTypeBasedModuleContext(), new MultiMarketTradableTypeBasedModuleContext(tradingConnection));
            } else {
                context = new TradableTypeStockModuleContext(tradingConnection, account, new TradableTypeBasedModuleContext());
            }
        } else if (separateFeedAndOMSByExchange) {
            context = new ExchangeStockModuleContext(tradingConnection, account, new ExchangeBasedModuleContext(tradingConnection));
        } else {
            context = new NewStockModuleContext(tradingConnection, account);
        }
        return context;
    }

    protected ModuleContext createModuleContext(TheOnlyTradingConnection tradingConnection, BaseAsset baseAsset, TradableType baseAssetType, Account account) {
        final ModuleContext context;
        // Stock ignores baseAsset. Any other enum constant throws RuntimeException, and a null
        // type throws NullPointerException from the switch.
        switch (baseAssetType) {
            case stock:
                context = createStockModuleContext(tradingConnection, account);
                break;
            case future:
                context = createFutureModuleContext(tradingConnection, account, baseAsset);
                break;
            case option:
                context = createOptionModuleContext(tradingConnection, account, baseAsset);
                break;
            default:
                throw new RuntimeException("Error in baseAssetProperties");
        }
        return context;
    }

    /**
     * Empty hook for subclasses that show a panel per base asset.
     */
    public void setActivePanel(final BaseAsset baseAsset) {
        //please override
    }

    /**
     * Sets Swing UI defaults, which components created afterwards pick up. Buttons, check boxes,
     * radio buttons, labels and tabs use 12-point bold, combo boxes 11-point bold, and text
     * fields, formatted fields and spinners 10-point plain.
     */
    public static void applyStandardFonts() {
        UIManager.put("Button.font", new FontUIResource("Arial", Font.BOLD, 12));
        UIManager.put("CheckBox.font", new FontUIResource("Arial", Font.BOLD, 12));
        UIManager.put("RadioButton.font", new FontUIResource("Arial", Font.BOLD, 12));
        UIManager.put("ComboBox.font", new FontUIResource("Arial", Font.BOLD, 11));
        UIManager.put("TextField.font", new FontUIResource("Tahoma", Font.PLAIN, 10));
        UIManager.put("FormattedTextField.font", new FontUIResource("Tahoma", Font.PLAIN, 10));
        UIManager.put("Spinner.font", new FontUIResource("Tahoma", Font.PLAIN, 10));
        UIManager.put("Label.font", new FontUIResource("Arial", Font.BOLD, 12));
        UIManager.put("TabbedPane.font", new FontUIResource("Arial", Font.BOLD, 12));
    }

    public static boolean shouldListenToMarketMonitor(BaseAsset baseAsset) {
        int[] baseAssetsListenMarketMonitor = GlobalProperties.getInstance().getBaseAssetsListenMarketMonitor();
        // True when the base asset's id is in the configured int array. Commons Lang's
        // ArrayUtils.contains returns false for a null array.
        return ArrayUtils.contains(baseAssetsListenMarketMonitor, baseAsset.getPegasusId());
    }

    /**
     * Schedules one process exit at the configured clock time. A time already passed moves forward
     * a day at a time until it lies ahead. For example, a target 2 hours ago gives -7,200,000 ms,
     * plus 86,400,000 makes 79,200,000 ms, or 22 hours.
     */
    private void addTimeToShutDown() {
        if (GlobalProperties.getInstance().shutdownApp()) {
            final Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
            long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();
            // The loop keeps adding whole days, so a target several days old still ends between
            // zero and one day ahead.
            while (timeToTarget < 0) {
                timeToTarget += 24 * 60 * 60 * 1000;
            }
            // The hours figure divides the millis by 1000, 60 and 60; 79,200,000 becomes 22.0.
            log.info("Will shut down process in " + timeToTarget + " millis (" + timeToTarget / 1000f / 60f / 60 + " hours)");

            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    log.info("Application will shutdown because of timeToShutdown from Global Properties");
                    try {
                        PlatformEnvironment.getInstance().prepareToClose(null);
                        // The process exits with status 1 after preparing to close. System.exit
                        // then runs the JVM shutdown hooks, which call prepareToClose again.
                        System.exit(1);
                    } catch (Exception e) {
                        // Any failure while preparing to close is wrapped in a PlatformException
                        // of error severity and thrown from the timer callback, so the exit call
                        // is skipped.
                        throw new PlatformException("Failed while trying to init itself  because of exception" + e.getMessage(),
                                ExceptionSeverity.error, e);
                    }
                }
            }, timeToTarget);
        }
    }
}
