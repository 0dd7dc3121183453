/*
 * Maintains one ETI session with Eurex for trade capture. create reads the settings file for the
 * ETI suffix, loads the binary dictionary and builds the server, whose constructor also starts a
 * heartbeat scheduler. connectEurex logs on through a gateway socket, moves the encoder and
 * decoder to the session socket, starts EurexParserTask to feed incoming messages to
 * ETITradeCaptureServerFromEurex, and subscribes to trades and news. The heartbeat thread, the
 * parser thread and callers share the isEurexConnected flag through synchronized accessors. A lost
 * connection ends in disconnectEurex and, when wanted, a retry through EurexReconnectManager.
 */
package com.dorrovan.mmm.api.eurex.eti.tradecapture;

import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;
import com.dorrovan.mmm.api.eurex.eti.tradecapture.enums.ETISubscriptionRefApplID;
import com.dorrovan.mmm.api.eurex.eti.util.ETIAbstractOms;
import com.dorrovan.mmm.api.eurex.eti.util.ETIBinaryFixMessageDecoder;
import com.dorrovan.mmm.api.eurex.eti.util.ETIBinaryFixMessageEncoder;
import com.dorrovan.mmm.api.eurex.eti.util.ETIMessageType;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServerServicesImpl;
import com.dorrovan.mmm.utils.AbstractReconnectionManager;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import quickfix.SessionID;
import quickfix.SessionSettings;

public class ETITradeCaptureServer extends ETIAbstractOms {
	protected static final Logger log = Logger.getLogger(ETITradeCaptureServer.class);

	/**
	 * suffix selects both the config file name and the session resolved from it.
	 */
	public static String suffix = "ETI";

	protected final SessionID activeSession;
	protected final MyMessageCracker eurexParser;
	protected Dictionary dictionary;
	protected final ETITradeCaptureServerToEurex sender;
	protected EurexReconnectManager eurexReconnectManager;
	protected SocketChannel eurexSocket;
	protected ETIBinaryFixMessageEncoder toEurex;
	protected ETIBinaryFixMessageDecoder fromEurex;
	/**
	 * Outbound message sequence counter, reset to 1 on every connect.
	 */
	protected AtomicLong msgSeq;
	protected Group gatewayResponse;
	protected Group sessionResponse;
	protected ExecutorService exec;
	protected ScheduledExecutorService heartbeatToEurex;
	protected EurexParserTask eurexParserTask;
	protected boolean isEurexConnected = false;
	/**
	 * Read and emptied by ETITradeCaptureServerFromEurex when a subscribe response arrives, keyed
	 * by that response's MsgSeqNum.
	 */
	protected Map<Long, Group> seqNumToSubscriptionRequestMessage = new HashMap<>();
	/**
	 * Stays null when run standalone through main, and then trade notifications are only logged.
	 */
	protected InDayTradesServerServicesImpl services = null;

	/**
	 * Standalone entry point: configures log4j from ./log4j.xml, connects, and schedules the timed
	 * exit; a failed connect exits the process at once.
	 */
	public static void main(String... args) {
		DOMConfigurator.configure("./log4j.xml");

		ETITradeCaptureServer server = null;
		try {
			server = create();

			boolean connected = server.connectEurex();
			if (connected){
				scheduleTimedShutdown(server);
			}else{
				log.fatal("Failed connecting to eurex, restart the server manually");
				closeServerAndShutdown(server);
			}
		} catch (Exception e) {
			log.fatal("Exception while running ETI Server, restart the server manually", e);
			try {
				if(null != server)
					server.close();
			} catch (Exception ce) {
				log.error("Exception while closing ETI Server", ce);
			}
		}
	}

	/**
	 * If the configured shutdown Date is one hour in the past, timeToTarget is -3600000 ms, and
	 * adding one day (86400000) gives 82800000 ms, logged as 23.0 hours.
	 */
	private static void scheduleTimedShutdown(final ETITradeCaptureServer server) {
		Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
		long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();
		// shutdown time already passed, target the same time on the next day
		if(timeToTarget < 0){
			timeToTarget += 86400000L;
		}
		log.info("Will shut down process in " + timeToTarget + " millis ("+ timeToTarget / 1000F / 60 / 60 +" hours)");
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				closeServerAndShutdown(server);
			}
		}, timeToTarget);
	}

	/**
	 * Closes the server and then always exits the JVM with status 0, even when close fails; that
	 * failure is only reported.
	 */
	protected static void closeServerAndShutdown(final ETITradeCaptureServer server){
			try {
				server.close();
			} catch (Exception e) {
				PlatformUIUtils.reportErrorMsg("Failed while trying to init itself " +
						" because of exception" + e.getMessage(), e);
			}
			log.info("Server closed, about to shutdown process");
			System.exit(0);
	}
	
	/**
	 * Any failure while loading settings or the dictionary surfaces as a RuntimeException, so
	 * callers never receive null.
	 */
	public static ETITradeCaptureServer create() {
		try {
			SessionSettings settings = JpOms.loadSettings("./quickfix.oms." + suffix + ".cfg");
			SessionID activeSession = JpOms.resolveActiveSessionID(settings, suffix);
			String dictionaryFile = settings.getString(activeSession, "AppDataDictionary");
			Dictionary dictionary = new Dictionary(dictionaryFile);
			FieldFactory ff = new FieldFactory(dictionary);

			return new ETITradeCaptureServer(dictionary, ff, activeSession, settings);
		} catch (Exception e) {
			throw new RuntimeException("Can't create binary fix dictionary", e);
		}
	}
	
	public ETITradeCaptureServer(Dictionary dictionary, FieldFactory ff, SessionID activeSession, SessionSettings settings) {
		super(ff, settings);
		try {
			this.activeSession = activeSession;
			this.dictionary = dictionary;
			this.eurexReconnectManager = new EurexReconnectManager();
			this.sender = new ETITradeCaptureServerToEurex(this, ff);
			exec = Executors.newCachedThreadPool();

			this.eurexParser = new ETITradeCaptureServerFromEurex(this, ff);

			msgSeq = new AtomicLong(1);

			// Heartbeats run every HeartBtInt / 2 seconds with integer division: HeartBtInt 30
			// gives a first send after 15 s, then one every 15 s. A value below 2 gives period 0,
			// which scheduleAtFixedRate rejects, so construction fails. The scheduler starts
			// before any connection, but the task only sends while connected.
			int heartBtInt = Integer.parseInt(this.settings.getString(activeSession, "HeartBtInt"));
			this.heartbeatToEurex = Executors.newSingleThreadScheduledExecutor();
			this.heartbeatToEurex.scheduleAtFixedRate(new sendHeartbeatToEurexTask(), heartBtInt / 2, heartBtInt / 2, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new RuntimeException("Exception while starting server", e);
		}
	}

	/**
	 * Two-step logon: a connection request on a gateway socket, whose response names the session
	 * gateway, then a session logon on a new socket. Returns false on any missing or invalid
	 * response or on an exception, and the connected flag stays false.
	 */
	public boolean connectEurex() {
		SocketChannel connSocket = null; // used for connection to the Gateway
		try {
			// Each connect restarts sequencing; getNextMsgSeq increments before it returns, so its
			// first value after this reset is 2.
			msgSeq.set(1);
			String host = settings.getString(activeSession, "SocketConnectHost");
			int port = Integer.parseInt(settings.getString(activeSession, "SocketConnectPort"));

			//connect socket to gateway
			log.info("Connecting to gateway: " + host + " port " + port);
			InetSocketAddress address = new InetSocketAddress(host, port);
			connSocket = SocketChannel.open();
			connSocket.connect(address);

			//connect from Eurex and to Eurex are on the same socket:
			toEurex = new ETIBinaryFixMessageEncoder("toEurex", dictionary, connSocket);
			fromEurex = new ETIBinaryFixMessageDecoder("fromEurex", dictionary, connSocket);

			Group connReq = createConnectionRequest();
			if (null == connReq) {
				return false;
			}
			toEurex.send(connReq);

			Group connResp = fromEurex.read(true);
			if (null == connResp) {
				log.error("ETI connect didn't receive gateway connection response");
				return false;
			}
			// null means the response could not be turned into a session address.
			InetSocketAddress mainGW = processConnectionResponse(connResp);
			if (null == mainGW) { // error occurred
				log.error("ETI connect received invalid gateway connection response");
				return false;
			}
			// Both response groups are kept while the session lasts, and disconnectedFromEurex
			// clears them.
			gatewayResponse = connResp;

			//connect socket to session
			log.info("Connecting to session: " + mainGW.getHostName() + " port " + mainGW.getPort());
			eurexSocket = SocketChannel.open();
			eurexSocket.connect(mainGW);

			//from now on the encoder and decoder use the session socket
			toEurex.setSocket(eurexSocket);
			fromEurex.setSocket(eurexSocket);

			Group sessionReq = createSessionRequest();
			if (null == sessionReq) {
				return false;
			}
			toEurex.send(sessionReq);

			Group sessionResp = fromEurex.read(true);
			if (null == sessionResp) {
				log.error("ETI connect didn't receive session logon response");
				return false;
			}
			sessionResponse = sessionResp;

			if (!processSessionResponse(sessionResp)) { // error occurred
				log.error("ETI connect received invalid session logon response");
				return false;
			}

			//start task for parsing incoming messages from eurex OMS
			eurexParserTask = new EurexParserTask();
			exec.execute(eurexParserTask);

			setEurexConnected(true);
			if (log.isInfoEnabled()) {
				log.info("Logged in sessionID: " + activeSession);
			}
			PlatformEnvironment.getInstance().dispatchInformationMessage("Connected to Eurex ETI");
			
			// Subscriptions go out only after the parser is running and the flag is set, so the
			// parser reads their responses.
			sendSubscriptionRequests();
			
			return true;
		} catch (Exception e) {
			log.error("ETI connect threw exception", e);
			return false;
		} finally {
			// The gateway socket is closed on every path because the session has its own socket.
			// The session socket is closed only when the logon did not complete.
			try {
				if (null != connSocket)
					connSocket.close();
				if (!isEurexConnected() && null != eurexSocket) {
					eurexSocket.close();
					eurexSocket = null;
				}
			} catch (IOException e) {
				log.error("ETI failed closing sockets", e);
			}
		}
	}

	/**
	 * synchronized because the heartbeat, parser, reconnect and caller threads all read and write
	 * the flag.
	 */
	public synchronized boolean isEurexConnected() {
		return isEurexConnected;
	}

	public synchronized void setEurexConnected(boolean isConnected) {
		this.isEurexConnected = isConnected;
	}

	/**
	 * Sends a session logout only if this call moved the flag from connected, so a second call
	 * sends nothing. It closes the session socket regardless. Passing false also tells the parser
	 * task to stop.
	 */
	public void disconnectEurex() {
		try {
			if (disconnectedFromEurex(false)) {
				Group sessionLogout = createSessionLogout();
				if (null == sessionLogout) {
					return;
				}
				sender.sendMessageToEurex(null, ETIMessageType.SESSION_LOGOUT_REQUEST, sessionLogout);
			}
		} catch (Exception e) {
			log.error("Failed disconnecting", e);
		} finally {
			try {
				if (null != eurexSocket) {
					eurexSocket.close();
					eurexSocket = null;
				}
			} catch (Exception e) {
				log.error("ETI failed closing eurex socket", e);
			}
		}
	}

	/**
	 * Only the first call while connected logs, dispatches the fatal message, sets the parser's
	 * keepRunning and clears the stored responses. The return value tells the caller whether it
	 * made that change. keepRunning true lets the parser's exit path reconnect.
	 */
	public boolean disconnectedFromEurex(boolean keepRunning) {
		boolean wasConnected = isEurexConnected();
		if (wasConnected) {
			setEurexConnected(false);
			if (log.isInfoEnabled()) {
				log.info("Logged out sessionID: " + activeSession);
			}
			PlatformEnvironment.getInstance().dispatchFatalMessage("Disconnected from Eurex ETI");
			eurexParserTask.setKeepRunning(keepRunning);
			this.gatewayResponse = null;
			this.sessionResponse = null;
		}
		return wasConnected;
	}

	/**
	 * Heartbeats stop first so that a failing send cannot start a reconnect during closing.
	 * shutdownNow on exec then tries to stop the parser thread.
	 */
	public void close() {
		log.info("Closing ETI Server");
		this.heartbeatToEurex.shutdownNow();
		disconnectEurex();

		this.exec.shutdownNow();
	}

	public long getNextMsgSeq() {
		return msgSeq.incrementAndGet();
	}

	/**
	 * Steps the counter back by one, undoing a getNextMsgSeq.
	 */
	public void decreaseMsgSeq() {
		msgSeq.decrementAndGet();
	}

	public void setServices(InDayTradesServerServicesImpl services) {
		this.services = services;
	}

	protected class sendHeartbeatToEurexTask implements Runnable {

		@Override
		public void run() {
			Group heartbeat = ff.createMessage(ETIMessageType.HEARTBEAT.name);
			try {
				if (isEurexConnected()) {
					toEurex.send(heartbeat);
				}
			} catch (Exception e) {
				// A failed heartbeat counts as a lost connection: disconnect, which also stops the
				// parser, then start reconnect attempts.
				log.error("Exception while sending heartbeat to Eurex", e);
				disconnectEurex();
				eurexReconnectManager.reconnect();
			}
		}

	}

	/**
	 * Loops on blocking reads from the decoder and passes each non-null message to the cracker
	 * until keepRunning is cleared or a read or handler throws.
	 */
	protected class EurexParserTask implements Runnable {
		protected boolean keepRunning = true;

		public synchronized boolean isKeepRunning() {
			return keepRunning;
		}

		public synchronized void setKeepRunning(boolean keepRunning) {
			this.keepRunning = keepRunning;
		}

		@Override
		public void run() {
			try {
				while (isKeepRunning()) {
					Group msg = fromEurex.read(true);
					if (null != msg) {
						eurexParser.crack(msg, activeSession);
					}
				}
			} catch (Exception e) {
				log.error("ETI exception while processing incoming message from Eurex, disconnecting ", e);
			} finally {
				// Captured before disconnectEurex, which can set keepRunning to false. After a
				// logout notification the handler sets keepRunning true and throws, so this reads
				// true. disconnectEurex then sends no logout because the flag is already false,
				// and reconnect runs.
				boolean keepRunning = isKeepRunning();
				disconnectEurex();
				if (keepRunning) {
					eurexReconnectManager.reconnect();
				}
			}
		}
	}

	/**
	 * Retries connectEurex through the base manager, passing a limit of 100 and a delay of 1000 ms
	 * as its arguments.
	 */
	public class EurexReconnectManager extends AbstractReconnectionManager {
		private final static int maxNoOfReconnects = 100;
		private final static long delayBetweenReconnectsMillis = 1000;

		public EurexReconnectManager() {
			super("ETI OMS Server", maxNoOfReconnects, delayBetweenReconnectsMillis);
		}

		@Override
		protected boolean tryToConnect() {
			return connectEurex();
		}
	}
	
	/**
	 * The Trade subscription carries no SubscriptionScope, while the News subscription carries
	 * scope 1.
	 */
	private void sendSubscriptionRequests() {
		
		//subscribe to Trades
		sender.sendMessageToEurex(null, ETIMessageType.SUBSCRIBE_REQUEST, createSubscriptionRequestMessage(ETISubscriptionRefApplID.Trade, null));
		
		//subscribe to News
		sender.sendMessageToEurex(null, ETIMessageType.SUBSCRIBE_REQUEST, createSubscriptionRequestMessage(ETISubscriptionRefApplID.News, 1));
		
	}

	/**
	 * SubscriptionScope is added only when given; RefApplID comes from the enum's value.
	 */
	private Group createSubscriptionRequestMessage(ETISubscriptionRefApplID refApplId, @Nullable Integer subscriptionScope) {
		Group message = ff.createMessage(ETIMessageType.SUBSCRIBE_REQUEST.name);
		if(subscriptionScope != null){
			message.add(ff.create("SubscriptionScope", subscriptionScope));
		}
		message.add(ff.create("RefApplID", refApplId.value));
		return message;
	}
	
}
