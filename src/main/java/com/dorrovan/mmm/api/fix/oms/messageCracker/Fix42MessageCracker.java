/*
 * Dispatches FIX 4.2 messages to a set of parsers that all share one JpOms. The constructor builds
 * every parser once; the execution report and position report parsers can be replaced through
 * properties that name a class with a JpOms constructor. crack42 reads the MsgType and sends
 * custom and less common types straight to a parser. Everything else goes to QuickFIX's cracker,
 * which calls the typed onMessage overloads. Session-level Rejects arrive through
 * crackAdminMessage, where they are parsed and then reported to the UI.
 */
package com.dorrovan.mmm.api.fix.oms.messageCracker;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.AccountInfoReportParser;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42ExecutionReportParser;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42OrderCancelRejectParser;
import com.dorrovan.mmm.api.fix.oms.parsers.OrderMassActionReportParser;
import com.dorrovan.mmm.api.fix.oms.parsers.PositionReportParser;
import com.dorrovan.mmm.api.fix.oms.parsers.TraderResponseParser;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.StringField;
import quickfix.UnsupportedMessageType;
import quickfix.fix42.BusinessMessageReject;
import quickfix.fix42.ExecutionReport;
import quickfix.fix42.MessageCracker;
import quickfix.fix42.News;
import quickfix.fix42.OrderCancelReject;
import quickfix.fix42.Reject;

public class Fix42MessageCracker extends MessageCracker implements MyMessageCracker {
    protected static final Logger log = Logger.getLogger(Fix42MessageCracker.class);
    /**
     * Serves more than execution reports: admin Rejects, BusinessMessageReject and News also go
     * through this parser.
     */
    private final Fix42ExecutionReportParser fix42ExecutionReportParser;
    private final Fix42OrderCancelRejectParser fix42OrderCancelRejectParser;
    /**
     * These four are assigned only in the constructor and share the same oms as the two final
     * parsers.
     */
    private PositionReportParser positionReportParser;
    private AccountInfoReportParser accountInfoReportParser;
    private OrderMassActionReportParser orderMassActionReportParser;
    private TraderResponseParser traderResponseParser;

    /**
     * A configured parser class that cannot be built throws PlatformException from here, so no
     * cracker is returned with parsers missing.
     */
    public Fix42MessageCracker(final JpOms oms, Map<String, String> properties) {
        this.fix42ExecutionReportParser = createFix42ExecutionReportParser(oms, properties);
        this.fix42OrderCancelRejectParser = new Fix42OrderCancelRejectParser(oms);
        this.positionReportParser = createPositionReportParser(oms, properties);
        this.accountInfoReportParser = new AccountInfoReportParser(oms);
        this.orderMassActionReportParser = new OrderMassActionReportParser(oms);
        this.traderResponseParser = new TraderResponseParser(oms);
    }

    @Override
    public String getFixVersion() {
        return "FIX.4.2";
    }

    @Override
    public void crackAdminMessage(Message message) throws FieldNotFound {
        // Only a session-level Reject is acted on; any other admin message passes through with no
        // effect.
        if (message instanceof Reject) {
            Reject rejectMessage = (Reject) message;

            // This report is checked by the ExecutionReportParser of 4.2
            fix42ExecutionReportParser.parse(rejectMessage);
            // Text (tag 58) is optional on a Reject; without it the UI message reads reason=null.
            String error = null;
            if (rejectMessage.isSetText()) {
                error = rejectMessage.getText().getValue();
            }
            PlatformUIUtils.reportErrorMsg("Fix rejected message, reason=" + error);
        }
    }

    /**
     * When the property fix42ExecutionReportParser is present, its value is a class name loaded
     * through ReflectionUtil and built with its JpOms constructor. The cast requires that class to
     * be a Fix42ExecutionReportParser or a subclass. A missing constructor, a constructor that
     * throws, or a wrong type is rethrown as a PlatformException naming the class.
     */
    private Fix42ExecutionReportParser createFix42ExecutionReportParser(JpOms oms, Map<String, String> properties) {
        if (properties.containsKey("fix42ExecutionReportParser")) {
            Class<?> fix42ExecutionReportParserClass = ReflectionUtil.getClassForName(properties.get("fix42ExecutionReportParser"));
            try {
                // parser must have a constructor with one parameter - JpOms
                return (Fix42ExecutionReportParser) fix42ExecutionReportParserClass.getConstructor(JpOms.class).
                        newInstance(oms);
            } catch (Exception e) {
                throw new PlatformException("Can't create class " + fix42ExecutionReportParserClass);
            }
        } else {
            // Without the property the standard 4.2 parser is used.
            return new Fix42ExecutionReportParser(oms);
        }
    }

    /**
     * Follows the same steps as the execution report factory, keyed by positionReportParser, and
     * builds a PositionReportParser or a subclass.
     */
    private PositionReportParser createPositionReportParser(JpOms oms, Map<String, String> properties) {
        if (properties.containsKey("positionReportParser")) {
            Class<?> positionReportParserClass = ReflectionUtil.getClassForName(properties.get("positionReportParser"));
            try {
                // parser must have a constructor with one parameter - JpOms
                return (PositionReportParser) positionReportParserClass.getConstructor(JpOms.class).
                        newInstance(oms);
            } catch (Exception e) {
                throw new PlatformException("Can't create class " + positionReportParserClass);
            }
        } else {
            return new PositionReportParser(oms);
        }
    }

    /**
     * When dispatch goes through crack42, MsgType 8 is parsed in its switch and does not reach
     * this overload.
     */
    public void onMessage(final ExecutionReport executionReport, final SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        fix42ExecutionReportParser.parse(executionReport);
    }

    public void onMessage(final OrderCancelReject message, final SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        fix42OrderCancelRejectParser.parse(message);
    }

    /**
     * Business-level rejects use the same parser as execution reports.
     */
    public void onMessage(final BusinessMessageReject message, final SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        fix42ExecutionReportParser.parse((message));
    }

    /**
     * Unlike crackAdminMessage, this path reports at fatal level and does not hand the Reject to a
     * parser.
     */
    public void onMessage(final Reject message, final SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // As in crackAdminMessage, Text is optional on a Reject; without it the UI message
        // shows null.
        PlatformUIUtils.reportFatalMsg("Reject from oms: " + (message.isSetText() ? message.getText().getValue() : null));
    }

    public void onMessage(final News message, final SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // News is passed to the execution report parser's news handler and is not parsed as a
        // report.
        fix42ExecutionReportParser.handleNewsMsg((message));
    }

    @Override
    public void crack42(final quickfix.fix42.Message message, final SessionID sessionID) throws UnsupportedMessageType, FieldNotFound, IncorrectTagValue {
        // tag 35 is MsgType
        String msgType = message.getHeader().getField(new StringField(35)).getValue();
        // Types are matched as strings before QuickFIX's typed dispatch. For example, a message
        // whose tag 35 is UAP goes to positionReportParser.parse. An unlisted type such as 9 falls
        // to default and reaches onMessage(OrderCancelReject) through super.
        switch (msgType) {
            case "8":
                // The cast assumes a type-8 message was built as an ExecutionReport.
                fix42ExecutionReportParser.parse((ExecutionReport) message);
                break;
            case "UAP":
                positionReportParser.parse(message);
                break;
            case "UAO":
                // UAO goes to the acknowledgement handler rather than to parse.
                positionReportParser.positionReportAckReceived(message);
                break;
            case "UAD":
                accountInfoReportParser.parse(message);
                break;
            case "UBR":
                break; // ignored
            case "BZ":
                orderMassActionReportParser.parse(message);
                break;
            // Four types share one parser: CI and CJ, plus their U-prefixed forms UCI and UCJ.
            case "CI":
            case "UCI":
            case "CJ":
            case "UCJ":
                traderResponseParser.parse(message);
                break;
            default:
                // Any type not matched above goes to QuickFIX's cracker, which selects the
                // matching onMessage overload in this class.
                super.crack42(message, sessionID);
        }
    }
}
