/*
 * Turns incoming FIX 4.4 messages from the ICE trade capture session into platform actions. Trade
 * capture reports typed Trade or Filled become InDayTrade records passed to the services, one for
 * the report and one per leg. Each report's TransactTime is written back to the server, which uses
 * it for catch-up queries after a reconnect. Request acknowledgements are logged, and rejected
 * ones are looked up in the server's tradeRequestsByID. Session-level rejects and news are shown
 * through PlatformUIUtils, and security definitions are ignored.
 */
package com.dorrovan.mmm.api.ice.oms.tradecapture;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServerServicesImpl;
import com.dorrovan.mmm.api.ice.oms.tradecapture.enums.ICETradeReportType;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.field.LegLastPx;
import quickfix.field.LegQty;
import quickfix.field.LegSide;
import quickfix.field.LegSymbol;
import quickfix.field.NoPartyIDs;
import quickfix.field.PartyID;
import quickfix.field.PartyRole;
import quickfix.field.Side;
import quickfix.field.Text;
import quickfix.field.TradeRequestStatus;
import quickfix.field.Urgency;
import quickfix.fix44.BusinessMessageReject;
import quickfix.fix44.MessageCracker;
import quickfix.fix44.News;
import quickfix.fix44.Reject;
import quickfix.fix44.SecurityDefinition;
import quickfix.fix44.TradeCaptureReport;
import quickfix.fix44.TradeCaptureReportRequestAck;

/**
 * Message Cracker for ICE FIX Trade Capture Reports.
 *
 */
public class ICETradeCaptureMessageCracker extends MessageCracker implements MyMessageCracker {

    private final static Logger log = Logger.getLogger(ICETradeCaptureMessageCracker.class);
    private final ICEInDayTradesServer server;
    private final InDayTradesServerServicesImpl services;

    public ICETradeCaptureMessageCracker(ICEInDayTradesServer server, InDayTradesServerServicesImpl services) {
        this.server = server;
        this.services = services;
    }

    @Override
    public String getFixVersion() {
        return "FIX.4.4";
    }

    @Override
    public void crackAdminMessage(Message message) throws FieldNotFound {
        // Only session-level Reject messages are reported; other admin messages pass silently. A
        // Reject without Text is reported as "reason=null".
        if (message instanceof Reject) {
            Reject rejectMessage = (Reject) message;
            String error = null;
            if (rejectMessage.isSetText()) {
                error = rejectMessage.getText().getValue();
            }
            PlatformUIUtils.reportErrorMsg("Fix rejected message, reason=" + error);
        }
    }

    /**
     * Security definitions are accepted and discarded.
     */
    public void onMessage(SecurityDefinition message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
    }

    public void onMessage(TradeCaptureReportRequestAck message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // The ID is read before the status so a rejected acknowledgement can be matched to the
        // stored request. Both fields are required, and a missing one throws FieldNotFound.
        String requestID = message.getTradeRequestID().getValue();
        int status = message.getTradeRequestStatus().getValue();
        if (status == TradeRequestStatus.ACCEPTED) {
            log.info("Trade Capture Report Request Successful!");
        }
        else if (status == TradeRequestStatus.COMPLETED) {
            log.info("Trade Capture Report Request Completed!");
        }
        else if (status == TradeRequestStatus.REJECTED) {
            String rejectReason = message.isSetText() ? message.getText().getValue() : "No Reject Reason";
            log.error("Trade Capture Report Request Rejected: " + rejectReason);
            // If the ID was not issued by this process, the map lookup logs null.
            log.error("Original request message was: "+this.server.tradeRequestsByID.get(requestID));
        }
        else {
            log.error("Trade Capture Report Request returned unknown status: " + status);
        }
    }

    public void onMessage(TradeCaptureReport message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // ExecID serves as the trade ID for the report and for each of its legs.
        String tradeID = message.getExecID().getValue();
        ICETradeReportType tradeReportType = null;
        // ExecType takes precedence over OrdStatus. When both are absent, or the value is not in
        // valuesMap, the type stays null and the report is logged but no trade is added.
        if (message.isSetExecType()) {
            tradeReportType = ICETradeReportType.valuesMap.get(message.getExecType().getValue());
        }
        else if (message.isSetOrdStatus()) {
            tradeReportType = ICETradeReportType.valuesMap.get(message.getOrdStatus().getValue());
        }
        String securityID = message.getSymbol().getValue();
        // Quantity is rounded to the nearest whole number, so 2.5 becomes 3 and 2.4 becomes 2.
        // Price is narrowed to float.
        int fillAmount = (int) Math.round(message.getLastQty().getValue());
        float fillPrice = (float) message.getLastPx().getValue();
        // Only the first entry of the side group (tag 552) is read. Side '1' maps to buy and any
        // other value to sell.
        Group sideGroup = message.getGroup(1, 552);
        BuySell side = sideGroup.getField(new Side()).getValue() == '1' ? BuySell.buy : BuySell.sell;
        String executingTrader = "";
        // The trader is the PartyID of the first party with role 11 in this side's party group. It
        // stays empty when there is no party group or no party with that role.
        if (sideGroup.isSetField(453)) {
            int numGroups = sideGroup.getField(new NoPartyIDs()).getValue();
            for (int i = 1; i <= numGroups; i++) {
                Group partyGroup = sideGroup.getGroup(i, 453);
                if (partyGroup.getField(new PartyRole()).getValue() == 11) {
                    executingTrader = partyGroup.getField(new PartyID()).getValue();
                    break;
                }
            }
        }
        log.info("Received trade notification: securityID=" + securityID + ", fillPrice=" + fillPrice + ", fillAmount=" + fillAmount + ", tradeID=" + tradeID + ", executingTrader=" + executingTrader + ", side=" + side+", tradeReportType="+tradeReportType);
        if (tradeReportType == ICETradeReportType.Trade || tradeReportType == ICETradeReportType.Filled) {
            this.services.addTrade(new InDayTrade(tradeID, securityID, executingTrader, fillAmount, fillPrice, side));
            // Each leg becomes its own InDayTrade sharing the parent's ExecID and trader, with its
            // own symbol, side, price and quantity. For example, a two-leg report produces three
            // addTrade calls.
            if (message.isSetNoLegs()) {
                int noLegs = message.getNoLegs().getValue();
                for (int i = 1; i<=noLegs; i++) {
                    Group legGroup = message.getGroup(i, 555);
                    String legSecurityID = legGroup.getField(new LegSymbol()).getValue();
                    BuySell legSide = legGroup.getField(new LegSide()).getValue() == '1' ? BuySell.buy : BuySell.sell;
                    float legFillPrice = (float) legGroup.getField(new LegLastPx()).getValue();
                    int legFillAmount = (int) Math.round(legGroup.getField(new LegQty()).getValue());
                    log.info("Received leg trade: legSecurityID=" + legSecurityID + ", legFillPrice=" + legFillPrice + ", legFillAmount=" + legFillAmount + ", side=" + legSide);
                    this.services.addTrade(new InDayTrade(tradeID, legSecurityID, executingTrader, legFillAmount, legFillPrice, legSide));
                }
            }
        }
        // Updated for every report that reaches this line, including types not recorded as trades.
        // If TransactTime is missing, FieldNotFound is thrown after the trades have already been
        // added, and the date is left unchanged.
        this.server.lastReceivedTradeDate = message.getTransactTime().getValue();
    }

    @Override
    public void onMessage(BusinessMessageReject message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        // Delegates to the base MessageCracker, whose default handler throws
        // UnsupportedMessageType.
        super.onMessage(message, sessionID);
    }

    public void onMessage(News message, SessionID sessionID) throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        char urgency = message.getUrgency().getValue();
        String urgencyStr = "Unknown";
        // The literal '3' is labelled "Error", and any value not matched keeps the label
        // "Unknown".
        switch (urgency) {
            case Urgency.FLASH:
                urgencyStr = "Flash";
                break;
            case Urgency.BACKGROUND:
                urgencyStr = "Background";
                break;
            case '3':
                urgencyStr = "Error";
                break;
            case Urgency.NORMAL:
                urgencyStr = "Normal";
        }
        // Each line of the group counted by LinesOfText (tag 33) is appended with a trailing
        // newline, so the lines "A" and "B" produce "A\nB\n".
        int linesOfText = message.getLinesOfText().getValue();
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= linesOfText; i++) {
            Group group = message.getGroup(i, 33);
            text.append(group.getField(new Text()).getValue()).append("\n");
        }
        PlatformUIUtils.reportInfoMsg("Received " + urgencyStr + " news: " + text.toString());
    }

}
