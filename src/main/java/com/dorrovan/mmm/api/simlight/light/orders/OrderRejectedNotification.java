/*
 * Sends a rejection to the OMS as a task run through a Callable, with the reason text and enum
 * value given at construction. OrderApprovedNotification.convertToRejection builds one from an
 * approval, and OrderUpdatedNotification runs it when an update comes too late.
 */
package com.dorrovan.mmm.api.simlight.light.orders;

import com.dalrolio.capital.model.enums.OMSRejectionEnum;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class OrderRejectedNotification implements Callable<Object>{
    private static final Logger log = Logger.getLogger(OrderApprovedNotification.class);

    private final OMS oms;
    private final OMSAccount omsAccount;
    private final Order order;
    private final String rejectionReason;
    private final OMSRejectionEnum rejectionEnum;

    public OrderRejectedNotification(OMS oms, OMSAccount omsAccount, Order order, String rejectionReason, OMSRejectionEnum rejectionEnum) {
        this.oms = oms;
        this.omsAccount = omsAccount;
        this.order = order;
        this.rejectionReason = rejectionReason;
        this.rejectionEnum = rejectionEnum;
    }

    /**
     * Failures are logged and not rethrown; the result is always null.
     */
    public Object call() throws Exception {
        try {
            oms.orderRejected(order, omsAccount, rejectionReason, rejectionEnum);
        } catch (Exception ex) {
            log.error(ex,ex);
        }
        return null;
    }
}
