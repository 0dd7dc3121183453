/*
 * Routes each inbound FIX 5.0 application message by its MsgType string to the fix-data processor,
 * the market-data processor, or both, taking them from the owning resource on every call. Security
 * status and ApplicationMessageRequestAck reach both processors, fix-data processor first. News is
 * not handed to a processor: its headline and first text line are shown in the UI directly. Any
 * exception during dispatch is logged and swallowed, and unrecognised types are silently ignored.
 * For admin messages only a session-level Reject is acted on.
 */
package com.dorrovan.mmm.api.fixonix.feedhandler.messagecrackers;

import biz.onixs.fix.dictionary.Version;
import biz.onixs.fix.engine.SessionId;
import biz.onixs.fix.parser.Group;
import biz.onixs.fix.parser.Message;

import com.dorrovan.mmm.api.fixonix.feedhandler.onixresource.OnixResource;
import com.dorrovan.mmm.api.fixonix.messageCracker.OnixMessageCracker;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

public class Fix50OnixFeedHandlerMessageCracker implements OnixMessageCracker {

	private static final Logger log = Logger.getLogger(Fix50OnixFeedHandlerMessageCracker.class);

	/**
	 * Processors are looked up through this resource for each message rather than cached in the
	 * cracker.
	 */
	private final OnixResource fixResource;

	public Fix50OnixFeedHandlerMessageCracker(OnixResource fixResource) {
		this.fixResource = fixResource;
	}

	@Override
	public String getFixVersion() {
		// Identifies the FIX version this cracker is meant to handle.
		return Version.FIX50.getBeginStringValue();
	}

	@Override
	public void crack(Message message, SessionId sessionID) {
		try {
			if (message.getType().equals("y")) {
				fixResource.getFixDataProcessor().handleSecurityListMessage(message);

			} else if (message.getType().equals("f")) {
				// The fix-data processor sees the security status before the market-data processor
				// does.
				fixResource.getFixDataProcessor().parseSecurityStatus(message);
				fixResource.getMarketDataProcessor().parseSecurityStatus(message);

			} else if (message.getType().equals("BD")) {
				fixResource.getMarketDataProcessor().parseNetworkCounterpartySystemStatusResponse(message);

			} else if (message.getType().equals("BK")) {
				fixResource.getFixDataProcessor().parseSecurityListUpdateReport(message);

			} else if (message.getType().equals("Y")) {
				fixResource.getMarketDataProcessor().parseMarketDataRequestReject(message);

			} else if (message.getType().equals("W")) {
				fixResource.getMarketDataProcessor().parseMarketDataSnapshotFullRefresh(message);

			} else if (message.getType().equals("X")) {
				fixResource.getMarketDataProcessor().parseMarketDataIncrementalRefresh(message);

			} else if (message.getType().equals("h")) {
				fixResource.getMarketDataProcessor().parseTradingSessionStatus(message);

			} else if (message.getType().equals("d")) { // SecurityDefinition
				fixResource.getFixDataProcessor().handleSecurityDefinitionMessage(message);

			} else if (message.getType().equals("BJ")) {
				fixResource.getFixDataProcessor().parseTradingSessionList(message);

			} else if (message.getType().equals("BP")) {
				fixResource.getFixDataProcessor().parseSecurityDefinitionUpdateReport(message);

			} else if (message.getType().equals("6")) { // IOI
				fixResource.getMarketDataProcessor().parseIOIMessage(message);

			} else if (message.getType().equals("B")) { // News
				try {
					// 33 = LinesOfText group, 148 = Headline, 58 = Text
					Group group = message.getGroup(33);
					// A news message without text lines reports nothing, even if it carries a
					// headline.
					if (group != null) {
						// Only the first text line, index 0, is shown; a headline H with first
						// line T produces "H :: T".
						String messageStr = message.get(148) + " :: " + group.get(58, 0);
						PlatformUIUtils.reportInfoMsg(messageStr);
					}
				} catch (Exception e) {
					// Caught here so that a malformed news message logs only a short line, without
					// a stack trace, and never reaches the outer handler.
					log.error("Could not parse news message: " + message);
				}

			} else if (message.getType().equals("BX")) {  //ApplicationMessageRequestAcq
				fixResource.getFixDataProcessor().parseApplicationMessageRequestAcq(message);
				fixResource.getMarketDataProcessor().parseApplicationMessageRequestAcq(message);

			} else if (message.getType().equals("BU")) {
				fixResource.getFixDataProcessor().parseMarketDefinition(message);

			} else if (message.getType().equals("CB")) {  //Parse user notification message
				fixResource.getFixDataProcessor().parseUserNotificationMessage(message);
			}
		} catch (Exception ex) {
			// Swallowing the exception keeps one bad message from propagating out of crack to its
			// caller.
			log.error("Error cracking message " + message, ex);
		}
	}

	@Override
	public void crackAdminMessage(Message message) {
		// "3" = session-level Reject, 58 = Text
		if (message.getType().equals("3")) {
			// Stays null when Text is absent, so the UI then shows "reason=null".
			String error = null;
			if (message.contains(58)) {
				error = message.get(58);
			}
			PlatformUIUtils.reportErrorMsg("Fix rejected message, reason=" + error);
		}
	}
}
