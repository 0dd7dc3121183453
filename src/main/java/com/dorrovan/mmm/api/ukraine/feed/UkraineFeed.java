/*
 * Connects the platform to a separate trading gateway over a text protocol. Outgoing calls build
 * key=value fields joined by LEVEL_ONE_SEPARATOR, send them on the client conversation and read a
 * boolean from the reply. Incoming messages arrive through handleMessage and go to registered
 * listeners according to their eventType, one at a time on a single worker thread. The constructor
 * opens the server-side conversation, optionally launches the gateway executable, blocks until
 * setConversation supplies the client conversation, and then starts a keep-alive timer. Instrument
 * snapshots from FixDataReady events are cached so that later updates can be applied to them, and
 * position events that arrive before any trades listener exists are buffered and replayed when one
 * subscribes.
 */
package com.dorrovan.mmm.api.ukraine.feed;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.ThreadUtils;
import com.dorrovan.mmm.api.ukraine.UkraineProperties;
import com.dorrovan.mmm.api.ukraine.cs.ClientTcpConversation;
import com.dorrovan.mmm.api.ukraine.cs.ConversationHolder;
import com.dorrovan.mmm.api.ukraine.listeners.UAFixDataCollectedListener;
import com.dorrovan.mmm.api.ukraine.listeners.UAInstrumentChangeListener;
import com.dorrovan.mmm.api.ukraine.listeners.UATradesAndPortfolioListener;
import com.dorrovan.mmm.api.ukraine.model.ServerTcpUdpConversation;
import com.dorrovan.mmm.api.ukraine.model.TradeInfo;
import com.dorrovan.mmm.api.ukraine.model.UADSPortfolioInfo;
import com.dorrovan.mmm.api.ukraine.model.UADataInfo;
import com.dorrovan.mmm.api.ukraine.model.UAEntityType;
import com.dorrovan.mmm.api.ukraine.model.UAInstrumentInfo;
import com.dorrovan.mmm.api.ukraine.model.UAMarketInformationType;
import com.dorrovan.mmm.api.ukraine.model.UAMyTradeInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderDirectionsInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderFailInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderTypeInfo;
import com.dorrovan.mmm.api.ukraine.model.UAOrderUpdate;
import com.dorrovan.mmm.api.ukraine.model.UAPositionInfo;
import com.dorrovan.mmm.api.ukraine.model.UAQuoteInfo;
import com.dorrovan.mmm.api.ukraine.model.UASecurityTypeInfo;
import com.dorrovan.mmm.api.ukraine.model.UASessionState;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class UkraineFeed implements ConversationHolder {
	private static final Logger log = Logger.getLogger(UkraineFeed.class);
	
	/**
	 * Client side of the gateway link. It is null until setConversation is called, and every send
	 * method and the keep-alive task dereference it.
	 */
	private ClientTcpConversation conversation;
	/**
	 * Each listener here receives the full cached instrument list whenever a FixDataReady event is
	 * handled. This is a plain list, so a listener registered twice is notified twice.
	 */
	private List<UAFixDataCollectedListener> fixDataListeners = new ArrayList<UAFixDataCollectedListener>();
	/**
	 * Copy-on-write sets hold a repeated listener only once. They also let subscribe add listeners
	 * while the worker thread iterates them, without a ConcurrentModificationException.
	 */
	private Set<UAInstrumentChangeListener> instrumentChangeListeners = new CopyOnWriteArraySet<UAInstrumentChangeListener>();
	private Set<UATradesAndPortfolioListener> tradesAndPortfolioListeners = new CopyOnWriteArraySet<UATradesAndPortfolioListener>();

	public static final String LEVEL_ONE_SEPARATOR = "@00@";
	
	/**
	 * Key whose value names the command in outgoing messages and selects the handler for incoming
	 * ones in handleMessage.
	 */
	public static final String EVENT_TYPE = "eventType";

	/**
	 * Event type values matched in handleMessage. Other event types are matched there against enum
	 * names or string literals.
	 */
	public static final String FIX_DATA_READY = "FixDataReady";
	public static final String ORDER_FAIL_INFO = "orderFailed";
	public static final String FAULTED = "faulted";
	public static final String MESSAGE_UPDATE = "messageUpdate";
	public static final String MESSAGE_TYPE = "messageType";
	
	/**
	 * Instrument snapshots keyed by id, filled by handleFixDateReadyEvent. The instrument and
	 * property update handlers only modify entries already present. In this class it is touched
	 * only from the message worker thread.
	 */
	private Map<String, UAInstrumentInfo> instruments = new HashMap<String, UAInstrumentInfo>();
	/**
	 * Keys of fields read from or written to the key=value messages. Changing a value changes the
	 * key used on the wire.
	 */
	public static final String DS_PORTFOLIO_INFO = "DSPortfolioInfo";
	public static final String FIX_DATA = "fixData";
	public static final String INSTRUMENT_ID = "instrumentId";
	public static final String BEST_BID_VOLUME = "bestBidVolume";
	public static final String BEST_ASK_VOLUME = "bestAskVolume";
	public static final String BEST_ASK = "bestAsk";
	public static final String BEST_BID = "bestBid";
	public static final String BETA = "beta";
	public static final String CLOSE_PRICE = "closePrice";
	public static final String CODE = "code";
	public static final String DAY_VOLUME = "dayVolume";
	public static final String DEAL_COUNT = "dealCount";
	public static final String DECIMALS = "decimals";
	public static final String DELTA = "delta";
	public static final String EXCHANGE = "exchange";
	public static final String EXPIRE_DATE = "expireDate";
	public static final String FORMATED_NAME = "formatedName";
	public static final String FORMATED_SHORT_NAME = "formatedShortName";
	public static final String FUTURE_BASE_GO = "futureBaseGO";
	public static final String GAMA = "gama";
	public static final String HIGH_PRICE = "highPrice";
	public static final String INDEX_CLOSE_CHANGE_PERCENT = "indexCloseChangePercent";
	public static final String INDEX_OPEN_CHANGE_PERCENT = "indexOpenChangePercent";
	public static final String INSTRUMENT_CLASS = "instrumentClass";
	public static final String IS_INDEX_CALCULATION = "isIndexCalculation";
	public static final String LAST_TRADE_TIME = "lastTradeTime";
	public static String LAST_TRADE_DATE = "lastTradeDate";
	public static final String LAST_TRADE_PRICE = "lastTradePrice";
	public static final String LOW_PRICE = "lowPrice";
	public static final String MARGIN_BUY = "marginBuy";
	public static final String MARGIN_SELL = "marginSell";
	public static final String MAX_PRICE = "maxPrce";
	public static final String MIN_LOT_SIZE = "minLotSize";
	public static final String MIN_PRICE = "minPrice";
	public static final String MIN_STEP_PRICE = "minStepPrice";
	public static final String MIN_STEP_SIZE = "minStepSize";
	public static final String NAME = "name";
	public static final String OPEN_PRICE = "openPrice";
	public static final String OPTION_BASE_GO_BUY = "optionBaseGOBuy";
	public static final String OPTION_BASE_GO_SELL = "optionBaseGOSell";
	public static final String OPTION_TYPE = "optionType";
	public static final String PERCENT_CHANGE = "percentChange";
	public static final String RO = "ro";
	public static String SETTLEMENT_DATE = "settlementDate";
	public static final String SHORT_NAME = "shortName";
	public static final String STATE = "state";
	public static final String STRIKE = "strike";
	public static final String TETA = "teta";
	public static final String THEOR_PRICE = "theorPrice";
	public static final String TYPE = "type";
	public static final String UNDERLYING_SECURITY_ID = "underlyingSecurityId";
	public static final String VEGA = "vega";
	public static final String VOLATILITY = "volatility";
	public static final String CONTRACT_COUNT = "contractcount";
	public static final String YIELD = "yield";
	public static final String OPEN_INTEREST = "openInterest";
	
	/**
	 * Key of the nested quote list in MarketDepth events, read only by handleMarketDeptEvent.
	 */
	private static final String QUOTES = "quotes";
	
	/**
	 * Field keys for a single quote.
	 */
	public static final String QUOTE_IS_MAY = "quoteIsMay";
	public static final String QUOTE_PRICE = "quotePrice";
	public static final String QUOTE_AMOUNT = "quoteAmount";
	public static final String QUOTE_DESCRIPTION = "quoteDescription";
	
	/**
	 * Field keys describing trades.
	 */
	public static final String TRADE_ID = "tradeId";
	public static final String IS_OPRTION_EXPIRATION_TYPE = "isOptionExpirationType";
	public static final String ORDER_DIRECTION_INFO = "orderDirectionInfo";
	public static final String TRADE_PRICE = "tradePrice";
	public static final String TRADE_TIME = "tradeTime";
	public static final String TRADE_VOLUME = "tradeVlume";
	
	/**
	 * Field keys of DataUpdate events, the timestamp used by validateTimestamp, and outgoing order
	 * parameters.
	 */
	public static final String PROPERTTY_NAME = "propertyName";
	public static final String VALUE = "value";
	public static final String ID = "id";
	public static final String MARKET_INFORMATION_TYPE = "marketInformationType";
	public static final String TIME_STAMP = "timeStamp";
	
	public static final String ACCOUNT = "account";
	public static final String ORDER_PRICE = "orderPrice";
	public static final String ORDER_AMOUNT = "orderAmount";
	public static final String ORDER_DIRECTION = "orderDirection";
	public static final String ORDER_TYPE = "orderType";

	/**
	 * Field keys of portfolio and position payloads.
	 */
	public static final String ALL_PORTFOLIO_VALUE = "allPortfolioValue";
	public static final String FUTURE_VALUE = "futureValue";
	public static final String EQUITIES_VALUE = "equitiesValue";
	public static final String GO = "go";
	public static final String IS_ACTIVE_PORTFOLIO = "isActivePortfolio";
	public static final String MONEY_BLOCKED_VALUE = "moneyBlockedValue";
	public static final String MONEY_OUT_VALUE = "moneyOutValue";
	public static final String MONEY_PLAZA1_BLOCKED = "moneyPlaza1Blocked";
	public static final String MONEY_PLAZA2_BLOCKED = "moneyPlaza2Blocked";
	public static final String MONEY_PLAZA1_VALUE = "moneyPlaza1Value";
	public static final String MONEY_PLAZA2_VALUE = "moneyPlaza2Value";
	public static final String MONEY_VALUE = "moneyValue";
	public static final String OBLIG_VALUE = "obligValue";
	public static final String OPTIONAL_VALUE = "optionValue";
	public static final String ORDERS_BLOCKED = "ordersBlocked";
	public static final String P_AND_L_ALL = "pAndLAll";
	public static final String P_AND_L_EQUITIES = "pAndLEquities";
	public static final String P_AND_L_FUTURES = "pAndLFutures";
	public static final String P_AND_L_OPTIONS = "pAndLOptions";
	public static final String SUM_VM = "sumVm";
	public static final String POSITION_BLOCKED = "positionBlocked";

	public static final String BEGIN_AMOUNT = "beginAmount";
	public static final String COMMISSION = "comission";
	public static final String CURRENT_AMOUNT = "currentAmount";
	public static final String FREE_AMOUNT = "freeAmount";

	public static final String AVARAGE_BUY_PRICE = "avarageBuyPrice";
	public static final String BEGIN_VALUE = "beginValue";
	public static final String BLOCKED_VALUE = "blockedValue";
	public static final String CATEGORY = "category";
	public static final String CURRENT_VALUE = "currentValue";
	public static final String LAST_VALUE = "lastValue";
	public static final String LAST_PRICE = "lastPrice";
	public static final String P_AND_L = "pAndL";
	public static final String POSITION_VALUE = "positionValue";

	public static final String LEVERAGE = "leverage";
	public static final String PORTFOLIO_LIST = "portfolioList";
	public static final String PORTFOLIOS_INFOS = "portfoliosInfos";
	public static final String PORTFOLIO_NAME = "portfolioName";
	public static final String VM = "vm";

	public static final String TRADE_AMOUNT = "tradeAmount";
	
	/**
	 * Field keys of order and order-fail payloads.
	 */
	public static final String DATE = "date";
	public static final String ORDER_ID = "orderId";
	public static final String TRANSACTION_ID = "transactionId";
	public static final String CLIENT_REF = "clientRef";
	public static final String BALANCE = "balance";
	public static final String ORDER_VOLUME = "orderVolume";
	public static final String DEAL_PRICE = "dealprice";
	public static final String EXECUTION_CONDITION = "executionCondition";
	/**
	 * Holds the same value as ORDER_TYPE, so both constants name one key.
	 */
	public static final String ORDER_TYPE_INFO = "orderType";
	public static final String IS_CANCELLED = "isCancelled";
	public static final String ERROR = "error";

	/**
	 * Event type dispatched to handleOrderUpdateEvent, and the keys of its payload.
	 */
	public static final String ORDER_UPDATE = "orderUpdate";
	public static final String OLD_ORDER = "oldOrder";
	public static final String NEW_ORDER = "newOrder";
	public static final String ORDER_UPDATE_TYPE = "orderUpdateType";

	/**
	 * Reads the ports, gateway address, executable path and feed type from UkraineProperties. It
	 * activates the server conversation on the Java server port with this object as its holder.
	 */
	public UkraineFeed() {
		try {
			int javaServerPort = UkraineProperties.instance.getJavaServerPort();
			ServerTcpUdpConversation serverTcpUdpConversation = new ServerTcpUdpConversation();
			serverTcpUdpConversation.activate(javaServerPort, this);

			Runtime rt = Runtime.getRuntime();

			int ukraineServerPort = UkraineProperties.instance.getUkraineServerPort();
			String ukraineServerIp = UkraineProperties.instance.getUkraineServerIp();
			String javaToCSExePath = UkraineProperties.instance.getJavaToCSExePath();
			String feedType = UkraineProperties.instance.getFeedType();
			// When enabled, launches the gateway executable with these arguments in this order:
			// feed type, Java server port, gateway IP and gateway port, separated by single
			// spaces.
			if (UkraineProperties.instance.runExeFromJava()) {
				Process p = rt.exec(javaToCSExePath + " " + feedType + " " + javaServerPort
																 + " " + ukraineServerIp + " " + ukraineServerPort);
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

				// Relays each line of the child process's standard output to the log until the
				// stream ends, draining it while the process runs.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							String line = null;
							while ((line = input.readLine()) != null) {
								log.info("from javaToCS: " + line);
							}
							input.close();
						} catch (IOException e) {
							log.error(e);
						}
					}
				});
				thread.start();
			}

			// Polls once a second until setConversation supplies the client conversation; if it
			// never arrives, the constructor never returns. The keep-alive task must start only
			// after this loop, because it sends on the conversation.
			while (conversation==null) {
				ThreadUtils.sleep(1000);
			}

			createKeepAliveTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends eventType=KeepAlive every 60000 ms, starting 60000 ms after scheduling. The reply is
	 * not read.
	 */
	private void createKeepAliveTask() {
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				conversation.sendMessage(EVENT_TYPE + "=" + "KeepAlive");
			}
		}, 60000, 60000);
	}

	/**
	 * Sends the user and password as name and password fields. It returns the text after the first
	 * '=' of the reply, parsed as a boolean: a reply of result=true gives true, and
	 * Boolean.parseBoolean gives false for anything other than a case-insensitive "true". A reply
	 * without '=' makes split(...)[1] throw ArrayIndexOutOfBoundsException.
	 */
	public boolean login(String user, String password) {
		String result = conversation.sendMessage(EVENT_TYPE + "=" + "login" + LEVEL_ONE_SEPARATOR +
																				 "name" + "=" + user + LEVEL_ONE_SEPARATOR +
																				 "password" + "=" + password);
		return Boolean.parseBoolean(result.split("=")[1]);
	}

	public void addFixDataCollectedListener(UAFixDataCollectedListener listener) {
		fixDataListeners.add(listener);
	}

	/**
	 * @param userRef client reference
	 */
	public Boolean sendOrder(String instrumentId, String account, float price, int amount,
			UAOrderDirectionsInfo directionsInfo, UAOrderTypeInfo orderType, String userRef) {
		// The message is eventType=sendOrder followed by instrumentId, account, orderPrice,
		// orderAmount, orderDirection, clientRef and orderType. Direction and type are sent as
		// their enum names. The price is written with Float.toString, so 12.5f appears as 12.5.
		// The reply is read the same way as in login.
		log.info("Sending order for " + directionsInfo + " " + instrumentId + " " + amount + " @ " + price + ", uRef=" + userRef);
		String message = EVENT_TYPE + "=" + "sendOrder" + LEVEL_ONE_SEPARATOR;
		message += INSTRUMENT_ID + "=" + instrumentId + LEVEL_ONE_SEPARATOR;
		message += ACCOUNT + "=" + account + LEVEL_ONE_SEPARATOR;
		message += ORDER_PRICE + "=" + price + LEVEL_ONE_SEPARATOR;
		message += ORDER_AMOUNT + "=" + amount + LEVEL_ONE_SEPARATOR;
		message += ORDER_DIRECTION + "=" + directionsInfo.name() + LEVEL_ONE_SEPARATOR;
		message += CLIENT_REF + "=" + userRef + LEVEL_ONE_SEPARATOR;
		message += ORDER_TYPE + "=" + orderType.name();

		String result = conversation.sendMessage(message);
		return Boolean.parseBoolean(result.split("=")[1]);
	}

	/**
	 * Identifies the order by orderId only; instrument and account are not sent. The new price,
	 * amount and client reference replace the old ones.
	 */
	public Boolean updateOrder(String orderId, float price, int amount, String userRef) {
		log.info("Updating order " + orderId + ", new amount " + amount + ", new price " + price + ", new uRef=" + userRef);
		String message = EVENT_TYPE + "=" + "updateOrder" + LEVEL_ONE_SEPARATOR;
		message += ORDER_ID + "=" + orderId + LEVEL_ONE_SEPARATOR;
		message += ORDER_PRICE + "=" + price + LEVEL_ONE_SEPARATOR;
		message += ORDER_AMOUNT + "=" + amount + LEVEL_ONE_SEPARATOR;
		message += CLIENT_REF + "=" + userRef + LEVEL_ONE_SEPARATOR;

		String result = conversation.sendMessage(message);
		return Boolean.parseBoolean(result.split("=")[1]);
	}

	/**
	 * Cancels a single order by id. The reply is parsed as in login.
	 */
	public Boolean cancelOrder(String orderId) {
		log.info("Canceling order  " + orderId);
		String message = EVENT_TYPE + "=" + "cancelOrder" + LEVEL_ONE_SEPARATOR;
		message += ORDER_ID + "=" + orderId;

		String result = conversation.sendMessage(message);
		return Boolean.parseBoolean(result.split("=")[1]);
	}

	/**
	 * Cancels the account's orders for one direction and security type. The type is sent as the
	 * enum's desc field, while the direction is sent as its name.
	 */
	public Boolean cancelAllOrders(String account, UAOrderDirectionsInfo directionsInfo, UASecurityTypeInfo instrumentType) {
		log.info("Cancelling all orders for " + directionsInfo + " " + instrumentType);
		String message = EVENT_TYPE + "=" + "cancelAllOrders" + LEVEL_ONE_SEPARATOR;
		message += ACCOUNT + "=" + account + LEVEL_ONE_SEPARATOR;
		message += ORDER_DIRECTION + "=" + directionsInfo.name() + LEVEL_ONE_SEPARATOR;
		message += TYPE + "=" + instrumentType.desc + LEVEL_ONE_SEPARATOR;

		String result = conversation.sendMessage(message);
		return Boolean.parseBoolean(result.split("=")[1]);
	}

	/**
	 * The listener is registered before the request is sent, so it stays registered even when the
	 * gateway answers false.
	 */
	public boolean subscribe(UAMarketInformationType marketInformationType, List<UAInstrumentInfo> instruments,
			UAInstrumentChangeListener instrumentChangeListener) {
		instrumentChangeListeners.add(instrumentChangeListener);
		return sendSubscribeMessage(marketInformationType, instruments);
	}

	public boolean subscribe(UAMarketInformationType marketInformationType, List<UAInstrumentInfo> instruments,
			UATradesAndPortfolioListener tradesAndPortfolioListener) {
		// Holding the buffer's lock makes registration and replay atomic with respect to
		// handleMarketPositionEvent. A position either reaches the buffer before the replay or is
		// delivered directly to the registered listener; it cannot fall between the two. Replay
		// happens only when the listener is newly added, and the buffer is not emptied, so every
		// later new listener also receives those positions.
		synchronized (unhandledPositionInfoList) {
			boolean add = tradesAndPortfolioListeners.add(tradesAndPortfolioListener);
			if (add) {
				for (UAPositionInfo positionInfo : unhandledPositionInfoList) {
					tradesAndPortfolioListener.positionInfo(positionInfo);
				}
			}
		}

		return sendSubscribeMessage(marketInformationType, instruments);
	}

	private boolean sendSubscribeMessage(UAMarketInformationType marketInformationType, List<UAInstrumentInfo> instruments) {
		String instrumentIds = "";
		for (int i=0; i<instruments.size(); i++) {
			UAInstrumentInfo instrument = instruments.get(i);
			if (i==0) {
				instrumentIds += "instrument" + i + "=" + instrument.getId();
			} else {
				instrumentIds += "@11@instrument" + i + "=" + instrument.getId();
			}
		}
		String result = conversation.sendMessage(EVENT_TYPE + "=" + "subscribe" + LEVEL_ONE_SEPARATOR +
																				 "marketInformationType=" + marketInformationType + LEVEL_ONE_SEPARATOR +
																				 "instruments=" + instrumentIds);
		return Boolean.parseBoolean(result.split("=")[1]);
	}

	@Override
	public void setConversation(ClientTcpConversation conversation) {
		// Setting a non-null value here ends the wait loop in the constructor.
		this.conversation = conversation;
	}

	@Override
	public ClientTcpConversation getConversation() {
		return conversation;
	}

	/**
	 * A single thread, so handlers never run concurrently and messages are processed in the order
	 * handleMessage was called.
	 */
	private final ExecutorService handleMessageExecutor = Executors.newFixedThreadPool(1);

	/**
	 * Returns as soon as the message is queued; parsing and dispatch happen later on the worker
	 * thread.
	 */
	@Override
	public void handleMessage(final String message) {
		handleMessageExecutor.submit(new Callable<Object>() {//messages are handled one at a time on a background thread
			@Override
			public Object call() throws Exception {
				try {
					// Splits the message on LEVEL_ONE_SEPARATOR into a key-to-value map. If
					// eventType is missing, the lookup yields null, the equals call below throws,
					// and the catch block reports it.
					Map<String, String> map = SerializationHelper.createMapFromMessage(message, LEVEL_ONE_SEPARATOR);
					String eventType = map.get(EVENT_TYPE);
					// Compares the event type with constant strings, enum names and literals in
					// order, and the first match wins. Many types are accepted under either their
					// UAMarketInformationType name or their UAEntityType name.
					if (eventType.equals(DS_PORTFOLIO_INFO)) {
						handleMarketPortfolioEvent(map);

					} else if (eventType.equals(FIX_DATA_READY)) {
						handleFixDateReadyEvent(map);

					} else if (eventType.equals(MESSAGE_UPDATE)) {
						handleMessageEvent(map);

					} else if (eventType.equals(FAULTED)) {
						handleFaultedEvent(map);

					} else if (eventType.equals(ORDER_UPDATE)) {
						handleOrderUpdateEvent(map);

					} else if (eventType.equals(UAMarketInformationType.OrderFail.name()) ||
										 eventType.equals(UAEntityType.OrderFail.name())) {
						handleOrderFailEvent(map);

					} else if (eventType.equals(UAMarketInformationType.Instruments.name()) ||
										 eventType.equals(UAEntityType.Instrument.name())) {
						handleInstrumentChangeEvent(map);

					} else if (eventType.equals("InstrumentProperties")) {
						handleInstrumentPropertiesChangeEvent(map);

					} else if (eventType.equals(UAMarketInformationType.AllTrades.name()) ||
										 eventType.equals(UAEntityType.Trade.name())) {
						handleNewTradeEvent(map);

					} else if (eventType.equals(UAMarketInformationType.DataUpdate.name())) {
						handleDataUpdate(map);

					} else if (eventType.equals(UAMarketInformationType.MarketDepth.name())) {
						handleMarketDeptEvent(map);
					
					} else if (eventType.equals("QuoteChanged")) {
						handleQuoteChangedEvent(map);
						
					} else if (eventType.equals(UAMarketInformationType.Positions.name()) ||
										 eventType.equals(UAEntityType.Position.name())) {
						handleMarketPositionEvent(map);

					} else if (eventType.equals(UAMarketInformationType.MyTrades.name()) ||
										 eventType.equals(UAEntityType.MyTrade.name())) {
						handleMarketMyTradesEvent(map);

					} else if (eventType.equals(UAMarketInformationType.Portfolios.name())) {
						handleMarketPortfoliosEvent(map);

					} else if (eventType.equals(UAMarketInformationType.Orders.name()) ||
										 eventType.equals(UAEntityType.Order.name())) {
						handleMarketOrdersEvent(map);
					} else if (eventType.equals("sessionState")) {
						handleSessionStateChanged(map);

					} else {
						log.warn("Message without type: " + message);
					}
				} catch (Exception e) {
					log.error("Error parsing message from ukraine", e);
					PlatformEnvironment.getInstance().handleException(new PlatformException("Error parsing message from ukraine", e));
				}

				return true;
			}
		});
	}

	/**
	 * Builds one UAOrderUpdate from the whole map and passes that same object to every trades
	 * listener.
	 */
	private String handleOrderUpdateEvent(Map<String, String> map) {
		UAOrderUpdate orderUpdate = new UAOrderUpdate(map);
		for (UATradesAndPortfolioListener tradesAndPortfolioListener : tradesAndPortfolioListeners) {
			tradesAndPortfolioListener.orderUpdate(orderUpdate);
		}
		return "result=true";
	}

	/**
	 * Delivers the reason field to both listener sets, instrument listeners first. The reason is
	 * null if the field is absent.
	 */
	private String handleFaultedEvent(Map<String, String> map) {
		for (UAInstrumentChangeListener instrumentChangeListener : instrumentChangeListeners) {
			instrumentChangeListener.faulted(map.get("reason"));
		}
		for (UATradesAndPortfolioListener tradesAndPortfolioListener : tradesAndPortfolioListeners) {
			tradesAndPortfolioListener.faulted(map.get("reason"));
		}
		return "result=true";
	}

	/**
	 * Matched under both OrderFail names; builds one object from the map and notifies only trades
	 * listeners.
	 */
	private String handleOrderFailEvent(Map<String, String> map) {
		UAOrderFailInfo orderFailInfo = new UAOrderFailInfo(map);
		for (UATradesAndPortfolioListener tradesAndPortfolioListener : tradesAndPortfolioListeners) {
			tradesAndPortfolioListener.orderFailInfo(orderFailInfo);
		}
		return "result=true";
	}

	/**
	 * Each message carries one order, delivered to trades listeners only.
	 */
	private String handleMarketOrdersEvent(Map<String, String> map) {
		UAOrderInfo orderInfo = new UAOrderInfo(map);
		for (UATradesAndPortfolioListener tradesAndPortfolioListener : tradesAndPortfolioListeners) {
			tradesAndPortfolioListener.orderInfo(orderInfo);
		}
		return "result=true";
	}

	/**
	 * Each message carries one of the account's own trades, delivered to trades listeners only.
	 */
	private String handleMarketMyTradesEvent(Map<String, String> map) {
		UAMyTradeInfo myTradeInfo = new UAMyTradeInfo(map);
		for (UATradesAndPortfolioListener tradesAndPortfolioListener : tradesAndPortfolioListeners) {
			tradesAndPortfolioListener.myTradeInfo(myTradeInfo);
		}
		return "result=true";
	}

	/**
	 * Single-portfolio event. It passes 1 as the second UADSPortfolioInfo argument, while the list
	 * form in handleMarketPortfoliosEvent passes 3.
	 */
	private String handleMarketPortfolioEvent(Map<String, String> map) {
		UADSPortfolioInfo dsPortfolioInfo = new UADSPortfolioInfo(map, 1);
		for (UATradesAndPortfolioListener tradesAndPortfolioListener : tradesAndPortfolioListeners) {
			tradesAndPortfolioListener.dsPortfolioInfo(dsPortfolioInfo);
		}
		return "result=true";
	}

	private String handleMarketPortfoliosEvent(Map<String, String> map) {
		String dsPortfolioList = map.get(PORTFOLIO_LIST);
		List<UADSPortfolioInfo> dsPortfolioInfos = new ArrayList<UADSPortfolioInfo>();
		if (!dsPortfolioList.isEmpty()) {
			Map<String, String> messageMap = SerializationHelper.createMapFromMessage(dsPortfolioList, "@11@");
			for (String s : messageMap.values()) {
				Map<String, String> dsPortfolioInfo = SerializationHelper.createMapFromMessage(s, "@22@");
				UADSPortfolioInfo uadsPortfolioInfo = new UADSPortfolioInfo(dsPortfolioInfo, 3);
				dsPortfolioInfos.add(uadsPortfolioInfo);
			}
		}

		for (UATradesAndPortfolioListener tradesAndPortfolioListener : tradesAndPortfolioListeners) {
			for (UADSPortfolioInfo dsPortfolioInfo : dsPortfolioInfos) {
				tradesAndPortfolioListener.dsPortfolioInfo(dsPortfolioInfo);
			}
		}

		return "result=true";
	}

	/**
	 * Positions received while no trades listener existed. Guarded by its own monitor and replayed
	 * by the trades overload of subscribe.
	 */
	private List<UAPositionInfo> unhandledPositionInfoList = new ArrayList<UAPositionInfo>();
	/**
	 * Delivers the position to every trades listener, or buffers it when there are none, all under
	 * the buffer's lock.
	 */
	private String handleMarketPositionEvent(Map<String, String> map) {
		UAPositionInfo positionInfo = new UAPositionInfo(map);
		synchronized (unhandledPositionInfoList) {
			if (tradesAndPortfolioListeners.size() > 0) {
				for (UATradesAndPortfolioListener tradesAndPortfolioListener : tradesAndPortfolioListeners) {
					tradesAndPortfolioListener.positionInfo(positionInfo);
				}
			} else {
				unhandledPositionInfoList.add(positionInfo);
			}
		}
		return "result=true";
	}

	/**
	 * Forwards the text of the messageType field to both listener sets.
	 */
	private String handleMessageEvent(Map<String, String> map) {
		String message = map.get(MESSAGE_TYPE);
		for (UAInstrumentChangeListener instrumentChangeListener : instrumentChangeListeners) {
			instrumentChangeListener.agentMessage(message);
		}
		for (UATradesAndPortfolioListener tradesAndPortfolioListener : tradesAndPortfolioListeners) {
			tradesAndPortfolioListener.agentMessage(message);
		}
		return "result=true";
	}

	private String handleMarketDeptEvent(Map<String, String> map) {
		long time = System.currentTimeMillis();
		String quotes = map.get(QUOTES);
		String instrumentId = map.get(INSTRUMENT_ID);
		List<UAQuoteInfo> buyList = new ArrayList<UAQuoteInfo>();
		List<UAQuoteInfo> sellList = new ArrayList<UAQuoteInfo>();
		if (!quotes.isEmpty()) {
			Map<String, String> messageMap = SerializationHelper.createMapFromMessage(quotes, "@11@");
			for (String s : messageMap.values()) {
				Map<String, String> quotesFields = SerializationHelper.createMapFromMessage(s, "@22@");
				UAQuoteInfo uaInstrumentInfo = UAQuoteInfo.parseFromMarketDepth(quotesFields);
				if (uaInstrumentInfo.isBuy()) {
					buyList.add(uaInstrumentInfo);
				} else {
					sellList.add(uaInstrumentInfo);
				}
			}
		}

		for (UAInstrumentChangeListener instrumentChangeListener : instrumentChangeListeners) {
			instrumentChangeListener.marketDepthInfo(instrumentId, buyList, sellList, time, map);
		}
		return "result=true";
	}

	/**
	 * Parses one changed quote from the top-level fields. Unlike most handlers, it returns
	 * nothing.
	 */
	private void handleQuoteChangedEvent(Map<String, String> map) {
		String instrumentId = map.get(INSTRUMENT_ID);
		UAQuoteInfo quoteInfo = UAQuoteInfo.parseFromQuoteChanged(map);
		for (UAInstrumentChangeListener instrumentChangeListener : instrumentChangeListeners) {
			instrumentChangeListener.quoteChanged(instrumentId, quoteInfo);
		}
	}
	
	/**
	 * Static diagnostic comparing the gateway's timestamps with the local clock. TIME_STAMP holds
	 * the gateway's begin time and TRADE_TIME its end time, both in the format dd/MM/yyyy
	 * HH:mm:ss.SSS.
	 */
	public static void validateTimestamp(String instrumentId, long timeAtBeginJava, Map<String, String> map) {
		if (instrumentId.equals("UXZ2@RTS") && UkraineProperties.instance.getFeedType().equals("Local")) {//validation runs only for this instrument on the local feed
			String timeAtCsBeginStr = map.get(TIME_STAMP);
			String timeAtCsEndStr = map.get(TRADE_TIME);
			if (timeAtCsBeginStr != null) {
				Date timestampAtBegin = DateUtils.stringToDate("dd/MM/yyyy HH:mm:ss.SSS", timeAtCsBeginStr);
				Date timestampAtEnd = DateUtils.stringToDate("dd/MM/yyyy HH:mm:ss.SSS", timeAtCsEndStr);
				long nowMillis = System.currentTimeMillis();
				long diffInMillisFromBegin = nowMillis - timestampAtBegin.getTime();
				// Logs only when at least 100 ms passed between the gateway begin time and now.
				// Example: begin 10:00:00.000, end 10:00:00.050, timeAtBeginJava 10:00:00.080 and
				// now 10:00:00.150 log 150 from begin, 50 at cs, 70 at java and 30 between cs and
				// java.
				if (diffInMillisFromBegin >= 100) {
					long diffInMillisInCs = timestampAtEnd.getTime() - timestampAtBegin.getTime();
					long diffInMillisInJava = nowMillis - timeAtBeginJava;
					long diffInMillisBetweenCsAndJava = timeAtBeginJava - timestampAtEnd.getTime();
					log.warn("MarketDepth timestamp diff from begin: " + diffInMillisFromBegin + ", time at cs: " + diffInMillisInCs
						+ ", time at java: " + diffInMillisInJava + ", time between cs to java: " + diffInMillisBetweenCsAndJava);
				}
			}
		}
	}

	/**
	 * Each message carries one trade, delivered to instrument listeners only.
	 */
	private String handleNewTradeEvent(Map<String, String> map) {
		TradeInfo tradeInfo = new TradeInfo(map);
		for (UAInstrumentChangeListener instrumentChangeListener : instrumentChangeListeners) {
			instrumentChangeListener.allTrades(tradeInfo);
		}
		return "result=true";
	}

	/**
	 * Applies the fields to the cached snapshot and reports it with false as the second argument.
	 * Ids not cached by an earlier FixDataReady event are ignored without notice.
	 */
	private String handleInstrumentChangeEvent(Map<String, String> map) {
		String instrumentId = map.get(INSTRUMENT_ID);
		UAInstrumentInfo uaInstrumentInfo = instruments.get(instrumentId);
		if (uaInstrumentInfo!=null) {
			uaInstrumentInfo.update(map);
			for (UAInstrumentChangeListener instrumentChangeListener : instrumentChangeListeners) {
				instrumentChangeListener.instrumentInfo(uaInstrumentInfo, false);
			}
		}
		return "result=true";
	}

	private void handleSessionStateChanged(Map<String, String> map) {
		String state = map.get(STATE);
		// valueOf throws IllegalArgumentException for an unknown or missing state. handleMessage
		// catches and reports it, so no listener is notified.
		UASessionState stateEnum = UASessionState.valueOf(state);
		for (UAInstrumentChangeListener instrumentChangeListener : instrumentChangeListeners) {
			instrumentChangeListener.sessionStateChanged(stateEnum);
		}
	}

	/**
	 * Works like handleInstrumentChangeEvent but merges the fields through updateFroProperties,
	 * and it also ignores ids that are not cached.
	 */
	private String handleInstrumentPropertiesChangeEvent(Map<String, String> map) {
		String instrumentId = map.get(INSTRUMENT_ID);
		UAInstrumentInfo uaInstrumentInfo = instruments.get(instrumentId);
		if (uaInstrumentInfo!=null) {
			uaInstrumentInfo.updateFroProperties(map);
			for (UAInstrumentChangeListener instrumentChangeListener : instrumentChangeListeners) {
				instrumentChangeListener.instrumentInfo(uaInstrumentInfo, false);
			}
		}
		return "result=true";
	}

	private String handleFixDateReadyEvent(Map<String, String> map) {
		String fixData = map.get(FIX_DATA);
		Map<String, String> messageMap = SerializationHelper.createMapFromMessage(fixData, "@11@");
		for (String s : messageMap.values()) {
			Map<String, String> instrumentFields = SerializationHelper.createMapFromMessage(s, "@22@");
			UAInstrumentInfo uaInstrumentInfo = new UAInstrumentInfo(instrumentFields);
			instruments.put(uaInstrumentInfo.getId(), uaInstrumentInfo);
		}

		// Each listener gets its own new list of the cached values, so adding to or removing from
		// it does not change the cache. The instrument objects themselves are shared.
		for (UAFixDataCollectedListener fixDataListener : fixDataListeners) {
			fixDataListener.fixDataCollected(new ArrayList<UAInstrumentInfo>(instruments.values()));
		}

		return "result=true";
	}

	/**
	 * Routes by the parsed market information type: Instruments go to instrument listeners,
	 * Portfolios or Positions go to trades listeners, and anything else is logged as an error.
	 */
	private String handleDataUpdate(Map<String, String> map) {
		UADataInfo dataInfo = new UADataInfo(map);
		if (dataInfo.marketInformationType == UAMarketInformationType.Instruments) {

			for (UAInstrumentChangeListener instrumentChangeListener : instrumentChangeListeners) {
				instrumentChangeListener.dataUpdateInstrument(dataInfo);
			}

		} else if (dataInfo.marketInformationType == UAMarketInformationType.Portfolios || dataInfo.marketInformationType == UAMarketInformationType.Positions) {

			for (UATradesAndPortfolioListener tradesAndPortfolioListener : tradesAndPortfolioListeners) {
				tradesAndPortfolioListener.dataUpdatePortfolio(dataInfo);
			}

		} else {
			log.error("Unknown data update market information " + dataInfo.marketInformationType + ": " + dataInfo.id + ", " + dataInfo.propertyName + "=" + dataInfo.value);
		}

		return "result=true";
	}

	/**
	 * True once a non-null conversation has been supplied. The send methods and the keep-alive
	 * task depend on it.
	 */
	public boolean isReady() {
		return conversation!=null;
	}

}
