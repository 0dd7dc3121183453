/*
 * Dispatches FIX 4.4 application messages through QuickFIX's typed cracker. Execution reports,
 * order cancel rejects, quotes and quote request rejects all go to one execution report parser,
 * built at construction. That parser can be replaced through the property
 * fix44ExecutionReportParser, which names a class with a JpOms constructor. Session-level Rejects
 * are only shown to the user, and News is dropped.
 */
package com.dorrovan.mmm.api.fix.oms.messageCracker;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix44ExecutionReportParser;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Map;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.fix44.ExecutionReport;
import quickfix.fix44.MessageCracker;
import quickfix.fix44.News;
import quickfix.fix44.OrderCancelReject;
import quickfix.fix44.Quote;
import quickfix.fix44.QuoteRequestReject;
import quickfix.fix44.Reject;

public class Fix44MessageCracker extends MessageCracker implements MyMessageCracker {
    private final Fix44ExecutionReportParser fix44ExecutionReportParser;

    public Fix44MessageCracker(final JpOms oms, Map<String, String> properties) {
        this.fix44ExecutionReportParser = createFix44ExecutionReportParser(oms, properties);
    }

    @Override
    public String getFixVersion() {
        return "FIX.4.4";
    }

    @Override
    public void crackAdminMessage(Message message) throws FieldNotFound {
        // This method is called every time we receive ADMIN message
        if (message instanceof Reject) {
            Reject rejectMessage = (Reject) message;
            // Text is optional, so a Reject without it shows reason=null. Unlike the 4.2 and 5.0
            // crackers, this one does not hand the Reject to the parser.
            String error = null;
            if (rejectMessage.isSetText()) {
                error = rejectMessage.getText().getValue();
            }
            PlatformUIUtils.reportErrorMsg("Fix rejected message, reason=" + error);
        }
    }

    /**
     * A configured class that has no JpOms constructor, fails while constructing, or is not a
     * Fix44ExecutionReportParser ends in a PlatformException naming it. Without the key, the
     * default parser is built.
     */
    private Fix44ExecutionReportParser createFix44ExecutionReportParser(JpOms oms, Map<String, String> properties) {
        if (properties.containsKey("fix44ExecutionReportParser")) {
            Class<?> fix44ExecutionReportParserClass = ReflectionUtil.getClassForName(properties.get("fix44ExecutionReportParser"));
            try {
                // parser must have a constructor with one parameter - JpOms
                return (Fix44ExecutionReportParser) fix44ExecutionReportParserClass.getConstructor(JpOms.class).
                        newInstance(oms);
            } catch (Exception e) {
                throw new PlatformException("Can't create class " + fix44ExecutionReportParserClass);
            }
        } else {
            return new Fix44ExecutionReportParser(oms);
        }
    }

    public void onMessage(final News message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // News messages are ignored
    }

    public void onMessage(final ExecutionReport message, final SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        fix44ExecutionReportParser.parse(message);
    }

    public void onMessage(final OrderCancelReject message, final SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // Only this handler catches parse failures. The error and its exception are shown in the
        // UI, and the message stops here instead of propagating to QuickFIX.
        try {
            fix44ExecutionReportParser.parse(message);
        } catch (Exception e) {
            PlatformUIUtils.reportErrorMsg("Error parsing Fix44OrderCancelReject - report to a programmer!", e);
        }
    }

    public void onMessage(final Quote message, final SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // Quotes and quote request rejects go to the same parser, which has an overload for each
        // type.
        this.fix44ExecutionReportParser.parse((message));
    }

    public void onMessage(final QuoteRequestReject message, final SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        this.fix44ExecutionReportParser.parse((message));
    }
}
