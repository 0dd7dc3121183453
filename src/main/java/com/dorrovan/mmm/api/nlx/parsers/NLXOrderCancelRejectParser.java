/*
 * Handles an NLX order-cancel reject by resolving the account from the Account tag, or else the
 * first registered account. It then restores as approved each pending-delete order whose user
 * reference equals OrigClOrdID, reporting a fatal message for each.
 */
package com.dorrovan.mmm.api.nlx.parsers;

import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix50OrderCancelRejectParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import quickfix.FieldNotFound;
import quickfix.fix50.OrderCancelReject;

public class NLXOrderCancelRejectParser extends Fix50OrderCancelRejectParser {
    public NLXOrderCancelRejectParser(JpOms oms) {
        super(oms);
    }

    @Override
    protected void handleCancelReject(OrderCancelReject message, String rejectionText) throws FieldNotFound {
        OMSAccount orderAccount;
        if (message.isSetAccount()) {
            orderAccount = oms.getAccount(message.getAccount().getValue());
        }
        else {
            orderAccount =  oms.getAccounts().iterator().next();
        }
        if (orderAccount == null) {
            return;
        }

        // Cancellation was rejected, so restore the pending-delete order as approved
        String origClOrdID = message.getOrigClOrdID().getValue();
        // There is no break, so every pending-delete order with that reference is reported and
        // restored; with none, nothing happens.
        for (Order deletePendingOrder : orderAccount.getOrderRegistry().getDeletedPendingOrders()) {
            if (deletePendingOrder.getUserReference().equals(origClOrdID)) {
                PlatformUIUtils.reportFatalMsg("Could not delete order userRef=" + origClOrdID + ", reason=" + rejectionText);
                oms.orderApproved(deletePendingOrder, orderAccount);
            }
        }
    }
}
