/*
 * Handles each message an app sends to the ETI OMS server and decides what to do with it. Order
 * and quote requests are counted and then either forwarded with the app's sequence number or, when
 * the throttle check fails, handed to the OMS for delayed sending. Logout requests disconnect the
 * app, which is removed one second later. Logon, gateway and heartbeat messages are never
 * forwarded.
 */
package com.dorrovan.mmm.api.eurex.eti.omsserver;

import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.eurex.eti.util.ETIMessageType;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.fix50.MessageCracker;

public class ETIServerFromApp extends MessageCracker implements MyMessageCracker {
	public static final String ETI_VERSION = "ETI";
	private static final Logger log = Logger.getLogger(ETIServerFromApp.class);
	/**
	 * Static, so every instance shares this single scheduler thread for delayed app removals.
	 */
	private static final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
	private ETIOmsServer oms;
	private FieldFactory ff;
	private ETIServerToEurex sender;
	private long appId;

	public ETIServerFromApp(ETIOmsServer oms, FieldFactory ff, ETIServerToEurex sender, long appId) {
		this.oms = oms;
		this.ff = ff;
		this.sender = sender;
		this.appId = appId;
	}

	@Override
	public String getFixVersion() {
		return ETI_VERSION;
	}

	@Override
	public void crackAdminMessage(Message message) throws FieldNotFound {
		log.error("ETI received unexpected admin message " + message);
	}

	@Override
	public void crack(Message message, SessionID sessionID) throws UnsupportedMessageType, FieldNotFound, IncorrectTagValue {
		// Only Group messages carry the key that identifies the message type; any other message is
		// logged and dropped.
		if (!(message instanceof Group)) {
			log.error("ETI received unexpected message class " + message);
			return;
		}
		Group msg = (Group) message;
		ETIMessageType type = ETIMessageType.translate(msg.getKey());
		if (null == type) {
			log.error("ETI received unrecognized message id: " + msg.getKey() + ", ignoring");
			return;
		}

		switch (type) {
		case QUOTE_REQUEST:
		case REPLACE_COMPLEX_ORDER:
		case CANCEL_SINGLE_ORDER:
		case CANCEL_COMPLEX_ORDER:
		case CANCEL_QUOTE_REQUEST:
		case MASS_CANCEL_ORDER_REQUEST:
		case NEW_SINGLE_ORDER:
		case NEW_COMPLEX_ORDER:
		case REPLACE_SINGLE_ORDER:
		case MARKET_MAKER_PARAMETERS_DEFINITION:
		case QUOTE_ACTIVATION_REQUEST:
			// The message is counted before the throttle check, so a delayed message still counts
			// toward the rate.
			oms.addMessageToCount();
			if (!oms.checkThrottle()) {
				oms.sendDelayedToEurex(appId, msg);
			} else {
				sendToEurex(type, msg);
			}
			break;
		case SESSION_LOGOUT_REQUEST:
			// The logout response reaches the app before its exchange session is closed, and the
			// app itself is removed a second later on the shared scheduler.
			oms.sendMessageToApp(appId, oms.createSessionLogoutResponse(msg));
			oms.disconnectAppFromEurex(appId, ff.getLong(msg, "MsgSeqNum"));
			exec.schedule(new Runnable() {
				@Override
				public void run() {
					oms.removeApp(appId);
				}
			}, 1, TimeUnit.SECONDS);
			break;
		case USER_LOGOUT_REQUEST:
			// Unlike a session logout, this sends no response to the app.
			oms.disconnectAppFromEurex(appId, ff.getLong(msg, "MsgSeqNum"));
			exec.schedule(new Runnable() {
				@Override
				public void run() {
					oms.removeApp(appId);
				}
			}, 1, TimeUnit.SECONDS);
			break;
		case HEARTBEAT:
			if (log.isDebugEnabled()) {
				log.debug("ETI received heartbeat notification from app " + appId + " : " + message);
			}
			break;
		// Logon and gateway requests fall through without any action in this class.
		case SESSION_LOGON_REQUEST:
		case USER_LOGON_REQUEST:
		case GATEWAY_REQUEST:
			break;
		default:
			log.error("Received unexpected message type: " + type + ", ignoring");
		}
	}

	private void sendToEurex(ETIMessageType msgType, Group msg) {
		// A message without MsgSeqNum is logged and not forwarded; otherwise the app's own
		// sequence number goes along with the message.
		Long origSeqNum = ff.getLong(msg, "MsgSeqNum");
		if (null == origSeqNum) {
			log.error("Can't find seq num in message : " + msg + ", not forwarding to Eurex");
		} else {
			sender.sendMessageToEurex(appId, msgType, msg, origSeqNum);
		}
	}
}
