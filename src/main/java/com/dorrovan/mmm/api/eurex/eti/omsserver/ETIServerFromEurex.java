/*
 * Routes messages received from Eurex over ETI to the connected apps through the shared
 * ETIOmsServer. crack accepts only Group messages and maps each key to an ETIMessageType. It then
 * picks a route: by the MsgSeqNum the server recorded when it sent the request, by OrderID for
 * order events, by MarketSegmentID for quote events, or a broadcast to all apps. After forwarding,
 * the seq-num and order-id routes update the server's bookkeeping for pending requests, saved
 * orders and logons. A session logout notification, or a reject whose SessionStatus is Logout,
 * marks the server disconnected and throws so the caller reconnects.
 */
package com.dorrovan.mmm.api.eurex.eti.omsserver;

import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.data.Sequence;
import com.dorrovan.mmm.api.eurex.eti.oms.ETIMessageCracker;
import com.dorrovan.mmm.api.eurex.eti.util.ETIMessageType;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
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

public class ETIServerFromEurex extends MessageCracker implements MyMessageCracker {
	
	public static final String ETI_VERSION = "ETI";
	private static final Logger log = Logger.getLogger(ETIServerFromEurex.class); 
	private ETIOmsServer oms;
	private FieldFactory ff;
	/**
	 * Single-thread scheduler, used here only to remove an app one second after a reject that
	 * matches its logon.
	 */
	private ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
	
	public ETIServerFromEurex(final ETIOmsServer oms, final FieldFactory ff) {
		this.oms = oms;
		this.ff = ff;
	}

	@Override
	public String getFixVersion() {
		return ETI_VERSION;
	}

	@Override
	public void crackAdminMessage(Message message) throws FieldNotFound {
		// Admin messages get no handling here; they are only logged.
		log.error("ETI received unexpected admin message " + message);
	}

	@Override
	public void crack(Message message, SessionID sessionID)
			throws UnsupportedMessageType, FieldNotFound, IncorrectTagValue {
		// Only a Group carries a key that ETIMessageType can translate, so any other message class
		// is logged and dropped.
		if (!(message instanceof Group)) {
			log.error("ETI received unexpected message class " + message);
			return;
		}
		Group msg = (Group)message;
		ETIMessageType type = ETIMessageType.translate(msg.getKey());
		if (null == type) {
			log.error("ETI received unrecognized message id: " + msg.getKey() + ", ignoring");
			return;
		}
		
		switch (type) {
			case USER_LOGON_RESPONSE:
				sendBySeqNum(type, msg);
				break;
			case USER_LOGOUT_RESPONSE:
				sendBySeqNum(type, msg);
				break;
			case SESSION_LOGOUT_RESPONSE:
				log.error("ETI received session logout response from Eurex " + message);
				break;
			case SESSION_LOGOUT_NOTIFICATION: {
				String errMsg = "ETI received session logout notification from Eurex " + message;
				oms.disconnectedFromEurex(true, errMsg);
				log.error(errMsg);
				// Thrown after the server is told of the disconnect; the exception leaves crack,
				// so the caller sees the failure and must reconnect.
				throw new RuntimeException("Session logged out, reconnect");
			}
			case HEARTBEAT_NOTIFICATION:
				if (log.isDebugEnabled())
					log.debug("ETI received heartbeat notification from Eurex " + message);
				break;
			case NEW_LEAN_ORDER_RESPONSE:
			case ORDER_IMMI_EXEC_RESPONSE:
			case REPLACE_LEAN_ORDER_RESPONSE:
			case CANCEL_LEAN_ORDER_RESPONSE:
			case MASS_CANCEL_ORDER_RESPONSE:
			case MASS_CANCEL_ORDER_NO_HITS:
				sendBySeqNum(type, msg);
				break;
			case ORDER_EXEC_RESPONSE:
			case CANCEL_ORDER_NOTIFICATION:
			case EXTENDED_ORDER_INFORMATION:
				sendByOrderId(type, msg);
				break;
			case CANCEL_QUOTE_NOTIFICATION:
			case QUOTE_EXEC_NOTIFICATION:
				// Quote events go to the apps routed for the product; if there is no
				// MarketSegmentID or no routing entry, every app gets the message instead.
				if (!sendByProductNum(msg))
					oms.broadcastMessageToApps(msg);
				break;
			case QUOTE_RESPONSE:
				sendBySeqNum(type, msg);
				break;
			case CANCEL_QUOTE_RESPONSE:
				log.info("ETI received quote mass cancel response from Eurex " + message);
				sendBySeqNum(type, msg);
				break;
			case MASS_CANCEL_NOTIFICATION:
			case QUOTE_ACTIVATION_NOTIFICATION:
				oms.broadcastMessageToApps(msg);
				break;
			case MARKET_MAKER_PARAMETERS_DEFINITION_RESPONSE:
			case QUOTE_ACTIVATION_RESPONSE:
				sendBySeqNum(type, msg);
				break;
			case REJECT:
				sendBySeqNum(type, msg);
				// The reject is forwarded before the logout check, because sendLogoutIfNeeded may
				// throw and skip anything after it.
				sendLogoutIfNeeded(msg);
				break;
			case MASS_CANCEL_ORDER_NOTIFICATION:
				handleMassCancelNotification(msg);
			break;
			default:
				log.error("Received unexpected message type: " + type + ", ignoring");
		}
	}

	/**
	 * Responses carry the MsgSeqNum that ETIServerToEurex assigned to the request, which the
	 * server maps back to the sending app. If the seq num or the app is not found, an error is
	 * reported and the message is dropped with no bookkeeping.
	 */
	protected void sendBySeqNum(ETIMessageType msgType, Group msg) throws FieldNotFound {
		Long seqNum = ff.getLong(msg, "MsgSeqNum");
		if (null == seqNum) {
			PlatformUIUtils.reportErrorMsg("Can't forward message to app because didn't find seq num " + msg);
			return;
		}
		
		Long appId = oms.getAppIdBySeqNum(seqNum);
		if (null == appId) {
			PlatformUIUtils.reportErrorMsg("Can't forward message to app because didn't find app id corresponding to seq num " + seqNum);
			return;
		} 
		
		// When the app's own seq num was stored for this request, a MsgSeqNum field holding it is
		// added before forwarding.
		Long origMsgSeq = oms.getOrigSeqNum(seqNum);
		if (null != origMsgSeq) 
			msg.add(ff.create("MsgSeqNum", origMsgSeq));
		// The pending entry is marked processed under the Eurex seq num; the branches below still
		// use seqNum for logon and mass-cancel lookups.
		oms.messageProcessed(seqNum);
		oms.replaceEurexToAppOrderQuoteIds(msg);
		oms.sendMessageToApp(appId, msg);
		
		// Bookkeeping runs after the send. An approved new order is saved with its app, security
		// and simple-instrument flag so later OrderID events can be routed by sendByOrderId.
		if (ETIMessageType.NEW_LEAN_ORDER_RESPONSE.equals(msgType)) {
			Character ordStatus = ff.getChar(msg, "OrdStatus");
			OrderStatus status = ETIMessageCracker.getOrderStatus(ordStatus);
			if (OrderStatus.Approved.equals(status)) {
				Long orderId = ff.getLong(msg, "OrderID");
				Long securityId = ff.getLong(msg, "SecurityID");
				boolean simple = "simple_instrument".equals(ff.getEnum(msg, "ProductComplex"));
				oms.saveOrder(orderId, new ETIOmsServer.OrderData(appId, securityId, simple));
			}
		} else if (ETIMessageType.CANCEL_LEAN_ORDER_RESPONSE.equals(msgType)) {
			Character ordStatus = ff.getChar(msg, "OrdStatus");
			OrderStatus status = ETIMessageCracker.getOrderStatus(ordStatus);
			if (OrderStatus.Canceled.equals(status)) {
				Long orderId = ff.getLong(msg, "OrderID");
				oms.orderProcessed(orderId);
				Long clOrderId = ff.getLong(msg, "ClOrdID");
				oms.orderQuoteProcessedByAppId(clOrderId, appId);
			}
		} else if (ETIMessageType.ORDER_IMMI_EXEC_RESPONSE.equals(msgType)) {
			Character ordStatus = ff.getChar(msg, "OrdStatus");
			// OrdStatus '2' (full fill) ends tracking of the order. '1' (partial fill) saves it
			// like an approved order so that later executions can find the app.
			if (ordStatus == '2') { // fully filled immi
				Long orderId = ff.getLong(msg, "OrderID");
				oms.orderProcessed(orderId);
				Long clOrderId = ff.getLong(msg, "ClOrdID");
				oms.orderQuoteProcessedByAppId(clOrderId, appId);
			} else if (ordStatus == '1') { // partially filled immi, put in map
				Long orderId = ff.getLong(msg, "OrderID");
				Long securityId = ff.getLong(msg, "SecurityID");
				boolean simple = "simple_instrument".equals(ff.getEnum(msg, "ProductComplex"));
				oms.saveOrder(orderId, new ETIOmsServer.OrderData(appId, securityId, simple));
			}
		} else if (ETIMessageType.USER_LOGON_RESPONSE.equals(msgType)) {
			oms.logonProcessed(seqNum);
		} else if (ETIMessageType.REJECT.equals(msgType)) {
			final Long removeAppId = oms.getAppIdByLogonSeqNum(seqNum);
			if (null != removeAppId) {
				exec.schedule(new Runnable() {
					@Override
					public void run() {
						oms.removeApp(removeAppId);
					}
				}, 1, TimeUnit.SECONDS);
				oms.logonProcessed(seqNum);
			}
		} else if (ETIMessageType.REPLACE_LEAN_ORDER_RESPONSE.equals(msgType)) {
			Character ordStatus = ff.getChar(msg, "OrdStatus");
			// OrdStatus '0' on a replace response marks the OrigClOrdID as processed for the app.
			if (ordStatus == '0') { // replaced
				Long clOrderId = ff.getLong(msg, "OrigClOrdID");
				oms.orderQuoteProcessedByAppId(clOrderId, appId);
			}
		}
		else if (ETIMessageType.MASS_CANCEL_ORDER_RESPONSE.equals(msgType) || ETIMessageType.MASS_CANCEL_ORDER_NOTIFICATION.equals(msgType)) {
			handleOrderMassCancelResponse(msg, seqNum, appId);
		}
		
	}

	/**
	 * Routes order events by the OrderID saved when the order was approved or partly filled. An
	 * order never saved here has no app, so the message is reported and dropped.
	 */
	protected void sendByOrderId(ETIMessageType msgType, Group msg) throws FieldNotFound {
		Long orderId = ff.getLong(msg, "OrderID");
		if (null == orderId) {
			PlatformUIUtils.reportErrorMsg("Can't forward message to app because didn't find order id " + msg);
			return;
		}
		
		Long appId = oms.getAppIdByOrderId(orderId);
		if (null == appId) {
			PlatformUIUtils.reportErrorMsg("Can't forward message to app because didn't find app id corresponding to order id " + orderId);
			return;
		}
		
		oms.replaceEurexToAppOrderQuoteIds(msg);
		oms.sendMessageToApp(appId, msg);
		// Cancels, including those reported as extended order information, and full fills end
		// tracking of both the OrderID and the ClOrdID.
		if (ETIMessageType.CANCEL_ORDER_NOTIFICATION.equals(msgType)) {
			Character ordStatus = ff.getChar(msg, "OrdStatus");
			OrderStatus status = ETIMessageCracker.getOrderStatus(ordStatus);
			if (OrderStatus.Canceled.equals(status)) {
				oms.orderProcessed(orderId);
				Long clOrderId = ff.getLong(msg, "ClOrdID");
				oms.orderQuoteProcessedByAppId(clOrderId, appId);
			}
		} else if (ETIMessageType.ORDER_EXEC_RESPONSE.equals(msgType)) {
			Character ordStatus = ff.getChar(msg, "OrdStatus");
			if (ordStatus == '2') { // fully filled 
				oms.orderProcessed(orderId);
				Long clOrderId = ff.getLong(msg, "ClOrdID");
				oms.orderQuoteProcessedByAppId(clOrderId, appId);
			}
		} else if (ETIMessageType.EXTENDED_ORDER_INFORMATION.equals(msgType)) {
			Character ordStatus = ff.getChar(msg, "OrdStatus");
			OrderStatus status = ETIMessageCracker.getOrderStatus(ordStatus);
			if (OrderStatus.Canceled.equals(status)) {
				oms.orderProcessed(orderId);
				Long clOrderId = ff.getLong(msg, "ClOrdID");
				oms.orderQuoteProcessedByAppId(clOrderId, appId);
			}
		}
	}
	
	/**
	 * Returns false without sending when MarketSegmentID is missing or has no routing. Otherwise
	 * it returns true after sending to each routed app, even when the collection is empty.
	 */
	protected boolean sendByProductNum(Group msg) {
		Integer productNum = ff.getInt(msg, "MarketSegmentID");
		if (null == productNum)
			return false;
		Collection<Long> appIds = oms.getProductRouting(productNum);
		if (null == appIds)
			return false;
		
		oms.replaceEurexToAppOrderQuoteIds(msg);
		for (Long appId : appIds)
			oms.sendMessageToApp(appId, msg);
		
		return true;
	}

	/**
	 * The TargetPartyIDExecutingTrader value is used directly as the app id; without it, the
	 * notification goes to all apps.
	 */
	private void handleMassCancelNotification(Group msg) {
		Long appId = ff.getLong(msg, "TargetPartyIDExecutingTrader");
		if (appId != null) {
			oms.replaceEurexToAppOrderQuoteIds(msg);
			oms.sendMessageToApp(appId, msg);
		} 
		else{
			oms.broadcastMessageToApps(msg);
		}
		
	}

	/**
	 * Only the SessionStatus value "Logout" triggers the disconnect and the throw; any other
	 * value, or none, returns normally.
	 */
	public void sendLogoutIfNeeded(Group msg)
			throws FieldNotFound {
		String sessionStatus = ff.getEnum(msg, "SessionStatus");
	
		if ("Logout".equals(sessionStatus)) {
			String message = "ETI received session logout notification in reject message";
			oms.disconnectedFromEurex(true, message);
			log.error(message);
			throw new RuntimeException("Session logged out, reconnect");
		}
	}

	public void handleOrderMassCancelResponse(Group message, Long seqNum, Long appId)
			throws FieldNotFound {
		
		// A message with no NoNotAffectedOrders field is ignored. With a count of 2, for example,
		// the two NotAffectedOrderID values are collected and those orders are kept open.
		Integer numNotAffectedOrders = ff.getInt(message, "NoNotAffectedOrders");
		if (null != numNotAffectedOrders) {
			Set<Long> notAffectedOrders = new HashSet<Long>();

			if (0 != numNotAffectedOrders) {
				Sequence notAffectedOrdersSeq = ff.getSequence(message, "NoNotAffectedOrders");
				for (int i = 0; i < numNotAffectedOrders; i++) {
					Group notAffectedOrder = (Group) notAffectedOrdersSeq.getGrp(i);
					notAffectedOrders.add(ff.getLong(notAffectedOrder, "NotAffectedOrderID"));
				}
			}
			// Looks up the product that cancelAllSent recorded under this seq num when the request
			// went out. With no recorded product, no orders are cleared.
			Integer productNum = oms.cancelAllReceived(seqNum) ;
			if (productNum != null )
				oms.clearOpenOrdersForAppAndProductNum(appId, productNum,
						notAffectedOrders);
		}
	}
}
