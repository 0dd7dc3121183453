/*
 * Turns QuickFIX/J's type-based dispatch into a plain call: each incoming
 * SecurityDefinitionRequest is unpacked into simple values and handed to the parser's
 * handleSecurityDefinitionRequest.
 */
package com.dorrovan.mmm.api.external.feed.server.management;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.field.MsgSeqNum;
import quickfix.fix50.MessageCracker;
import quickfix.fix50.SecurityDefinitionRequest;

public class FeedsManagementMessageCracker extends MessageCracker {
	private final FeedsManagementParser parser;
	
	public FeedsManagementMessageCracker(FeedsManagementParser parser) {
		this.parser = parser;
	}
	
	public void onMessage(SecurityDefinitionRequest message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		// The header sequence number is passed along so a reject can reference it. A missing
		// required field throws FieldNotFound, while an absent SecurityType becomes null, which
		// means no type filter.
		this.parser.handleSecurityDefinitionRequest(
				sessionID,
				message.getHeader().getInt(MsgSeqNum.FIELD),
				message.getSecurityReqID(),
				message.getSecurityRequestType().getValue(),
				message.getProduct().getValue(),
				message.isSetSecurityType() ? message.getSecurityType().getValue() : null);
	}

}
