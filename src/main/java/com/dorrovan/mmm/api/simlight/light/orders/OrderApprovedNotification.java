/*
 * Holds an OMS approval that can run as a Callable or be turned into a rejection instead. Before
 * it runs, subtractSimExtFillAm can shrink the notified amount by fills recorded on the registered
 * order. convertToRejection marks the notified order rejected and hands it to a new rejection
 * task.
 */
package com.dorrovan.mmm.api.simlight.light.orders;

import com.dalrolio.capital.model.enums.OMSRejectionEnum;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class OrderApprovedNotification implements Callable<Object> {
    private static final Logger log = Logger.getLogger(OrderApprovedNotification.class);

    private final OMS oms;
    private final OMSAccount omsAccount;
    private final Order regOrder;
    private final Order notifOrder;

    public OrderApprovedNotification(OMS oms, OMSAccount omsAccount, Order regOrder, Order notifOrder) {
        this.oms = oms;
        this.omsAccount = omsAccount;
        this.regOrder = regOrder;
        this.notifOrder = notifOrder;
    }

    public Object call() throws Exception {
        try {
            // Exceptions from the OMS are logged and not rethrown.
            oms.orderApproved(notifOrder, omsAccount);
        } catch (Exception ex) {
            log.error(ex,ex);
        }
        return null;
    }

    public OrderRejectedNotification convertToRejection(String rejectionReason, OMSRejectionEnum rejectionEnum) {
        // The status is changed on the same order object this task holds, so calling this task
        // afterwards would approve an order marked rejected.
        notifOrder.setOrderStatus(OrderStatus.Rejected);
        return new OrderRejectedNotification(oms, omsAccount, notifOrder, rejectionReason, rejectionEnum);
    }

    // subtract fill amount that occurred due to quotes execution; amount and original amount both take the result.
    public void subtractSimExtFillAm() {
        // E.g. amount 10 with 3 filled on the registered order gives 7; the value is also written
        // to the notified order's own sim extension, not the registered one's.
        int amountIncRecentDeals = notifOrder.getAmount() - regOrder.simExt.fillAmount;
        notifOrder.setAmount(amountIncRecentDeals);
        notifOrder.setOriginalAmount(amountIncRecentDeals);
        notifOrder.simExt.amount = amountIncRecentDeals;
    }
}
