/*
 * Builds and drives the FIX market-data resources for one feed type. The constructor reads the
 * configured feed source and fills activeResources with one of three setups: one or two live
 * FixResource objects, a single TTSubscriptionServerResource, or a FixPlayerResource wired to a
 * recordings player and its UI. connect() resets a shared counter and connects each resource.
 * After a login, loginSucceeded asks a first-time resource for its FIX data and only schedules a
 * resubscribe on later logins. Each finished data load calls fixDataProcessed. When every resource
 * has reported, the handler prepares the markets, notifies listeners and starts market-data
 * subscriptions, unless the login helper takes over.
 */
package com.dorrovan.mmm.api.fix.feedhandler;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.closures.TradableClosures;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.dictionary.SequentialPlayBack;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.FixResource;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerResource;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecordingsChanger;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecordingsLoader;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.meff.RequestForQuoteListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.api.tt.server.TTSubscriptionServerResource;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroupClosures;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import quickfix.DataDictionary;

public class FixFeedHandler extends FeedHandler
	implements ConnectionListener, FixApplicationLoginListener<AbstractFixResource>, FixDataProcessListener {

	private static final Logger log = Logger
			.getLogger(FixFeedHandler.class);
	
	/**
	 * Read once when the class loads, so changing the property later has no effect on which live
	 * resources are built.
	 */
	private static final boolean isFixFeedHandlerSeparateFuturesAndOptions=GlobalProperties.getInstance().isFixFeedHandlerSeparateFuturesAndOptions();
	private final LoginHelper loginHelper;
	private final FeedHandlerListeners listeners ;
	/**
	 * Holds every resource the feed created. fixDataProcessed compares its counter against this
	 * list's size, so the list must not change after construction.
	 */
	private List<AbstractFixResource> activeResources = new ArrayList<AbstractFixResource>();
	public static void initialize(){
	}
	public FixFeedHandler(TheOnlyTradingConnection tradingConnection,ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData, String feedTypeName){
		super(tradingConnection,moduleManager, tradableGroups, createFeedType(feedTypeName));
		// The field's null initializer runs before this body, so feedHandlerType is only set here.
		// It must be assigned before listeners and the create*Feed calls, which read it through
		// the path helpers.
		this.feedHandlerType = createFeedType(feedTypeName);
		listeners=new FeedHandlerListeners(feedHandlerType);
		K300FeedSource feedSource=GlobalProperties.getInstance().getK300FeedSource(feedHandlerType);
		// Any source other than Server or Manager falls back to the live setup.
		switch(feedSource){
			case Live:
				createLiveFeed();				
				break;
			case Server:
				createServerFeed();
				break;
			case Manager:
				createManagerFeed();
				break;
			default:
				createLiveFeed();
				break;
		}
		
		
		// Created after the resources are built. It is only used once every resource has reported
		// its data.
		loginHelper = new LoginHelper(loginData, true);
	}
	
	public static final String QUICKFIX_SETTINGS_PATH = "./quickfix.feed.cfg";
	public static final String QUICKFIX_PROPERTIES_PATH = "./fix.properties";
	
	private FeedHandlerType feedHandlerType = null;
	public Header<RequestForQuoteListener> rfqListeners = new Header<RequestForQuoteListener>();
	
	
	/**
	 * The plain fix type uses the default file. Any other type drops the first three characters of
	 * its name, so a type named "fixeu" would read "./quickfix.feed.eu.cfg".
	 */
	private String getQuickfixSettingsPath() {
		if (feedHandlerType==FeedHandlerType.FeedHandlerTypeEnum.fix) {
			return QUICKFIX_SETTINGS_PATH;
		} else {
			return "./quickfix.feed." + feedHandlerType.name().substring(3)+".cfg";
		}
	}

	/**
	 * Uses the same naming rule as the settings path, so a type named "fixeu" would read
	 * "./fix.feed.eu.properties".
	 */
	private String getQuickfixPropertiesPath() {
		if (feedHandlerType==FeedHandlerType.FeedHandlerTypeEnum.fix) {
			return QUICKFIX_PROPERTIES_PATH;
		} else {
			return "./fix.feed." + feedHandlerType.name().substring(3)+".properties";
		}
	}
	
	/**
	 * Only the exact, case-sensitive string "fix" maps to the shared enum constant; any other name
	 * is wrapped in a new FeedHandlerTypeWithSuffix. A null name throws NullPointerException.
	 */
	private static FeedHandlerType createFeedType(String feedTypeName) {
		return feedTypeName.equals("fix") ? FeedHandlerType.FeedHandlerTypeEnum.fix : new FeedHandlerType.FeedHandlerTypeWithSuffix(feedTypeName);
	}

	/**
	 * Adds the listeners after those already registered, via RegisterLogic.last.
	 */
	@Override
	public void registerLast(FeedHandlerListener ... fhls) {
		listeners.register(RegisterLogic.last,fhls);
	}
	/**
	 * Adds the listeners ahead of those already registered, via RegisterLogic.first.
	 */
	@Override
	public void registerFirst(FeedHandlerListener ... fhls) {
		listeners.register(RegisterLogic.first,fhls);
	}
	
	

	
	
	

	@Override
	public FeedHandlerType getFeedHandlerType() {
		return feedHandlerType;
	}

	/**
	 * Used only when futures and options run as separate live resources. Both of those resources
	 * still share QUICKFIX_PROPERTIES_PATH.
	 */
	private static final String FUTURES_QUICKFIX_SETTINGS_PATH = "./quickfix.feed.fut.cfg";
	private static final String OPTIONS_QUICKFIX_SETTINGS_PATH = "./quickfix.feed.opt.cfg";

	@Override
	public void connect() {
		try {
			// Resetting here lets a reconnect count data reports from zero again. Without it, the
			// counter would pass the resource count and never match it.
			fixDataProcessedCounter.set(0);
			for(AbstractFixResource resource:activeResources){
				resource.connect();
			}
			
			
		} catch (Exception ex) {
			// A failure in any resource becomes a fatal PlatformException, and resources after the
			// failing one are not connected.
			throw new PlatformException("Error trying to connect to Fix Feed Handler.", ExceptionSeverity.fatal,ex);
		}
	}

	@Override
	public void disconnect() {
		try {
			for(AbstractFixResource resource:activeResources){
				resource.disconnect();
			}
		} catch (Exception ex) {
			// Disconnect failures are only logged. The loop stops at the first failure, so later
			// resources stay connected.
			log.error("Error trying to disconnect from Fix Feed Handler.", ex);
		}
	}
	@Override
	public void connected() {
		
	}




	@Override
	public FeedHandlerListeners getListeners() {
		return listeners;
	}
	/**
	 * Counts the resources whose data has been processed since the last connect().
	 */
	private AtomicInteger fixDataProcessedCounter = new AtomicInteger();
	
	private void createLiveFeed(){
		if(isFixFeedHandlerSeparateFuturesAndOptions){
			
			// The futures resource is limited to future groups and to spread or future tradables.
			// The options resource below is limited to option groups and option tradables.
			activeResources.add(new FixResource(listeners, this,getMarketsManager(), this,feedHandlerType,indicesAndWeights, this, FUTURES_QUICKFIX_SETTINGS_PATH, QUICKFIX_PROPERTIES_PATH,TradableGroupClosures.futureTradableGroupClosure,TradableClosures.spreadOrFuturePredicate));
			activeResources.add(new FixResource(listeners, this,getMarketsManager(), this,feedHandlerType,indicesAndWeights, this, OPTIONS_QUICKFIX_SETTINGS_PATH, QUICKFIX_PROPERTIES_PATH,TradableGroupClosures.optionTradableGroupClosure,TradableClosures.optionPredicate));
			
		}
		else{
			// A single resource takes every group and tradable, with its file paths taken from the
			// feed type.
			activeResources.add(new FixResource(listeners, this,getMarketsManager(), this,feedHandlerType,indicesAndWeights, this, getQuickfixSettingsPath(), getQuickfixPropertiesPath(),Predicates.any(),Predicates.any()));
		}
	}
	
	private void createServerFeed(){
		activeResources.add(new TTSubscriptionServerResource(listeners, this,getMarketsManager(), this,feedHandlerType,indicesAndWeights, this, getQuickfixSettingsPath(), getQuickfixPropertiesPath(),Predicates.any(),Predicates.any()));

	}
	
	private void createManagerFeed(){
		FixPlayerResource resource = new FixPlayerResource(listeners, this,getMarketsManager(), this,indicesAndWeights, this, getQuickfixSettingsPath(), getQuickfixPropertiesPath(),Predicates.any(),Predicates.any());
		activeResources.add(resource);
		// One recordings manager exists per feed type. Its loader is installed before the player
		// is initialised with the changer that drives this resource.
		RecordingsManager recordingsManager = RecordingsManager.getInstance(getFeedHandlerType());
		recordingsManager.initialize(new FixRecordingsLoader(getFeedHandlerType()));
		FixRecordingsChanger changer = new FixRecordingsChanger(this,resource);
		recordingsManager.player.init(changer,getModuleManager(), getMarketsManager());
		recordingsManager.player.initHistoryModel(this);
		// In simulation server mode, playback is hooked into SequentialPlayBack instead of opening
		// a RecordingsUI.
		if(GlobalProperties.getInstance().isSimulationServerMode()){
			SequentialPlayBack.instance().createRecordingUIHook(recordingsManager);
		}
		else{
			new RecordingsUI(recordingsManager);
		}
		
	}
	@Override
	public void fixDataProcessed() {
		int numConnected=fixDataProcessedCounter.incrementAndGet();
		// The equality fires once per connect, on the last report. With two separate live
		// resources, the first call yields 1 and does nothing, and the second yields 2 and
		// proceeds. Any further calls are ignored.
		if (numConnected==this.activeResources.size()){
			OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(this.marketsManager);
			loginHelper.showUI();
			// With auto-login on, start() is never called because of short-circuiting. Otherwise
			// the markets are set up here only when start() returns false.
			if (GlobalProperties.getInstance().isAutoLoginToAgent()||!loginHelper.start(this.marketsManager.getTradableGroups())){
				// markets are initialized here unless the login helper has taken over
				this.marketsManager.initializeMarkets(this);
				// Listeners are notified before any resource subscribes for market data.
				notifyConnected();
				

				for(AbstractFixResource resource:activeResources){
					resource.subscribeForMarketData();
				}
			}
		}
	}

	@Override
	public void loginSucceeded(final AbstractFixResource fixResource) {
		// Only the first login requests reference data, and that request eventually leads to
		// fixDataProcessed.
		if (fixResource.isFirstConnect()) {
			try {
				fixResource.requestForFixData();			
			}
			catch(Exception e) {
				PlatformEnvironment.getInstance().handleException(e);
			}
			
			// The flag is cleared even when the request threw, so a later login takes the
			// resubscribe path.
			fixResource.setFirstConnect(false);
		} else {
			// Later logins skip the data request, so the counter does not move. The resource only
			// resubscribes, 5000 ms later, on the global timer.
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
				@Override
				public void onTimer() {fixResource.subscribeForMarketData();}
			}, 5000L);
		}
	}
	public static DataDictionary loadDataDictionary(String quickfixServerSettingsPath) throws Exception{
		Properties properties = new Properties();
		// The settings file is parsed as Java properties, so only plain key=value lines are read.
		properties.load(new FileInputStream(quickfixServerSettingsPath));
		// The DataDictionary key wins when present, and AppDataDictionary is used otherwise.
		String dataDictionary =null!=properties.getProperty("DataDictionary") ? properties.getProperty("DataDictionary"):properties.getProperty("AppDataDictionary");		
		return new DataDictionary(dataDictionary);
	}
	public static DataDictionary loadTransportDataDictionary(String quickfixServerSettingsPath) throws Exception{
		Properties properties = new Properties();
		properties.load(new FileInputStream(quickfixServerSettingsPath));
		// Returns null when the settings have no TransportDataDictionary key, so callers must
		// handle a missing transport dictionary.
		return null!=properties.getProperty("TransportDataDictionary") ? new DataDictionary(properties.getProperty("TransportDataDictionary")):null;
	}
	
}
