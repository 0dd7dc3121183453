/*
 * Connects the platform to an InteractiveData feed and runs its startup sequence. The constructor
 * builds a ticker parser wired to the shared listener groups and creates the feed from it.
 * connect() opens the feed and, if it auto-initialises, starts a parser thread. When connected()
 * is invoked, fixed data is processed, and its completion callback runs login, market
 * initialisation, administrative queries and subscriptions, then schedules notifyConnected. The
 * external-exchange stock-id map is shared by the parser, the fixed-data processor and
 * subscribe(), which subscribes every collected id.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionMonitor;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType.FeedHandlerTypeEnum;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDAbstractFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed.FeedType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeedFactory;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDTickerAndTCChangedProcessor;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDToken;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradableExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradableExtExtractor;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDBaseAssetsDecorator;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class IDFeedHandler extends FeedHandler implements ConnectionListener {
	private static final Logger log = Logger.getLogger(IDFeedHandler.class);
	
	private final LoginHelper loginHelper;
	private final IDFeed feed;
	/**
	 * Set once in the static initializer and added to the hour in every time reply parsed by
	 * queryTimeFromID.
	 */
	private static int hoursToAddToUTC;
	private final IDFeedHandlerListeners listeners = new IDFeedHandlerListeners(); 
	
	public static void initialize() {
		IDBaseAssetsDecorator.decorate();
	}
	
	/**
	 * A get for an exchange not yet present creates and stores an empty map, so callers never get
	 * null for a new exchange. The same instance is handed to the parser and to the fixed-data
	 * processor, and subscribe() reads the keys from it afterwards.
	 */
	private Map<IDExchange, Map<String, String>> externalExchangesStockIdToOrigStockIdMap = new LazyMap<IDExchange, Map<String, String>>() {
		@Override protected Map<String, String> create(IDExchange exchange) {
			return new HashMap<>();// use LinkedHashMap ??
		}
	};
	
	static {
		IDBaseAssetsDecorator.decorate(); 
		hoursToAddToUTC = GlobalProperties.getInstance().getHoursToAddToUTC();
	}
	
	public IDFeedHandler(
			TheOnlyTradingConnection tradingConnection,
			ModuleManager moduleManager,
			Iterable<TradableGroup> tradableGroups,
			LoginData loginData) {
		
		super(tradingConnection, moduleManager, tradableGroups);
		RecordingsManager.getInstance(FeedHandlerTypeEnum.InteractiveData);

		
		// get credentials from UI and log in	
		this.loginHelper = new LoginHelper(loginData, true);
		
		
		// The parser receives the listener groups themselves, not copies of their contents.
		// Listeners added later through registerFirst or registerLast therefore still get the
		// parser's updates.
		IDTickerAndTCChangedProcessor subscribedDataParser = new IDTickerAndTCChangedProcessor(
				marketsManager,
				this.externalExchangesStockIdToOrigStockIdMap,
				listeners.tradableChange,
				listeners.tickerChange,
				listeners.rawBidAskChange,
				listeners.tradingPhaseListener,
				listeners.indicatorChangeListener);
		this.feed = IDFeedFactory.create(subscribedDataParser, this);
		
		ConnectionMonitor.getInstance().addFeed(feed);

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
		return FeedHandlerTypeEnum.InteractiveData;
	}


	/**
	 * Any failure, including one from listen(), is rethrown as a fatal PlatformException. When
	 * autoInit() is false, no parser thread is started here and listen() must be called
	 * separately.
	 */
	@Override
	public void connect() {
		try {
			this.feed.connect(this);
			if(this.feed.autoInit()) {
				this.listen();
			}
		} catch(Exception ex) {
			throw new PlatformException("Error trying to connect to InteractiveData.", ExceptionSeverity.fatal, ex);
		}
	}


	/**
	 * Each call starts another thread named IDListener on the feed's parse task, so calling it
	 * twice runs two threads on the same task.
	 */
	public void listen() {
		new Thread(this.feed.getParseFeedTask(), "IDListener").start(); 
		
	}

	@Override
	public void disconnect() {
		// Unlike connect(), failures here are only logged, so disconnecting never throws to the
		// caller.
		try {
			this.feed.disconnect();			
		} catch(Exception ex) {
			log.error("Error trying to disconnect IDFeedHandler.", ex);
		}

	}




	@Override
	public void connected() {
		try {
			this.processFixedData();
		} catch (IOException ex) {
			throw new PlatformException("Error processing ID fix data", ExceptionSeverity.fatal, ex);
		}
	}
	private void processFixedData() throws IOException {
		// The processor runs with the Normal trading phase and fills the shared external-id map.
		// Its callback hands control to postFixDataProcessing once the fixed data is done.
		IDFixedDataProcessor fixedDataProcessor = new IDFixedDataProcessor(
				this.feed, 
				this.marketsManager,
				this.indicesAndWeights,
				IDTradableExtExtractor.extractor,
				TradingPhase.Normal,
				this.externalExchangesStockIdToOrigStockIdMap,
				new IDFixedDataProcessor.Listener() {
					@Override public void fixDataProcessed() {
						IDFeedHandler.this.postFixDataProcessing();
					}
				}
			);		
		fixedDataProcessor.processFixedData();
	}
	
	private void postFixDataProcessing() {
		loginHelper.showUI();
		// When start returns true, the method returns at once and none of the later steps run: no
		// strike pruning, market initialisation, queries, subscriptions or connected notification.
		boolean continueStartup = loginHelper.start(this.marketsManager.getTradableGroups());		
		if(continueStartup) {
			return;
		}
		log.info("ID Fixed data processed");
		// The order matters. Strikes lacking a call or a put are removed before markets are
		// initialised, and subscriptions happen before notifyConnected. notifyConnected runs on
		// the global timer with zero delay rather than inline on this thread.
		OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(this.marketsManager);
		this.marketsManager.initializeMarkets(this);
		queryAdministrativeInfo();
		subscribe();
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				IDFeedHandler.this.notifyConnected(); 
			}
		}, 0);
	}

	
	private void subscribe() {
		try {
			// A failed heartbeat subscription is reported, and the tradable subscriptions still
			// proceed.
			this.feed.subscribe(IDExchange.Heartbeat, null, FeedType.fast);
		} catch (IOException ex) {
			PlatformUIUtils.reportException(ex, "Heartbeat Subscribe");
		}
		Collection<? extends Tradable> registeredTradables = this.marketsManager.getMasterOfTradables().getAllTradables();
		// Every tradable is subscribed on its level-1 exchange, and also on its level-2 exchange
		// when one is set, using the same feed type for both. The cast assumes every tradable's
		// ext is an IDTradableExt.
		for(Tradable tradable : registeredTradables) {
			IDTradableExt tExt = (IDTradableExt) tradable.ext;
			FeedType feedType = this.getFeedType(tradable);
			subscribe(tradable.getId(), tExt.level1Exchange, feedType);
			if(tExt.level2Exchange != null) {
				subscribe(tradable.getId(), tExt.level2Exchange, feedType);
			}
		}
		// Ids collected for external exchanges are always subscribed with the slow feed type,
		// whatever the tradable kind.
		for(IDExchange exchange : this.externalExchangesStockIdToOrigStockIdMap.keySet()) {
			Map<String, String> externalStockIDs = this.externalExchangesStockIdToOrigStockIdMap.get(exchange);
			for(String stockID : externalStockIDs.keySet()) {	
				this.subscribe(stockID, exchange, FeedType.slow);
			}
		}
	}
		
	/**
	 * A failure for one symbol is reported and does not stop the caller's loop over the remaining
	 * symbols.
	 */
	private void subscribe(String tradableId, IDExchange exchange, FeedType feedType) {
		try {
			String idSymbol = IDFixedDataProcessor.extractSymbolFromTradableId(exchange, tradableId);
			// Exchanges flagged with queryDepthAvailable get a depth query before subscribing; all
			// others get a snapshot instead.
			if(exchange.queryDepthAvailable) {
				this.feed.queryDepthAndSubscribe(exchange, idSymbol, feedType);
			} else {
				this.feed.snapAndSubscribe(exchange, idSymbol, feedType);
			}				
		} catch (IOException ex) {
			PlatformUIUtils.reportException(ex, "Subscribe");
		}
	}

	private FeedType getFeedType(Tradable tradable) {
		// Futures on a non-stock base and stocks get the fast feed; everything else gets the slow
		// one. A future on a stock fails the first test and, unless it is itself a stock, falls
		// through to slow.
		if(tradable.isFuture() && !((Future) tradable).getBaseAsset().isStock() ) {
			return FeedType.fast;
		}
		if(tradable.isStock()) {
			return FeedType.fast;
		}		
		return FeedType.slow;
	}
		
	public IDFeed getFeed()
	{
		return this.feed;
	}
	
	private void queryAdministrativeInfo() {
		// Time is queried immediately (delay 0) and then once per hour, and each reply updates the
		// market time.
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override public void onTimer() {
				IDFeedHandler.this.queryTimeFromID();
			}
		}, 0, TimeUnit.HOURS.toMillis(1));

		try {
			this.feed.queryUserPermissions(new IDQueryReplyListener() {
				@Override
				public boolean replyReceived(IDMessage msg) {
					List<String> unknownPermissions = new ArrayList<String>();
					StringBuffer sb = new StringBuffer("SystemPermissions: ");
					// Each Permission token's value is looked up as an exchange source id. Known
					// codes are listed with their enum name, and unknown ones are collected for a
					// second line of the message.
					for(Node<IDKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
						if(node.value.safeToken == IDToken.Permission) {
							String exchangeCode = node.value.value;
							IDExchange idExchange = IDExchange.exchangesBySrcId.get(exchangeCode);
							if(idExchange != null)
								sb.append(idExchange.name()).append(" (").append(exchangeCode).append(") ");	
							else
								unknownPermissions.add(exchangeCode);
						}
					}
					sb.append("\n").append("Unknown permissions: ");
					for(String permission : unknownPermissions) {
						sb.append(permission).append(" ");
					}
					PlatformUIUtils.reportInfoMsg(sb.toString());
					// The reply's result comes from isLastFixDataReply on this message's
					// key-values.
					return IDAbstractFeed.isLastFixDataReply(msg.keyvals);
				}});
		} catch (IOException e) {
			log.error("Error querying SystemPermissions", e);
		}
	}
	
	private void queryTimeFromID() {
		try {
			this.feed.queryAdministrationInfo(new IDQueryReplyListener() {
				@Override
				public boolean replyReceived(IDMessage msg) {
					try {
						for(Node<IDKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
							if(node.value.safeToken == IDToken.CurrentDateTime) {
								String str = node.value.value;

								long timeInMillis;
								// Values of up to six characters are treated as an
								// hour-minute-second time of day, padded to six digits. The offset
								// is applied modulo 24, so hour 23 with an offset of 2 becomes 1.
								if(str.length() <= 6) {
									str = StringUtils.padWithZeros(str, 6);
									int hour = Integer.parseInt(str.substring(0, 2));
									int minute = Integer.parseInt(str.substring(2, 4));
									int second = Integer.parseInt(str.substring(4, 6));
									hour = (hour + hoursToAddToUTC) % 24;
									long marketTime = MarketTimeManager.instance.getMarketTime();
									DateTime dateTime = new DateTime(marketTime).withHourOfDay(hour).withMinuteOfHour(minute).withSecondOfMinute(second);
									// Rounds the gap between market time and the built time to
									// whole days, so a time-of-day near midnight lands on the
									// right date. For example, market time 00:10 on day D with a
									// reply of 23:50 builds D 23:50. That is 23h40m ahead, giving
									// a shift of -1 and a result of 23:50 on D-1.
									int dayShift = Math.round((marketTime - dateTime.getMillis()) / (float) 24 / 60 / 60 / 1000);
									if(dayShift != 0) {
										dateTime = dateTime.plusDays(dayShift);
										log.info("Shifted the date time by one day when MTM was " + marketTime);
									}
									timeInMillis = dateTime.getMillis();
								} else {
									// Longer values are read as seconds, a dot, then milliseconds.
									// For example, "12.345" gives 12*1000+345 = 12345 ms, plus the
									// hour offset in milliseconds.
									String[] split = str.split("\\.");
									long unixTimestamp = Long.parseLong(split[0]);
									long millis = Long.parseLong(split[1]);
									timeInMillis = unixTimestamp * 1000 + millis + TimeUnit.HOURS.toMillis(hoursToAddToUTC);
								}

								// Market time is updated before the informational messages, which
								// also report the gap between local time and the feed's time.
								MarketTimeManager.instance.marketTimeChanged(timeInMillis);
								PlatformUIUtils.reportInfoMsg("UTC Time from ID: " + str); 
								// also keep the difference between UTC and local time
								long currTime = System.currentTimeMillis();
								PlatformUIUtils.reportInfoMsg("ID time: " + timeInMillis + " / " + DateUtils.dateToString(new Date(timeInMillis), "MMM-dd HH:mm:ss.SSS") + 
										", local time: " + currTime+ " / " + DateUtils.dateToString(new Date(currTime), "MMM-dd HH:mm:ss.SSS") + 
										", delta: " + (currTime - timeInMillis));
							}
						}
					} catch (Exception e) {
						log.error("Error parsing AdministrativeInfo", e);
					}
					return IDAbstractFeed.isLastFixDataReply(msg.keyvals);
				}});
		} catch (Exception e) {
			log.error("Error querying AdministrativeInfo", e);
		}
	}

	
	
}
