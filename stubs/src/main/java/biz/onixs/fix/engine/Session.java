package biz.onixs.fix.engine;

import biz.onixs.fix.dictionary.Version;
import biz.onixs.fix.parser.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Stands in for an OnixS FIX initiator session. It connects to nothing: logon is answered at once
 * by a Logon from the counterparty, so the session reports itself logged in; sent messages get
 * their header and sequence number and go to the outbound listeners, and no market data or
 * execution comes back.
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

	private final String senderCompId;
	private final String targetCompId;
	private final Version version;
	private final SessionId sessionId;
	private InboundApplicationMessageListener inboundApplicationMessageListener;
	private InboundSessionMessageListener inboundSessionMessageListener;
	private OutboundApplicationMessageListener outboundApplicationMessageListener;
	private OutboundSessionMessageListener outboundSessionMessageListener;
	private MessageSendingListener messageSendingListener;
	private ErrorListener errorListener;
	private final List<StateChangeListener> stateChangeListeners = new ArrayList<StateChangeListener>();
	private State state = State.DISCONNECTED;
	private long inSeqNum = 1;
	private long outSeqNum = 1;

	public Session(String senderCompId, String targetCompId, Version version, String senderSubId) {
		this.senderCompId = senderCompId;
		this.targetCompId = targetCompId;
		this.version = version;
		this.sessionId = new SessionId(senderCompId, targetCompId);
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

	public synchronized void logonAsInitiator(String host, int port, Message logon) {
		changeState(State.LOGON_IN_PROGRESS);
		stampOutbound(logon);
		if (outboundSessionMessageListener != null) {
			outboundSessionMessageListener.onOutboundSessionMessage(this, new OutboundSessionMessageArgs(logon));
		}
		Message reply = Message.create("A", version);
		reply.set(49, targetCompId);
		reply.set(56, senderCompId);
		reply.set(34, inSeqNum++);
		reply.set(52, sendingTime());
		changeState(State.ACTIVE);
		if (inboundSessionMessageListener != null) {
			inboundSessionMessageListener.onInboundSessionMessage(this, new InboundSessionMessageArgs(reply));
		}
	}

	public synchronized void send(Message message) {
		if (state != State.ACTIVE) {
			if (errorListener != null) {
				errorListener.onError(this, new ErrorArgs("SessionNotActive", "Message not sent, session is " + state));
			}
			return;
		}
		stampOutbound(message);
		if (messageSendingListener != null) {
			messageSendingListener.onMessageSending(this, new MessageSendingArgs(message));
		}
		if (outboundApplicationMessageListener != null) {
			outboundApplicationMessageListener.onOutboundApplicationMessage(this, new OutboundApplicationMessageArgs(message));
		}
	}

	public synchronized void logout() {
		if (state == State.ACTIVE) {
			Message logout = Message.create("5", version);
			stampOutbound(logout);
			if (outboundSessionMessageListener != null) {
				outboundSessionMessageListener.onOutboundSessionMessage(this, new OutboundSessionMessageArgs(logout));
			}
		}
		changeState(State.DISCONNECTED);
	}

	public synchronized void dispose() {
		changeState(State.DISCONNECTED);
	}

	private void stampOutbound(Message message) {
		message.set(49, senderCompId);
		message.set(56, targetCompId);
		message.set(34, outSeqNum++);
		message.set(52, sendingTime());
	}

	private static String sendingTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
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
}
