/*
 * Routes inbound FIX 5.0 application messages to BarakOMSMessagesFromClient by type. The base
 * MessageCracker's crack selects the typed overloads for the five standard request types it knows.
 * Message types the base cannot type fall to the generic overload, which checks MsgType for the
 * custom values "RT" and "VO" and otherwise defers to the base, which rejects the type as
 * unsupported.
 */
package com.dorrovan.mmm.api.external.oms.server.fix;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.field.MsgType;
import quickfix.fix50.MessageCracker;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReplaceRequest;
import quickfix.fix50.OrderCancelRequest;
import quickfix.fix50.OrderStatusRequest;
import quickfix.fix50.RequestForPositions;

public class BarakOMSFixMessageCracker extends MessageCracker {

	/**
	 * Receives every dispatched message; it must already have its outbound side set before the
	 * acceptor starts.
	 */
	private final BarakOMSMessagesFromClient fromClient;

	public BarakOMSFixMessageCracker(BarakOMSMessagesFromClient fromClient) {
		this.fromClient = fromClient;
	}

	public void onMessage(NewOrderSingle fixMessage, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fromClient.handleNewOrderSingle(fixMessage, sessionID);
	}

	public void onMessage(OrderCancelReplaceRequest fixMessage, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fromClient.handleOrderCancelReplaceRequest(fixMessage, sessionID);
	}

	public void onMessage(OrderCancelRequest fixMessage, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fromClient.handleOrderCancelRequest(fixMessage, sessionID);
	}

	public void onMessage(RequestForPositions fixMessage, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fromClient.handleRequestForPositions(fixMessage, sessionID);
	}

	public void onMessage(OrderStatusRequest fixMessage, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fromClient.handleOrderStatusRequest(fixMessage, sessionID);
	}

	// custom messages handling that is not in QuickFix default implementation
	@Override
	public void onMessage(Message fixMessage, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		// Reads MsgType (tag 35) from the header; FieldNotFound is thrown if the header lacks it.
		String msgType = fixMessage.getHeader().getField(new MsgType()).getValue();
		if (msgType.equals("RT")) {
			// Ready-to-trade gets the raw message but not the session ID.
			fromClient.handleReadyToTrade(fixMessage);
		} else if (msgType.equals("VO")) {
			// Only the session ID is passed on; nothing from the volume request message body is
			// read here.
			fromClient.handleVolumeRequest(sessionID);
		} else {
			// Any other type goes to the base handler, which throws UnsupportedMessageType back
			// through fromApp.
			super.onMessage(fixMessage, sessionID);
		}
	}
}
