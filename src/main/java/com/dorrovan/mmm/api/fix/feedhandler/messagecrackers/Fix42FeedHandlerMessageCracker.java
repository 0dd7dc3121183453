/*
 * Receives FIX 4.2 application messages through QuickFIX's class-based MessageCracker dispatch and
 * forwards each one to a processor held by the shared FixResource. Market data goes to the
 * market-data processor and security definitions go to the fix-data processor. Admin Reject
 * messages and quote acknowledgements are turned into user-visible text instead of being
 * forwarded. Types without an onMessage override get the base cracker's default, which throws
 * UnsupportedMessageType.
 */
package com.dorrovan.mmm.api.fix.feedhandler.messagecrackers;

import com.dorrovan.mmm.api.fix.feedhandler.fixresource.FixResource;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.field.QuoteRejectReason;
import quickfix.fix42.MarketDataIncrementalRefresh;
import quickfix.fix42.MarketDataRequestReject;
import quickfix.fix42.MarketDataSnapshotFullRefresh;
import quickfix.fix42.MessageCracker;
import quickfix.fix42.Quote;
import quickfix.fix42.QuoteAcknowledgement;
import quickfix.fix42.QuoteCancel;
import quickfix.fix42.Reject;
import quickfix.fix42.SecurityDefinition;
import quickfix.fix42.SecurityStatus;

public class Fix42FeedHandlerMessageCracker extends MessageCracker implements MyMessageCracker {

	private final FixResource fixResource;

	public Fix42FeedHandlerMessageCracker(FixResource fixResource) {
		this.fixResource = fixResource;
	}

	@Override
	public String getFixVersion() {
		return "FIX.4.2";
	}

	@Override
	public void crackAdminMessage(Message message) throws FieldNotFound {

		// Only Reject is acted on, and other admin messages pass through untouched. A reject
		// without Text is reported with "null" as its reason.
		if (message instanceof Reject) {
			Reject rejectMessage = (Reject)message;
			String error = null;
			if (rejectMessage.isSetText())
				error = rejectMessage.getText().getValue();
			PlatformUIUtils.reportErrorMsg("Fix rejected message, reason=" + error);
		}

	}

	@Override
	public void onMessage(SecurityDefinition message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getFixDataProcessor().handleSecurityDefinitionMessage(message);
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
	public void onMessage(SecurityStatus message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getMarketDataProcessor().parseSecurityStatus(message);
	}

	@Override
	public void onMessage(Quote message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		// The market-data processor always sees the quote. The fix-data processor also sees it,
		// but only until the markets manager reports itself initialized.
		fixResource.getMarketDataProcessor().parseQuote(message);

		if (!fixResource.getMarketsManager().isInitialized())
			fixResource.getFixDataProcessor().handleQuoteMessage(message);

	}

	@Override
	public void onMessage(QuoteCancel message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		fixResource.getMarketDataProcessor().parseQuoteCancel(message);
	}

	@Override
	public void onMessage(QuoteAcknowledgement message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		// The text accumulates in three parts: a prefix, then a phrase for the four known reject
		// reasons (any other code adds nothing), then the counterparty's Text if present. For
		// example, UNKNOWN_SYMBOL with Text "X" gives "Could not register for quotes: Unknown
		// symbol. X". The message is dispatched as recoverable even when neither a reason nor a
		// text was set.
		String msg = "Could not register for quotes: ";
		if (message.isSetQuoteRejectReason()) {
			switch (message.getQuoteRejectReason().getValue()) {
			case QuoteRejectReason.UNKNOWN_SYMBOL: msg += "Unknown symbol. "; break;
			case QuoteRejectReason.QUOTE_REQUEST_EXCEEDS_LIMIT: msg += "Server busy. "; break;
			case QuoteRejectReason.INVALID_PRICE: msg += "Invalid price. "; break;
			case QuoteRejectReason.TOO_LATE_TO_ENTER: msg += "Quote message was stale. "; break;
			}
		}
		if (message.isSetText())
			msg += message.getText().getValue();
		PlatformEnvironment.getInstance().dispatchRecoverableMessage(msg);
	}

	@Override
	public void onMessage(MarketDataRequestReject message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
		// The reject is both shown to the user and passed to the processor, whose abstract default
		// for this FIX 4.2 overload does nothing.
		PlatformUIUtils.reportErrorMsg("Received MarketDataRequestReject: " + message);
		fixResource.getMarketDataProcessor().parseMarketDataRequestReject(message);
	}

}
