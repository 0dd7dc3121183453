/*
 * Routes incoming FIX 5.0 messages by type, sending most of them to one execution-report parser
 * and order cancel rejects to a second parser. Both parsers are built in the constructor and can
 * be replaced by classes named in the properties map. News and network-status messages are turned
 * into UI messages here instead, and a fixed set of other types is only logged at info level.
 * Admin handling covers only type "3", which the execution-report parser sees before a UI error is
 * raised, and any unlisted type is dropped silently.
 */
package com.dorrovan.mmm.api.fixonix.oms.messageCracker;

import biz.onixs.fix.dictionary.Version;
import biz.onixs.fix.engine.SessionId;
import biz.onixs.fix.parser.Group;
import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dorrovan.mmm.api.fixonix.messageCracker.OnixMessageCracker;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.fixonix.oms.parsers.Fix50OnixExecutionReportParser;
import com.dorrovan.mmm.api.fixonix.oms.parsers.Fix50OnixOrderCancelRejectParser;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import java.util.Map;

import org.apache.log4j.Logger;

public class Fix50OnixMessageCracker implements OnixMessageCracker {
    /**
     * Used for the info-level logs of unsupported types and for errors when a news or status
     * message cannot be read.
     */
    private static final Logger log = Logger.getLogger(Fix50OnixMessageCracker.class);

    private final Fix50OnixExecutionReportParser fix50ExecutionReportParser;
    private final Fix50OnixOrderCancelRejectParser fix50OrderCancelRejectParser;

    /**
     * The properties map must be non-null; without the two keys both default parsers are used.
     */
    public Fix50OnixMessageCracker(OnixOms oms, Map<String, String> properties) {
        fix50ExecutionReportParser = createFix50ExecutionReportParser(oms, properties);
        fix50OrderCancelRejectParser = createFix50OrderCancelRejectParser(oms, properties);
    }

    /**
     * When "fix50ExecutionReportParser" is set, its value is loaded as a class with a public
     * constructor taking OnixOms and cast to Fix50OnixExecutionReportParser; no such constructor,
     * an exception from the constructor or a bad cast becomes a PlatformException naming the
     * class.
     */
    private Fix50OnixExecutionReportParser createFix50ExecutionReportParser(OnixOms oms,
            Map<String, String> properties) {
        if (properties.containsKey("fix50ExecutionReportParser")) {
            final Class<?> fix50ExecutionReportParserClass = ReflectionUtil.getClassForName(properties.get("fix50ExecutionReportParser"));
            try {
                return (Fix50OnixExecutionReportParser) fix50ExecutionReportParserClass.getConstructor(OnixOms.class).newInstance(oms);
            } catch (Exception e) {
                throw new PlatformException("Can't create class " + fix50ExecutionReportParserClass);
            }
        } else {
            return new Fix50OnixExecutionReportParser(oms);
        }
    }

    /**
     * Same reflection scheme as above, keyed by "fix50OrderCancelRejectParser", with
     * Fix50OnixOrderCancelRejectParser as the fallback.
     */
    private Fix50OnixOrderCancelRejectParser createFix50OrderCancelRejectParser(OnixOms oms, Map<String, String> properties) {
        if (properties.containsKey("fix50OrderCancelRejectParser")) {
            final Class<?> fix50ExecutionReportParserClass = ReflectionUtil.getClassForName(properties.get("fix50OrderCancelRejectParser"));
            try {
                return (Fix50OnixOrderCancelRejectParser) fix50ExecutionReportParserClass.getConstructor(OnixOms.class).newInstance(oms);
            } catch (Exception e) {
                throw new PlatformException("Can't create class " + fix50ExecutionReportParserClass);
            }
        } else {
            return new Fix50OnixOrderCancelRejectParser(oms);
        }
    }

    @Override
    public String getFixVersion() {
        return Version.FIX50.getBeginStringValue();
    }

    @Override
    public void crackAdminMessage(Message message) {
        if (message.getType().equals("3")) {
            fix50ExecutionReportParser.parseReject(message);

            // Null when tag 58 is absent, in which case the UI text ends with "reason=null".
            String error = null;
            if (message.contains(58)) {
                error = message.get(58);
            }
            PlatformUIUtils.reportErrorMsg("Fix rejected message, reason=" + error);
        }
    }

    @Override
    public void crack(Message message, SessionId sessionID) {
        final String msgType = message.getType();
        // Apart from "9", each handled type goes either to the execution-report parser or to a
        // handler in this class, so a replacement execution-report parser class changes the
        // handling of most types.
        if (msgType.equals("8")) {
            fix50ExecutionReportParser.parseExecutionReport(message);
        } else if (msgType.equals("9")) {
            fix50OrderCancelRejectParser.parse(message);
        } else if (msgType.equals("r")) {
            fix50ExecutionReportParser.parseOrderMassCancelReport(message);
        } else if (msgType.equals("AI")) {
            fix50ExecutionReportParser.parseQuoteStatusReport(message);
        } else if (msgType.equals("AE")) {
            fix50ExecutionReportParser.parseTradeCaptureReport(message);
        } else if (msgType.equals("b")) {
            fix50ExecutionReportParser.parseMassQuoteAcknowledgement(message);
        } else if (msgType.equals("B")) {
            handleNewsMessage(message);
        } else if (msgType.equals("BD")) {
            handleNetworkCounterpartySystemStatusResponse(message);
        } else if (msgType.equals("j")) {
            fix50ExecutionReportParser.parseBusinessMessageReject(message);
        } else if (msgType.equals("UF")) {
            fix50ExecutionReportParser.parseMultiLegTradeReport(message);
        } else if (msgType.equals("BZ")) {
            fix50ExecutionReportParser.parseMassActionReport(message);
        } else if (msgType.equals("U8")) {
            fix50ExecutionReportParser.parseQuoteExecutionReport(message);
        } else if (msgType.equals("CB")) {
            fix50ExecutionReportParser.parseUserNotification(message);
        // Not supported, only logged:
        } else if (msgType.equals("HA")) {
            log.info("Received OrderStatusRequestAck: " + message);
        } else if (msgType.equals("VO")) {
            log.info("Received Volume: " + message);
        } else if (msgType.equals("6")) {
            log.info("Received IOI (indication of interest): " + message);
        } else if (msgType.equals("AO")) {
            log.info("Received RequestForPositionsAck: " + message);
        } else if (msgType.equals("AP")) {
            log.info("Received PositionReport: " + message);
        } else if (msgType.equals("p")) {
            log.info("Received RegistrationInstructionsResponse: " + message);
        }
    }

    private void handleNewsMessage(Message message) {
        try {
            // Only the first entry (index 0) of group 33 is read; for a tag 148 value "X" and
            // first-entry text "Y" the UI shows "X :: Y".
            Group group = message.getGroup(33);
            String text = group.get(58, 0);
            String messageStr = message.get(148) + " :: " + text;
            PlatformUIUtils.reportInfoMsg(messageStr);
        } catch (Exception e) {
            // Any exception while reading the fields is logged with the full message and not
            // rethrown, so one unreadable news message does not stop the cracker.
            log.error("Could not parse news message: " + message);
        }
    }

    /**
     * Reads only the first entry of group 936; status "1" and "4" give info messages, "2" and "3"
     * play the trade-stop sound and raise an error, and any other value does nothing.
     */
    public void handleNetworkCounterpartySystemStatusResponse(Message message) {
        try {
            Group group = message.getGroup(936);
            String status = group.get(928, 0);
            if (status.equals("1")) {
                PlatformUIUtils.reportInfoMsg("Network connected!");
            } else if (status.equals("2")) {
                SoundUtil.play(SoundUtil.TRADE_STOP);
                PlatformUIUtils.reportErrorMsg("Network Down! Expected up");
            } else if (status.equals("3")) {
                SoundUtil.play(SoundUtil.TRADE_STOP);
                PlatformUIUtils.reportErrorMsg("Network Down! Expected Down");
            } else if (status.equals("4")) {
                PlatformUIUtils.reportInfoMsg("Network In Process");
            }
        } catch (Exception e) {
            // Failures are logged, not thrown, in the same way as in the news handler.
            log.error("Could not parse NetworkCounterpartySystemStatusResponse message: " + message);
        }
    }
}
