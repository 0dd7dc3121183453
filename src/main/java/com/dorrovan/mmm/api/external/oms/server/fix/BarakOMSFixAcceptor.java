/*
 * Runs a QuickFIX/J socket acceptor built from a settings file, with file-backed message stores
 * and console logging, and acts as the QuickFIX Application callback for every session it manages.
 * Inbound application messages reach fromApp and go to the supplied MessageCracker for typed
 * dispatch, while admin traffic passes through untouched. A logout is reported to the OMS server.
 * Outbound traffic leaves through sendMessageToClient for one session or sendMessageToAllSessions
 * for each managed session. The constructor also replaces QuickFIX's process-wide time source with
 * market time, so it affects every session in the JVM, not just this acceptor's.
 */
package com.dorrovan.mmm.api.external.oms.server.fix;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.external.oms.server.BarakOMSServer;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import quickfix.Application;
import quickfix.ConfigError;
import quickfix.DefaultMessageFactory;
import quickfix.DoNotSend;
import quickfix.FieldNotFound;
import quickfix.FileStoreFactory;
import quickfix.IncorrectDataFormat;
import quickfix.IncorrectTagValue;
import quickfix.LogFactory;
import quickfix.Message;
import quickfix.MessageFactory;
import quickfix.MessageStoreFactory;
import quickfix.RejectLogon;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;
import quickfix.SystemTime;
import quickfix.SystemTimeSource;
import quickfix.UnsupportedMessageType;
import quickfix.fix50.MessageCracker;

public class BarakOMSFixAcceptor implements Application {

	private static final Logger log = Logger.getLogger(BarakOMSFixAcceptor.class);

	/**
	 * Built once in the constructor; connect and disconnect start and stop this same instance.
	 */
	private final SocketAcceptor acceptor;
	private final MessageCracker messageCracker;
	private final BarakOMSServer omsServer;

	public BarakOMSFixAcceptor(String quickFixSettingsFilePath, MessageCracker messageCracker, BarakOMSServer omsServer) {
		this.messageCracker = messageCracker;
		this.omsServer = omsServer;

		try {
			SessionSettings sessionSettings = loadSettings(quickFixSettingsFilePath);
			MessageStoreFactory messageStoreFactory = new FileStoreFactory(sessionSettings);
			boolean verbose = GlobalProperties.getInstance().jpOMSFixIsVerbose();
			// Incoming and outgoing message logging follow the verbose property, events are always
			// logged and heartbeats are not.
			LogFactory logFactory = new ScreenLogFactory(verbose, verbose, true, false);
			MessageFactory messageFactory = new DefaultMessageFactory();
			// Passing this registers the callbacks below for all sessions defined in the settings
			// file.
			acceptor = new SocketAcceptor(this, messageStoreFactory, sessionSettings, logFactory, messageFactory);

			// SystemTime is static, so from here on QuickFIX timestamps and session-time checks
			// anywhere in the process use market time instead of the wall clock.
			SystemTime.setTimeSource(new SystemTimeSource() {

				@Override
				public long getTime() {
					return MarketTimeManager.instance.getMarketTime();
				}
			});
		} catch (Exception e) {
			// Any failure while loading settings or building the acceptor is rethrown as
			// PlatformException, so no half-built instance is returned.
			throw new PlatformException("Error creating BarakOMSFixAcceptor", e);
		}
	}

	public void connect() {
		try {
			// Opens the listening sockets for the configured sessions; a configuration problem
			// surfaces here as ConfigError.
			acceptor.start();
		} catch (ConfigError e) {
			throw new PlatformException("Error starting acceptor", e);
		}
	}

	public void disconnect() {
		acceptor.stop();
	}

	public void sendMessageToClient(Message message, SessionID activeSession) {
		try {
			// Routes by session ID; if no session with that ID exists, the SessionNotFound is
			// rethrown as PlatformException.
			Session.sendToTarget(message, activeSession);
		} catch (SessionNotFound e) {
			throw new PlatformException("Could not send message to client", e);
		}
	}

	public void sendMessageToAllSessions(Message message) {
		// Logged at error level so a broadcast stands out in the logs.
		log.error("**** WARNING!! Sending message to all clients. Message:" + message);
		for (Session session : acceptor.getManagedSessions())
			session.send(message);
	}

	protected SessionSettings loadSettings(String quickFixSettingsFilePath) throws Exception {
		InputStream inputStream = FileUtils.openInputStream(new File(quickFixSettingsFilePath));
		SessionSettings settings = new SessionSettings(inputStream);
		// SessionSettings has already parsed the whole stream by this point, so closing it here is
		// safe for the returned settings.
		inputStream.close();
		return settings;
	}

	// quickfix.Application interface methods

	public void onCreate(SessionID sessionId) {
		log.info("On session create");
	}

	public void onLogon(SessionID sessionId) {
		log.info("Logon session " + sessionId);
	}

	public void onLogout(SessionID sessionId) {
		log.info("Logout session " + sessionId);
		// Hands the session ID to the OMS server so it can react to the client leaving.
		omsServer.onClientLogout(sessionId);
	}

	public void toAdmin(Message message, SessionID sessionId) {
	}

	public void fromAdmin(Message message, SessionID sessionId) throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue,
			RejectLogon {
	}

	public void toApp(Message message, SessionID sessionId) throws DoNotSend {
	}

	public void fromApp(Message message, SessionID sessionId) throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue,
			UnsupportedMessageType {
		// crack picks the onMessage overload matching the message's concrete type, falling back to
		// the generic Message overload.
		messageCracker.crack(message, sessionId);
	}
}
