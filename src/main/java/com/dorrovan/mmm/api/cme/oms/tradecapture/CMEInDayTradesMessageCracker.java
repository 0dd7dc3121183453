/*
 * Receives CME drop-copy FIX 4.2 traffic through QuickFIX/J cracking and records each fill as an
 * InDayTrade in the shared trades services. Fill execution reports go straight to addTrade. XML
 * non-FIX (35=n) messages carry an embedded execution report, which is parsed through the session
 * and passed to the same execution report handler. Admin Reject messages are shown to the user,
 * and the other listed business messages are accepted without action.
 */
package com.dorrovan.mmm.api.cme.oms.tradecapture;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServerServicesImpl;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.InvalidMessage;
import quickfix.Message;
import quickfix.MessageUtils;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.StringField;
import quickfix.UnsupportedMessageType;
import quickfix.fix42.BusinessMessageReject;
import quickfix.fix42.ExecutionReport;
import quickfix.fix42.MessageCracker;
import quickfix.fix42.News;
import quickfix.fix42.OrderCancelReject;
import quickfix.fix42.Reject;

public class CMEInDayTradesMessageCracker extends MessageCracker implements MyMessageCracker {
    private static final Logger log = Logger.getLogger(CMEInDayTradesMessageCracker.class);
    private final InDayTradesServerServicesImpl services;

    public CMEInDayTradesMessageCracker(InDayTradesServerServicesImpl services) {
        this.services = services;
    }

    @Override
    public String getFixVersion() {
        return "FIX.4.2";
    }

    @Override
        /**
         * reports admin reject messages to the user
         */
    public void crackAdminMessage(Message message) throws FieldNotFound {
        // Only session-level Reject messages are shown; when Text is absent the reason appears as
        // null.
        if (message instanceof Reject) {
            Reject rejectMessage = (Reject) message;
            String error = null;
            if (rejectMessage.isSetText())
                error = rejectMessage.getText().getValue();
            PlatformUIUtils.reportErrorMsg("Fix rejected message, reason=" + error);
        }
    }

    public void onMessage(ExecutionReport message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // ExecType 1 (partial fill) and 2 (fill) are the only reports recorded; every other
        // ExecType is ignored.
        if (message.getExecType().getValue() == '2' || message.getExecType().getValue() == '1') {
            // LastShares is a double in QuickFIX/J, so it is rounded to the nearest whole amount;
            // 2.6 gives 3.
            int fillAmount = Math.round((float) message.getLastShares().getValue());
            float fillPrice = (float) message.getLastPx().getValue();
            String account = message.getAccount().getValue();
            String securityID = message.getSecurityID().getValue();
            String securityDesc = message.getSecurityDesc().getValue();
            BuySell side = message.getSide().getValue() == quickfix.field.Side.BUY ? BuySell.buy : BuySell.sell;
            // OrderID (37) serves as the trade identifier.
            String tradeID = message.getOrderID().getValue();

            log.info("Received trade notification: securityID=" + securityID +
                    ", securityDesc=" + securityDesc + ", fillPrice=" + fillPrice + ", fillAmount=" + fillAmount + ", tradeID=" + tradeID +
                    ", account=" + account + ", side=" + side);

            services.addTrade(new InDayTrade(tradeID, securityID, account, fillAmount, fillPrice, side));
        }
    }

    /**
     * These empty handlers consume their message types, so the cracker does not raise
     * UnsupportedMessageType for them.
     */
    public void onMessage(BusinessMessageReject message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
    }

    public void onMessage(OrderCancelReject message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
    }

    public void onMessage(News message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
    }

    public void onMessage(Reject message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
    }

    public void onMessage(Message message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        String msgType = message.getHeader().getField(new StringField(35)).getValue();

        if (msgType.equals("BY")) {
        } else if (msgType.equals("BX")) {
        }

        else if (msgType.equals("n")) {
            // the embedded execution report is carried in header field 213
            String xml = message.getHeader().getString(213);
            // The report text is everything between the first and second RTRF> markers, with its
            // last two characters removed.
            String[] split = xml.split("RTRF>");
            String s = split[1];
            String executionReport = s.substring(0, s.length() - 2);

            try {
                Session session = Session.lookupSession(sessionID);
                // Parsing goes through the looked-up session; only an embedded MsgType 8 is passed
                // on, and any other type is dropped.
                Message execReportMessage = MessageUtils.parse(session, executionReport);
                String msgTypeInExecReport = execReportMessage.getHeader().getField(new StringField(35)).getValue();
                if (msgTypeInExecReport.equals("8"))
                    onMessage((ExecutionReport) execReportMessage, sessionID);
            } catch (InvalidMessage invalidMessage) {
                // An unparseable embedded report is logged and skipped.
                log.error("Exception parsing xml " + invalidMessage);
            }

        }
    }
}
