/*
 * Runs an order-management system over FIX using a QuickFIX/J SocketInitiator. The constructor
 * reads a properties file and a QuickFIX settings file, picks the protocol variant and session by
 * version string, and wires the application, message store and log factory into the initiator.
 * Trading starts only when two flags are both true: the feed handler has connected and the FIX
 * login has succeeded. Either event may come first, and each one calls onConnect. The first full
 * connect schedules a delayed sync of positions, open orders and registrations. Later connects can
 * clear and reload order registries. Outgoing messages are cached briefly by sequence number so
 * they can be looked up again.
 */
package com.dorrovan.mmm.api.fix.oms;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dalrolio.capital.util.ResourceUtil;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dorrovan.mmm.api.eurex.eti.oms.ETIMessageCracker;
import com.dorrovan.mmm.api.eurex.eti.oms.ETIOms;
import com.dorrovan.mmm.api.external.oms.client.FixProtocolClient;
import com.dorrovan.mmm.api.fix.FixApplication;
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.FixProtocol;
import com.dorrovan.mmm.api.fix.OrderIdProvider;
import com.dorrovan.mmm.api.fix.UniqueOrderIdGenerator;
import com.dorrovan.mmm.api.fix.messageCracker.FixMessageCrackerFactory;
import com.dorrovan.mmm.api.fix.oms.log.FixLogFactory;
import com.dorrovan.mmm.api.fix.oms.messageCracker.Fix42MessageCracker;
import com.dorrovan.mmm.api.fix.oms.messageCracker.Fix44MessageCracker;
import com.dorrovan.mmm.api.fix.oms.messageCracker.Fix50MessageCracker;
import com.dorrovan.mmm.api.fix.oms.misc.JPMonthSettingsExt;
import com.dorrovan.mmm.api.fix.oms.oe.FixOrderExecutor;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.fix.versions.FixProtocol40;
import com.dorrovan.mmm.api.fix.versions.FixProtocol41;
import com.dorrovan.mmm.api.fix.versions.FixProtocol42;
import com.dorrovan.mmm.api.fix.versions.FixProtocol43;
import com.dorrovan.mmm.api.fix.versions.FixProtocol44;
import com.dorrovan.mmm.api.fix.versions.FixProtocol50;
import com.dorrovan.mmm.api.fix.versions.FixProtocolBAML;
import com.dorrovan.mmm.api.fix.versions.FixProtocolBAMLUS;
import com.dorrovan.mmm.api.fix.versions.FixProtocolBAMLUSMorning;
import com.dorrovan.mmm.api.fix.versions.FixProtocolBarx;
import com.dorrovan.mmm.api.fix.versions.FixProtocolCME;
import com.dorrovan.mmm.api.fix.versions.FixProtocolCQG;
import com.dorrovan.mmm.api.fix.versions.FixProtocolETI;
import com.dorrovan.mmm.api.fix.versions.FixProtocolGMEX;
import com.dorrovan.mmm.api.fix.versions.FixProtocolICE;
import com.dorrovan.mmm.api.fix.versions.FixProtocolICEOT;
import com.dorrovan.mmm.api.fix.versions.FixProtocolJP;
import com.dorrovan.mmm.api.fix.versions.FixProtocolKnightDirect;
import com.dorrovan.mmm.api.fix.versions.FixProtocolLSE;
import com.dorrovan.mmm.api.fix.versions.FixProtocolLiffe;
import com.dorrovan.mmm.api.fix.versions.FixProtocolMEFF;
import com.dorrovan.mmm.api.fix.versions.FixProtocolMEFF35;
import com.dorrovan.mmm.api.fix.versions.FixProtocolNFX;
import com.dorrovan.mmm.api.fix.versions.FixProtocolNLX;
import com.dorrovan.mmm.api.fix.versions.FixProtocolNewedge;
import com.dorrovan.mmm.api.fix.versions.FixProtocolPenson;
import com.dorrovan.mmm.api.fix.versions.FixProtocolSOLA;
import com.dorrovan.mmm.api.fix.versions.FixProtocolTT;
import com.dorrovan.mmm.api.fix.versions.FixProtocolTTGHF;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.MultipleFeedHandlers;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.gen.positions.client.DealsContainer;
import com.dorrovan.mmm.api.socGen.oms.FixProtocolSocGen;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.orders.util.GTCOrdersHelper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.guards.GWStateChangeListener;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import quickfix.ConfigError;
import quickfix.DefaultMessageFactory;
import quickfix.FieldConvertError;
import quickfix.FieldNotFound;
import quickfix.FileStoreFactory;
import quickfix.LogFactory;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.MessageFactory;
import quickfix.MessageStoreFactory;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;
import quickfix.field.DeliverToCompID;
import quickfix.field.IDSource;
import quickfix.field.QuoteReqID;

/**
 * The instance is passed to its own FixApplication as the login listener, so loginSucceeded is the
 * hook that marks the FIX side as connected.
 */
public class JpOms extends OMS<FeedHandler> implements FixApplicationLoginListener<Object> {


    protected static final Logger log = Logger.getLogger(JpOms.class);

    /**
     * The path is relative to the working directory of the process, not the classpath.
     */
    private static final String QUICKFIX_SETTINGS_PATH = "./quickfix.cfg";

    /**
     * Key used to pick the FixProtocol implementation; it falls back to versionString when the
     * properties file has no protocolString.
     */
    private final String protocolString;
    public final SymbolProvider symbolProvider;

    private final SocketInitiator initiator;

    /**
     * The first session section in the settings whose BeginString equals versionString.
     */
    protected final SessionID activeSession;
    protected final FixProtocol activeProtocol;


    protected final FixApplication<Object> application;

    /**
     * Set by the feed connection listener; together with omsConnected it gates onConnect.
     */
    protected boolean feedHandlerConnected = false;
    /**
     * Set by loginSucceeded; neither disconnect nor any other method here resets it.
     */
    private boolean omsConnected = false;
    /**
     * Cleared on the first full connect, so every later connect takes the reconnect branch in
     * onConnect.
     */
    private boolean firstConnect = true;
    /**
     * Records that connect() was requested, so the feed listener can start the initiator later if
     * the start was deferred.
     */
    protected boolean omsShouldConnect = false;

    /**
     * Per-OMS-type overrides for FIX logging verbosity; types missing from the map use the global
     * verbose flag.
     */
    private static Map<OMSType, Boolean> omsVerboseByType = GlobalProperties.getInstance().jpOMSFixVerboseByOMSType();

    /**
     * Static, so it is read once, when the class loads.
     */
    private static final boolean resetOpenOrdersOnReconnect = GlobalProperties.getInstance().shouldResetOpenOrdersOnReconnect();
    /**
     * Both flags mean only that the initiator was started; they do not wait for loginSucceeded.
     */
    protected boolean isConnected = false;
    protected boolean canSendOrders = false;

    /**
     * Keyed by message sequence number, holding at most 25000 entries, each dropped 15 seconds
     * after it is written.
     */
    protected Cache<Integer, Message> sentMessageHistory = CacheBuilder.newBuilder().maximumSize(25000L).expireAfterWrite(15L,
                    TimeUnit.SECONDS).build();

    protected final OMSType omsType;

    protected SessionSettings settings;

    /**
     * Uses the default FIX OMS type and ./jp.properties next to the default QuickFIX settings
     * file.
     */
    public JpOms(
            FeedHandler... feedHandlers) {
        this(OMSType.OMSTypeEnum.fix, "./jp.properties",
                QUICKFIX_SETTINGS_PATH,feedHandlers);
    }

    protected JpOms(OMSType omsType, String propertiesFileName,
            String quickfixFileName, FeedHandler... feedHandlers) {
        // A single feed handler is used directly; two or more are wrapped in MultipleFeedHandlers.
        super(feedHandlers.length == 1 ? feedHandlers[0] : new MultipleFeedHandlers(feedHandlers));
        // Assigned before initWithOMSType because getOMSType returns this field.
        this.omsType = omsType;
        initWithOMSType(getOMSType());

        // Keys read here: versionString, symbolProvider (a class name instantiated by reflection)
        // and protocolString; the whole map also goes to the protocols and message crackers.
        Map<String, String> properties = ResourceUtil.readPropertiesFromFileSystem(propertiesFileName);
        String versionString = properties.get("versionString");
        symbolProvider = (SymbolProvider) ReflectionUtil.create(ReflectionUtil.getClassForName(properties.get("symbolProvider")));
        String protocolStringFromProperties = properties.get("protocolString");
        protocolString = protocolStringFromProperties != null ? protocolStringFromProperties : versionString;

        // Loaded outside the try block because loadSettings already wraps its own failures in
        // PlatformException.
        this.settings = loadSettings(quickfixFileName);

        try {
            OrderIdProvider orderIdProvider = new UniqueOrderIdGenerator();
            // May be null if no protocol lists protocolString among its version strings.
            activeProtocol = resolveFixProtocol(properties, protocolString, symbolProvider, orderIdProvider, settings);
            // Throws FixFeedException when no session section has this BeginString.
            activeSession = resolveActiveSessionID(settings, versionString);

            // The factory chooses one of the four crackers from versionString; the session label
            // is the OMS type name plus " Orders".
            this.application = new FixApplication<>(settings,
                    FixMessageCrackerFactory.createMessageCracker(versionString,
                            new Fix42MessageCracker(this, properties),
                            new Fix44MessageCracker(this, properties),
                            new Fix50MessageCracker(this, properties),
                            new ETIMessageCracker(this)),
                    omsType.name() + " Orders",
                    this);
            // Whether sequence state survives restarts depends on the per-type setting: the file
            // store persists to disk, the memory store does not.
            MessageStoreFactory messageStoreFactory =
                    GlobalProperties.getInstance().fixOMSUseFileStoreFactory(omsType) ? new FileStoreFactory(settings) : new MemoryStoreFactory();

            // For example, if the map holds false for this omsType, logging stays quiet even when
            // the global flag is true.
            boolean verbose = omsVerboseByType.containsKey(omsType) ? omsVerboseByType.get(omsType) :
                        GlobalProperties.getInstance().jpOMSFixIsVerbose();
            LogFactory logFactory = new FixLogFactory(verbose);
            MessageFactory messageFactory = new DefaultMessageFactory();
            initiator = new SocketInitiator(application, messageStoreFactory, settings, logFactory, messageFactory);
        } catch(ConfigError e) {
            throw new PlatformException("Error configuring quickfix protocol API: " + e.getMessage(), e);
        } catch(FieldConvertError e) {
            throw new PlatformException("Error configuring quickfix protocol API", e);
        }

        // listen to the feed handler connection to connect all accounts...
        feedHandler.registerConnectionListener(new ConnectionListener() {
            @Override
            public void connected() {
                JpOms.this.feedHandlerConnected = true;
                Collection<FutureMarket> futMarkets = JpOms.this.marketsManager.getFutureMarkets();
                for(FutureMarket futMarket : futMarkets){
                    Collection<Future> futures = futMarket.getFutures();
                    for(Future future : futures){
                        MonthSettingsImpl monthSettings = future.getMonthSettings();
                        monthSettings.ext = new JPMonthSettingsExt(monthSettings);
                    }
                }
                JpOms.this.registerAllTradablesSymbols();
                // Starts the initiator here only if connect() was already called; otherwise
                // connect() will start it itself.
                if(GlobalProperties.getInstance().fixWaitForFeedToConnect()) connectAfterFeedIsConnected();
                JpOms.this.onConnect();
            }
        });

        // Only the first account's executor is told about gateway state, so at least one account
        // must exist before this fires.
        GuardManager.getInstance().registerGWListener(new GWStateChangeListener() {
            @Override
            public void gatewayStateChanged(boolean gwOpen) {
                final OMSAccount firstAccount = JpOms.this.getAccounts().iterator().next();
                FixOrderExecutor oe = (FixOrderExecutor) firstAccount.getRealOrdersExecutor();
                oe.readyToTrade(gwOpen);
            }
        });
    }

    @Override
    public OMSType getOMSType() {
        return omsType;
    }

    @Override
    protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
        // The account argument does not select anything: every executor shares the same protocol
        // and session and reports back to this OMS.
        return new FixOrderExecutor(activeProtocol, activeSession, this);
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    public boolean canSendOrders(){
        return canSendOrders;
    }

    @Override
    public void connect() {
        // Set first, so that a feed connect arriving later can still trigger the deferred start.
        omsShouldConnect = true;
        // When the flag is on and the feed is not yet up, nothing starts now; the feed listener
        // starts the initiator once the feed connects.
        if(GlobalProperties.getInstance().fixWaitForFeedToConnect()) connectAfterFeedIsConnected();
        else connectInner();
    }

    protected void connectInner(){
        try {
            // A ConfigError from start is rethrown as PlatformException, and the flags stay false.
            initiator.start();
            isConnected = true;
            canSendOrders = true;
        } catch(ConfigError e) {
            throw new PlatformException("Error configuring FIX order executor.", e);
        }
    }

    /**
     * Called from both connect() and the feed listener; whichever of the two conditions becomes
     * true last is the one that starts the initiator.
     */
    protected void connectAfterFeedIsConnected(){
        if(omsShouldConnect && feedHandlerConnected) connectInner();
    }

    @Override
    public void disconnect() {
        // Traders are logged out before the initiator stops, while the session can still carry
        // their messages.
        for(OMSAccount account : getAccounts()){
            FixOrderExecutor oe = (FixOrderExecutor) account.getRealOrdersExecutor();
            oe.traderLogout();
        }
        initiator.stop();
        // omsConnected and firstConnect are left as they are, so a later login goes through the
        // reconnect branch of onConnect.
        isConnected = false;
        canSendOrders = false;
    }

    public static SessionSettings loadSettings(String quickfixFileName) throws PlatformException {
        try {
            InputStream inputStream = FileUtils.openInputStream(new File(quickfixFileName));
            // QuickFIX parses the whole stream in the constructor, so the stream can be closed
            // straight after.
            SessionSettings settings = new SessionSettings(inputStream);
            inputStream.close();
            return settings;
        } catch(IOException e) {
            throw new PlatformException("Can't read from: " + quickfixFileName, e);
        } catch(ConfigError e) {
            throw new PlatformException("Can't create FIX SessionSettings from: " + quickfixFileName , e);
        }
    }

    /**
     * Sections are checked in iteration order, and the first match wins; for example, "FIX.4.4"
     * selects the first section whose BeginString is FIX.4.4.
     */
    public static SessionID resolveActiveSessionID(SessionSettings settings, String versionString) {
        Iterator<SessionID> sessionIDIterator = settings.sectionIterator();
        while(sessionIDIterator.hasNext()) {
            SessionID sessionID = sessionIDIterator.next();
            if(sessionID.getBeginString().equals(versionString)) {
                log.info("Active session: " + sessionID);
                return sessionID;
            }
        }
        throw new FixFeedException("No active session was resolved.");
    }

    /**
     * Every candidate is built and configured on each call, then matched in array order. If two
     * protocols share a version string, the earlier one in the array wins. Returns null when
     * nothing matches.
     */
    public static FixProtocol resolveFixProtocol(Map<String, String> properties, String protocolString, SymbolProvider symbolProvider,
            OrderIdProvider orderIdProvider, SessionSettings settings) {

        final FixProtocol[] protocols = new FixProtocol[] {
                new FixProtocol40(), new FixProtocol41(), new FixProtocol42(), new FixProtocol43(), new FixProtocol44(),
                new FixProtocol50(), new FixProtocolCQG(), new FixProtocolKnightDirect(), new FixProtocolNewedge(),
                new FixProtocolPenson(properties), new FixProtocolTT(), new FixProtocolTTGHF(properties),
                new FixProtocolJP(), new FixProtocolBarx(),
                new FixProtocolBAML(), new FixProtocolCME(), new FixProtocolMEFF(settings), new FixProtocolMEFF35(settings), new FixProtocolNLX(), new FixProtocolETI(), new FixProtocolLiffe(),
                new FixProtocolClient(), new FixProtocolSocGen(),
                new FixProtocolGMEX(), new FixProtocolICE(),new FixProtocolICEOT(), new FixProtocolSOLA(), new FixProtocolNFX(), new FixProtocolBAMLUS(), new FixProtocolLSE(),
                new FixProtocolBAMLUSMorning()
        };

        final String deliverToCompId = properties.get("deliverToCompId");
        // An absent key means no DeliverToCompID field; unlike the symbol source below, an empty
        // value still produces a field.
        final DeliverToCompID deliverToCompID = deliverToCompId != null ? new DeliverToCompID(deliverToCompId) : null;
        final String symbolSourceId = properties.get("symbolSourceId");
        // The ID source is set only for a non-empty symbolSourceId.
        final IDSource idSource = symbolSourceId != null && !symbolSourceId.isEmpty() ? new IDSource(symbolSourceId) : null;

        for(FixProtocol protocol : protocols) {
            // Candidates are configured before their versions are compared, so the returned
            // protocol is always fully set up.
            protocol.setSymbolProvider(symbolProvider, idSource);
            protocol.setDeliverToCompId(deliverToCompID);
            protocol.setOrderIdProvider(orderIdProvider);

            for(String version : protocol.getVersionStrings()) {
                if(version.equals(protocolString)) {
                    log.info("FIX protocol: " + version);
                    return protocol;
                }
            }
        }

        return null;
    }

    /**
     * Calling onConnect is harmless when the feed is not yet connected, because onConnect does
     * nothing until both flags are true.
     */
    @Override public void loginSucceeded(Object o){
        omsConnected = true;
        onConnect();
    }

    /**
     * Each time both flags are true, every executor logs its trader in. The first time, a task
     * runs after the configured FIX sleep: it announces the connection, requests positions (unless
     * a positions server supplies them), open orders, network status and registrations, and later
     * compares GTC orders. On later connects, registries are cleared and open orders reloaded only
     * when reset-on-reconnect is configured or the OMS type is ETI. Any exception is logged, which
     * stops the remaining accounts in that pass.
     */
    private void onConnect(){
        try {
            if(feedHandlerConnected && omsConnected) {
                for(OMSAccount account : getAccounts()){
                    FixOrderExecutor oe = (FixOrderExecutor) account.getRealOrdersExecutor();
                    oe.traderLogin(false);
                }
                // Cleared before scheduling, so a second login that arrives before the timer fires
                // does not schedule the sync twice.
                if(firstConnect) {
                    firstConnect = false;
                    GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {

                        @Override
                        public void onTimer() {
                            JpOms.this.notifyConnected();
                            for(OMSAccount account : JpOms.this.getAccounts()){
                                FixOrderExecutor oe = (FixOrderExecutor) account.getRealOrdersExecutor();
                                // Positions come from the positions server when it is listening,
                                // so the FIX position request is skipped.
                                if(!PositionsServerClientState.getInstance().isListeningToPositionsServer()){
                                    oe.getPosition(account);
                                }
                                oe.getOpenOrders(account);
                                oe.requestNetworkStatus();
                                JpOms.this.sendRegistrationInstructions(account, oe);
                            }
                            // load and compare gtc orders 10 seconds later
                            if(GTCOrdersHelper.canSendGTC(JpOms.this.omsType)) {
                                GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                                    @Override public void onTimer() {
                                        GTCOrdersHelper.loadAndCompareGTCOrders(JpOms.this.getAccounts());
                                    }
                                }, 10000);
                            }
                        }

                    }, GlobalProperties.getInstance().getSleepSecondsForFix() * 1000);
                }else if(resetOpenOrdersOnReconnect || ETIOms.isETIOMS(getOMSType())){
                    for(OMSAccount account : getAccounts()){
                        account.getOrderRegistry().clear();
                        // Runs inside the account loop, so the guard manager is cleared once per
                        // account.
                        GuardManager.getInstance().clear();
                        // Modules are told the registry was emptied before the open-order request
                        // refills it.
                        feedHandler.getModuleManager().orderRegistryCleared(account.getOrderRegistry());
                        ((FixOrderExecutor)account.getRealOrdersExecutor()).getOpenOrders(account);
                    }
                }
            }
        } catch(Exception e){
            log.error("Exception while notifying oms connected", e);
        }
    }

    /**
     * Sends one registration per market base asset, for options, futures and multi-leg markets in
     * that order.
     */
    private void sendRegistrationInstructions(OMSAccount account, FixOrderExecutor oe) {
        for(OptionsMarket optionsMarket: feedHandler.getMarketsManager().getOptionsMarkets()){
                oe.newRegistrationInstructions(account, optionsMarket.getBaseAsset(), TradableType.option);
        }
        for(FutureMarket futureMarket: feedHandler.getMarketsManager().getFutureMarkets()){
            oe.newRegistrationInstructions(account, futureMarket.getBaseAsset(), TradableType.future);
        }
        for(MultiLegMarket multiLegMarket: feedHandler.getMarketsManager().getMultiLegMarkets()){
            oe.newRegistrationInstructions(account, multiLegMarket.getBaseAsset(), TradableType.multiLeg);
        }
    }

    @Override protected void actualReloadPosition() {
        // Deals are cleared first so that the position responses rebuild them from scratch.
        DealsContainer.getInstance().clearAllDeals();
        for(OMSAccount account : getAccounts()){
            ((FixOrderExecutor)account.getRealOrdersExecutor()).getPosition(account);
        }
    }

    @Override public void reloadOpenOrdersFromOMS(){
        for(OMSAccount account : getAccounts()){
            // Clearing before the request lets the OMS response fully replace local order state.
            account.getOrderRegistry().clear();
            ((FixOrderExecutor)account.getRealOrdersExecutor()).getOpenOrders(account);
        }
    }

    public String getProtocolString(){
        return protocolString;
    }

    @Override public void feedSubscriptionChanged() {
        super.feedSubscriptionChanged();
        // Unlike the connect listener, this attaches an extension only where none exists, so
        // existing extension state is kept.
        Collection<FutureMarket> futMarkets = marketsManager.getFutureMarkets();
        for(FutureMarket futMarket : futMarkets){
            Collection<Future> futures = futMarket.getFutures();
            for(Future future : futures){
                MonthSettingsImpl monthSettings = future.getMonthSettings();
                if(monthSettings.ext == null){
                monthSettings.ext = new JPMonthSettingsExt(monthSettings);}
            }
        }
        registerAllTradablesSymbols();
    }

    /**
     * Splitting by type takes precedence over splitting by exchange. A tradable is skipped when
     * its mapped OMS type is missing or differs from this one. With neither split enabled, every
     * tradable is registered.
     */
    private void registerAllTradablesSymbols() {
        for(Tradable tradable : marketsManager.getAllTradablesFromMasterOfTradables()) {
            boolean ignore = false;
            if(separateOMSByType){
                OMSType omsType = omsByType.get(tradable.getType());
                ignore = omsType == null || !omsType.equals(getOMSType());
            }else if(separateOMSByExchange){
                OMSType omsType = omsByExchange.get(tradable.getExchange());
                ignore = omsType== null || !omsType.equals(getOMSType());
            }
            if(!ignore) {
                String symbol = symbolProvider.getSymbol(tradable);
                if(symbol != null) {
                    registerTradable(symbol, tradable);
                } else {
                    // A tradable with no symbol is logged and not registered, so orders cannot be
                    // routed for it.
                    log.warn("No symbol for tradable: " + tradable.getId());
                }
            }
        }
    }

    public SessionSettings getSettings() {
        return settings;
    }

    public SessionID getActiveSession() {
        return activeSession;
    }

    /**
     * Does nothing unless the protocol asks for sequence logging. A repeated sequence number
     * overwrites the earlier entry. Failures are only logged, so sending is never interrupted.
     */
    public void logMessage(Message msg) {
        if(activeProtocol.logMessageSequence()) {
            try {
                int msgSeq = activeProtocol.extractMsgNum(msg);
                sentMessageHistory.put(msgSeq, msg);
                final long size = sentMessageHistory.size();
                // For example, 2001 cached entries within 15 seconds logs an error, while the
                // cache keeps holding up to 25000.
                if(size > 2000L) log.error("sentMessageHistory size=" + size);
            } catch(Exception e) {
                log.error("Error saving message sequence", e);
            }
        }
    }

    /**
     * Returns null if the sequence was never cached, was evicted, or is older than 15 seconds.
     */
    public Message getMessage(int seq) {
        return sentMessageHistory.getIfPresent(seq);
    }

    public void setLastApplIDAndSeqForLogon(String applID, long applSeqNum) {
        // The sequence number is passed on as a decimal string for use in the next logon.
        application.setApplIdAndSeq(applID, String.valueOf(applSeqNum));
    }

    /**
     * Maps QuoteReqID to the listener that should receive the swap quote; this class adds entries
     * but never removes them.
     */
    public Map<String, SwapListener> swapListenersByReqID = new HashMap<String, SwapListener>();
    /**
     * Sends one request per account and registers the same listener under each request's
     * QuoteReqID. A request that is null or has no QuoteReqID is not tracked.
     */
    public void sendSwapRequest(Currency leadCurrency, Currency baseCurrency, Date date1, Date date2, int amount, SwapListener swapListener) {
        for(OMSAccount account : getAccounts()){
            final Message swapRequest = ((FixOrderExecutor) account.getRealOrdersExecutor()).sendSwapRequest(leadCurrency, baseCurrency, date1, date2, amount);
            if(swapRequest != null && swapRequest.isSetField(QuoteReqID.FIELD)){
                try {
                    swapListenersByReqID.put(swapRequest.getString(QuoteReqID.FIELD), swapListener);
                } catch (FieldNotFound fieldNotFound) {
                    log.error("Could not read QuoteReqID", fieldNotFound);
                }
            }
        }
    }

    /**
     * Receives swap quote values for bid, ask, mid and last, each paired with its date, together
     * with the currency and tenor.
     */
    public static interface SwapListener{
        void swapValuesReceived(Float bid, String bidDate, Float ask, String askDate, Float mid, String midDate, Float last, String lastDate, String currency, String tenor);

    }

}
