/*
 * Runs the QuickFIX/J acceptor for the management channel: it listens for client sessions, hands
 * each incoming application message to the supplied MessageCracker, and gives the rest of the
 * module two ways to reply: sending to one session or broadcasting an error to every session. The
 * constructor builds the store, log and message factories and the socket acceptor from a settings
 * file, but nothing listens until connect is called. Besides the acceptor, the manager and the
 * cracker, the code sets one more piece of state: it replaces QuickFIX/J's process-wide clock with
 * the market clock.
 */
package com.dorrovan.mmm.api.external.feed.server.management;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.external.feed.server.api.data.ManagementErrorCode;
import com.dorrovan.mmm.api.external.feed.server.module.FeedsManager;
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
import quickfix.field.MsgType;
import quickfix.field.Text;
import quickfix.field.UserStatus;
import quickfix.fix50.MessageCracker;

public class FeedsManagementAcceptor implements Application {
	private static final Logger log = Logger.getLogger(FeedsManagementAcceptor.class);

	private final SocketAcceptor acceptor;
	
	private final FeedsManager manager;
	private final MessageCracker messageCracker;
	
	/**
	 * Everything is built eagerly, but no socket is opened yet. Any failure while reading settings
	 * or creating the factories is rethrown as an unchecked PlatformException, so a bad settings
	 * path fails at construction rather than at connect.
	 */
	public FeedsManagementAcceptor(FeedsManager manager, String quickFixSettingsFilePath, MessageCracker messageCracker) {
		this.manager = manager;
		this.messageCracker = messageCracker;

		try {
			SessionSettings sessionSettings = loadSettings(quickFixSettingsFilePath);
			
			MessageStoreFactory messageStoreFactory = new FileStoreFactory(sessionSettings);
			
			boolean verbose = GlobalProperties.getInstance().fixFeedHandlerIsVerbose();
			// verbose switches logging of incoming and outgoing messages; session events are
			// always printed to the console and heartbeats never are.
			LogFactory logFactory = new ScreenLogFactory(verbose, verbose, true, false);
			
			MessageFactory messageFactory = new DefaultMessageFactory();
	
			this.acceptor = new SocketAcceptor(this, messageStoreFactory, sessionSettings, logFactory, messageFactory);
			
			// The time source is static in QuickFIX/J, so every session in the process stamps its
			// messages with the market time from MarketTimeManager instead of the wall clock.
			SystemTime.setTimeSource(new SystemTimeSource() {
				@Override
				public long getTime() {
					return MarketTimeManager.instance.getMarketTime();
				}
			});
			
		} catch (Exception e) {
			throw new PlatformException("Error creating FeedsManagementAcceptor", e);
		}
	}
	
	public void connect() {
		try {
			// Opens the listening sockets for the sessions in the settings; a bad session
			// configuration surfaces only here, as a ConfigError wrapped in PlatformException.
			acceptor.start();
			
		} catch (ConfigError configError) {
			throw new PlatformException("Error starting acceptor", configError);
		}
	}
	
	public void disconnect() {
		acceptor.stop();
	}
	
	public void sendMessageToClient(Message message, SessionID activeSession) {
		try {
			// sendToTarget looks the session up by ID. If no such session is registered,
			// SessionNotFound becomes a PlatformException that propagates to the caller, such as
			// the parser's reply loop.
			Session.sendToTarget(message, activeSession);
			
		} catch (SessionNotFound sessionNotFound) {
			throw new PlatformException("Could not send message to client", sessionNotFound);
		}
	}
	
	/**
	 * Broadcasts an error as a message of type "CB", with the code in UserStatus and the text in
	 * Text, to every session the acceptor manages; with no managed sessions nothing is sent.
	 */
	public void notifyError(ManagementErrorCode errorCode, String error) {
		Message message = new Message();
		message.getHeader().setField(new MsgType("CB"));
		message.setField(new UserStatus(errorCode.code));
		message.setField(new Text(error));
		
		for (Session session : this.acceptor.getManagedSessions()) {
			session.send(message);
		}
	}

	@Override
	public void onCreate(SessionID sessionId) {
		log.info("On session create");
	}

	@Override
	public void onLogon(SessionID sessionId) {
		log.info("Logon session " + sessionId);
		
		// A client that logs on while errors are open still hears of them, but only as a generic
		// GeneralError with the text "Error", not the original code or text.
		if (this.manager.hasOpenErrors()) {
			this.notifyError(ManagementErrorCode.GeneralError, "Error");
		}
	}

	@Override
	public void onLogout(SessionID sessionId) {
		log.info("Logout session " + sessionId);
	}

	@Override
	public void toAdmin(Message message, SessionID sessionId) {
	}

	@Override
	public void fromAdmin(Message message, SessionID sessionId) throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue, RejectLogon {
	}

	@Override
	public void toApp(Message message, SessionID sessionId) throws DoNotSend {
	}

	@Override
	public void fromApp(Message message, SessionID sessionId) throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue, UnsupportedMessageType {
		// crack dispatches on message type to the cracker's onMessage overloads; a type without an
		// overload raises UnsupportedMessageType back into QuickFIX/J.
		this.messageCracker.crack(message, sessionId);
	}
	
	protected SessionSettings loadSettings(String quickFixSettingsFilePath) throws Exception {
		// The whole file is parsed inside the SessionSettings constructor, which is why the stream
		// can be closed right after it.
		InputStream inputStream = FileUtils.openInputStream(new File(quickFixSettingsFilePath));
		
		SessionSettings sessionSettings = new SessionSettings(inputStream);
		
		inputStream.close();
		
		return sessionSettings;
	}
}
