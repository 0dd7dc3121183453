/*
 * Forwards each order lifecycle event it receives to clients by publishing the affected order's
 * full state through ServerDispatcher.
 */
package com.dorrovan.mmm.utils.clientserver.server;

import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;

class ServerOrdersEventsDispatcher implements OrderChangeListener, DealHappenedListener {
    @Override
    public void dealHappened(Deal deal) {
        // A deal is reported as its originating order, so the published message carries that
        // order's fields, including fill amount and average fill price, not the deal's.
        ServerDispatcher.publishOrderEvent(deal.getOriginalOrder());
    }

    @Override
    public void orderApproved(Order order) {
        ServerDispatcher.publishOrderEvent(order);
    }

    @Override
    public void orderModified(Order order) {
        ServerDispatcher.publishOrderEvent(order);
    }

    @Override
    public void orderDeleted(Order order) {
        ServerDispatcher.publishOrderEvent(order);
    }

    @Override
    public void orderCancledFailure(Order order) {
        ServerDispatcher.publishOrderEvent(order);
    }
}
