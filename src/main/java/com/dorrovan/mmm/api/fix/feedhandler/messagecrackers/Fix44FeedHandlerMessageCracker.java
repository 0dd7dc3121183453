/*
 * Routes FIX 4.4 messages from a QuickFIX session to the FixResource's processors. Quotes, news,
 * incremental refreshes and request rejects go to the market-data processor only. Full snapshots
 * go to the fix-data processor first and then to the market-data processor. Admin Reject messages
 * are reported to the user with their Text, or "unknown" when none is set, and types without an
 * override are left to the base MessageCracker.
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
import quickfix.fix44.MarketDataIncrementalRefresh;
import quickfix.fix44.MarketDataRequestReject;
import quickfix.fix44.MarketDataSnapshotFullRefresh;
import quickfix.fix44.MessageCracker;
import quickfix.fix44.News;
import quickfix.fix44.Quote;
import quickfix.fix44.Reject;

public class Fix44FeedHandlerMessageCracker extends MessageCracker implements MyMessageCracker {

	private static final Logger log = Logger.getLogger(Fix44FeedHandlerMessageCracker.class);
	private final FixResource fixResource;

	public Fix44FeedHandlerMessageCracker(FixResource fixResource) {
		this.fixResource = fixResource;
	}

	@Override
	public String getFixVersion() {
		return "FIX.4.4";
	}

	@Override
	public void crackAdminMessage(Message message) throws FieldNotFound {

		if (message instanceof Reject) {
			Reject rejectMessage = (Reject)message;
			String error = rejectMessage.isSetText() ? rejectMessage.getText().getValue() : "unknown";
			PlatformUIUtils.reportErrorMsg("Fix message rejected. Reason: " + error);
		}

	}

	@Override
	public void onMessage(Quote message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getMarketDataProcessor().parseQuote(message);
	}

	@Override
	public void onMessage(News message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getMarketDataProcessor().parseMarketData(message);
	}

	@Override
	public void onMessage(MarketDataSnapshotFullRefresh message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		// Order matters: a FieldNotFound thrown by the fix-data processor stops the market-data
		// processor from seeing this snapshot.
		fixResource.getFixDataProcessor().parseMarketData(message);
		fixResource.getMarketDataProcessor().parseMarketData(message);
	}

	@Override
	public void onMessage(MarketDataIncrementalRefresh message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getMarketDataProcessor().parseMarketData(message);
	}

	@Override
	public void onMessage(MarketDataRequestReject message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		// Unless the processor overrides it, this FIX 4.4 overload is a no-op, unlike the 5.0
		// overload, which logs.
		fixResource.getMarketDataProcessor().parseMarketDataRequestReject(message);
	}

}
