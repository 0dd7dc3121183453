/*
 * Customizes FIX 5.0 order-cancel-reject handling for MEFF by stripping a 20-character prefix from
 * the ClOrdID and mapping some reject texts to a more specific rejection kind.
 */
package com.dorrovan.mmm.api.meff.parsers;

import com.dalrolio.capital.model.enums.OMSRejectionEnum;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix50OrderCancelRejectParser;
import com.dorrovan.mmm.orders.Order;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.fix50.OrderCancelReject;

public class MEFFOrderCancelRejectParser extends Fix50OrderCancelRejectParser {

    private static final Logger log = Logger.getLogger(MEFFOrderCancelRejectParser.class);

    public MEFFOrderCancelRejectParser(JpOms oms) {
        super(oms);
    }

    @Override
    protected String getUserRef(OrderCancelReject message) throws FieldNotFound {

        String userRef = message.getClOrdID().getValue();

        // A 24-character ClOrdID yields its last 4 characters; 20 characters or fewer are logged
        // and returned unchanged.
        if (userRef.length() > 20)
            return userRef.substring(20);

        log.error("Could not substring user ref for MEFF, userRef=" + userRef);

        return userRef;
    }

    @Override
    protected OMSRejectionEnum getRejectionEnumForSentOrder(Order sentOrder, String rejectReason) {

        // An "Invalid ID" reject on a replace request becomes TooLateToUpdate; any other text, or
        // no order being replaced, falls back to the generic mapping.
        if (rejectReason.contains("Invalid ID"))
            if (sentOrder.orderToReplace != null)
                return OMSRejectionEnum.TooLateToUpdate;

        return FixOms.getRejectionEnum(rejectReason);
    }
}
