/*
 * Dispatches FIX 5.0 messages, carried over the FIXT.1.1 transport, to an execution report parser
 * and an order cancel reject parser. Each parser can be replaced through a property that names a
 * class with a JpOms constructor. crack50 first matches several MsgTypes by string and sends them
 * to dedicated parser methods or to the log. It leaves the rest to QuickFIX's cracker, which calls
 * the onMessage overloads. Most overloads feed the execution report parser; news and network
 * status become UI messages, and several informational types are only logged. Admin Rejects are
 * both parsed and shown to the user.
 */
package com.dorrovan.mmm.api.fix.oms.messageCracker;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix50ExecutionReportParser;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix50OrderCancelRejectParser;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.field.MsgType;
import quickfix.fix50.BusinessMessageReject;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.IOI;
import quickfix.fix50.MassQuoteAcknowledgement;
import quickfix.fix50.MessageCracker;
import quickfix.fix50.NetworkCounterpartySystemStatusResponse;
import quickfix.fix50.News;
import quickfix.fix50.OrderCancelReject;
import quickfix.fix50.OrderMassCancelReport;
import quickfix.fix50.PositionReport;
import quickfix.fix50.QuoteStatusReport;
import quickfix.fix50.RegistrationInstructionsResponse;
import quickfix.fix50.RequestForPositionsAck;
import quickfix.fix50.TradeCaptureReport;
import quickfix.fix50.UserResponse;
import quickfix.fixt11.Reject;

public class Fix50MessageCracker extends MessageCracker implements MyMessageCracker {
    private static final Logger log = Logger.getLogger(Fix50MessageCracker.class);
    /**
     * Handles most application types and session Rejects, plus the custom types routed in crack50.
     */
    private final Fix50ExecutionReportParser fix50ExecutionReportParser;
    private final Fix50OrderCancelRejectParser fix50OrderCancelRejectParser;

    public Fix50MessageCracker(final JpOms oms, Map<String, String> properties) {
        this.fix50ExecutionReportParser = createFix50ExecutionReportParser(oms, properties);
        // Both parsers are built against the same oms; if either configured class fails, the
        // constructor throws PlatformException.
        this.fix50OrderCancelRejectParser = createFix50OrderCancelRejectParser(oms, properties);
    }

    /**
     * When the property fix50ExecutionReportParser is present, its class is loaded through
     * ReflectionUtil and built with its JpOms constructor. It must be a Fix50ExecutionReportParser
     * or a subclass, or the failure becomes a PlatformException.
     */
    private Fix50ExecutionReportParser createFix50ExecutionReportParser(JpOms oms, Map<String, String> properties) {
        if (properties.containsKey("fix50ExecutionReportParser")) {
            Class<?> fix50ExecutionReportParserClass = ReflectionUtil.getClassForName(properties.get("fix50ExecutionReportParser"));
            try {
                // parser must have a constructor with one parameter - JpOms
                return (Fix50ExecutionReportParser) fix50ExecutionReportParserClass.getConstructor(JpOms.class).
                        newInstance(oms);
            } catch (Exception e) {
                throw new PlatformException("Can't create class " + fix50ExecutionReportParserClass);
            }
        } else {
            return new Fix50ExecutionReportParser(oms);
        }
    }

    /**
     * Keyed by fix50OrderCancelRejectParser. The loaded class must be a
     * Fix50OrderCancelRejectParser with a JpOms constructor, otherwise a PlatformException is
     * thrown; without the key the default parser is built.
     */
    private Fix50OrderCancelRejectParser createFix50OrderCancelRejectParser(JpOms oms, Map<String, String> properties) {
        if (properties.containsKey("fix50OrderCancelRejectParser")) {
            Class<?> fix50ExecutionReportParserClass = ReflectionUtil.getClassForName(properties.get("fix50OrderCancelRejectParser"));
            try {
                // parser must have a constructor with one parameter - JpOms
                return (Fix50OrderCancelRejectParser) fix50ExecutionReportParserClass.getConstructor(JpOms.class).
                        newInstance(oms);
            } catch (Exception e) {
                throw new PlatformException("Can't create class " + fix50ExecutionReportParserClass);
            }
        } else {
            return new Fix50OrderCancelRejectParser(oms);
        }
    }

    @Override
    public String getFixVersion() {
        // FIX 5.0 sessions run over the FIXT.1.1 session protocol, so this is the transport
        // BeginString rather than the application version.
        return "FIXT.1.1";
    }

    @Override
    public void crackAdminMessage(Message message) throws FieldNotFound {
        // This method is called every time we receive ADMIN message
        if (message instanceof Reject) {
            // Session Rejects here are FIXT.1.1 messages, which is why the import comes from
            // fixt11 rather than fix50.
            Reject rejectMessage = (Reject) message;

            // This report is checked by the ExecutionReportParser of 5.0
            fix50ExecutionReportParser.parse(rejectMessage);
            // If Text is missing, the UI message reads reason=null.
            String error = null;
            if (rejectMessage.isSetText()) {
                error = rejectMessage.getText().getValue();
            }
            PlatformUIUtils.reportErrorMsg("Fix rejected message, reason=" + error);
        }
    }

    public void onMessage(final ExecutionReport executionReport, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        fix50ExecutionReportParser.parse(executionReport);
    }

    public void onMessage(final OrderCancelReject message, final SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // Cancel rejects are the only type sent to the separate cancel reject parser.
        fix50OrderCancelRejectParser.parse(message);
    }

    public void onMessage(final OrderMassCancelReport message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        this.fix50ExecutionReportParser.parse(message);
    }

    public void onMessage(final QuoteStatusReport message, final SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        fix50ExecutionReportParser.parse((message));
    }

    public void onMessage(final News message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // shows the headline and the first line of text
        try {
            // Only the first NoLinesOfText entry is shown; QuickFIX groups are numbered from 1. A
            // message with no text lines or no Headline throws, and the catch turns that into a
            // log entry instead of an error returned to QuickFIX.
            News.NoLinesOfText group = new News.NoLinesOfText();
            message.getGroup(1, group);
            String messageStr = message.getHeadline().getValue() + " :: " + group.getText().getValue();
            PlatformUIUtils.reportInfoMsg(messageStr);
        } catch (Exception e) {
            log.error("Could not parse news message: " + message);
        }
    }

    public void onMessage(final NetworkCounterpartySystemStatusResponse message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // reports changes of the network status
        try {
            // Only the first NoCompIDs entry is read; further counterparties in the group are
            // ignored.
            NetworkCounterpartySystemStatusResponse.NoCompIDs group = new NetworkCounterpartySystemStatusResponse.NoCompIDs();
            message.getGroup(1, group);
            int status = group.getStatusValue().getValue();  // 1- connected , 2 - down expected up, 3-expected down
            // Statuses 2 and 3 play the trade-stop sound before showing an error, and 4 is shown
            // as in process. Any other value produces no message at all.
            switch (status) {
                case 1:
                    PlatformUIUtils.reportInfoMsg("Network connected!");
                    break;
                case 2:
                    SoundUtil.play(SoundUtil.TRADE_STOP);
                    PlatformUIUtils.reportErrorMsg("Network Down! Expected up");
                    break;
                case 3:
                    SoundUtil.play(SoundUtil.TRADE_STOP);
                    PlatformUIUtils.reportErrorMsg("Network Down! Expected Down");
                    break;
                case 4:
                    PlatformUIUtils.reportInfoMsg("Network In Process");
                    break;
            }
        } catch (Exception e) {
            // A missing group or StatusValue is logged here and not rethrown.
            log.error("Could not parse NetworkCounterpartySystemStatusResponse message: " + message);
        }
    }

    public void onMessage(final RegistrationInstructionsResponse message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // Registration responses, IOIs, position acks and position reports are only logged, not
        // parsed.
        log.info("Received RegistrationInstructionsResponse: " + message);
    }

    public void onMessage(final TradeCaptureReport message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        fix50ExecutionReportParser.parse(message);
    }

    public void onMessage(final IOI message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        log.info("Received IOI (indication of interest): " + message);
    }

    public void onMessage(final BusinessMessageReject message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        fix50ExecutionReportParser.parse(message);
    }

    public void onMessage(final MassQuoteAcknowledgement message, final SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        this.fix50ExecutionReportParser.parse(message);
    }

    public void onMessage(final RequestForPositionsAck message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        log.info("Received RequestForPositionsAck: " + message);
    }

    public void onMessage(final PositionReport message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        log.info("Received PositionReport: " + message);
    }

    public void onMessage(final UserResponse message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // UserStatus must be present: if it is absent, getUserStatus throws FieldNotFound out to
        // QuickFIX. The status text is optional and prints as empty when absent.
        log.info("Received User response message with status: " + message.getUserStatus() + " " + (message.isSetUserStatusText() ? message.getUserStatusText() : ""));
    }

    @Override
    public void crack50(final quickfix.fix50.Message message, final SessionID sessionID) throws UnsupportedMessageType, FieldNotFound, IncorrectTagValue {
        // Reads tag 35 from the header, then matches custom and less common types before
        // QuickFIX's typed dispatch. For example, UF goes to parseMultiLegTradeReport, while an
        // ExecutionReport (8) falls through to super and then to onMessage(ExecutionReport).
        String msgType = message.getHeader().getField(new MsgType()).getValue();
        if (msgType.equals("UF"))// MultilegTradeReport
        {
            fix50ExecutionReportParser.parseMultiLegTradeReport(message);
        } else if (msgType.equals("BZ")) {
            // BZ goes to a method of the execution report parser here, whereas the 4.2 cracker
            // sends BZ to a separate mass action parser.
            fix50ExecutionReportParser.parseMassActionReport(message);
        } else if (msgType.equals("U8")) {
            // Quote execution report
            fix50ExecutionReportParser.parseQuoteExecutionReport(message);
        } else if (msgType.equals("CB")) {
            // user notification
            fix50ExecutionReportParser.parseUserNotification(message);
        } else if (msgType.equals("HA")) {
            // HA and VO are recorded in the log only.
            log.info("Received OrderStatusRequestAck: " + message);
        } else if (msgType.equals("VO")) {
            log.info("Received Volume: " + message);
        } else {
            // Unmatched types go to QuickFIX's cracker, which calls the onMessage overload in this
            // class for that type.
            super.crack50(message, sessionID);
        }
    }
}
