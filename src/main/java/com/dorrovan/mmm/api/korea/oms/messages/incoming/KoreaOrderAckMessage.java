package com.dorrovan.mmm.api.korea.oms.messages.incoming;

import com.dorrovan.mmm.api.korea.oms.KoreaOMS;
import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaRejectCode;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

public class KoreaOrderAckMessage extends KoreaOMSIncomingMessage {

    private static Logger log = Logger.getLogger(KoreaOrderAckMessage.class);

    // members
    public static int length = 23;
    private String orderId;

    private String rcode;

    public KoreaOrderAckMessage(String message) {
        parseMessage(message);
    }

    public void parseMessage(String message) {
        int last = 0;
        // Layout: 10-character order id, then a 4-character result code; the message needs at
        // least 14 characters.
        orderId = message.substring(last, last+10);
        last += 10;
        rcode = message.substring(last, last+4);
    }

    @Override
    public void process(KoreaOMS oms) {
        // get the order that this ack refers to
        Order sentOrder = oms.getAccountToUse().getOrderRegistry().getSentOrderByUserRef(orderId);
        String code = KoreaRejectCode.getCode(rcode);
        // A sent order still awaiting its ack means this ack rejects that new order, whatever
        // rcode says.
        if (sentOrder != null) {
            // fail
            oms.orderRejected(sentOrder, oms.getAccountToUse(), code + " (" + rcode + ")");
        } else{
            // this could be a reject to our delete order, in which case we need to revert that
            Order deletePendingOrder  = oms.getAccountToUse().getOrderRegistry().getPendingCancelOrderByID(orderId);
            if (deletePendingOrder == null) {
                // this is probably an update we sent, for which the first part is deletion
                String deletePendingOrderId = oms.deletionIdToOrderIdMap.remove(orderId);
                if (deletePendingOrderId != null) {
                    // get the pending order itself, the id  meaning the original rather than the temp deletion id
                    deletePendingOrder = oms.getAccountToUse().getOrderRegistry().getPendingCancelOrderByID(deletePendingOrderId);
                    if (deletePendingOrder == null) {
                        // get the pending new order
                        Order orderAsPartOfUpdate = oms.getAccountToUse().getOrderRegistry().getOrderByID(deletePendingOrderId);
                        // does it have a replacement
                        if (orderAsPartOfUpdate != null && ((orderAsPartOfUpdate).orderToBeReplacedWith != null)) {
                            // indeed, this is a rejected update
                            if (!rcode.equals("0000") && !rcode.equals("    ")) {
                                // fail
                                String rejectionMessage = code + " (" + rcode + ")";
                                PlatformUIUtils.reportFatalMsg("Could not delete order " + orderAsPartOfUpdate.getId()
                                        + " as part of update, reason=" + rejectionMessage);
                                oms.orderRejected((orderAsPartOfUpdate).orderToBeReplacedWith, oms.getAccountToUse(), rejectionMessage);
                            } else {
                                // success
                                log.info("Order update sent to exchange (implemented as delete), id=" + (orderAsPartOfUpdate).getId());
                            }
                            // Returns here so the update is not also handled as a plain deletion
                            // below.
                            return;
                        }
                    }
                }
            }
            if (deletePendingOrder != null) {
                // A failed delete re-approves the order, putting it back as live in the registry.
                if (!rcode.equals("0000") && !rcode.equals("    ")) {
                    // fail
                    PlatformUIUtils.reportFatalMsg("Could not delete order " + deletePendingOrder.getId() + ", reason=" +
                            KoreaRejectCode.getCode(rcode) + " (" + rcode + ")");
                    oms.orderApproved(deletePendingOrder, oms.getAccountToUse());
                } else {
                    // success
                    log.info("Order deletion sent to exchange, id=" + deletePendingOrder.getId());
                }
            } else {
                // weird, cannot find order
                PlatformUIUtils.reportErrorMsg("Received order ack for unknown order " + orderId + ", code=" + rcode);
            }
        }
    }

    @Override
    public String getName() {
        return "order ack";
    }

    public String getRcode() {
        return rcode;
    }

    public String getOrderId() {
        return orderId;
    }
}
