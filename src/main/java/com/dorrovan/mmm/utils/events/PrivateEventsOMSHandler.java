/*
 * Adapts OMS listener callbacks for one named OMS into calls on the threaded module manager,
 * passing the OMS name this adapter was built with as an extra argument on each call. It keeps no
 * other state and does no work itself, so any queuing or threading is up to the manager. With one
 * instance per OMS, every event reaching the manager carries the name of the OMS it came from.
 */
package com.dorrovan.mmm.utils.events;

import com.dalrolio.capital.model.entity.refactor.Position;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.PositionChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.modules.ModuleManagerThreaded;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

public class PrivateEventsOMSHandler implements DealHappenedListener, OrderChangeListener, PositionChangeListener, QuoteChangeListener {

    private ModuleManagerThreaded moduleManager;
    /**
     * Fixed at construction and passed unchanged with every forwarded event; it is the only link
     * between an event and its OMS source.
     */
    private String omsName;

    public PrivateEventsOMSHandler(ModuleManagerThreaded moduleManager, String omsName) {
        this.moduleManager = moduleManager;
        this.omsName = omsName;
    }

    /**
     * Forwards on the caller's thread and returns when the manager call returns; exceptions from
     * the manager are not caught here.
     */
    @Override
    public void dealHappened(Deal deal) {
        moduleManager.dealHappened(deal, omsName);
    }

    @Override
    public void orderApproved(Order order) {
        moduleManager.orderApproved(order, omsName);
    }

    @Override
    public void orderModified(Order order) {
        moduleManager.orderModified(order, omsName);
    }

    @Override
    public void orderDeleted(Order order) {
        moduleManager.orderDeleted(order, omsName);
    }

    @Override
    public void orderCancledFailure(Order order) {
        moduleManager.orderCancledFailure(order, omsName);
    }

    @Override
    public void positionChanged(Position position) {
        moduleManager.positionChanged(position, omsName);
    }

    @Override
    public void quoteApproved(TwoSidedQuote quote) {
        moduleManager.quoteApproved(quote, omsName);
    }

    @Override
    public void quoteModified(TwoSidedQuote quote) {
        moduleManager.quoteModified(quote, omsName);
    }

    @Override
    public void quoteCancelled(TwoSidedQuote quote) {
        moduleManager.quoteCancelled(quote, omsName);
    }

    @Override
    public void quoteCancelledFailure(TwoSidedQuote quote) {
        moduleManager.quoteCancelledFailure(quote, omsName);
    }

    @Override
    public void quoteDealHappened(Deal deal) {
        moduleManager.quoteDealHappened(deal, omsName);
    }

}
