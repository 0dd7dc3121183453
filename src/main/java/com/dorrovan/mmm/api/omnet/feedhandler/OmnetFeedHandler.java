/*
 * Drives the Omnet startup sequence in callbacks. connect hands this handler to the live feed, and
 * connected then asks the feed to process fix data, handing the handler over again.
 * fixDataCollected finishes startup: it runs the login helper, prunes option strikes lacking a
 * call or a put, initializes markets, starts listening to the feed and schedules the connected
 * notification on the global timer. Listener registration goes to the public listeners collection,
 * first or last. Connect and fix-data failures become fatal PlatformExceptions, while disconnect
 * failures are only logged.
 */
package com.dorrovan.mmm.api.omnet.feedhandler;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataCollectedListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.api.omnet.feedhandler.live.OmnetFeed;
import com.dorrovan.mmm.api.omnet.feedhandler.live.OmnetLiveFeed;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;

import org.apache.log4j.Logger;

public class OmnetFeedHandler extends FeedHandler implements ConnectionListener, FixDataCollectedListener {

	private final static Logger log = Logger.getLogger(OmnetFeedHandler.class);
	
	private final OmnetFeed feed;
	private final LoginHelper loginHelper;
	
	/**
	 * Backs registerFirst and registerLast; the RegisterLogic value passed decides where new
	 * listeners are placed.
	 */
	public final IDFeedHandlerListeners listeners = new IDFeedHandlerListeners();
	
	
	public OmnetFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager,
			Iterable<TradableGroup> tradableGroups, LoginData loginData) {
		super(tradingConnection, moduleManager, tradableGroups);
		this.feed = new OmnetLiveFeed(this);
		this.loginHelper = new LoginHelper(loginData, true);
	}

	
	
	@Override
	public void registerLast(final FeedHandlerListener... fhls) {
		listeners.register(RegisterLogic.last, fhls);
	}

	@Override
	public void registerFirst(final FeedHandlerListener... fhls) {
		listeners.register(RegisterLogic.first, fhls);
	}
	
	@Override
	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.Omnet;
	}
	
    @Override
    public void connect() {
    	try {
	    	feed.connect(this);
    	} catch (Exception ex) {
    		// A connect failure is rethrown as fatal with the cause kept, whereas disconnect only
    		// logs, so a failed disconnect never propagates to the caller.
    		throw new PlatformException("Error trying to connect to Omnet.", ExceptionSeverity.fatal, ex);
    	}
	}
	
    @Override
    public void disconnect() {
    	try {
    		feed.disconnect();
    	} catch (Exception ex) {
    		log.error("Error trying to disconnect Omnet.", ex);
    	}
	}

	@Override
	public void connected() {
		try {
			// The only checked failure here is the IOException from fix-data processing, turned
			// into a fatal unchecked PlatformException because this callback cannot throw it.
			processFixedData();
		} catch (IOException ex) {
    		throw new PlatformException("Error processing Omnet fix data", ExceptionSeverity.fatal, ex);
		}
	}
	
	private void processFixedData() throws IOException {
		feed.processFixData(this);
	}



	@Override
	public void fixDataCollected() {
		loginHelper.showUI();
		// A true result from start ends startup here: markets are not initialized, the feed does
		// not start listening and notifyConnected is never scheduled.
		if (loginHelper.start(marketsManager.getTradableGroups())) {
			return;
		}
		
		// Strikes missing a call or a put are removed before initializeMarkets, so markets are
		// built only from the pruned set.
		OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);
		marketsManager.initializeMarkets(this);
		feed.startListen();
		
		// notifyConnected runs as a zero-delay timer task rather than directly in this callback,
		// and only after the feed has started listening.
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				notifyConnected();
			}
		}, 0);
	}
	
}
