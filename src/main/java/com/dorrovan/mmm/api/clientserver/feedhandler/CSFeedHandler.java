/*
 * Feed handler for the client-server connection. connect opens the CSFeed with this object as its
 * connection listener and, when the feed auto-initialises, starts a parse thread. On the connected
 * callback, fixed data is built in one of two ways: from futures settings in CSProperties, or by
 * replaying the first stored recording through the ID fixed-data processor. Both paths end in
 * postFixDataProcessing, which runs the login helper and then initialises markets, subscribes and
 * notifies that the handler is connected. Listener registration is forwarded to a
 * CSFeedHandlerListeners instance.
 */
package com.dorrovan.mmm.api.clientserver.feedhandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.clientserver.protocol.CSProperties;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSFeed;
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
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;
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

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CSFeedHandler extends FeedHandler implements ConnectionListener
{
	private static final Logger log = Logger.getLogger(CSFeedHandler.class);

    private final LoginHelper loginHelper;
    private final CSFeed feed;

    /**
     * Holds registered listeners sorted by interface; filled through registerFirst and
     * registerLast.
     */
    private final CSFeedHandlerListeners listeners = new CSFeedHandlerListeners();

	public CSFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager,
						 Iterable<TradableGroup> tradableGroups, LoginData loginData,
						 CSFeed feed)
	{
		super(tradingConnection, moduleManager, tradableGroups);
		loginHelper = new LoginHelper(loginData, true);
		this.feed = feed;
	}

    /**
     * Appends listeners after those already registered; registerFirst uses the first logic
     * instead.
     */
    @Override
    public void registerLast(FeedHandlerListener... fhls)
    {
        listeners.register(RegisterLogic.last, fhls);
    }

    @Override
    public void registerFirst(FeedHandlerListener... fhls)
    {
        listeners.register(RegisterLogic.first, fhls);
    }

	@Override
	public FeedHandlerType getFeedHandlerType()
	{
		return null;
	}

	/**
	 * Opens the feed with this handler as its connection listener, then starts the parsing thread
	 * only when the feed reports autoInit; otherwise listen must be called separately. Any
	 * failure, including from starting the thread, is rethrown as a fatal PlatformException.
	 */
	@Override
	public void connect()
	{
		try
		{
			feed.connect(this);

			if (feed.autoInit())
			{
				listen();
			}
		}
		catch (Exception ex)
		{
			throw new PlatformException("Error trying to connect to CS Conn.", ExceptionSeverity.fatal, ex);
		}
	}

	/**
	 * Each call starts a new thread named CSListener running the feed's parse task, so calling it
	 * twice leaves two threads running the task.
	 */
	public void listen()
	{
		new Thread(feed.getParseFeedTask(), "CSListener").start();
	}

	/**
	 * Errors on disconnect are logged and swallowed rather than thrown as in connect.
	 */
	@Override
	public void disconnect()
	{
		try
		{
			feed.disconnect();
		}
		catch (Exception ex)
		{
			log.error("Error trying to disconnect CSFeedHandler.", ex);
		}
	}

	/**
	 * ConnectionListener callback; an IOException from fixed-data processing becomes a fatal
	 * PlatformException.
	 */
	@Override
	public void connected()
	{
		try
		{
			processFixedData();
		}
		catch (IOException ex)
		{
			throw new PlatformException("Error processing CS fix data", ExceptionSeverity.fatal, ex);
		}
	}

	/**
	 * CSProperties.shouldUseIDFixData chooses between the property-driven futures path and the
	 * recorded ID fixed-data path.
	 */
	private void processFixedData() throws IOException
	{
		if (!CSProperties.instance.shouldUseIDFixData())
		{
			// The three property arrays are read as parallel lists: index i of each describes one
			// future. They must be in the same order, and the expiry and base-asset arrays must be
			// at least as long as the symbols array.
			String[] symbols = CSProperties.instance.getFixedDataFuturesSymbols();
			String[] expirys = CSProperties.instance.getFixedDataFuturesExpirys();
			BaseAsset[] baseAssets = CSProperties.instance.getFixedDataFuturesBaseAssets();

			// Fixed Data from properties
			FuturesFixDataManager futuresFixDataManager = new FuturesFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
			for (int i = 0; i < symbols.length; i++)
			{
				String symbol = symbols[i].trim();
				String expiry = expirys[i].trim();
				BaseAsset baseAsset = baseAssets[i];

				// The fifth character of the trimmed symbol is taken as the Eurex month code, so a
				// symbol shorter than five characters throws.
				char monthCode = symbol.charAt(4);
				ExpiryMonth month = EurexMonthCodes.FutureExpiryMonths.translate(monthCode);
				Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, ContractType.Future);
				contract.month = month.name();
				// The expiry is expected as yyyyMMdd: its first four characters give the year, and
				// the whole string is parsed as the expiry date.
				contract.year = expiry.substring(0, 4);
				contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();

				contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expiry);
				// Today is midnight of the market clock's time rather than the system clock. One
				// is subtracted from the day difference, so a difference of 10 stores 9.
				Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
				contract.daysToExpiry = (int) DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - 1;

				futuresFixDataManager.addContract(contract);
			}
			// The loop only collects contracts; this call processes them all at once.
			futuresFixDataManager.processCollectedFixData(TradableExtExtractor.empty);

			// Ensure all tradables have trading phase
			for (Tradable tradable : marketsManager.getMasterOfTradables().getAllTradables())
			{
				// Forces Normal on every tradable so that none is left without a phase before
				// markets are initialised.
				tradable.setTradingPhase(TradingPhase.Normal);
			}

			postFixDataProcessing();
		}
		else
		{
			// Only the first recording is replayed. When none exist nothing further runs, so on
			// this path postFixDataProcessing and notifyConnected are not reached.
			Recording[] recordings = new IDRecordingsLoader().load();
			if (recordings.length > 0)
			{
				// Feed related
				Recording recording = recordings[0];
				IDFeedHandler.initialize();

				// The player is connected and started on the recording before the processor is
				// built on it.
				IDPlayerFeed playerFeed = new IDPlayerFeed(null, null);
				playerFeed.connect();
				playerFeed.start((IDRecording) recording, new RecordingsManagerState());

				// Process fixed data
				Map<IDExchange, Map<String, String>> externalExchangesStockIdToOrigStockIdMap = new LazyMap<IDExchange, Map<String, String>>() {
					@Override
					protected Map<String, String> create(IDExchange exchange) {
						return new HashMap<>();
					}
				};
				// On this path postFixDataProcessing runs from the processor's completion
				// callback, not directly after processFixedData returns.
				IDFixedDataProcessor proc = new IDFixedDataProcessor(playerFeed, marketsManager, indicesAndWeights, TradableExtExtractor.empty, TradingPhase.Normal, externalExchangesStockIdToOrigStockIdMap, new IDFixedDataProcessor.Listener() {
					@Override
					public void fixDataProcessed() {
						postFixDataProcessing();
					}
				});
				proc.processFixedData();
			}
		}
	}

	/**
	 * Shows the login UI first. If loginHelper.start returns true, the method stops there: markets
	 * are not initialised, nothing is subscribed and no connected notification is sent. Otherwise
	 * the steps run in order: initialise markets, subscribe, notify connected.
	 */
	private void postFixDataProcessing()
	{
		loginHelper.showUI();
		if (loginHelper.start(marketsManager.getTradableGroups()))
		{
			return;
		}

		marketsManager.initializeMarkets(this);

		subscribe();

		notifyConnected();
	}

	private void subscribe()
	{
	}
}
