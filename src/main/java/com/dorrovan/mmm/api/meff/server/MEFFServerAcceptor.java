/*
 * Runs the FIX acceptor that downstream clients connect to, as a QuickFIX/J Application. Incoming
 * application messages go to the MEFFServerCracker, and logouts are reported to it. Outgoing
 * messages are queued on a single-thread executor per session, made in onCreate, so each session's
 * sends leave in the order they were queued and off the caller's thread. The store and log setup
 * come from the settings file and global properties. The data dictionaries, loaded once per class,
 * are used to rebuild messages from field maps. connect starts listening and disconnect stops it.
 */
package com.dorrovan.mmm.api.meff.server;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.fix.feedhandler.FixFeedHandler;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.meff.server.processors.MEFFServerCracker;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import quickfix.Application;
import quickfix.ConfigError;
import quickfix.DataDictionary;
import quickfix.DefaultMessageFactory;
import quickfix.DoNotSend;
import quickfix.FieldNotFound;
import quickfix.FileStoreFactory;
import quickfix.IncorrectDataFormat;
import quickfix.IncorrectTagValue;
import quickfix.LogFactory;
import quickfix.MemoryStoreFactory;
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

public class MEFFServerAcceptor implements Application {
	
	private static final Logger log = Logger.getLogger(MEFFServerAcceptor.class);

	public final SocketAcceptor acceptor;
	private final MEFFServerCracker messageCracker;
	/**
	 * Loaded once when the class initializes. If loading fails, the PlatformException escapes the
	 * static block, the class cannot be initialized, and no acceptor can be created.
	 */
	private static final DataDictionary dataDictionary;
	private static final DataDictionary transportDictionary;
	
	static {
		try {
			dataDictionary = FixFeedHandler.loadDataDictionary("./quickfix.server.cfg");
			transportDictionary = FixFeedHandler.loadTransportDataDictionary("./quickfix.server.cfg");
		}catch (Exception e) {
			throw new PlatformException("Player could not load data dictionary", e);
		}
	}
	
	public MEFFServerAcceptor(String quickFixSettingsFilePath, MEFFServerCracker messageCracker){
		this.messageCracker = messageCracker;
		try {
			SessionSettings sessionSettings = loadSettings(quickFixSettingsFilePath);
			MessageStoreFactory messageStoreFactory = GlobalProperties.getInstance().fixFeedUseFileStoreFactory(new FeedHandlerType.FeedHandlerTypeWithSuffix("fixMEFFServer"))?new FileStoreFactory(sessionSettings):new MemoryStoreFactory();
			boolean verbose = GlobalProperties.getInstance().fixFeedHandlerIsVerbose();
			// The one verbose flag turns on logging of both incoming and outgoing messages; events
			// are always logged and heartbeats never.
			LogFactory logFactory = new ScreenLogFactory(verbose,verbose,true,false);
			MessageFactory messageFactory = new DefaultMessageFactory();
			acceptor = new SocketAcceptor(this,messageStoreFactory, sessionSettings, logFactory, messageFactory);
			// QuickFIX/J's SystemTime source is static, so from here on every session in this JVM
			// takes its timestamps from MarketTimeManager's market time instead of the system
			// clock.
			SystemTime.setTimeSource(new SystemTimeSource() {
				public long getTime() {
					return MarketTimeManager.instance.getMarketTime();
				}
			});
		} catch (Exception e) {
			throw new PlatformException("Error creating FeedsManagementAcceptor",e);
		}
	}

	public void connect(){
		try {
			acceptor.start();
			log.info("Connected and ready for clients");
		} catch (ConfigError configError) {
			throw new PlatformException("Error starting acceptor",configError);
		}
	}
	
	public void disconnect(){
		acceptor.stop();
	}

	@Override
	public void fromApp(Message message, SessionID sessionId)
			throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue, UnsupportedMessageType {
		// Runs synchronously inside the QuickFIX/J callback, so the cracker's work is done before
		// this call returns.
		messageCracker.crack(message, sessionId);
	}

	public boolean isConnected() {
		return acceptor.isLoggedOn();
	}

	
	protected SessionSettings loadSettings(String quickFixSettingsFilePath) throws Exception{
		InputStream inputStream = FileUtils.openInputStream(new File(quickFixSettingsFilePath));
		SessionSettings settings = new SessionSettings(inputStream);
		inputStream.close();
		return settings;
	}
	
	
	/**
	 * A plain HashMap, written in onCreate and read by the send methods. onLogout does not remove
	 * the entry, so a session that logs on again reuses its same ordered executor.
	 */
	Map<SessionID, ExecutorService> clientMessenger = new HashMap<SessionID, ExecutorService>();
	
	@Override
	public void onCreate(SessionID sessionId) {
		log.info("On session create");
		ExecutorService messageSender = Executors.newSingleThreadExecutor();
		clientMessenger.put(sessionId, messageSender);
	}

	@Override
	public void onLogout(SessionID sessionId) {
		log.info("Logout session "+sessionId);
		messageCracker.clientLogout(sessionId);
	}
	
	@Override
	public void toAdmin(Message message, SessionID sessionId) {
	}

	@Override
	public void fromAdmin(Message message, SessionID sessionId) throws FieldNotFound,
			IncorrectDataFormat, IncorrectTagValue, RejectLogon {
	}

	@Override
	public void toApp(Message message, SessionID sessionId) throws DoNotSend {
	}
	
	@Override
	public void onLogon(SessionID sessionId) {
		log.info("Logon session "+sessionId);
	}
	
	/**
	 * The session must already have an executor from onCreate. The send happens later on that
	 * session's thread, so this returns first, and a SessionNotFound is only logged.
	 */
	public void sendMessageToClient(Message message, SessionID activeSession) {
		clientMessenger.get(activeSession).execute(new SendMessageTask(message, activeSession)); 
	}
	
	private static class SendMessageTask implements Runnable {

		private Message message;
		private SessionID activeSession;

		private SendMessageTask(Message message, SessionID activeSession) {
			this.message = message;
			this.activeSession = activeSession;
		}

		@Override
		public void run() {
			try {
				Session.sendToTarget(message, activeSession);
			} catch (SessionNotFound sessionNotFound) {
				log.error("Could not send message to target " + activeSession, sessionNotFound);
			}
		}
	}

	public void sendMessageToClient(Collection<? extends Message> messages, SessionID activeSession) {
		log.info("Creating Message List");
		// The whole collection is one task, so its messages go out together and in order relative
		// to other sends to the same session.
		clientMessenger.get(activeSession).execute(new SendMessagesListTask(messages, activeSession) );
	}
	
	private static class SendMessagesListTask implements Runnable {

		private Collection<? extends Message> messages;
		private SessionID activeSession;

		private SendMessagesListTask(Collection<? extends Message> messages, SessionID activeSession) {
			this.messages = messages;
			this.activeSession = activeSession;
		}

		@Override
		public void run() {
			try {
					// The first SessionNotFound ends the loop, and the rest of this collection is
					// not sent.
					for (Message tmpMessage : messages) {
						Session.sendToTarget(tmpMessage, activeSession);	
					}
					
			} catch (SessionNotFound sessionNotFound) {
				log.error("Could not send message to target " + activeSession, sessionNotFound);
			}
		}
	}

	public void sendMessageMapToClient(Collection<Map<String, String>> messageMaps, SessionID activeSession) {
		log.info("Creating Message List Map");
		clientMessenger.get(activeSession).execute(new SendMessagesListMapTask(messageMaps, activeSession) );
	}

	private static class SendMessagesListMapTask implements Runnable {

		private Collection<Map<String, String>> messages;
		private SessionID activeSession;

		private SendMessagesListMapTask(Collection<Map<String, String>> messages, SessionID activeSession) {
			this.messages = messages;
			this.activeSession = activeSession;
		}

		@Override
		public void run() {
			try {
					// Each map is turned into a Message with the class-wide dictionaries on the
					// session's thread, just before it is sent.
					for (Map<String, String> messageMap : messages) {
						Message message = new Message();
						try {
							// A map that fails to convert is logged and not sent.
							FixMessageSerializationHelper.fillMessageFromMap( message, messageMap, transportDictionary, dataDictionary);
						} catch (Exception e) {
							log.error("Could not build message for target " + activeSession, e);
							continue;
						}
						Session.sendToTarget(message, activeSession);	
					}
					
			} catch (SessionNotFound sessionNotFound) {
				log.error("Could not send message to target " + activeSession, sessionNotFound);
			}
		}
	}

}
