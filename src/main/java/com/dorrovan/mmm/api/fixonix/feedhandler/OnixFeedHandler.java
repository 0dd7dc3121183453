/*
 * Runs market-data feed connections over one or more Onix FIX resources and finishes market setup
 * once all of them have loaded their reference data. The constructor derives the feed type from
 * its name, then builds the resources, whose count and config files depend on a global
 * split-futures/options flag. connect resets a shared completion counter and connects each
 * resource. When every resource has reported fixDataProcessed, it shows the login UI, initializes
 * markets, notifies listeners and subscribes each resource to market data. On a login, a resource
 * that is connecting for the first time requests its FIX data, while a reconnecting resource
 * resubscribes after a timer delay.
 */
package com.dorrovan.mmm.api.fixonix.feedhandler;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.closures.TradableClosures;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.fixonix.feedhandler.onixresource.AbstractOnixResource;
import com.dorrovan.mmm.api.fixonix.feedhandler.onixresource.OnixResource;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.api.meff.RequestForQuoteListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroupClosures;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class OnixFeedHandler extends FeedHandler implements ConnectionListener, FixApplicationLoginListener<AbstractOnixResource>,
    FixDataProcessListener
{
	private final static Logger log = Logger.getLogger(OnixFeedHandler.class);

	/**
	 * Read once when the class loads, so a later change to the global property has no effect on
	 * new handlers.
	 */
	private static final boolean isFixFeedHandlerSeparateFuturesAndOptions = GlobalProperties.getInstance().isFixFeedHandlerSeparateFuturesAndOptions();
	
	private final LoginHelper loginHelper;
	/**
	 * Passed to every resource built in createLiveFeed; registerFirst and registerLast add
	 * listeners to this shared object.
	 */
	private final IDFeedHandlerListeners listeners = new IDFeedHandlerListeners();
	
	/**
	 * Filled only in the constructor; its size is the number of fixDataProcessed calls needed
	 * before markets are initialized.
	 */
	private List<AbstractOnixResource> activeResources = new ArrayList<AbstractOnixResource>();

    public static final String ONIX_SETTINGS_PATH = "./onix.feed.cfg";
    public static final String ONIX_PROPERTIES_PATH = "./fix.onix.properties";

    private static final String FUTURES_ONIX_SETTINGS_PATH = "./onix.feed.fut.cfg";
    private static final String OPTIONS_ONIX_SETTINGS_PATH = "./onix.feed.opt.cfg";

    private FeedHandlerType feedHandlerType = null;

    public Header<RequestForQuoteListener> rfqListeners = new Header<>();

    public static void initialize() {}

    public OnixFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData, String feedTypeName){
        // createFeedType runs twice because the superclass call must come first; for a non-"onix"
        // name each call builds its own FeedHandlerTypeWithSuffix instance.
        super(tradingConnection, moduleManager, tradableGroups, createFeedType(feedTypeName));
        feedHandlerType = createFeedType(feedTypeName);

        K300FeedSource feedSource = GlobalProperties.getInstance().getK300FeedSource(feedHandlerType);
		// Any source other than Server or Manager falls back to the live feed.
		switch (feedSource)
		{
			case Live:
				this.createLiveFeed();
				break;
			case Server:
				this.createServerFeed();
				break;
			case Manager:
				this.createManagerFeed();
				break;
			default:
				this.createLiveFeed();
				break;
		}

        loginHelper = new LoginHelper(loginData, true);
    }

    private String getOnixSettingsPath() {
        // Compares by reference against the single onix constant; any suffix type takes the else
        // branch.
        if (feedHandlerType == FeedHandlerType.FeedHandlerTypeEnum.onix) {
            return ONIX_SETTINGS_PATH;
        } else {
            // Drops the first four characters of the type name, e.g. a name "onixfut" gives "fut"
            // and the path "./onix.feed.fut.cfg"; a name shorter than four characters throws
            // StringIndexOutOfBoundsException.
            String contractName = feedHandlerType.name().substring(4);
            return "./onix.feed." + contractName + ".cfg";
        }
    }

    private String getOnixPropertiesPath() {
        if (feedHandlerType == FeedHandlerType.FeedHandlerTypeEnum.onix) {
            return ONIX_PROPERTIES_PATH;
        } else {
            String contractName = feedHandlerType.name().substring(4);
            return "./fix.onix.feed." + contractName + ".properties";
        }
    }

    private static FeedHandlerType createFeedType(String feedTypeName) {
        // Only the exact string "onix" maps to the shared constant; a null name throws
        // NullPointerException here.
        if (feedTypeName.equals("onix")) {
            return FeedHandlerType.FeedHandlerTypeEnum.onix;
        } else {
            return new FeedHandlerType.FeedHandlerTypeWithSuffix(feedTypeName);
        }
    }

    @Override
    public void registerLast(FeedHandlerListener... fhls_) {
        listeners.register(RegisterLogic.last, fhls_);
    }

    @Override
    public void registerFirst(FeedHandlerListener... fhls_) {
        listeners.register(RegisterLogic.first, fhls_);
    }

    @Override
    public FeedHandlerType getFeedHandlerType()
    {
    	return this.feedHandlerType;
    }

    @Override
    public void connect()
    {
        try
        {
        	// Reset before connecting, so the completion count starts from zero on each connect
        	// cycle.
        	fixDataProcessedCounter.set(0);
            // The first resource that throws stops the loop, so later resources stay unconnected,
            // and the failure is rethrown as fatal.
            for (AbstractOnixResource resource : this.activeResources) {
                resource.connect();
            }
        }
        catch(Exception ex)
        {
            throw new PlatformException("Error trying to connect to Fix Feed Handler.", ExceptionSeverity.fatal, ex);
        }
    }

    @Override
    public void disconnect()
    {
        try
        {
        	// A failure is only logged, but it still ends the loop, so the remaining resources are
        	// not disconnected.
        	for (AbstractOnixResource resource : this.activeResources) {
        		resource.disconnect();
        	}
        }
        catch(Exception ex)
        {
            log.error("Error trying to disconnect from Fix Feed Handler.", ex);
        }
    }

    @Override
    public void connected()
    {
    }

	/**
	 * Counts resources that have finished processing their FIX data in the current connect cycle;
	 * it is atomic because calls may arrive from different resources.
	 */
	private AtomicInteger fixDataProcessedCounter = new AtomicInteger();

    private void createLiveFeed() {
        // In split mode there are two resources with separate futures and options settings files
        // but the same properties file, each limited by a group closure and a tradable predicate;
        // otherwise one resource uses type-derived paths and accept-all predicates.
        if (isFixFeedHandlerSeparateFuturesAndOptions) {
            this.activeResources.add(new OnixResource(listeners, this, this.getMarketsManager(), this, this.feedHandlerType, this.indicesAndWeights, this,
                    FUTURES_ONIX_SETTINGS_PATH, ONIX_PROPERTIES_PATH, TradableGroupClosures.futureTradableGroupClosure, TradableClosures.spreadOrFuturePredicate));
            this.activeResources.add(new OnixResource(listeners, this, this.getMarketsManager(), this, this.feedHandlerType, this.indicesAndWeights, this,
                    OPTIONS_ONIX_SETTINGS_PATH, ONIX_PROPERTIES_PATH, TradableGroupClosures.optionTradableGroupClosure, TradableClosures.optionPredicate));
        } else {
            this.activeResources.add(new OnixResource(listeners, this, this.getMarketsManager(), this, this.feedHandlerType, this.indicesAndWeights, this,
                    getOnixSettingsPath(), getOnixPropertiesPath(), Predicates.any(), Predicates.any()));
		}
	}
	
	private void createServerFeed()
	{
	}

	private void createManagerFeed()
	{
	}

	@Override
	public void fixDataProcessed() {
		final int numConnected = fixDataProcessedCounter.incrementAndGet();
		// Runs only when the count exactly equals the resource count, e.g. with two resources the
		// first call yields 1 and does nothing, and the second yields 2 and proceeds; further
		// calls in the same cycle pass it by.
		if (numConnected == this.activeResources.size()) {
			OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);


			loginHelper.showUI();
			// When auto-login is off and loginHelper.start returns true, the method returns before
			// markets are initialized, listeners are notified or subscriptions are made.
			if (!GlobalProperties.getInstance().isAutoLoginToAgent() && loginHelper.start(marketsManager.getTradableGroups())) 
				return;
			// Markets are initialized before connected listeners are notified and before any
			// resource subscribes to market data.
			marketsManager.initializeMarkets(this);
			this.notifyConnected();

			for (final AbstractOnixResource resource : this.activeResources) {
				resource.subscribeForMarketData();
			}
		}
	}

	@Override
	public void loginSucceeded(AbstractOnixResource fixResource) {
		// The first-connect flag is cleared even if requestForFixData throws, so a later login
		// takes the resubscribe path instead of requesting the data again.
		if (fixResource.isFirstConnect()){
            try {
                fixResource.requestForFixData();
            } catch (Exception e) {
                PlatformEnvironment.getInstance().handleException(e);
            }
            fixResource.setFirstConnect(false);
        } else {
            // Final copy so the anonymous timer task can capture the resource.
            final AbstractOnixResource resource = fixResource;
            // On a reconnect, the reference data is already loaded, so only the market-data
            // subscription is renewed, after a delay of 5000 timer units.
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask(){
                @Override
                public void onTimer() {
                    resource.subscribeForMarketData();
                }
            }, 5000);
        }

	}

}
