/*
 * Connects BloombergFeed to the FeedHandler contract. connect opens the feed and requests option
 * chains, and the feed calls back fixDataProcessed once a reply has been processed. That callback
 * requests mid prices, runs the login helper and, unless start returns true, initializes markets
 * and index weights and announces the connection. Listener registration goes to an
 * IDFeedHandlerListeners instance, in first or last order.
 */
package com.dorrovan.mmm.api.bloomberg.feedhandler;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;

import org.apache.log4j.Logger;

public class BloombergFeedHandler extends FeedHandler implements ConnectionListener, BloombergFeed.FixDataProcessedListener {
	private static final Logger log = Logger.getLogger(BloombergFeedHandler.class);

	static {
		// Decoration runs when the class loads and again on each initialize call.
		BloombergBaseAssetDecorator.decorate();
	}
	
	public static void initialize() {
		BloombergBaseAssetDecorator.decorate();
	}
	
	private final LoginHelper loginHelper;

	private final BloombergFeed feed;
	private final IDFeedHandlerListeners listeners = new IDFeedHandlerListeners();
	
	public BloombergFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData) {
		super(tradingConnection, moduleManager, tradableGroups);
		loginHelper = new LoginHelper(loginData, true);
		// marketsManager and indicesAndWeights come from FeedHandler, whose constructor has
		// already run.
		this.feed = new BloombergFeed(marketsManager, indicesAndWeights);
	}
	
	@Override
	public void registerLast(FeedHandlerListener ... fhls) {
		listeners.register(RegisterLogic.last, fhls);
	}
	
	@Override
	public void registerFirst(FeedHandlerListener ... fhls) {
		listeners.register(RegisterLogic.first, fhls);
	}
	
	@Override
	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.Bloomberg;
	}

	@Override
	public void connect() {
		try{
		// The feed calls back connected, which does nothing; any failure here, including from
		// processFixedData, becomes a fatal PlatformException.
		feed.connect(this);
		feed.processFixedData(this);
		}catch(Exception ex) {
			throw new PlatformException("Error trying to connect to Bloomberg.", ExceptionSeverity.fatal, ex);
		}
	}

	@Override
	public void disconnect() {
		try {
			feed.disconnect();
		} catch(Exception ex) {
			log.error("Error trying to disconnect from Bloomberg.", ex);
		}
	}
	
	//We get feed only when fixed data is processed
	@Override
	public void connected() {
	}
	
	@Override
	public void fixDataProcessed() {
		// Runs from the OPT_CHAIN handler once per reply message, so with several base assets
		// every step here can repeat.
		feed.requestInstrumentsUpdateForAllMarket();
		loginHelper.showUI();
		// When start returns true, markets are not initialized and notifyConnected is not reached.
		if(loginHelper.start(marketsManager.getTradableGroups()))
			return;
		
		marketsManager.initializeMarkets(this);
		// Index weights are built from the stock market only after the markets are initialized.
		indicesAndWeights.initialize(marketsManager.getStockMarket());
		
		notifyConnected();
	}

	public void requestInstrumentsUpdateForAllMarket() {
		feed.requestInstrumentsUpdateForAllMarket();
	}
}
