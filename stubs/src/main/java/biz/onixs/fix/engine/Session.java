package biz.onixs.fix.engine;

import biz.onixs.fix.dictionary.Version;
import biz.onixs.fix.parser.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import quickfix.ApplicationAdapter;
import quickfix.DataDictionary;
import quickfix.DataDictionaryProvider;
import quickfix.DefaultMessageFactory;
import quickfix.Field;
import quickfix.FieldMap;
import quickfix.InvalidMessage;
import quickfix.Log;
import quickfix.LogFactory;
import quickfix.MemoryStoreFactory;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;
import quickfix.field.ApplVerID;

/**
 * Stands in for an OnixS FIX initiator session, handing the FIX session itself to QuickFIX/J: the
 * logon dials host:port as a QuickFIX/J initiator (memory store, no validation of incoming
 * messages), the counterparty's Logon makes the session ACTIVE, what the counterparty sends goes to
 * the inbound listeners as received (the raw text, parsed with the version's dictionary), and
 * sent messages go out through QuickFIX/J, which stamps their header and sequence number.
 */
public class Session {

	public enum State { DISCONNECTED, LOGON_IN_PROGRESS, ACTIVE }

	public interface InboundApplicationMessageListener {
		void onInboundApplicationMessage(Object sender, InboundApplicationMessageArgs args);
	}

	public interface InboundSessionMessageListener {
		void onInboundSessionMessage(Object sender, InboundSessionMessageArgs args);
	}

	public interface OutboundApplicationMessageListener {
		void onOutboundApplicationMessage(Object sender, OutboundApplicationMessageArgs args);
	}

	public interface OutboundSessionMessageListener {
		void onOutboundSessionMessage(Object sender, OutboundSessionMessageArgs args);
	}

	public interface MessageSendingListener {
		void onMessageSending(Object sender, MessageSendingArgs args);
	}

	public interface ErrorListener {
		void onError(Object sender, ErrorArgs args);
	}

	public interface StateChangeListener {
		void onStateChange(Object sender, StateChangeArgs args);
	}

	public static class MessageArgs {
		private final Message msg;

		MessageArgs(Message msg) {
			this.msg = msg;
		}

		public Message getMsg() {
			return msg;
		}
	}

	public static class InboundApplicationMessageArgs extends MessageArgs {
		InboundApplicationMessageArgs(Message msg) {
			super(msg);
		}
	}

	public static class InboundSessionMessageArgs extends MessageArgs {
		InboundSessionMessageArgs(Message msg) {
			super(msg);
		}
	}

	public static class OutboundApplicationMessageArgs extends MessageArgs {
		OutboundApplicationMessageArgs(Message msg) {
			super(msg);
		}
	}

	public static class OutboundSessionMessageArgs extends MessageArgs {
		OutboundSessionMessageArgs(Message msg) {
			super(msg);
		}
	}

	public static class MessageSendingArgs extends MessageArgs {
		MessageSendingArgs(Message msg) {
			super(msg);
		}
	}

	public static class ErrorArgs {
		private final String reason;
		private final String description;

		ErrorArgs(String reason, String description) {
			this.reason = reason;
			this.description = description;
		}

		public String getReason() {
			return reason;
		}

		public String getDescription() {
			return description;
		}
	}

	public static class StateChangeArgs {
		private final State prevState;
		private final State newState;

		StateChangeArgs(State prevState, State newState) {
			this.prevState = prevState;
			this.newState = newState;
		}

		public State getPrevState() {
			return prevState;
		}

		public State getNewState() {
			return newState;
		}
	}

	private static final Logger log = Logger.getLogger(Session.class);

	private final Version version;
	private final SessionId sessionId;
	private final SessionID fixSessionId;
	private InboundApplicationMessageListener inboundApplicationMessageListener;
	private InboundSessionMessageListener inboundSessionMessageListener;
	private OutboundApplicationMessageListener outboundApplicationMessageListener;
	private OutboundSessionMessageListener outboundSessionMessageListener;
	private MessageSendingListener messageSendingListener;
	private ErrorListener errorListener;
	private final List<StateChangeListener> stateChangeListeners = new ArrayList<StateChangeListener>();
	private volatile State state = State.DISCONNECTED;
	private long inSeqNum = 1;
	private long outSeqNum = 1;
	private SocketInitiator initiator;
	private Message logon;
	private Message counterpartyLogon;
	/** Received text by MsgSeqNum, until QuickFIX/J hands the parsed message on. */
	private final Map<String, String> received = new ConcurrentHashMap<String, String>();

	public Session(String senderCompId, String targetCompId, Version version, String senderSubId) {
		this.version = version;
		this.sessionId = new SessionId(senderCompId, targetCompId);
		this.fixSessionId = new SessionID(version.getWireBeginString(), senderCompId, targetCompId);
	}

	public SessionId getSessionId() {
		return sessionId;
	}

	public void setInboundApplicationMessageListener(InboundApplicationMessageListener listener) {
		inboundApplicationMessageListener = listener;
	}

	public void setInboundSessionMessageListener(InboundSessionMessageListener listener) {
		inboundSessionMessageListener = listener;
	}

	public void setOutboundApplicationMessageListener(OutboundApplicationMessageListener listener) {
		outboundApplicationMessageListener = listener;
	}

	public void setOutboundSessionMessageListener(OutboundSessionMessageListener listener) {
		outboundSessionMessageListener = listener;
	}

	public void setMessageSendingListener(MessageSendingListener listener) {
		messageSendingListener = listener;
	}

	public void setErrorListener(ErrorListener listener) {
		errorListener = listener;
	}

	public void addStateChangeListener(StateChangeListener listener) {
		stateChangeListeners.add(listener);
	}

	public void setLogInboundMessages(boolean log) {
	}

	public void setLogOutboundMessages(boolean log) {
	}

	public synchronized void setInSeqNum(long seqNum) {
		inSeqNum = seqNum;
	}

	public synchronized void setOutSeqNum(long seqNum) {
		outSeqNum = seqNum;
	}

	/**
	 * Dials host:port and logs on with the given Logon's fields; QuickFIX/J dials again while the
	 * counterparty is not there.
	 */
	public synchronized void logonAsInitiator(String host, int port, Message logon) {
		this.logon = logon;
		SessionSettings settings = new SessionSettings();
		settings.setString(fixSessionId, "ConnectionType", "initiator");
		settings.setString(fixSessionId, "SocketConnectHost", host);
		settings.setLong(fixSessionId, "SocketConnectPort", port);
		settings.setString(fixSessionId, "StartTime", "00:00:00");
		settings.setString(fixSessionId, "EndTime", "00:00:00");
		settings.setString(fixSessionId, "HeartBtInt", logon.contains(108) ? logon.get(108) : "30");
		settings.setLong(fixSessionId, "ReconnectInterval", 5);
		settings.setString(fixSessionId, "UseDataDictionary", "Y");
		settings.setString(fixSessionId, "ValidateIncomingMessage", "N");
		if (version.getTransportDictionary() == null) {
			settings.setString(fixSessionId, "DataDictionary", version.getApplicationDictionary());
		} else {
			settings.setString(fixSessionId, "DefaultApplVerID", version.getBeginStringValue());
			settings.setString(fixSessionId, "TransportDataDictionary", version.getTransportDictionary());
			settings.setString(fixSessionId, "AppDataDictionary", version.getApplicationDictionary());
		}
		try {
			initiator = new SocketInitiator(new Application(), new MemoryStoreFactory(), settings, new ReceivedLog(),
					new DefaultMessageFactory());
			changeState(State.LOGON_IN_PROGRESS);
			initiator.start();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot start the FIX session " + sessionId + " to " + host + ":" + port, e);
		}
	}

	public void send(Message message) {
		quickfix.Session session = quickfix.Session.lookupSession(fixSessionId);
		if (state != State.ACTIVE || session == null) {
			if (errorListener != null) {
				errorListener.onError(this, new ErrorArgs("SessionNotActive", "Message not sent, session is " + state));
			}
			return;
		}
		if (messageSendingListener != null) {
			messageSendingListener.onMessageSending(this, new MessageSendingArgs(message));
		}
		quickfix.Message fix;
		try {
			fix = toQuickFix(session, message);
		} catch (InvalidMessage e) {
			if (errorListener != null) {
				errorListener.onError(this, new ErrorArgs("InvalidMessage", e.getMessage()));
			}
			return;
		}
		session.send(fix);
		stamp(fix, message);
		if (outboundApplicationMessageListener != null) {
			outboundApplicationMessageListener.onOutboundApplicationMessage(this, new OutboundApplicationMessageArgs(message));
		}
	}

	public void logout() {
		quickfix.Session session = quickfix.Session.lookupSession(fixSessionId);
		if (session != null && session.isLoggedOn()) {
			session.logout();
		}
	}

	public synchronized void dispose() {
		if (initiator != null) {
			initiator.stop(true);
			initiator = null;
		}
		changeState(State.DISCONNECTED);
	}

	/**
	 * The message's tag=value form read by QuickFIX/J with the session's dictionaries.
	 */
	private static quickfix.Message toQuickFix(quickfix.Session session, Message message) throws InvalidMessage {
		DataDictionaryProvider dictionaries = session.getDataDictionaryProvider();
		DataDictionary transport = dictionaries.getSessionDataDictionary(session.getSessionID().getBeginString());
		ApplVerID applVerID = session.getSenderDefaultApplicationVersionID();
		quickfix.Message fix = new quickfix.Message();
		fix.fromString(message.toString(), transport,
				applVerID == null ? transport : dictionaries.getApplicationDataDictionary(applVerID), false);
		return fix;
	}

	/**
	 * Gives the message the header QuickFIX/J sent it with.
	 */
	private static void stamp(quickfix.Message fix, Message message) {
		for (Iterator<Field<?>> fields = fix.getHeader().iterator(); fields.hasNext();) {
			Field<?> field = fields.next();
			if (field.getTag() == 34 || field.getTag() == 49 || field.getTag() == 52 || field.getTag() == 56) {
				message.set(field.getTag(), field.getObject().toString());
			}
		}
	}

	/**
	 * Copies the fields of one QuickFIX/J message into another, leaving the other's BeginString,
	 * length, type, CompIDs, sequence number and sending time.
	 */
	private static void copy(quickfix.Message from, quickfix.Message to) {
		copy(from.getHeader(), to.getHeader(), true);
		copy(from, to, false);
	}

	private static void copy(FieldMap from, FieldMap to, boolean header) {
		for (Iterator<Field<?>> fields = from.iterator(); fields.hasNext();) {
			Field<?> field = fields.next();
			int tag = field.getTag();
			if (!header || (tag != 8 && tag != 9 && tag != 35 && tag != 34 && tag != 49 && tag != 52 && tag != 56)) {
				to.setString(tag, field.getObject().toString());
			}
		}
		for (Iterator<Integer> groupTags = from.groupKeyIterator(); groupTags.hasNext();) {
			int tag = groupTags.next();
			to.removeGroup(tag);
			for (quickfix.Group group : from.getGroups(tag)) {
				to.addGroup(group);
			}
		}
	}

	private Message inbound(quickfix.Message fix) throws Exception {
		String raw = received.remove(fix.getHeader().getString(34));
		return new Message(version, raw != null ? raw : fix.toString());
	}

	private void changeState(State newState) {
		State prevState = state;
		state = newState;
		if (prevState != newState) {
			for (StateChangeListener listener : stateChangeListeners) {
				listener.onStateChange(this, new StateChangeArgs(prevState, newState));
			}
		}
	}

	/**
	 * The QuickFIX/J side of the session: session messages both ways go through the session
	 * listeners (the outgoing Logon carries the fields of the Logon given to logonAsInitiator),
	 * application messages to the inbound application listener.
	 */
	private class Application extends ApplicationAdapter {
		@Override
		public void onCreate(SessionID id) {
			try {
				quickfix.Session session = quickfix.Session.lookupSession(id);
				session.setNextSenderMsgSeqNum((int) outSeqNum);
				session.setNextTargetMsgSeqNum((int) inSeqNum);
			} catch (Exception e) {
				log.error("Cannot set the sequence numbers of " + sessionId, e);
			}
		}

		@Override
		public void toAdmin(quickfix.Message fix, SessionID id) {
			try {
				boolean isLogon = "A".equals(fix.getHeader().getString(35));
				Message message = isLogon ? logon : new Message(version, fix.toString());
				stamp(fix, message);
				for (Iterator<Field<?>> fields = fix.iterator(); isLogon && fields.hasNext();) {
					Field<?> field = fields.next();
					if (!message.contains(field.getTag())) {
						message.set(field.getTag(), field.getObject().toString());
					}
				}
				if (outboundSessionMessageListener != null) {
					outboundSessionMessageListener.onOutboundSessionMessage(Session.this, new OutboundSessionMessageArgs(message));
				}
				copy(toQuickFix(quickfix.Session.lookupSession(id), message), fix);
			} catch (Exception e) {
				log.error("Cannot prepare session message " + fix, e);
			}
		}

		@Override
		public void fromAdmin(quickfix.Message fix, SessionID id) {
			try {
				Message message = inbound(fix);
				if ("A".equals(message.getType())) {
					// handed on once QuickFIX/J has the session logged on and sends application messages
					counterpartyLogon = message;
				} else if (inboundSessionMessageListener != null) {
					inboundSessionMessageListener.onInboundSessionMessage(Session.this, new InboundSessionMessageArgs(message));
				}
			} catch (Exception e) {
				log.error("Cannot read session message " + fix, e);
			}
		}

		@Override
		public void onLogon(SessionID id) {
			changeState(State.ACTIVE);
			if (inboundSessionMessageListener != null && counterpartyLogon != null) {
				inboundSessionMessageListener.onInboundSessionMessage(Session.this, new InboundSessionMessageArgs(counterpartyLogon));
			}
		}

		@Override
		public void onLogout(SessionID id) {
			changeState(State.DISCONNECTED);
		}

		@Override
		public void fromApp(quickfix.Message fix, SessionID id) {
			try {
				Message message = inbound(fix);
				if (inboundApplicationMessageListener != null) {
					inboundApplicationMessageListener.onInboundApplicationMessage(Session.this, new InboundApplicationMessageArgs(message));
				}
			} catch (Exception e) {
				log.error("Cannot read application message " + fix, e);
			}
		}
	}

	/**
	 * Keeps each received text for the message QuickFIX/J parses from it; QuickFIX/J's events go to
	 * the log, its errors to the error listener.
	 */
	private class ReceivedLog implements LogFactory, Log {
		@Override
		public Log create() {
			return this;
		}

		@Override
		public Log create(SessionID id) {
			return this;
		}

		@Override
		public void clear() {
		}

		@Override
		public void onIncoming(String message) {
			int start = message.indexOf("\u000134=");
			if (start >= 0) {
				int end = message.indexOf('\u0001', start + 4);
				received.put(message.substring(start + 4, end), message);
			}
		}

		@Override
		public void onOutgoing(String message) {
		}

		@Override
		public void onEvent(String text) {
			log.info(sessionId + ": " + text);
		}

		@Override
		public void onErrorEvent(String text) {
			if (errorListener != null) {
				errorListener.onError(Session.this, new ErrorArgs("FixEngine", text));
			}
		}
	}
}
