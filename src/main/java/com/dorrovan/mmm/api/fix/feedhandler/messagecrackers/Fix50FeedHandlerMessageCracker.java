/*
 * Routes FIX 5.0 application messages, carried over FIXT.1.1 sessions, from QuickFIX to the
 * FixResource's two processors. Security lists, definitions, update reports and trading session
 * lists go to the fix-data processor. Market data, trading session status, IOIs and system status
 * responses go to the market-data processor, and security status goes to both, fix-data first.
 * News is not forwarded but shown to the user as an info message. crack50 intercepts three MsgType
 * strings before class-based dispatch, so those types never reach an onMessage method, and
 * everything else falls through to the base cracker.
 */
package com.dorrovan.mmm.api.fix.feedhandler.messagecrackers;

import com.dorrovan.mmm.api.fix.feedhandler.fixresource.FixResource;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.field.MsgType;
import quickfix.fix50.IOI;
import quickfix.fix50.MarketDataIncrementalRefresh;
import quickfix.fix50.MarketDataRequestReject;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.MessageCracker;
import quickfix.fix50.NetworkCounterpartySystemStatusResponse;
import quickfix.fix50.News;
import quickfix.fix50.SecurityDefinition;
import quickfix.fix50.SecurityDefinitionUpdateReport;
import quickfix.fix50.SecurityList;
import quickfix.fix50.SecurityListUpdateReport;
import quickfix.fix50.SecurityStatus;
import quickfix.fix50.TradingSessionList;
import quickfix.fix50.TradingSessionStatus;
import quickfix.fixt11.Reject;

public class Fix50FeedHandlerMessageCracker extends MessageCracker implements MyMessageCracker {

	private static final Logger log = Logger.getLogger(Fix50FeedHandlerMessageCracker.class);
	private final FixResource fixResource;

	public Fix50FeedHandlerMessageCracker(FixResource fixResource) {
		this.fixResource = fixResource;
	}

	@Override
	public String getFixVersion() {
		// Returns the transport version rather than FIX.5.0, because FIX 5.0 sessions carry the
		// FIXT.1.1 BeginString.
		return "FIXT.1.1";
	}

	@Override
	public void crackAdminMessage(Message message) throws FieldNotFound {

		// Reject here is the FIXT.1.1 session-level class, not a fix50 one; a missing Text is
		// reported as "null".
		if (message instanceof Reject) {
			Reject rejectMessage = (Reject)message;
			String error = null;
			if (rejectMessage.isSetText())
				error = rejectMessage.getText().getValue();
			PlatformUIUtils.reportErrorMsg("Fix rejected message, reason=" + error);
		}

	}

	@Override
	public void onMessage(SecurityList message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getFixDataProcessor().handleSecurityListMessage(message);
	}

	@Override
	public void onMessage(SecurityStatus message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		// The fix-data processor runs first; if it throws FieldNotFound, the market-data processor
		// is skipped.
		fixResource.getFixDataProcessor().parseSecurityStatus(message);
		fixResource.getMarketDataProcessor().parseSecurityStatus(message);
	}

	/**
	 * Shows only the headline and the first line of text (QuickFIX group indexes start at 1), so
	 * headline H with first line T is reported as "H :: T". Any failure, such as a missing
	 * headline or no text lines, is caught and logged, so News never propagates an exception to
	 * the session.
	 */
	public void onMessage(News message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		String messageStr;
		try {
			News.NoLinesOfText group = new News.NoLinesOfText();
			message.getGroup(1, group);
			messageStr = message.getHeadline().getValue() + " :: " + group.getText().getValue();
			PlatformUIUtils.reportInfoMsg(messageStr);
		} catch (Exception e) {
			log.error("Could not parse news message: " + message);
		}
	}

	@Override
	public void onMessage(NetworkCounterpartySystemStatusResponse message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getMarketDataProcessor().parseNetworkCounterpartySystemStatusResponse(message);
	}	

	@Override
	public void onMessage(SecurityListUpdateReport message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getFixDataProcessor().parseSecurityListUpdateReport(message);
	}

	@Override
	public void onMessage(MarketDataRequestReject message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getMarketDataProcessor().parseMarketDataRequestReject(message);
	}

	@Override
	public void onMessage(MarketDataSnapshotFullRefresh message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getMarketDataProcessor().parseMarketData(message);
	}

	@Override
	public void onMessage(MarketDataIncrementalRefresh message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getMarketDataProcessor().parseMarketData(message);
	}

	@Override
	public void onMessage(TradingSessionStatus message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getMarketDataProcessor().parseTradingSessionStatus(message);
	}

	@Override
	public void onMessage(SecurityDefinition message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getFixDataProcessor().handleSecurityDefinitionMessage(message);
	}

	@Override
	public void onMessage(TradingSessionList message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getFixDataProcessor().parseTradingSessionList(message);
	}

	@Override
	public void onMessage(SecurityDefinitionUpdateReport message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getFixDataProcessor().parseSecurityDefinitionUpdateReport(message);
	}

	@Override
	public void onMessage(IOI message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getMarketDataProcessor().parseIOIMessage(message);
	}	

	@Override
	public void crack50(quickfix.fix50.Message message, SessionID sessionID) throws UnsupportedMessageType, FieldNotFound, IncorrectTagValue {
		// Runs before class-based dispatch: BX goes to both processors, fix-data first; BU and CB
		// go to the fix-data processor only; any other type goes to super.crack50, which picks the
		// onMessage overload by class. The comparisons are exact and case-sensitive, and a header
		// without MsgType makes getField throw FieldNotFound.
		String msgType = message.getHeader().getField(new MsgType()).getValue();
		if (msgType.equals("BX")) {
			fixResource.getFixDataProcessor().parseApplicationMessageRequestAcq(message);
			fixResource.getMarketDataProcessor().parseApplicationMessageRequestAcq(message);
		} else if (msgType.equals("BU")) {
			fixResource.getFixDataProcessor().parseMarketDefinition(message);
		} else if (msgType.equals("CB")) {
			fixResource.getFixDataProcessor().parseUserNotificationMessage(message);
		} else
			super.crack50(message, sessionID);
	}	

}
