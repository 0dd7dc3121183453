/*
 * Subclasses build only new-order messages, while replace and cancel are handed to a private
 * FixProtocol42 instance, so those two requests always use the FIX 4.2 message layouts. The
 * delegate is a separate object, so each setter that configures symbol or order-id lookup passes
 * the same provider to both this object and the delegate.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.FixProtocol;
import com.dorrovan.mmm.api.fix.OrderIdProvider;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;

import quickfix.Message;
import quickfix.field.IDSource;

public abstract class AbstractNewOrderOnlyFixProtocol extends AbstractFixProtocol {
    /**
     * One delegate per instance; only the two setters below forward configuration to it, and any
     * other state its output depends on stays its own.
     */
    private final FixProtocol cancelReplaceVersion = new FixProtocol42();

    @Override
    public Message replace(Order order, OrderUpdateDetails details) {
        return cancelReplaceVersion.replace(order, details);
    }

    @Override
    public Message cancel(Order order, OMSAccount account) {
        return cancelReplaceVersion.cancel(order, account);
    }

    @Override
    public void setSymbolProvider(SymbolProvider symbolProvider, IDSource symbolSourceId) {
        super.setSymbolProvider(symbolProvider, symbolSourceId);
        cancelReplaceVersion.setSymbolProvider(symbolProvider, symbolSourceId);
    }

    @Override
    public void setOrderIdProvider(OrderIdProvider orderIdProvider) {
        super.setOrderIdProvider(orderIdProvider);
        cancelReplaceVersion.setOrderIdProvider(orderIdProvider);
    }
}
