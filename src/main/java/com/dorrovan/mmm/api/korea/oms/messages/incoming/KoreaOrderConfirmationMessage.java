package com.dorrovan.mmm.api.korea.oms.messages.incoming;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.korea.oms.KoreaOMS;
import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOrderMessageTypeCode;
import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaOrderTransactionCode;
import com.dorrovan.mmm.api.korea.oms.messages.enums.KoreaRejectCode;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

/**
 * Korea order confirmation message
 */
public class KoreaOrderConfirmationMessage extends KoreaOMSIncomingMessage {

    private static final Logger log = Logger.getLogger(KoreaOrderConfirmationMessage.class);

    // members
    public static int length = 287;
    /* Sequence number (Message loss check) */
    public long sequenceNumber;
    /* Transaction code (Order transaction classify) */
    public String transactionCode;
    /* Local order number (Using to connect with order request
    message) OrderNumber +10 bytes Decimal RO Mandatory */
    public String orderIdentification;
    /* Original order number (Indicate number of orderig to be updated or deleted) OriginalOrderNumber +10 bytes Decimal RO Mandatory */
    public String originalOrderIdentification;
    /* Issue code(If tradable is option 'ShortCode' + 'Periods' + 'Price step classify') IssueCode +12 bytes AlphaNumerical RO Mandatory */
    public String issueCode;
    /* Buy/Sell classify 1 for sell, otherwise buy BuySellClassify +1 byte Decimal RO Mandatory */
    public String askBidTypeCode;
    /* Confirm/Modificate/Delete classify ConfirmModifyDeleteClassify +1bytes Decimal RO Mandatory */
    public String modifyOrCancelTypeCode;
    /* Account number AccountNumber +12 bytes AlphaNumerical RO Mandatory */
    public String account;
    /* Order quantity */ public long orderQuantity;
    /* Order price OrderPrice +11 bytes Decimal RO Limit price */
    public float orderPrice;
    /* Order type classify ‘1’ for Market order, ‘2’ for Limit order OrderType +1 byte Decimal RO Mandatory */
    public String orderTypeCode;
    /* Valid condition classify '0' for Limit order, '3' for IOC order, '4' for FOK order ValidCondition +1 byte Decimal RO Mandatory */
    public String orderConditionCode;
    /* Real modify/cancel order quantity RealEditOrderQuantity +10 bytes Decimal RO */
    public long realModifyOrCancelOrderQuantity;
    /* Order rejected reason code */
    public String orderRejectedReasonCode;

    public KoreaOrderConfirmationMessage(String message) {
        parseMessage(message);
    }

    public void parseMessage(String message) {
        int last = 0;
        // Fields are fixed-width; the sequence number takes 11 characters and must be all digits,
        // or NumberFormatException is thrown.
        sequenceNumber = Long.parseLong(message.substring(last, last + 11));
        last += 11;
        // Only 11 characters are read, but the cursor advances 25, so 14 characters after the
        // transaction code are skipped.
        transactionCode = message.substring(last, last + 11);
        last += 25;
        orderIdentification = message.substring(last, last + 10);
        last += 10;
        originalOrderIdentification = message.substring(last, last + 10);
        last += 10;
        issueCode = message.substring(last, last + 12);
        last += 12;
        askBidTypeCode = message.substring(last, last + 1);
        last += 1;
        modifyOrCancelTypeCode = message.substring(last, last + 1);
        last += 1;
        account = message.substring(last, last + 12);
        last += 12;
        orderQuantity = Long.parseLong(message.substring(last, last + 10));
        last += 10;
        // Price is 11 characters parsed as float, so large prices may lose precision.
        orderPrice = Float.parseFloat(message.substring(last, last + 11));
        last += 11;
        orderTypeCode = message.substring(last, last + 1);
        last += 1;
        orderConditionCode = message.substring(last, last + 1);
        last += 1;
        // skip the next 166
        last += 166;
        String realStr = message.substring(last, last+10);
        // A blank quantity field becomes 0 instead of failing the parse.
        realModifyOrCancelOrderQuantity = realStr.trim().isEmpty() ? 0 : Long.parseLong(realStr);
        last += 10;
        // skip the next 1
        last += 1;
        // The reason code sits at offsets 276 to 279, after one skipped character; the message
        // needs at least 280 characters.
        orderRejectedReasonCode = message.substring(last, last + 4);
    }

    @Override
    public void process(KoreaOMS oms) {
        // get the account
        OMSAccount omsAccount = null;
        try{
            // Parsing as long strips leading zeros, e.g. "000012345678" becomes "12345678"; a
            // non-numeric account leaves omsAccount null and the message is dropped.
            String trimmedAccount = String.valueOf(Long.parseLong(account));
            omsAccount = oms.getAccount(trimmedAccount);
        }catch (Exception e){
        }
        if (omsAccount == null){
            log.error("%%%%%Received order result for unknown account " + account);
            return;
        }

        // get the tradable
        Tradable tradable = oms.getMarketsManager().getTradable(issueCode);
        // With no tradable, only reason codes "0201" and "0019" can still reject a known sent
        // order; any other result is logged and dropped.
        if (tradable == null) {
            // is it rejected?
            if (orderRejectedReasonCode.equals("0201") || orderRejectedReasonCode.equals("0019")) {
                // get the corresponding order (does it exist)
                Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(orderIdentification);
                if (sentOrder != null) {
                    // fail
                    oms.orderRejected(sentOrder, omsAccount, KoreaRejectCode.getCode(orderRejectedReasonCode) + " (" + orderRejectedReasonCode + ")");
                    return;
                }
            }
            // not a rejection of a sent order
            log.error("%%%%%Received order result for unknown tradable, issue code=" + issueCode);
            return;
        }

        // "1" means sell; every other value, including blank, is treated as buy.
        BuySell buySell = askBidTypeCode.equals("1") ? BuySell.sell : BuySell.buy;

        // get the order status
        KoreaOrderMessageTypeCode messageTypeCode = KoreaOrderMessageTypeCode.getValueFromCode(modifyOrCancelTypeCode);
        if (messageTypeCode == null) {
            log.info("Unknown order modifyOrCancelTypeCode " + modifyOrCancelTypeCode);
            return;
        }
        OrderStatus orderStatus = getOrderStatus(messageTypeCode);
        if (orderStatus == null) {
            return;
        }

        // The user ref depends on the status, so it must be computed after getOrderStatus has
        // succeeded.
        String userRef = getUserRef(orderStatus);
        ExecutionType executionType = getExecutionType(messageTypeCode);
        if (executionType == null) {
            return;
        }
        OrderType orderType = getOrderType(messageTypeCode);
        if (orderType == null) {
            return;
        }
        String orderId = userRef;
        int cumulativeExecutedAmount = 0;
        float avgPrice = 0f;
        // Narrowing casts to int; quantities above Integer.MAX_VALUE wrap around.
        int amount = (int) orderQuantity;
        Order orderFromRegistry = null;
        int originalAmount;
        // For new orders the order id is the local order number; fill amount and average price
        // start at zero.
        if (messageTypeCode == KoreaOrderMessageTypeCode.New) {
            originalAmount = (int) orderQuantity;
            // a rejected new order that is already in the registry is removed from it
            if (orderStatus.isRejected()) {
                Order order = omsAccount.getOrderRegistry().getOrderByID(orderId);
                if (order != null) {
                    // report a message about the reject
                    String rejectionMessage = KoreaRejectCode.getCode(orderRejectedReasonCode) + " (" + orderRejectedReasonCode + ")";
                    PlatformEnvironment.getInstance().dispatchFatalMessage("Order rejected **FROM BROKER**: " +
                            order.getTradableId() + " : " + rejectionMessage);
                    // delete it from our registry
                    oms.orderDeleted(order, omsAccount);
                    return;
                }
            }
        } else {
            // modification or cancel, just figures out which order it is
            // Cancel = Delete
            // Modify = Edit (means that we are deleting it from registry and acking it)
            // and that the quantity to modify is in a different field
            originalAmount = (int) orderQuantity;
            // For modify and cancel, the amount comes from the real modify/cancel quantity, which
            // is 0 when that field was blank.
            amount = (int) realModifyOrCancelOrderQuantity;
            orderFromRegistry = omsAccount.getOrderRegistry().getOrderByID(originalOrderIdentification);
            // might be a cancel in progress
            if (orderFromRegistry == null) {
                // Falls back to the pending-cancel set because a cancel in progress is no longer
                // among the live orders.
                orderFromRegistry = omsAccount.getOrderRegistry().getPendingCancelOrderByID(originalOrderIdentification);
            }
            if (orderFromRegistry != null) {
                cumulativeExecutedAmount = orderFromRegistry.getFillAmount();
                avgPrice = orderFromRegistry.getAverageFillPrice();
                // is it a cancel in progress?
                if (messageTypeCode == KoreaOrderMessageTypeCode.Cancel) {
                    // is this a deletion part of an update?
                    Order updatedOrder = oms.deletedOrderIdTUpdatedOrderMap.remove(originalOrderIdentification);
                    // A cancel that belongs to an update is completed by replacing the original
                    // with a new approved order that keeps the original id and takes the updated
                    // amount and price.
                    if (updatedOrder != null) {
                        // change the order amount and price and ack it
                        // create a new order
                        Order orderToBeApproved = new Order(orderFromRegistry.getId(), tradable, System.currentTimeMillis(), updatedOrder.getAmount(), updatedOrder.getPrice(),
                                OrderStatus.Approved, buySell, omsAccount.getAccount(),
                                executionType, updatedOrder.getUserReference(), orderType, updatedOrder.getOriginalAmount(), updatedOrder.getFillAmount(), updatedOrder.getAverageFillPrice());
                        // delete this order from registry and approve the given order
                        oms.orderDeleted(orderFromRegistry, omsAccount);
                        oms.orderApproved(orderToBeApproved, omsAccount);
                        return;
                    }
                }
            }
        }
        // build the order
        Order order = new Order(orderId, tradable, System.currentTimeMillis(), amount, orderPrice,
                orderStatus, buySell, omsAccount.getAccount(), executionType, userRef, orderType, originalAmount, cumulativeExecutedAmount, avgPrice);
        // update within the order itself that it belongs to the given account
        order.orderExt = omsAccount;
        // approved?
        if (orderStatus.isApproved()) {
            // in case of edit, we need to remove our previous registry version
            if (messageTypeCode == KoreaOrderMessageTypeCode.Modify) {
                // A modify first removes the earlier registry version so that only the approved
                // new version remains.
                if (orderFromRegistry != null) {
                    oms.orderDeleted(orderFromRegistry, omsAccount);
                }
            }
            oms.orderApproved(order, omsAccount);
        } else
            // deleted?
            if (orderStatus.isCanceled()) {

                if (orderFromRegistry == null) {
                    // For a cancel, orderId is the original order number (see getUserRef), so the
                    // lookup searches delete-pending orders first and then live ones.
                    orderFromRegistry = omsAccount.getOrderRegistry().getDeletePendingOrderByOrderId(orderId);
                    if (orderFromRegistry == null) {
                        orderFromRegistry = omsAccount.getOrderRegistry().getOrderByID(orderId);
                    }
                }
                if (orderFromRegistry != null) {
                    // set the real price
                    order.setPrice(orderFromRegistry.getPrice());
                }
                oms.orderDeleted(order, omsAccount);
            } else
                // rejected?
                if (orderStatus.isRejected()) {
                    // this could be a rejection to a delete request
                    if (messageTypeCode == KoreaOrderMessageTypeCode.Cancel) {
                        // get the order from the registry and restore it to not being deleted
                        Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(originalOrderIdentification);
                        // A rejected cancel re-approves the pending order instead of reporting a
                        // rejection.
                        if (deletePendingOrder != null) {
                            // show message
                            PlatformUIUtils.reportFatalMsg("Could not delete order " + deletePendingOrder.getId() + ", reason=" +
                                    KoreaRejectCode.getCode(orderRejectedReasonCode) + " (" + orderRejectedReasonCode + ")");
                            // approve it again (putting it back to registry)
                            oms.orderApproved(deletePendingOrder, omsAccount);
                            return;
                        }
                    }
                    // show message
                    String code = KoreaRejectCode.getCode(orderRejectedReasonCode);
                    oms.orderRejected(order, omsAccount, code + " (" + orderRejectedReasonCode + ")");
                } else
                    // conditionally canceled
                    if (orderStatus.isConditionalyCanceled()) {
                        oms.orderConditionallyCancelled(order, omsAccount);
                    }
    }

    /**
     * Returns null for unknown transaction codes, and also for any transaction code not handled by
     * this switch, which makes process drop the message.
     */
    private OrderStatus getOrderStatus(KoreaOrderMessageTypeCode messageTypeCode) {
        KoreaOrderTransactionCode orderTransactionCode = KoreaOrderTransactionCode.getValueFromCode(transactionCode);
        if (orderTransactionCode != null) {
            switch (orderTransactionCode) {
                case Normal:
                    // A normal transaction on a cancel message means the cancel succeeded, so the
                    // order is reported as canceled rather than approved.
                    if (messageTypeCode == KoreaOrderMessageTypeCode.Cancel) {
                        return OrderStatus.Canceled;
                    }else
                    {
                        return OrderStatus.Approved;
                    }
                case Rejected:
                    return OrderStatus.Rejected;
                case Cancelled:
                    return OrderStatus.Canceled;
            }
        }
        log.info("Unknown transaction code " + transactionCode);
        return null;
    }

    private String getUserRef(OrderStatus status) {
        String clientOrderId = orderIdentification;
        String userRef = clientOrderId;
        if (status != null) {
            switch (status) {
                case Approved:
                case Rejected:
                    userRef = clientOrderId;
                    break;
                // A cancel reports the deleted order's number; the switch keeps the local number
                // if the original field is empty. The original field is a 10-character substring,
                // so it is never empty.
                case Canceled:
                    // when deleting an order, mms sets the user ref as the original order id (meaning the one deleted)
                    if (!originalOrderIdentification.isEmpty()) {
                        userRef = originalOrderIdentification;
                    }
                    break;
            }
        }
        return userRef;
    }

    private OrderType getOrderType(KoreaOrderMessageTypeCode messageTypeCode) {
        if (orderTypeCode.equals("1")) {
            return OrderType.MARKET;
        } else if (orderTypeCode.equals("2")) {
            return OrderType.LMT;
            // "strange" case or modify/cancel
        } else if (messageTypeCode == KoreaOrderMessageTypeCode.Cancel) {
            return OrderType.LMT;
        }
        log.info("Unknown order type code " + orderTypeCode);
        return null;
    }

    private ExecutionType getExecutionType(KoreaOrderMessageTypeCode messageTypeCode) {
        if (orderConditionCode.equals("0")) {
            return ExecutionType.LMT;
        } else if (orderConditionCode.equals("3")) {
            return ExecutionType.IOC;
        } else if (orderConditionCode.equals("4")) {
            return ExecutionType.FOK;
        } else
            // "strange" case or modify/cancel
            if (messageTypeCode == KoreaOrderMessageTypeCode.Cancel) {
                return ExecutionType.LMT;
            }
        log.info("Unknown order condition code " + orderConditionCode);
        return null;
    }

    @Override
    public String toString() {
        return "KoreaOrderConfirmationMessage{" +
                "sequenceNumber=" + sequenceNumber +
                ", transactionCode='" + transactionCode + '\'' +
                ", orderIdentification='" + orderIdentification + '\'' +
                ", originalOrderIdentification='" + originalOrderIdentification + '\'' +
                ", issueCode='" + issueCode + '\'' +
                ", askBidTypeCode='" + askBidTypeCode + '\'' +
                ", modifyOrCancelTypeCode='" + modifyOrCancelTypeCode + '\'' +
                ", account='" + account + '\'' +
                ", orderQuantity=" + orderQuantity +
                ", orderPrice=" + orderPrice +
                ", orderTypeCode='" + orderTypeCode + '\'' +
                ", orderConditionCode='" + orderConditionCode + '\'' +
                ", realModifyOrCancelOrderQuantity=" + realModifyOrCancelOrderQuantity +
                ", orderRejectedReasonCode='" + orderRejectedReasonCode + '\'' +
                '}';
    }

    @Override
    public String getName() {
        return "order confirmation";
    }
}
