/*
 * Holds the configuration and collaborators of one OnixS FIX feed. The constructor reads a
 * properties file, creates the symbol provider and both processors by class name through
 * reflection, stores the caller's listeners and predicates, and then calls the overridable
 * initialize hook. Subclasses supply connect, disconnect, sendMessage and the active protocol,
 * while resolveFixProtocol picks a protocol by version string. Fix-data requests and market-data
 * subscriptions are forwarded to the processors with the stored predicates, and processors reach
 * back into the resource through the getters.
 */
package com.dorrovan.mmm.api.fixonix.feedhandler.onixresource;

import biz.onixs.fix.parser.Message;
import biz.onixs.util.settings.PropertyBasedSettings;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dalrolio.capital.util.ResourceUtil;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.OrderIdProvider;
import com.dorrovan.mmm.api.fix.UniqueOrderIdGenerator;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.fixonix.FixOnixProtocol;
import com.dorrovan.mmm.api.fixonix.feedhandler.fixdata.OnixFixDataProcessor;
import com.dorrovan.mmm.api.fixonix.feedhandler.marketdata.OnixMarketDataProcessor;
import com.dorrovan.mmm.api.fixonix.versions.FixOnixProtocolMEFF;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractOnixResource {

	private static final Logger log = Logger.getLogger(AbstractOnixResource.class);

	/**
	 * Loaded once from propertiesFilePath; the keys read are versionString, protocolString,
	 * symbolProvider, fixDataProcessor, marketDataProcessor, deliverToCompId and symbolSourceId.
	 */
	protected final Map<String, String> properties;
	protected final String versionString;
	protected final String protocolString;
	protected final SymbolProvider symbolProvider;
	protected final OnixFixDataProcessor fixDataProcessor;
	protected final OnixMarketDataProcessor marketDataProcessor;
	protected final OrderIdProvider orderIdProvider;
	private final IDFeedHandlerListeners listeners;
	protected final FeedHandler feedHandler;
	protected FeedHandlerType feedHandlerType;
	protected final IndexesAndWeights indicesAndWeights;
	public String onixFixPathSettings;
	protected Predicate<TradableGroup> tradableGroupPredicate;
	protected Predicate<Tradable> tradablePredicate;
	protected final FixApplicationLoginListener<AbstractOnixResource> loginListener;
	protected MarketsManager marketsManager;
	protected FixDataProcessListener fixDataProcessListener;
	/**
	 * Starts true and changes only through setFirstConnect; nothing in this class reads it.
	 */
	private boolean isFirstConnect = true;


	public AbstractOnixResource(IDFeedHandlerListeners idFeedHandlerListeners, FixApplicationLoginListener<AbstractOnixResource> loginListener, MarketsManager marketsManager, FeedHandler feedHandler, FeedHandlerType feedHandlerType, IndexesAndWeights indicesAndWeights, FixDataProcessListener fixDataProcessListener, String onixFixPathSettings, String propertiesFilePath,  Predicate<TradableGroup> tradableGroupPredicate, Predicate<Tradable> tradablePredicate) {
		// Must come first: the version strings and every reflective creation below read from these
		// properties.
		properties = ResourceUtil.readPropertiesFromFileSystem(propertiesFilePath);
		versionString = properties.get("versionString");
		String protocolStringFromProperties = properties.get("protocolString");
		// Falls back to versionString when the key is absent; with only versionString set to V,
		// protocol matching compares against V.
		protocolString = protocolStringFromProperties != null ? protocolStringFromProperties : versionString;
		symbolProvider = (SymbolProvider) ReflectionUtil.create(ReflectionUtil.getClassForName(properties.get("symbolProvider")));
		// Both processors are created before the listeners, markets manager, feed handler and
		// predicates are assigned, so an override of the init methods cannot use those fields.
		fixDataProcessor = initFixDataProcessor();
		marketDataProcessor = initMarketDataProcessor();
		orderIdProvider = new UniqueOrderIdGenerator();
		this.listeners = idFeedHandlerListeners;
		this.loginListener = loginListener;
		this.marketsManager = marketsManager;
		this.feedHandler = feedHandler;
		this.feedHandlerType = feedHandlerType;
		this.indicesAndWeights = indicesAndWeights;
		this.fixDataProcessListener = fixDataProcessListener;
		this.onixFixPathSettings = onixFixPathSettings;
		this.tradableGroupPredicate = tradableGroupPredicate;
		this.tradablePredicate = tradablePredicate;
		// Runs last, inside the super constructor. Subclass fields set by an override are
		// therefore assigned before the subclass constructor body runs, and any subclass field
		// initializers would run afterwards and overwrite them.
		initialize();
	}

	protected FixOnixProtocol resolveFixProtocol(PropertyBasedSettings settings) {
		// There is a single candidate. Each candidate gets the symbol provider, deliverToCompId
		// and order id provider before its version is compared, so the protocol that is returned
		// is already configured.
		FixOnixProtocol[] protocols = { new FixOnixProtocolMEFF(settings) };
		String deliverToCompId = properties.get("deliverToCompId");
		String symbolSourceId = properties.get("symbolSourceId");
		for (FixOnixProtocol protocol : protocols) {
			protocol.setSymbolProvider(symbolProvider, symbolSourceId);
			protocol.setDeliverToCompId(deliverToCompId);
			protocol.setOrderIdProvider(orderIdProvider);
			String version = protocol.getVersionString();
			// Exact, case-sensitive comparison with protocolString; when no candidate matches, the
			// method returns null.
			if (version.equals(protocolString)) {
				log.info("FIX protocol: " + version);
				return protocol;
			}
		}
		return null;
	}

	protected OnixFixDataProcessor initFixDataProcessor() {
		return (OnixFixDataProcessor) ReflectionUtil.create(ReflectionUtil.getClassForName(properties.get("fixDataProcessor")));
	}

	protected OnixMarketDataProcessor initMarketDataProcessor() {
		return (OnixMarketDataProcessor) ReflectionUtil.create(ReflectionUtil.getClassForName(properties.get("marketDataProcessor")));
	}

	protected void initialize() {
		// Hands the fix-data processor its back-reference to this resource; OnixResource replaces
		// this hook and makes the same call only after its session is built.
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

	public IDFeedHandlerListeners getListeners() {
		return listeners;
	}

	public abstract FixOnixProtocol getActiveProtocol();

	public OnixFixDataProcessor getFixDataProcessor() {
		return fixDataProcessor;
	}

	public OnixMarketDataProcessor getMarketDataProcessor() {
		return marketDataProcessor;
	}

	public void requestForFixData() throws Exception {
		// Passes the listener and tradable-group predicate stored at construction.
		fixDataProcessor.requestFixData(AbstractOnixResource.this, fixDataProcessListener, tradableGroupPredicate);
	}

	public void subscribeForMarketData() {
		// Subscribes using the tradable predicate given at construction.
		marketDataProcessor.subscribeForMarketData(AbstractOnixResource.this, tradablePredicate);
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

	public int getDelayInMillisForFixDataCollected() {
		// Zero means no extra wait after fix data is collected unless a subclass overrides this.
		return 0;
	}

	/**
	 * Does nothing in the base; OnixResource forwards the values to its active protocol.
	 */
	public void setLastApplIDAndSeqForLogon(String applID, long applSeqNum){

	}
}
