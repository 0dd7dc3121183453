/*
 * Turns an order-cancel-reject message from the exchange into order updates on the first account
 * of the OMS. parse builds one reason string, then dispatches on cxlRejResponseTo. With '1', the
 * order pending cancellation is looked up by its exchange order ID, a fatal message is shown and
 * the order is approved again. With '2', the sent order is looked up by its client order ID and
 * rejected, with an enum derived from the reason text. Any other value is ignored.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext;

import com.dalrolio.capital.model.enums.OMSRejectionEnum;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextOrderCancelReject;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageUtil;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

public class EuronextOrderCancelRejectParser {

    protected final EuronextOMS oms;

    public EuronextOrderCancelRejectParser(EuronextOMS oms) {
        this.oms = oms;
    }

    public void parse(EuronextOrderCancelReject message) {
        String rejectReason = getRejectReason(message);
        char rejectResponseTo = message.cxlRejResponseTo;
        switch (rejectResponseTo) {
            case '1':
                handleCancelReject(message, rejectReason);
                break;
            case '2':
                handleCancelReplaceReject(message, rejectReason);
                break;
        }
    }

    protected void handleCancelReplaceReject(EuronextOrderCancelReject message, String rejectReason) {
        String newUserRef = String.valueOf(message.clOrdID);
        // Only the first account the OMS returns is consulted.
        OMSAccount omsAccount = oms.getAccounts().iterator().next();

        if (omsAccount == null) {
            return;
        }

        // clOrdID is turned into text and matched against the user reference of orders already
        // sent.
        Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(newUserRef);
        if (sentOrder != null) {
            oms.orderRejected(sentOrder, omsAccount, rejectReason, getRejectionEnumForSentOrder(rejectReason));
        }

    }

    protected void handleCancelReject(EuronextOrderCancelReject message, String rejectReason) {
        String orderId = String.valueOf(message.orderID);
        OMSAccount omsAccount = oms.getAccounts().iterator().next();

        if (omsAccount == null) {
            return;
        }

        // orderID is matched against orders waiting for cancellation, so an unknown ID does
        // nothing.
        Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
        if (deletePendingOrder != null) {
            PlatformUIUtils.reportFatalMsg("Could not delete order " + orderId + ", reason=" + rejectReason);
            oms.orderApproved(deletePendingOrder, omsAccount);
        }
    }

    protected String getRejectReason(EuronextOrderCancelReject message) {
        // With returnCode 5, cxlRejReason 3 and text "Too late", this yields "Return code: 5
        // Reject reason: 3 Too late".
        return "Return code: " + message.returnCode + " Reject reason: " + message.cxlRejReason + " " + EuronextMessageUtil.charToString(message.text);
    }

    protected OMSRejectionEnum getRejectionEnumForSentOrder(String rejectReason) {
        return FixOms.getRejectionEnum(rejectReason);
    }
}
