package com.dorrovan.mmm.api.simlight.light.orders;

import com.dalrolio.capital.model.enums.OMSRejectionEnum;
import com.dorrovan.mmm.orders.Order;

import java.util.concurrent.Callable;

/**
 * Task that models an update as a delete followed by a fresh approval of the reduced amount.
 */
public class OrderUpdatedNotification implements Callable<Object> {

    private final Order liveOrder;  // the order that exists in SimLight database, use to check if it still exist in the system.
    public final OrderDeletedNotification deletedNotification;
    private final OrderApprovedNotification approvedNotification;

    public OrderUpdatedNotification(Order liveOrder, OrderDeletedNotification deletedNotification, OrderApprovedNotification approvedNotification) {
        this.liveOrder = liveOrder;
        this.deletedNotification = deletedNotification;
        this.approvedNotification = approvedNotification;
    }

    public Object call() throws Exception {
        // Locking the live order's extension keeps deal generation from changing its amount
        // between the check and the notifications.
        synchronized (liveOrder.simExt){
            if (liveOrder.simExt.amount > 0) {
                // The order must be deleted before the fill is subtracted, since the deletion may
                // reset the notification amount.
                deletedNotification.call(); // notify that the order was deleted since we update.
                approvedNotification.subtractSimExtFillAm(); // due to recent deals, we need to subtract the fill amount from the new amount.
                approvedNotification.call(); // notify approval message.
            } else {
                // Nothing left live means the order is already filled, so the update is rejected
                // instead.
                OrderRejectedNotification rejectedNotification = approvedNotification.convertToRejection("Too Late to Update", OMSRejectionEnum.TooLateToUpdate);
                rejectedNotification.call();
            }
        }
        return null;
    }

}
