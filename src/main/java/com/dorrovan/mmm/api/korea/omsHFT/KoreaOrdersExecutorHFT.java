/*
 * Translates order actions into outgoing messages for the Korea HFT session, reusing one new,
 * modify and cancel message per account, each filled on the session's send thread just before
 * encoding. Updates are sent as a modify, a partial cancel, or a cancel followed by a new order.
 * For the cancel-then-new case, the replacement is held until the session reports the original as
 * deleted through the OrderChangeListener callbacks registered at construction. setOMSAccount must
 * run before any order action, since it builds the message templates.
 */
package com.dorrovan.mmm.api.korea.omsHFT;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing.KoreaCancelOrderHFTMessage;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing.KoreaModifyOrderHFTMessage;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing.KoreaNewOrderHFTMessage;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing.KoreaOMSOutgoingHFTMessage;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.userref.UserRefManager;

import java.util.HashMap;
import java.util.Map;

public class KoreaOrdersExecutorHFT extends AbstractRealOrdersExecutor implements OrderChangeListener {
    private final KoreaOMSHFT koreaOMS;
    private OMSAccount omsAccount;

    /**
     * These templates are shared by all calls; each call refills its template inside the send
     * processor, which runs on the session's single send thread, so fields from different orders
     * are not mixed.
     */
    private KoreaNewOrderHFTMessage newOrderMessage;
    private KoreaModifyOrderHFTMessage modifyOrderMessage;
    private KoreaCancelOrderHFTMessage cancelOrderMessage;

    /**
     * Passed in the position where cancel and modify pass the existing order id.
     */
    protected static final String emptyUserRef = "";




    /**
     * Keyed by the id of an order being cancelled, this holds the order to send once orderDeleted
     * confirms that cancel.
     */
    private Map<String, Order> deletedOrderIdToNewOrderMap = new HashMap<>();

    public KoreaOrdersExecutorHFT(KoreaOMSHFT koreaOMS) {
        this.koreaOMS = koreaOMS;
        // Registering makes this object receive the session's order-change callbacks, which
        // orderDeleted depends on.
        this.koreaOMS.register(this);
    }

    @Override
    public Account getAccount() {
        return omsAccount.getAccount();
    }

    @Override
    public void setOMSAccount(OMSAccount omsAccount) {
        this.omsAccount = omsAccount;
        // The templates are rebuilt with the account number each time the account is set.
        newOrderMessage = new KoreaNewOrderHFTMessage(omsAccount.getAccount().getAccountNumber());
        modifyOrderMessage = new KoreaModifyOrderHFTMessage(omsAccount.getAccount().getAccountNumber());
        cancelOrderMessage = new KoreaCancelOrderHFTMessage(omsAccount.getAccount().getAccountNumber());
    }

    @Override
    public boolean newOrder(Order order) {
        koreaOMS.writeToLogAsync("New order: " + order);

        koreaOMS.sendMessageWithProcessing(newOrderMessage, new KoreaOMSHFT.MessageProcessorBeforeSend() {
            @Override
            public void processMessage(KoreaOMSOutgoingHFTMessage message) {
                // The sequence number is taken inside the processor, so it matches the order in
                // which messages are written to the socket.
                newOrderMessage.updateMessage(
                        koreaOMS.nextSequence(),
                        order.getUserReference(),
                        emptyUserRef,
                        order.getTradableId(),
                        order.getBuySell(),
                        order.getAmount(),
                        order.getPrice(),
                        order.getOrderType(),
                        order.getExecutionType(),
                        "");
            }
        });
        return false;
    }




    @Override
    public boolean deleteOrder(Order order) {
        koreaOMS.writeToLogAsync("Delete order: " + order);

        // The deletion id is created on the caller's thread and stored before the cancel is
        // queued, so the mapping exists before any reply can be read; the cancel covers the
        // order's full amount.
        final String orderDeletionId = UserRefManager.getNextUserRef(koreaOMS.getOMSType());
        // save order id and it's deleted id so we'll know which order was canceled.
        koreaOMS.deletionIdToOrderIdMap.put(orderDeletionId, order.getId());
        koreaOMS.sendMessageWithProcessing(cancelOrderMessage, new KoreaOMSHFT.MessageProcessorBeforeSend() {
            @Override
            public void processMessage(KoreaOMSOutgoingHFTMessage message) {
                cancelOrderMessage.updateMessage(
                        koreaOMS.nextSequence(),
                        orderDeletionId,
                        order.getId(),
                        order.getTradableId(),
                        order.getBuySell(),
                        order.getAmount(),
                        order.getPrice(),
                        order.getOrderType(),
                        order.getExecutionType(),
                        "");
            }
        });

        return false;
    }

    @Override
    public boolean updateOrder(Order order, Order updatedOrder) {
        koreaOMS.writeToLogAsync("Update order: " + order + ", new order: " + updatedOrder);
        // For an order of 10 at 100: an update to 15 gives amountDiff 5, so cancel and resend; 6
        // at 101 gives -4 with a price change, taking the same path; 6 at 100 sends a partial
        // cancel of 4 (-amountDiff); 10 at 101, or no change at all, goes out as a modify.
        int amountDiff = updatedOrder.getAmount() - order.getAmount();
        // Prices are compared exactly with no tolerance, so any numeric difference counts as a
        // change.
        boolean priceChanged = Float.compare(order.getPrice(), updatedOrder.getPrice()) != 0;
        if (amountDiff > 0 || (amountDiff < 0 && priceChanged)) {
            // need to cancel the original order and then send the new order.
            deletedOrderIdToNewOrderMap.put(order.getId(), updatedOrder);
            deleteOrder(order);
        } else if (amountDiff < 0) {
            final String orderDeletionId = UserRefManager.getNextUserRef(koreaOMS.getOMSType());
            // save order id and it's deleted id so we'll know which order was canceled.
            koreaOMS.deletionIdToOrderIdMap.put(orderDeletionId, order.getId());
            // The updated order is stored on the session, keyed by the original id, next to the
            // deletion-id mapping.
            koreaOMS.deletedOrderIdTUpdatedOrderMap.put(order.getId(), updatedOrder);
            koreaOMS.sendMessageWithProcessing(cancelOrderMessage, new KoreaOMSHFT.MessageProcessorBeforeSend() {
                @Override
                public void processMessage(KoreaOMSOutgoingHFTMessage message) {
                    cancelOrderMessage.updateMessage(
                            koreaOMS.nextSequence(),
                            orderDeletionId,
                            order.getId(),
                            order.getTradableId(),
                            order.getBuySell(),
                            -amountDiff,
                            order.getPrice(),
                            order.getOrderType(),
                            order.getExecutionType(),
                            "");
                }
            });

        } else {
            // send modify to oms
            koreaOMS.sendMessageWithProcessing(modifyOrderMessage, new KoreaOMSHFT.MessageProcessorBeforeSend() {
                @Override
                public void processMessage(KoreaOMSOutgoingHFTMessage message) {
                    modifyOrderMessage.updateMessage(
                            koreaOMS.nextSequence(),
                            updatedOrder.getUserReference(),
                            order.getId(),
                            order.getTradableId(),
                            order.getBuySell(),
                            updatedOrder.getAmount(),
                            updatedOrder.getPrice(),
                            order.getOrderType(),
                            order.getExecutionType(),
                            "");
                }
            });

        }
        return false;
    }

    @Override
    public void orderApproved(Order order) {

    }

    @Override
    public void orderModified(Order order) {

    }

    @Override
    public void orderDeleted(Order order) {
        // remove ensures each held replacement is sent at most once, and deletions with no held
        // replacement do nothing; the replacement gets isKoreaUpdate set before it goes out as a
        // new order.
        Order newOrderToSend = deletedOrderIdToNewOrderMap.remove(order.getId());
        if (newOrderToSend != null) {
            newOrderToSend.isKoreaUpdate= true;
            newOrder(newOrderToSend);
        }
    }

    @Override
    public void orderCancledFailure(Order order) {
    }
}
