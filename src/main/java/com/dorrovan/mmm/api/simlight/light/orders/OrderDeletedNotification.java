/*
 * Tells the OMS that an order was deleted, or that cancelling failed when nothing is left of it.
 * Before notifying, it copies amount, fill amount and average fill price from the registered
 * order's sim extension whenever the amounts disagree. It also sets that extension's deleted flag,
 * which OrderApproved4DealNotification checks before reporting later deal fills.
 */
package com.dorrovan.mmm.api.simlight.light.orders;

import com.dalrolio.capital.model.enums.OMSRejectionEnum;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.simlight.light.OrderSimLightExt;
import com.dorrovan.mmm.orders.Order;

import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class OrderDeletedNotification implements Callable<Object> {
    private static final Logger log = Logger.getLogger(OrderDeletedNotification.class);

    private final OMS oms;
    private final OMSAccount omsAccount;
    public final Order regOrder;    // for comparison with the notification order.
    /**
     * The order sent to the OMS; call may overwrite its amounts.
     */
    public final Order notifOrder;

    public OrderDeletedNotification(OMS oms, OMSAccount omsAccount, Order regOrder, Order notifOrder) {
        this.oms = oms;
        this.omsAccount = omsAccount;
        this.regOrder = regOrder;
        this.notifOrder = notifOrder;
    }

    public Object call() throws Exception {
        // notify that the order was deleted.
        // if recent order syncing caused different amounts, notify the OMS of the corrected amount.
        OrderSimLightExt simExt = regOrder.simExt;
        if (notifOrder.getAmount() != simExt.amount) {
            notifOrder.setAmount(simExt.amount);
            notifOrder.setFillAmount(simExt.fillAmount);
            notifOrder.setAverageFillPrice(simExt.averageFillPrice);
        }
        try {
            // An amount of zero or less, e.g. after fills used up the whole order, takes the
            // cancel-failure path.
            if (notifOrder.getAmount() > 0) {
                // The flag is set before the OMS call, so it stays set even if that call throws.
                regOrder.simExt.deleted = true;
                oms.orderDeleted(notifOrder, omsAccount);
            } else{
                log.info("SimLight : orderCancelFailure " + notifOrder);
                oms.orderCancledFailure(notifOrder, omsAccount, "TooLateToCancel", OMSRejectionEnum.TooLateToCancel);
            }
        } catch (Exception ex) {
            log.error(ex,ex);
        }


        return null;
    }
}
