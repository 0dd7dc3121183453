/*
 * Handles FIX 5.0 OrderCancelReject messages by building a readable reason and branching on
 * CxlRejResponseTo. A rejected cancel request finds the pending-cancel order by OrderID, raises a
 * fatal UI message and puts the order back to approved. A rejected cancel/replace finds the sent
 * order by ClOrdID and reports it rejected. Both resolve the account named in the message, or the
 * first account the OMS returns when the message has none.
 */
package com.dorrovan.mmm.api.fix.oms.parsers;

import com.dalrolio.capital.model.enums.OMSRejectionEnum;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import quickfix.FieldNotFound;
import quickfix.field.CxlRejResponseTo;
import quickfix.fix50.OrderCancelReject;

public class Fix50OrderCancelRejectParser {

    protected final JpOms oms;

    public Fix50OrderCancelRejectParser(JpOms oms) {
        this.oms = oms;
    }

    public void parse(OrderCancelReject message) throws FieldNotFound {
        // The reason is built before the switch, so a missing CxlRejReason or Text never stops
        // processing.
        String rejectReason = getRejectReason(message);
        char rejectResponseTo = message.getCxlRejResponseTo().getValue();
        // CxlRejResponseTo values other than the two handled cases are ignored.
        switch (rejectResponseTo) {
            case CxlRejResponseTo.ORDER_CANCEL_REQUEST:
                handleCancelReject(message, rejectReason);
                break;
            case CxlRejResponseTo.ORDER_CANCEL_REPLACE_REQUEST:
                handleCancelReplaceReject(message, rejectReason);
                break;
        }
    }

    protected void handleCancelReplaceReject(OrderCancelReject message, String rejectReason) throws FieldNotFound {
        // ClOrdID identifies the replacement request, which is how the sent-order registry is
        // keyed.
        String newUserRef = getUserRef(message);
        OMSAccount omsAccount;
        if (message.isSetAccount()) {
            omsAccount = oms.getAccount(message.getAccount().getValue());
        } else {
            // Needs at least one account when Account is absent, since iterator().next() throws on
            // an empty collection.
            omsAccount = oms.getAccounts().iterator().next();
        }
        if (omsAccount == null) {
            return ;
        }
        Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(newUserRef);

        if (sentOrder != null) {
            // The rejected replacement is reported, not the order it was meant to replace.
            oms.orderRejected(sentOrder, omsAccount, rejectReason, getRejectionEnumForSentOrder(sentOrder, rejectReason));
        }
    }

    protected void handleCancelReject(OrderCancelReject message, String rejectReason) throws FieldNotFound {
        String orderId = message.getOrderID().getValue();
        OMSAccount omsAccount;
        if (message.isSetAccount()) {
            omsAccount = oms.getAccount(message.getAccount().getValue());
        } else {
            omsAccount = oms.getAccounts().iterator().next();
        }
        if (omsAccount == null) {
            return ;
        }
        // Only an order still pending cancel is restored. If it is no longer in that state, the
        // reject has no effect.
        Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);

        if (deletePendingOrder != null) {
            PlatformUIUtils.reportFatalMsg("Could not delete order " + orderId + ", reason=" + rejectReason);
            // The cancel failed, so the order is still live and goes back to approved.
            oms.orderApproved(deletePendingOrder, omsAccount);
        }
    }

    /**
     * Maps CxlRejReason codes to text, and unlisted codes fall back to the default. Any Text is
     * appended after " :: ", so code 0 with Text "closed" gives "Too Late to cancel :: closed".
     */
    protected String getRejectReason(OrderCancelReject message) throws FieldNotFound {
        String errMsg;
        if (message.isSetCxlRejReason()) {
            switch (message.getCxlRejReason().getValue()) {
                case 2:
                    errMsg = "Broker Exchange Option";
                    break;
                case 0:
                    errMsg = "Too Late to cancel";
                    break;
                case 1:
                    errMsg = "Unknown Order";
                    break;
                case 6:
                    errMsg = "Duplicate ClientOrderId received";
                    break;
                case 3:
                    errMsg = "Action already pending";
                    break;
                case 100:
                    errMsg = "Timeout";
                    break;
                case 4:
                    errMsg = "Too early to cancel";
                    break;
                default:
                    errMsg = "No Reject reason";
            }
        } else {
            errMsg = "No Reject reason";
        }
        if (message.isSetText()) {
            errMsg += " :: "+message.getText().getValue();
        }
        return errMsg;
    }

    /**
     * Hook for subclasses that format user refs differently.
     */
    protected String getUserRef(OrderCancelReject message) throws FieldNotFound {
        return message.getClOrdID().getValue();
    }

    /**
     * Hook that lets subclasses derive the enum from the sent order as well. The default uses only
     * the reason text.
     */
    protected OMSRejectionEnum getRejectionEnumForSentOrder(Order sentOrder, String rejectReason) {
        return FixOms.getRejectionEnum(rejectReason);
    }
}
