/*
 * Runs an order management connection over one Onix FIX engine session. The constructor reads
 * per-suffix properties and engine settings, picks a protocol and a message cracker by version,
 * wires the session listeners and hooks feed-handler connection and gateway state changes. Logon
 * needs connect() and, when the global wait-for-feed option is on, a connected feed handler too.
 * Feed connection and login success both call onConnect, which logs traders in once both sides are
 * up: the first time it schedules startup requests, and on later reconnects it may reset open
 * orders. The static engine is shared across instances through a connection counter that the last
 * disconnect brings to zero.
 */
package com.dorrovan.mmm.api.fixonix.oms;

import biz.onixs.fix.engine.Engine;
import biz.onixs.fix.engine.Session;
import biz.onixs.fix.parser.Message;
import biz.onixs.util.settings.PropertyBasedSettings;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dalrolio.capital.util.ResourceUtil;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dorrovan.mmm.api.fix.OrderIdProvider;
import com.dorrovan.mmm.api.fix.UniqueOrderIdGenerator;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.fix.oms.misc.JPMonthSettingsExt;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.fixonix.FixOnixApplication;
import com.dorrovan.mmm.api.fixonix.FixOnixProtocol;
import com.dorrovan.mmm.api.fixonix.messageCracker.OnixMessageCrackerFactory;
import com.dorrovan.mmm.api.fixonix.oms.messageCracker.Fix42OnixMessageCracker;
import com.dorrovan.mmm.api.fixonix.oms.messageCracker.Fix50OnixMessageCracker;
import com.dorrovan.mmm.api.fixonix.oms.oe.FixOnixOrderExecutor;
import com.dorrovan.mmm.api.fixonix.versions.FixOnixProtocolCME;
import com.dorrovan.mmm.api.fixonix.versions.FixOnixProtocolICE;
import com.dorrovan.mmm.api.fixonix.versions.FixOnixProtocolMEFF;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.MultipleFeedHandlers;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.gen.positions.client.DealsContainer;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.orders.util.GTCOrdersHelper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.guards.GWStateChangeListener;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class OnixOms extends OMS<FeedHandler> implements
		FixApplicationLoginListener<Object> {

	protected static final Logger log = Logger.getLogger(OnixOms.class);
	
	/**
	 * Taken from the protocolString property, falling back to versionString; it selects the
	 * FixOnixProtocol, while versionString alone selects the message cracker.
	 */
	private final String protocolString;
	
	public final SymbolProvider symbolProvider;
	
	protected final Session activeSession;
	protected final FixOnixProtocol activeProtocol;
	
	protected final FixOnixApplication<Object> application;

	/**
	 * Set by the feed-handler connection listener; together with omsConnected it gates onConnect,
	 * and with omsShouldConnect it gates connectAfterFeedIsConnected.
	 */
	protected boolean feedHandlerConnected = false;
	private boolean omsConnected = false;
	
	/**
	 * True until both sides are first connected; it separates the one-time startup requests in
	 * onConnect from reconnect handling.
	 */
	private boolean firstConnect = true;
	
	/**
	 * Records that connect() was requested, so a feed connection arriving later can still trigger
	 * logon when waiting for the feed.
	 */
	protected boolean omsShouldConnect = false;

	/**
	 * Read once at class load; when true, reconnects other than the first clear each account's
	 * order registry and re-request open orders.
	 */
	private static final boolean resetOpenOrdersOnReconnect = GlobalProperties.getInstance().shouldResetOpenOrdersOnReconnect();


	/**
	 * Set once logonAsInitiator returns and cleared by the delayed disposal in disconnect; login
	 * success itself is tracked separately by omsConnected.
	 */
	protected boolean isConnected = false;

	/**
	 * Holds at most 25000 entries, each dropped 15 seconds after being written, so getMessage only
	 * finds recent messages; a repeated sequence number replaces the earlier message.
	 */
	protected Cache<Long, Message> sentMessageHistory = CacheBuilder.newBuilder().maximumSize(25000).expireAfterWrite(15, TimeUnit.SECONDS).build();

	private final OMSType omsType;

    protected PropertyBasedSettings settings;
	
    /**
     * With a single feed handler it is used directly, otherwise they are wrapped in
     * MultipleFeedHandlers. For suffix X it reads ./fix.onix.oms.X.properties and
     * ./onix.oms.X.cfg, and a suffix containing TEST marks the OMS as simulated.
     */
    public OnixOms(String suffix, FeedHandler... feedHandlers) {
		super(feedHandlers.length == 1 ? feedHandlers[0] : new MultipleFeedHandlers(feedHandlers));
		
		// The OMS type is looked up by the onix enum name followed by the suffix.
		omsType = getOMSType(OMSType.OMSTypeEnum.onix.name() + suffix);
		
		if (suffix.contains("TEST")) {
			isSim = true;
		}

		System.setProperty("logback.configurationFile", "./logback.xml");

		initWithOMSType(getOMSType());
		
		String propertiesFileName = "./fix.onix.oms." + suffix + ".properties";
		String fixOnixFileName = "./onix.oms." + suffix + ".cfg";
		
		Map<String, String> properties = ResourceUtil.readPropertiesFromFileSystem(propertiesFileName);
		
		String versionString = properties.get("versionString");
		// The symbol provider class is named by the symbolProvider property and instantiated by
		// reflection.
		symbolProvider = (SymbolProvider)ReflectionUtil.create(ReflectionUtil.getClassForName(properties.get("symbolProvider")));
		
		String protocolStringFromProperties = properties.get("protocolString");
		protocolString = protocolStringFromProperties != null ? protocolStringFromProperties : versionString;
		
		settings = new PropertyBasedSettings(fixOnixFileName);
		
		// Only the first instance initializes the shared engine, but every instance increments the
		// counter that disconnect later decrements.
		if (FixOnixApplication.engine == null) {
			FixOnixApplication.engine = Engine.init(settings);
		}
		FixOnixApplication.engineConnections.incrementAndGet();
		
		try {
			OrderIdProvider orderIdProvider = new UniqueOrderIdGenerator();
			
			boolean verbose = GlobalProperties.getInstance().jpOMSFixIsVerbose();
			
			// If no protocol matches, resolveFixProtocol returns null, the getVersion call on the
			// next line fails, and the catch below rethrows the failure as PlatformException.
			activeProtocol = resolveFixProtocol(properties, protocolString, symbolProvider, orderIdProvider, settings);
			
			activeSession = new Session(settings.getString("SenderCompID"), settings.getString("TargetCompID"), activeProtocol.getVersion(), settings.getString("SenderSubID"));
			// The cracker is chosen by versionString from the FIX 4.2 and 5.0 crackers; this OMS
			// is passed as the last argument.
			application = new FixOnixApplication<>(settings, OnixMessageCrackerFactory.createMessageCracker(versionString, new Fix42OnixMessageCracker(this, properties), new Fix50OnixMessageCracker(this, properties)), omsType.name() + " Orders", verbose, this);
			
			// Must run after activeSession and application are both assigned, since it registers
			// the application on the session.
			initSession(verbose);
			
		} catch (Exception e) {
			throw new PlatformException("Error configuring onixFix protocol API: " + e.getMessage(), e);
		}
		
		// On feed connection this replaces every future's month-settings extension, unlike
		// feedSubscriptionChanged, which only fills missing ones. It then registers symbols and
		// may log on before calling onConnect.
		feedHandler.registerConnectionListener(new ConnectionListener() {

			@Override
			public void connected() {
				feedHandlerConnected = true;
				
				Collection<FutureMarket> futMarkets = marketsManager.getFutureMarkets();
				
				for (FutureMarket futMarket : futMarkets) {
					Collection<Future> futures = futMarket.getFutures();
					for (Future future : futures) {
						MonthSettingsImpl monthSettings = future.getMonthSettings();
						monthSettings.ext = new JPMonthSettingsExt(monthSettings);
					}
				}
				
				registerAllTradablesSymbols();
	
				if (GlobalProperties.getInstance().fixWaitForFeedToConnect()) {	
					// This is the second trigger for deferred logon: it logs on only if connect()
					// was already called.
					connectAfterFeedIsConnected();
				}
				
				onConnect();
			}
		});
		
		// Only the first account's executor is told of gateway changes; with no accounts, next()
		// throws NoSuchElementException.
		GuardManager.getInstance().registerGWListener(new GWStateChangeListener() {
			
			@Override
			public void gatewayStateChanged(boolean gwOpen) {
				OMSAccount firstAccount = getAccounts().iterator().next();
				FixOnixOrderExecutor oe = (FixOnixOrderExecutor) firstAccount.getRealOrdersExecutor();
				
				oe.readyToTrade(gwOpen);
			}
		});
	}
	
	/**
	 * The same application object receives every inbound, outbound, sending, error and
	 * state-change event of the session.
	 */
	private void initSession(boolean verbose) {
		activeSession.setInboundApplicationMessageListener(application);
		activeSession.setInboundSessionMessageListener(application);
		activeSession.setMessageSendingListener(application);
		activeSession.setErrorListener(application);
		activeSession.addStateChangeListener(application);
		activeSession.setOutboundApplicationMessageListener(application);
		activeSession.setOutboundSessionMessageListener(application);

		activeSession.setLogInboundMessages(verbose);
		activeSession.setLogOutboundMessages(verbose);
		
		try {
			// Resets sequence numbers when the week of year differs from the one stored at the last logon
			if (settings.isDefined("ResetStartOfWeek") && settings.getBoolean("ResetStartOfWeek")) {
				// WEEK_OF_YEAR follows the default Calendar locale. For example, a stored 52 with
				// a current week of 1 resets both sequence numbers to 1, while a stored 0 never
				// resets. The file is rewritten with the current week every time, so only the
				// first logon of a new week resets.
				Calendar currentCalendar = Calendar.getInstance();
				int currentWeek = currentCalendar.get(Calendar.WEEK_OF_YEAR);
				String lastLogonWeekFileName = "settings/lastLogonWeek.settings";
				File file = new File(lastLogonWeekFileName);
				if (file.exists()) {
					String fileToString = FileUtils.readFileToString(file);
					int lastLogonWeek = Integer.parseInt(fileToString);
					if (lastLogonWeek != 0 && currentWeek != lastLogonWeek) {
						activeSession.setInSeqNum(1l);
						activeSession.setOutSeqNum(1l);
					}
				}
				else {
					file.createNewFile();
				}
				FileUtils.writeStringToFile(file, String.valueOf(currentWeek));
			}
			else if (settings.isDefined("ResetOnLogon") && settings.getBoolean("ResetOnLogon")) {
				// Reached only when ResetStartOfWeek is absent or false; every construction then
				// starts both sequence numbers at 1.
				activeSession.setInSeqNum(1l);
				activeSession.setOutSeqNum(1l);
			}
			
		} catch (Exception e) {
			// Failures, such as an unreadable file or non-numeric content, are only logged, and
			// construction continues.
			log.error("Error on ResetStartOfWeek " + e);
		}
	}

	@Override
	public OMSType getOMSType() {
		return omsType;
	}

	@Override
	protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
		// Each account gets its own executor, but all of them share the single protocol and
		// session.
		return new FixOnixOrderExecutor(activeProtocol, activeSession, this);
	}

	@Override
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Without the wait-for-feed option it logs on at once. With it, whichever of this call and the
	 * feed connection happens last triggers connectInner.
	 */
	@Override
	public void connect() {
		omsShouldConnect = true;
		
		if (GlobalProperties.getInstance().fixWaitForFeedToConnect()) {	
			connectAfterFeedIsConnected();
		}
		else {
			connectInner();
		}
	}
	
	protected void connectInner() {
        try {
			Message logonMessage = activeProtocol.logon();

			// Host and port come from the session settings; a non-numeric port throws and is
			// wrapped in PlatformException.
			activeSession.logonAsInitiator(settings.getString("SocketConnectHost"), Integer.parseInt(settings.getString("SocketConnectPort")), logonMessage);
			isConnected = true;
		} catch (Exception e) {
			throw new PlatformException("Error configuring FIX order executor.", e);
		}
	}
	
	protected void connectAfterFeedIsConnected() {
		if (omsShouldConnect && feedHandlerConnected) {
			connectInner();
		}
	}

	/**
	 * Logs out each account's trader and then the session. One second later it disposes the
	 * session and decrements the shared counter; at zero the engine is shut down and nulled so the
	 * next constructor initializes a new one. isConnected stays true during that second.
	 */
	@Override
	public void disconnect() {
		for (OMSAccount account : getAccounts()) {
			FixOnixOrderExecutor oe = (FixOnixOrderExecutor) account.getRealOrdersExecutor();
			
			oe.traderLogout();
		}
		
		activeSession.logout();
		
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			
			@Override
			public void onTimer() {
				activeSession.dispose();
				int numOfConnections = FixOnixApplication.engineConnections.decrementAndGet();
				if(numOfConnections == 0) {
					FixOnixApplication.engine.shutdown();
					FixOnixApplication.engine = null;
				}
				isConnected = false;
			}
		}, 1000);
	}

	/**
	 * Builds CME, ICE and MEFF candidates on every call and configures each one before comparing
	 * its version string, stopping at the first match. It returns null when none matches,
	 * including a null protocolString.
	 */
	public static FixOnixProtocol resolveFixProtocol(Map<String, String> properties, String protocolString, SymbolProvider symbolProvider, OrderIdProvider orderIdProvider, PropertyBasedSettings settings) {	
		 FixOnixProtocol[] protocols = new FixOnixProtocol[] {
        		new FixOnixProtocolCME(),
        		new FixOnixProtocolICE(),
        		new FixOnixProtocolMEFF(settings)
        };
        String deliverToCompId = properties.get("deliverToCompId");
        String symbolSourceId = properties.get("symbolSourceId");
        for (FixOnixProtocol protocol : protocols) {
        	protocol.setSymbolProvider(symbolProvider, symbolSourceId);
        	protocol.setDeliverToCompId(deliverToCompId);
        	protocol.setOrderIdProvider(orderIdProvider);
        	
        	if (protocol.getVersionString().equals(protocolString)) {
        		log.info("FIX Onix protocol: " + protocolString);
        		return protocol;
        	}
        }
        return null;
	}
	
	@Override
	public void loginSucceeded(Object t) {
		omsConnected = true;
		
		// Has no effect until the feed handler is also connected; the feed listener calls
		// onConnect again when it connects.
		onConnect();
	}
	
	/**
	 * Called from both the feed and login callbacks, it does nothing until both flags are set; any
	 * exception is logged rather than propagated.
	 */
	private void onConnect() {
		try {			
			if(feedHandlerConnected && omsConnected) {
				for (OMSAccount account : getAccounts()) {
					FixOnixOrderExecutor oe = (FixOnixOrderExecutor) account.getRealOrdersExecutor();
					
					oe.traderLogin(false);
				}
				
				if(firstConnect) {
					firstConnect = false;
					
					// The delay is getSleepSecondsForFix seconds, so 5 gives 5000 ms. Positions
					// are requested per account only when the positions server is not being
					// listened to.
					GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
						@Override
						public void onTimer() {
							notifyConnected();
							
							for (OMSAccount account : getAccounts()) {
								FixOnixOrderExecutor oe = (FixOnixOrderExecutor) account.getRealOrdersExecutor();
								
								if (!PositionsServerClientState.getInstance().isListeningToPositionsServer()) {
									oe.getPosition(account);
								}
								oe.getOpenOrders(account);
								
								oe.requestNetworkStatus();

								sendRegistrationInstructions(account, oe);
							}
							
							// GTC orders are compared 10 seconds after the startup requests are
							// sent, and only for OMS types allowed to send GTC.
							if (GTCOrdersHelper.canSendGTC(omsType)) {
								GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
									
									@Override
									public void onTimer() {
										GTCOrdersHelper.loadAndCompareGTCOrders(getAccounts());
									}
								}, 10000);
							}
							
						}
					}, GlobalProperties.getInstance().getSleepSecondsForFix() * 1000);
				}
				else if (resetOpenOrdersOnReconnect) {
					// GuardManager is cleared inside the loop, so it is cleared once per account,
					// and the module manager is told about each cleared registry before its open
					// orders are requested.
					for (OMSAccount account : getAccounts()) {
						account.getOrderRegistry().clear();
						GuardManager.getInstance().clear();
						feedHandler.getModuleManager().orderRegistryCleared(account.getOrderRegistry());
						((FixOnixOrderExecutor) account.getRealOrdersExecutor()).getOpenOrders(account);
					}
				}
			}
			
		} catch (Exception e) {
			log.error("Exception while notifying oms connected", e);
		}
	}

	/**
	 * Sends one instruction per base asset of every options, futures and multi-leg market.
	 */
	private void sendRegistrationInstructions(OMSAccount account,
			FixOnixOrderExecutor oe) {
		
		for (OptionsMarket optionsMarket : feedHandler.getMarketsManager().getOptionsMarkets()) {
			oe.newRegistrationInstructions(account, optionsMarket.getBaseAsset(), TradableType.option);
		}
		
		for (FutureMarket futureMarket : feedHandler.getMarketsManager().getFutureMarkets()) {
			oe.newRegistrationInstructions(account, futureMarket.getBaseAsset(), TradableType.future);
		}

		for (MultiLegMarket multiLegMarket : feedHandler.getMarketsManager().getMultiLegMarkets()) {
			oe.newRegistrationInstructions(account, multiLegMarket.getBaseAsset(), TradableType.multiLeg);
		}
	}

	@Override
	protected void actualReloadPosition() {
		// Deals are cleared globally before every account's position is requested again.
		DealsContainer.getInstance().clearAllDeals();
		
		for (OMSAccount account : getAccounts()) {
			((FixOnixOrderExecutor) account.getRealOrdersExecutor()).getPosition(account);
		}
	}
	
	
	
	@Override
	public void reloadOpenOrdersFromOMS() {
		for (OMSAccount account : getAccounts()) {
			account.getOrderRegistry().clear();
			((FixOnixOrderExecutor) account.getRealOrdersExecutor()).getOpenOrders(account);
		}
	}

	public String getProtocolString() {
		return protocolString;
	}
	
	@Override
	public void feedSubscriptionChanged() {
		// Only futures without an extension get one, which keeps existing extensions, and then all
		// symbols are registered again.
		super.feedSubscriptionChanged();
		
		Collection<FutureMarket> futMarkets = marketsManager.getFutureMarkets();
		
		for (FutureMarket futMarket : futMarkets) {
			Collection<Future> futures = futMarket.getFutures();
			for (Future future : futures) {
				MonthSettingsImpl monthSettings = future.getMonthSettings();
				if (monthSettings.ext == null) {
					monthSettings.ext = new JPMonthSettingsExt(monthSettings);
				}
			}
		}
		
		registerAllTradablesSymbols();
	}
	
	/**
	 * When OMS separation by type is on, only tradables whose type maps to this OMS type are kept;
	 * otherwise separation by exchange is checked in the same way, and with neither option every
	 * tradable is kept. A tradable without a symbol is logged and skipped.
	 */
	private void registerAllTradablesSymbols() {
		for (Tradable tradable : marketsManager.getAllTradablesFromMasterOfTradables()) {
			
			boolean ignore = false;

			if (separateOMSByType) {
				OMSType omsType = omsByType.get(tradable.getType());
				
				ignore = omsType == null || !omsType.equals(getOMSType());
				
			} else if (separateOMSByExchange) {
				OMSType omsType = omsByExchange.get(tradable.getExchange());
				
				ignore = omsType == null || !omsType.equals(getOMSType());
			}
			
			if (!ignore) {
				String symbol = symbolProvider.getSymbol(tradable);
				if (symbol != null) {
					registerTradable(symbol, tradable);
				}
				else {
					log.warn("No symbol for tradable: " + tradable.getId());
				}
			}
		}
	}

	public PropertyBasedSettings getSettings() {
		return settings;
	}

	public Session getActiveSession() {
		return activeSession;
	}
	
	/**
	 * Acts only when the protocol asks for sequence logging. It logs an error once the cache holds
	 * more than 2000 entries, well below its 25000 limit.
	 */
	public void logMessage(Message msg) {
		if (activeProtocol.logMessageSequence()) {
			try {
				long msgSeq = activeProtocol.extractMsgNum(msg);
				sentMessageHistory.put(msgSeq, msg);
				long size = sentMessageHistory.size();
				if (size > 2000) {
					log.error("sentMessageHistory size=" + size);
				}
				
			} catch (Exception e) {
				log.error("Error saving message sequence", e);
			}
		}
	}
	
	/**
	 * The int is widened to match the long keys; the result is null when the message was never
	 * logged or has expired.
	 */
	public Message getMessage(int seq) {
		return sentMessageHistory.getIfPresent((long) seq);
	}
	
	public void setLastApplIDAndSeqForLogon(String applID, long applSeqNum) {
		// The sequence number is passed on as its decimal string.
		activeProtocol.setApplIdAndSeq(applID, String.valueOf(applSeqNum));
	}
}
