/*
 * Decodes messages arriving on the ETI session and acts on them. crack maps each Group's key to an
 * ETIMessageType and dispatches it. Trade notifications of report type Submit become InDayTrade
 * records for the server's services. Subscribe responses link an ApplSubID to the subscribed
 * application, and trade notification status messages use that link to log the end of a
 * subscription. A logout notification marks the server disconnected with reconnection wanted, then
 * throws so the parser task ends.
 */
package com.dorrovan.mmm.api.eurex.eti.tradecapture;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.eurex.eti.tradecapture.enums.ETISubscriptionRefApplID;
import com.dorrovan.mmm.api.eurex.eti.tradecapture.enums.ETITradeReportType;
import com.dorrovan.mmm.api.eurex.eti.util.ETIMessageType;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.fix50.MessageCracker;

public class ETITradeCaptureServerFromEurex extends MessageCracker implements MyMessageCracker {
	public static final String ETI_VERSION = "ETI";
	private static final Logger log = Logger.getLogger(ETITradeCaptureServerFromEurex.class);
	private ETITradeCaptureServer tradeCaptureServer;
	private FieldFactory ff;
	/**
	 * Filled by handleSubscribeResponse and read by handleTradeNotificationStatus. It is held by
	 * this single instance across reconnects, so entries from earlier sessions remain.
	 */
	private Map<Long, ETISubscriptionRefApplID> broadcastIdMap = new HashMap<>();
	
	public ETITradeCaptureServerFromEurex(ETITradeCaptureServer tradeCaptureServer, FieldFactory ff) {
		this.tradeCaptureServer = tradeCaptureServer;
		this.ff = ff;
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
		// Only binary Group messages can be decoded; any other Message is logged and dropped.
		if (!(message instanceof Group)){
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
			case TRADE_NOTIFICATION:
				handleTradeNotification(msg);
				break;

			case NEWS:
				handleNewsMessage(msg);
				break;
			
			case SUBSCRIBE_RESPONSE:
				handleSubscribeResponse(msg);
				break;
			
			case TRADE_NOTIFICATION_STATUS:
				handleTradeNotificationStatus(msg);
				break;
				
			case SESSION_LOGOUT_RESPONSE:
				// Logged only; no connection state changes here.
				log.error("ETI received session logout response from Eurex " + message);
				break;

			case SESSION_LOGOUT_NOTIFICATION: {
				String errMsg = "ETI received session logout notification from Eurex " + message;
				// keepRunning true lets the parser's exit path reconnect, and the exception ends
				// its read loop.
				tradeCaptureServer.disconnectedFromEurex(true);
				log.error(errMsg);
				throw new RuntimeException("Session logged out, reconnect");
			}

			case HEARTBEAT_NOTIFICATION:
				if (log.isDebugEnabled()) {
					log.debug("ETI received heartbeat notification from Eurex " + message);
				} else if (log.isInfoEnabled()){
					log.info("ETI received heartbeat notification from Eurex");
				}
				break;

			default:
				log.error("Received unexpected message type: " + type + ", ignoring");
				break;
		}
	}

	/**
	 * Reads every field before logging. Only Submit reports are forwarded, and only when services
	 * are attached; other report types are only logged. Side is sell for any value other than
	 * "Buy".
	 */
	private void handleTradeNotification(Group msg) {
		
		Long securityID = this.ff.getLong(msg, "SecurityID");
		float fillPrice = convertPrice(this.ff.getLong(msg, "LastPx"));
		Long tradeID = this.ff.getLong(msg, "TradeID");
		Long executingTrader = this.ff.getLong(msg, "RootPartyIDExecutingTrader");
		int fillAmount = this.ff.getInt(msg, "LastQty");
		ETITradeReportType tradeReportType = ETITradeReportType.valueOf(this.ff.getEnum(msg, "TradeReportType"));
		BuySell side = ("Buy".equals(this.ff.getEnum(msg, "Side"))) ? BuySell.buy : BuySell.sell;
		
		log.info("Received trade notification: securityID=" + securityID + ", fillPrice=" +
				fillPrice + ", fillAmount=" + fillAmount + ", tradeID=" + tradeID + 
				", executingTrader=" + executingTrader + ", side=" + side + ", tradeReportType=" + tradeReportType);
		
		if(tradeReportType == ETITradeReportType.Submit && tradeCaptureServer.services != null){
			tradeCaptureServer.services.addTrade(new InDayTrade(tradeID.toString(), securityID.toString(), executingTrader.toString(),
					fillAmount, fillPrice, side));
		}
	}
	

	private float convertPrice(long priceL) {
		// The price arrives as a fixed-point long with eight decimals: 12345000000 becomes 123.45.
		return priceL / 100000000f;
	}

	private void handleNewsMessage(Group msg) {
		String headline = this.ff.getString(msg, "Headline");
		String text = this.ff.getString(msg, "VarText");

		log.info("****" + headline + "****    " + text);
	}
	
	/**
	 * Looks up the response's MsgSeqNum in the server's pending map and ignores a response with no
	 * pending request. Otherwise it maps the ApplSubID to the request's RefApplID for later status
	 * messages.
	 */
	private void handleSubscribeResponse(Group msg) {
		Long seqNum = this.ff.getLong(msg, "MsgSeqNum");
		Group subscribeRequestMessage = tradeCaptureServer.seqNumToSubscriptionRequestMessage.remove(seqNum);
		if(subscribeRequestMessage != null){
			ETISubscriptionRefApplID refApplID = ETISubscriptionRefApplID.valuesMap.get(this.ff.getInt(subscribeRequestMessage, "RefApplID"));
			Long broadcastId = this.ff.getLong(msg, "ApplSubID");
			broadcastIdMap.put(broadcastId, refApplID);
			log.info("Subscription to " + refApplID.name() + " approved, ID=" + broadcastId);
		}
	}
	
	/**
	 * Finds which application the ending subscription belonged to, using the ApplSubID recorded
	 * when it was approved.
	 */
	private void handleTradeNotificationStatus(Group msg) {
		Long broadcastId = this.ff.getLong(msg, "ApplSubID");
		ETISubscriptionRefApplID refApplID = broadcastIdMap.get(broadcastId);
		log.info("Subscription to " + refApplID.name() + " ended, ID=" + broadcastId);
	}
			
}
