/*
 * Routes incoming FIX 4.2 application and admin messages to parsers by message type, with each
 * parser built once in the constructor against the same OnixOms. Two of the parsers, for execution
 * reports and for position reports, can be replaced by a class named in the properties map and
 * created by reflection; the other four are always the default classes. crack sends application
 * messages to a parser and does nothing for types it does not list. crackAdminMessage acts only on
 * type "3", passing it to the execution-report parser and then raising a UI error.
 */
package com.dorrovan.mmm.api.fixonix.oms.messageCracker;

import biz.onixs.fix.dictionary.Version;
import biz.onixs.fix.engine.SessionId;
import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dorrovan.mmm.api.fixonix.messageCracker.OnixMessageCracker;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.fixonix.oms.parsers.Fix42OnixExecutionReportParser;
import com.dorrovan.mmm.api.fixonix.oms.parsers.Fix42OnixOrderCancelRejectParser;
import com.dorrovan.mmm.api.fixonix.oms.parsers.OnixAccountInfoReportParser;
import com.dorrovan.mmm.api.fixonix.oms.parsers.OnixOrderMassActionReportParser;
import com.dorrovan.mmm.api.fixonix.oms.parsers.OnixPositionReportParser;
import com.dorrovan.mmm.api.fixonix.oms.parsers.OnixTraderResponseParser;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Map;

public class Fix42OnixMessageCracker implements OnixMessageCracker {

    private final Fix42OnixExecutionReportParser fix42ExecutionReportParser;
    private final Fix42OnixOrderCancelRejectParser fix42OrderCancelRejectParser;
    /**
     * These four parsers are assigned only in the constructor, like the two final ones above them.
     */
    private OnixPositionReportParser positionReportParser;
    private OnixAccountInfoReportParser accountInfoReportParser;
    private OnixOrderMassActionReportParser orderMassActionReportParser;
    private OnixTraderResponseParser traderResponseParser;

    /**
     * The properties map must be non-null because both factory methods call containsKey on it; an
     * empty map gives the default parser classes.
     */
    public Fix42OnixMessageCracker(OnixOms oms, Map<String, String> properties) {
        fix42ExecutionReportParser = createFix42ExecutionReportParser(oms, properties);
        fix42OrderCancelRejectParser = new Fix42OnixOrderCancelRejectParser(oms);
        positionReportParser = createPositionReportParser(oms, properties);
        accountInfoReportParser = new OnixAccountInfoReportParser(oms);
        orderMassActionReportParser = new OnixOrderMassActionReportParser(oms);
        traderResponseParser = new OnixTraderResponseParser(oms);
    }

    @Override
    public String getFixVersion() {
        return Version.FIX42.getBeginStringValue();
    }

    @Override
    public void crack(Message message, SessionId sessionID) {
        // Matching is exact and case-sensitive, and a type that no branch matches passes through
        // with no action and no log.
        String msgType = message.getType();
        if (msgType.equals("8")) {
            fix42ExecutionReportParser.parseExecutionReport(message);
        } else if (msgType.equals("9")) {
            fix42OrderCancelRejectParser.parse(message);
        } else if (msgType.equals("j")) {
            // Type "j" goes to the execution-report parser's business-reject handler, not to a
            // parser of its own.
            fix42ExecutionReportParser.parseBusinessReject(message);
        } else if (msgType.equals("B")) {
            fix42ExecutionReportParser.handleNewsMsg(message);
        } else if (msgType.equals("UAP")) {
            positionReportParser.parse(message);
        } else if (msgType.equals("UAO")) {
            positionReportParser.positionReportAckReceived(message);
        } else if (msgType.equals("UAD")) {
            accountInfoReportParser.parse(message);
        } else if (!msgType.equals("UBR")) {
            // UBR messages are ignored
            if (msgType.equals("BZ")) {
                // Reached only after UBR is ruled out; BZ and the four trader-response types share
                // this inner branch, and any other type is dropped here.
                orderMassActionReportParser.parse(message);
            } else if (msgType.equals("CI") || msgType.equals("UCI") ||
                    msgType.equals("CJ") || msgType.equals("UCJ")) {
                traderResponseParser.parse(message);
            }
        }
    }

    @Override
    public void crackAdminMessage(Message message) {
        if (message.getType().equals("3")) {
            // The parser sees the reject before the UI report, so an exception thrown by
            // parseReject skips the report.
            fix42ExecutionReportParser.parseReject(message);

            // Stays null when the message has no tag 58, so the UI text then reads "reason=null".
            String error = null;
            if (message.contains(58)) {
                error = message.get(58);
            }
            PlatformUIUtils.reportErrorMsg("Fix rejected message, reason=" + error);
        }
    }

    /**
     * When the key "fix42ExecutionReportParser" is set, its value is loaded as a class that must
     * have a public constructor taking OnixOms and must be a Fix42OnixExecutionReportParser; no
     * such constructor, an exception from the constructor or a failed cast all end as a
     * PlatformException naming the class.
     */
    private Fix42OnixExecutionReportParser createFix42ExecutionReportParser(OnixOms oms, Map<String, String> properties) {
        if (properties.containsKey("fix42ExecutionReportParser")) {
            final Class<?> fix42ExecutionReportParserClass = ReflectionUtil.getClassForName(properties.get("fix42ExecutionReportParser"));
            try {
                return (Fix42OnixExecutionReportParser) fix42ExecutionReportParserClass.getConstructor(OnixOms.class).newInstance(oms);
            } catch (Exception e) {
                throw new PlatformException("Can't create class " + fix42ExecutionReportParserClass);
            }
        } else {
            return new Fix42OnixExecutionReportParser(oms);
        }
    }

    /**
     * Same scheme keyed by "positionReportParser", falling back to OnixPositionReportParser when
     * the key is absent.
     */
    private OnixPositionReportParser createPositionReportParser(OnixOms oms, Map<String, String> properties) {
        if (properties.containsKey("positionReportParser")) {
            final Class<?> positionReportParserClass = ReflectionUtil.getClassForName(properties.get("positionReportParser"));
            try {
                return (OnixPositionReportParser) positionReportParserClass.getConstructor(OnixOms.class).newInstance(oms);
            } catch (Exception e) {
                throw new PlatformException("Can't create class " + positionReportParserClass);
            }
        } else {
            return new OnixPositionReportParser(oms);
        }
    }
}
