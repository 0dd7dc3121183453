/*
 * Links the program to the Scorpion API as a feed handler. connect logs in with the ticker and
 * tradable-change processor as the market-data listener, and the client's connected callback
 * starts loading fixed data. When ScorpionFixedDataProcessor has registered the stocks and
 * initialised the markets, it calls fixDataCollected here. That method requests a snapshot and a
 * data stream for every stock and then reports the connection through the global timer. The
 * listeners object is shared: the processor publishes changes through its groups, and
 * registerFirst and registerLast add subscribers to it.
 */
package com.dorrovan.mmm.api.scorpion.feedhandler;

import com.dalrolio.capital.model.entity.Stock;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataCollectedListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.scorpion.apiclient.ScorpionAPIClient;
import com.dorrovan.mmm.api.scorpion.apiclient.ScorpionClientConnectionListener;
import com.dorrovan.mmm.api.scorpion.feedhandler.parsers.ScorpionTickerAndTCChangedProcessor;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.Collection;

import org.apache.log4j.Logger;

public class ScorpionFeedHandler extends FeedHandler implements ScorpionClientConnectionListener,FixDataCollectedListener{

	private static final Logger log = Logger.getLogger(ScorpionFeedHandler.class);
	public final ScorpionAPIClient scorpionAPIClient;
	/**
	 * getFeedHandlerType returns a constant, so calling it during field initialisation doesn't
	 * rely on any constructor state.
	 */
	public final FeedHandlerListeners listeners = new FeedHandlerListeners(getFeedHandlerType());
	private ScorpionFixedDataProcessor fixedDataProcessor;
	private ScorpionTickerAndTCChangedProcessor tickerAndTCChangedProcessor;

	public ScorpionFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, ScorpionAPIClient apiClient) {
		super(tradingConnection,moduleManager, tradableGroups);
		this.scorpionAPIClient = apiClient;
		// Adding this handler to the client's connection listeners is what lets
		// scorpionClientConnected run after login.
		this.scorpionAPIClient.connListeners.addLast(this);
		// This handler is passed twice, once as the owner of the API client and once as the
		// FixDataCollectedListener to call back.
		this.fixedDataProcessor = new ScorpionFixedDataProcessor(this, getMarketsManager(), this);
		// The processor gets the tradableChange and tickerChange groups of this handler's
		// listeners, which is how stream updates reach subscribers.
		this.tickerAndTCChangedProcessor = new ScorpionTickerAndTCChangedProcessor(getMarketsManager(),listeners.tradableChange,listeners.tickerChange);
	}

	@Override
	public void registerLast(FeedHandlerListener... fhls) {
		listeners.register(RegisterLogic.last, fhls);
	}

	@Override
	public void registerFirst(FeedHandlerListener... fhls) {
		listeners.register(RegisterLogic.first, fhls);
	}

	@Override
	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.Scorpion;
	}

	@Override
	public void connect() {
		// The processor becomes the market-data listener for the session; a successful connection
		// is reported separately through scorpionClientConnected.
		this.scorpionAPIClient.login(tickerAndTCChangedProcessor);
	}

	@Override
	public void disconnect() {
		this.scorpionAPIClient.logout();
	}

	@Override
	public void scorpionClientConnected(LoginHelper loginHelper) {
		processFixedData();
	}

	   private void processFixedData(){
			log.info("Scorpion Client connected!");
			fixedDataProcessor.processFixedData();
		}

	public String getID() {
		return getName();
	}

	public static String getName(){
		return "Scorpion";
	}

	/**
	 * called once the fixed data has been collected from the api
	 */
	@Override
	public void fixDataCollected() {
		subscribeToMarketData();
		// notifyConnected is not called inline but handed to the global timer with zero delay, so
		// it runs after this method has sent every subscription request.
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				ScorpionFeedHandler.this.notifyConnected();
			}
		}, 0L);

	}


	private void subscribeToMarketData(){
		// Each registered stock gets a snapshot request and then a data stream request for its id;
		// with no stocks, nothing is requested and the connection is still reported.
		Collection<Stock> stocks = marketsManager.getStockMarket().getAllTradables();
		for (Stock stock : stocks) {
			scorpionAPIClient.requestSnapshot(stock);
			scorpionAPIClient.requestDataStream(stock.getId());
		}
	}

}
