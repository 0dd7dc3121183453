/*
 * Connects a market-data feed made by FNXFeedFactory, loads fixed contract data, then subscribes
 * every tradable for live updates. The constructor wires two parsers to the listener groups in
 * FNXFeedHandlerListeners, and registerFirst/registerLast add subscribers to those groups.
 * connect() opens the feed with this handler as its ConnectionListener. The connected() callback
 * runs processFixedData, which builds futures contracts from FixnetixProperties or replays the
 * first recording through IDFixedDataProcessor. Both paths end in postFixDataProcessing, which
 * shows the login UI, initializes markets, sends the subscriptions and calls notifyConnected.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXFeed;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXFeedFactory;
import com.dorrovan.mmm.api.fixnetix.feedhandler.parsers.FNXLevel1TickerAndTCParser;
import com.dorrovan.mmm.api.fixnetix.feedhandler.parsers.FNXLevel2TCParser;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXTradableExt;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXTradableExtExtractor;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FixnetixProperties;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.baseassets.FNXBaseAssetsDecorator;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandler;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFixedDataProcessor;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.player.IDPlayerFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.player.IDRecording;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.player.IDRecordingsLoader;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.ExpiryMonth;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class FNXFeedHandler extends FeedHandler implements	ConnectionListener {

	private static final Logger log = Logger.getLogger(FNXFeedHandler.class);

	static {
		FNXBaseAssetsDecorator.decorate();
	}
	
	/**
	 * Calling this loads the class, which runs the static block, and then calls decorate once
	 * more, so on a first call decorate runs twice.
	 */
	public static void initialize() {
		// just for initializing the static - via the static block
		FNXBaseAssetsDecorator.decorate();
	}
	
	private final FNXLevel1TickerAndTCParser level1Parser;
	private final FNXLevel2TCParser level2Parser;
	private final FNXFeed feed;

	private final LoginHelper loginHelper;
	
	/**
	 * Built in the field initializer so its groups already exist when the constructor body hands
	 * them to the parsers.
	 */
	private final FNXFeedHandlerListeners listeners = new FNXFeedHandlerListeners();

	
	public FNXFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager,
			Iterable<TradableGroup> tradableGroups, LoginData loginData) {
		super(tradingConnection, moduleManager, tradableGroups);

		this.loginHelper = new LoginHelper(loginData, true);
		
		// The level-1 parser feeds ticker, tradable and raw bid/ask listeners, while the level-2
		// parser gets no ticker group, so ticker listeners only ever hear level-1 data.
		level1Parser = new FNXLevel1TickerAndTCParser(marketsManager, 
				listeners.tradableChange, listeners.tickerChange, listeners.rawBidAskChange);
		level2Parser = new FNXLevel2TCParser(marketsManager, 
				listeners.tradableChange, listeners.rawBidAskChange);
		// The feed is created last and takes the level-1 parser as its parser; the factory also
		// reads this handler's type through getFeedHandlerType.
		feed = FNXFeedFactory.create(level1Parser, this);
	}

	/**
	 * Listeners are sorted by interface in FNXFeedHandlerListeners; the RegisterLogic value
	 * decides where each goes within its group.
	 */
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
		return FeedHandlerType.FeedHandlerTypeEnum.Fixnetix;
	}
	
	@Override
	public void connect() {
		try {
			feed.connect(this);
			// FNXAbstractFeed returns true from autoInit, so feeds based on it start parsing right
			// away unless a subclass overrides it; any failure is rethrown as a fatal
			// PlatformException.
			if (feed.autoInit()) {
				listen();
			}
		}
		catch (Exception ex) {
			throw new PlatformException("Error trying to connect to FixNetix.", ExceptionSeverity.fatal, ex);
		}
	}

	/**
	 * Runs the feed's parse task on a new thread named FNXListener; that task loops until the feed
	 * is disconnected or a read fails.
	 */
	public void listen() {
		new Thread(feed.getParseFeedTask(), "FNXListener").start();		
	}
	
	/**
	 * Failures are logged rather than propagated, so callers never see an Exception from
	 * disconnect.
	 */
	@Override
	public void disconnect() {
		try {
			feed.disconnect();
		}
		catch (Exception ex) {
			log.error("Error trying to disconnect FNXFeedHandler.", ex); 
		}
	}

	@Override
	public void connected() {
		try {
			processFixedData();
		}
		catch (IOException ex) {
			throw new PlatformException("Error processing FNX fix data", ExceptionSeverity.fatal, ex);
		}
	}
	
	/**
	 * Takes one of two paths: contracts built from properties, or fixed data replayed from a
	 * recording.
	 */
	private void processFixedData() throws IOException {
		if ( ! FixnetixProperties.instance.shouldUseIDFixData()) {
			String[] symbols = FixnetixProperties.instance.getFixedDataFuturesSymbols();
			String[] expirys = FixnetixProperties.instance.getFixedDataFuturesExpirys();
			BaseAsset[] baseAssets = FixnetixProperties.instance.getFixedDataFuturesBaseAssets();
			FuturesFixDataManager futuresFixDataManager = new FuturesFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
			// The three property arrays are read in parallel by index, so expirys and baseAssets
			// must be at least as long as symbols.
			for (int i = 0; i < symbols.length; i++) {
				String symbol = symbols[i].trim();
				String expiry = expirys[i].trim();
				BaseAsset baseAsset = baseAssets[i];
				// The month code is the fifth character of the trimmed symbol, so each symbol
				// needs at least five characters.
				char monthCode = symbol.charAt(4);
				ExpiryMonth month = EurexMonthCodes.FutureExpiryMonths.translate(monthCode);

				Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, ContractType.Future);
				contract.month = month.name();
				// The expiry string is in yyyyMMdd form; its first four characters give the year
				// and the whole string is parsed into expiryDate.
				contract.year = expiry.substring(0, 4);
				contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
				contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expiry);
				
				// Midnight of the current market date, taken from MarketTimeManager rather than
				// the local clock.
				Date today = DateUtils.timeStrToTargetDate("00:00:00",
						new Date(MarketTimeManager.instance.getMarketTime()));
				// One is subtracted from the day difference, so if calcDayDiffBetweenDates returns
				// 10, daysToExpiry is 9.
				contract.daysToExpiry = (int) DateUtils.calcDayDiffBetweenDates(
						today.getTime(),
						contract.expiryDate.getTime()) - 1;
				
				futuresFixDataManager.addContract(contract);
			}
			// Contracts are collected first and then processed in one pass, with the extractor
			// attaching FNXTradableExt data to the tradables.
			futuresFixDataManager.processCollectedFixData(FNXTradableExtExtractor.extractor);
			// Every tradable is put in the Normal phase before login and subscription start.
			for(Tradable tradable: marketsManager.getMasterOfTradables().getAllTradables()){
				tradable.setTradingPhase(TradingPhase.Normal);
			}
			postFixDataProcessing();
		}
		else {
			Recording[] recordings = new IDRecordingsLoader().load();
			// With no recordings nothing else happens, so postFixDataProcessing never runs and the
			// handler neither subscribes nor reports connected.
			if (recordings.length > 0) {
				// just take the first one
				Recording recording = recordings[0];
				IDFeedHandler.initialize();
				IDPlayerFeed playerFeed = new IDPlayerFeed(null, null); /*should not send a non null module manager and trading connection*/
				playerFeed.connect();
				playerFeed.start((IDRecording) recording, new RecordingsManagerState());

				// create a dummy map
				Map<IDExchange, Map<String, String>> externalExchangesStockIdToOrigStockIdMap = 
						new LazyMap<IDExchange, Map<String,String>>() {

					// Supplies an empty map for each exchange key; this handler never adds any
					// entries.
					@Override
					protected Map<String, String> create(IDExchange key) {
						return new HashMap<String, String>();
					}
				};
				// Here postFixDataProcessing runs from the processor's fixDataProcessed callback,
				// not after processFixedData returns.
				IDFixedDataProcessor fixedDataProcessor = 
						new IDFixedDataProcessor(playerFeed, marketsManager, indicesAndWeights,
								FNXTradableExtExtractor.extractor, TradingPhase.Normal,
								externalExchangesStockIdToOrigStockIdMap, new IDFixedDataProcessor.Listener() {
							
							@Override
							public void fixDataProcessed() {
								FNXFeedHandler.this.postFixDataProcessing();
							}
						});
				fixedDataProcessor.processFixedData();
			}
		}
	}
	
	private void postFixDataProcessing() {
		loginHelper.showUI();
		// When start returns true the method stops here, so markets stay uninitialized, nothing is
		// subscribed and notifyConnected is not called.
		if (loginHelper.start(marketsManager.getTradableGroups())) {
			return;
		}
		// Markets are initialized before any request is sent, and listeners are told of the
		// connection only after all requests are queued.
		marketsManager.initializeMarkets(this);
		subscribe();
		notifyConnected();
	}
	
	private void subscribe() {
		Collection<? extends Tradable> registeredTradables = marketsManager.getMasterOfTradables().getAllTradables();
		for(Tradable tradable : registeredTradables){
			// The cast assumes the extractor attached an FNXTradableExt to every tradable.
			FNXTradableExt tExt = (FNXTradableExt)tradable.ext;
			try {
				// An IOException on one request is reported and the loop moves on to the next
				// tradable.
				feed.request(tExt.level1Exchange, tradable.getId(), level1Parser);
			} catch (IOException ex) {
				PlatformUIUtils.reportException(ex, "Subscribe");
			}
			if(tExt.level2Exchange != null){
				try {
					// The char is concatenated to the id, so id "X" is requested as "bX" on the
					// level-2 exchange.
					feed.request(tExt.level2Exchange, 'b' + tradable.getId(), level2Parser);
				} catch (IOException ex) {
					PlatformUIUtils.reportException(ex, "Subscribe");
				}
			}
		}		
		// Signals the end of the batch of requests; FNXAbstractFeed's version does nothing.
		feed.requestsCompleted();		
	}


}
