/*
 * Holds the shared setup of a FIX connection for a feed handler and leaves connecting,
 * disconnecting, sending and the active protocol to subclasses. The constructor reads a properties
 * file, creates the symbol provider and both data processors by class name, stores the
 * collaborators it is given, and then calls initialize(), which subclasses override to build their
 * session objects. resolveFixProtocol picks one protocol implementation by matching the configured
 * protocol string, and loadSettings reads the QuickFIX/J settings file named by
 * quickFixPathSettings. Requests for FIX data and market data go to the two processors with the
 * stored listener and predicates.
 */
package com.dorrovan.mmm.api.fix.feedhandler.fixresource;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dalrolio.capital.util.ResourceUtil;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.FixProtocol;
import com.dorrovan.mmm.api.fix.OrderIdProvider;
import com.dorrovan.mmm.api.fix.UniqueOrderIdGenerator;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.MarketDataProcessor;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.fix.versions.FixProtocolBarx;
import com.dorrovan.mmm.api.fix.versions.FixProtocolCFX;
import com.dorrovan.mmm.api.fix.versions.FixProtocolMEFF;
import com.dorrovan.mmm.api.fix.versions.FixProtocolMEFF35;
import com.dorrovan.mmm.api.fix.versions.FixProtocolNLX;
import com.dorrovan.mmm.api.fix.versions.FixProtocolSOLA;
import com.dorrovan.mmm.api.fix.versions.FixProtocolTT;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.socGen.oms.FixProtocolSocGen;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import quickfix.ConfigError;
import quickfix.Message;
import quickfix.SessionSettings;
import quickfix.field.DeliverToCompID;
import quickfix.field.IDSource;

/**
 * Abstract FIX Resource
 * Represents an application that connects to FIX application of the exchange/market.
 *
 */
public abstract class AbstractFixResource {

    private static final Logger log = Logger.getLogger(AbstractFixResource.class);

    // Configuration
    protected final Map<String, String> properties;
    /**
     * BeginString of the FIX version the session uses; it also serves as protocolString when the
     * properties set none.
     */
    protected final String versionString;
    /**
     * Key that selects the FixProtocol implementation in resolveFixProtocol; read from the
     * protocolString property, otherwise equal to versionString.
     */
    protected final String protocolString;
    protected final SymbolProvider symbolProvider;
    protected final FixDataProcessor fixDataProcessor;
    protected final MarketDataProcessor marketDataProcessor;

    /**
     * One generator per resource, handed to every protocol candidate that resolveFixProtocol
     * configures.
     */
    protected final OrderIdProvider orderIdProvider;

    private final FeedHandlerListeners listeners;
    protected final FeedHandler feedHandler;
    protected FeedHandlerType feedHandlerType;

    protected final IndexesAndWeights indicesAndWeights;
    public String quickFixPathSettings;
    protected Predicate<TradableGroup> tradableGroupPredicate;
    protected Predicate<Tradable> tradablePredicate;
    protected final FixApplicationLoginListener<AbstractFixResource> loginListener;

    protected MarketsManager marketsManager;

    protected FixDataProcessListener fixDataProcessListener;

    /**
     * Starts true and changes only through setFirstConnect; nothing in this class reads it.
     */
    private boolean isFirstConnect = true;

    /**
     * Steps run in a set order: properties come first because the version strings, symbol provider
     * and both processors are read from them, and all collaborator fields are assigned before
     * initialize() because subclass versions of it use them. initFixDataProcessor,
     * initMarketDataProcessor and initialize are overridable and run here, before any subclass
     * constructor body.
     */
    public AbstractFixResource(FeedHandlerListeners listeners,
                               FixApplicationLoginListener<AbstractFixResource> loginListener,
                               MarketsManager marketsManager,
                               FeedHandler feedHandler,
                               FeedHandlerType feedHandlerType,
                               IndexesAndWeights indicesAndWeights,
                               FixDataProcessListener fixDataProcessListener,
                               String quickFixPathSettings,
                               String propertiesFilePath,
                               Predicate<TradableGroup> tradableGroupPredicate,
                               Predicate<Tradable> tradablePredicate) {
        this.properties = ResourceUtil.readPropertiesFromFileSystem(propertiesFilePath);
        this.versionString = properties.get("versionString");
        String protocolStringFromProperties = properties.get("protocolString");
        // With no protocolString property the two strings are equal, for example versionString
        // FIX.4.4 gives protocolString FIX.4.4.
        this.protocolString = protocolStringFromProperties != null ? protocolStringFromProperties : versionString;
        // The symbolProvider property must name a class that ReflectionUtil can instantiate and
        // that implements SymbolProvider, or the cast fails.
        this.symbolProvider = (SymbolProvider) ReflectionUtil.create(ReflectionUtil.getClassForName(properties.get("symbolProvider")));
        this.fixDataProcessor = initFixDataProcessor();
        this.marketDataProcessor = initMarketDataProcessor();
        this.orderIdProvider = new UniqueOrderIdGenerator();


        this.listeners = listeners;
        this.loginListener = loginListener;
        this.marketsManager = marketsManager;
        this.feedHandler = feedHandler;
        this.feedHandlerType = feedHandlerType;
        this.indicesAndWeights = indicesAndWeights;

        this.fixDataProcessListener = fixDataProcessListener;

        this.quickFixPathSettings = quickFixPathSettings;
        this.tradableGroupPredicate = tradableGroupPredicate;
        this.tradablePredicate = tradablePredicate;
        initialize();
    }

    /**
     * Returns the first candidate, in the array order below, whose getVersionStrings() holds a
     * value equal to protocolString, or null when none does. Each candidate gets the symbol
     * provider, ID source, DeliverToCompID and order ID provider before its versions are checked,
     * so only candidates up to and including the match are configured. The two MEFF candidates
     * receive the session settings in their constructors.
     */
    protected FixProtocol resolveFixProtocol(SessionSettings settings) {
        FixProtocol[] fixProtocols = new FixProtocol[] {
                new FixProtocolTT(),
                new FixProtocolCFX(),
                new FixProtocolBarx(),
                new FixProtocolSOLA(),
                new FixProtocolMEFF(settings),
                new FixProtocolMEFF35(settings),
                new FixProtocolNLX(),
                new FixProtocolSocGen()
        };
        String deliverToCompIdString = properties.get("deliverToCompId");
        // Only null counts as unset here, so an empty deliverToCompId value still yields a
        // DeliverToCompID field.
        DeliverToCompID deliverToCompID = deliverToCompIdString != null ? new DeliverToCompID(deliverToCompIdString) : null;

        String symbolSourceIdString = properties.get("symbolSourceId");
        // Unlike deliverToCompId, an empty symbolSourceId is treated like a missing one and gives
        // a null IDSource.
        IDSource idSource = symbolSourceIdString != null && !symbolSourceIdString.isEmpty() ? new IDSource(symbolSourceIdString) : null;

        for (FixProtocol fixProtocol : fixProtocols) {
            // init all fixProtocols with symbolProvider
            fixProtocol.setSymbolProvider(symbolProvider, idSource);
            fixProtocol.setDeliverToCompId(deliverToCompID);
            fixProtocol.setOrderIdProvider(orderIdProvider);
            String[] versions = fixProtocol.getVersionStrings();
            for (String version : versions) {
                if (version.equals(protocolString)) {
                    log.info("FIX protocol: " + version);
                    return fixProtocol;
                }
            }
        }

        // Callers get null when the protocol string matches no candidate, so getActiveProtocol can
        // return null.
        return null;
    }

    /**
     * Opens the file at quickFixPathSettings and parses it into SessionSettings; read failures and
     * QuickFIX/J configuration errors both become PlatformException with the path in the message.
     */
    protected SessionSettings loadSettings() throws PlatformException {
        try {
            // Load configuration from the settings file
            InputStream inputStream = FileUtils.openInputStream(new File(quickFixPathSettings));
            SessionSettings newSettings = new SessionSettings(inputStream);
            inputStream.close();
            return newSettings;
        } catch (IOException e) {
            throw new PlatformException("Can't read from: " + quickFixPathSettings, e);
        } catch (ConfigError e) {
            throw new PlatformException("Can't create FIX SessionSettings from: " + quickFixPathSettings, e);
        }
    }

    /**
     * Reads the fixDataProcessor property as a class name and instantiates it; runs from the
     * constructor after properties is set.
     */
    protected FixDataProcessor initFixDataProcessor() {
        return (FixDataProcessor) ReflectionUtil.create(ReflectionUtil.getClassForName(properties.get("fixDataProcessor")));
    }

    protected MarketDataProcessor initMarketDataProcessor() {
        return (MarketDataProcessor) ReflectionUtil.create(ReflectionUtil.getClassForName(properties.get("marketDataProcessor")));
    }

    /**
     * Default set-up only binds the FIX data processor to this resource; FixResource replaces it
     * and makes the same call after creating its session objects.
     */
    protected void initialize() {
        fixDataProcessor.initWithFixResource(this);
    }

    public abstract void connect();
    public abstract void disconnect();
    public abstract void sendMessage(Message message);

    public MarketsManager getMarketsManager() {
        return marketsManager;
    }

    public IndexesAndWeights getIndicesAndWeights() {
        return indicesAndWeights;
    }

    public FeedHandlerListeners getListeners() {
        return listeners;
    }

    public abstract FixProtocol getActiveProtocol();

    public FixDataProcessor getFixDataProcessor() {
        return fixDataProcessor;
    }

    public MarketDataProcessor getMarketDataProcessor() {
        return marketDataProcessor;
    }

    /**
     * Hands the stored completion listener and tradable-group filter to the FIX data processor.
     */
    public void requestForFixData() throws Exception {
        fixDataProcessor.requestFixData(this, fixDataProcessListener, tradableGroupPredicate);
    }

    /**
     * Market data subscription is filtered by the tradable predicate given at construction.
     */
    public void subscribeForMarketData() {
        marketDataProcessor.subscribeForMarketData(this, tradablePredicate);
    }

    public boolean isFirstConnect() {
        return isFirstConnect;
    }

    public void setFirstConnect(boolean firstConnect) {
        isFirstConnect = firstConnect;
    }

    public FeedHandler getFeedHandler() {
        return feedHandler;
    }

    /**
     * Zero for any resource that does not override it.
     */
    public int getDelayInMillisForFixDataCollected() {
        return 0;
    }

    /**
     * No-op by default; FixResource forwards the values to its FixApplication.
     */
    public void setLastApplIDAndSeqForLogon(String lastApplID, long nextSeqNo) {
    }
}
